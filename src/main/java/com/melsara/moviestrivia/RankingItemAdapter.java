/*
 * Binds each ranking row to a PuntosUsuario, reusing recycled row views through a ViewHolder
 * stored as the view's tag. The row whose id_usuario equals the adapter's id_usuario gets the
 * yellow background, and every other row gets the plain one.
 */
package com.melsara.moviestrivia;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class RankingItemAdapter extends ArrayAdapter<PuntosUsuario>
{
    /**
     * getView reads rows by position from this list, the same one passed to the superclass.
     */
    private ArrayList<PuntosUsuario> puntosUsuarios;
    /**
     * Compared against each row's id in getView to pick the highlighted row. It is public, so a
     * change applies to rows bound after it.
     */
    public String id_usuario;
    private Activity activity;
    
    public RankingItemAdapter(Activity a, int textViewResourceId, ArrayList<PuntosUsuario> puntosUsuariosparm, String id_usuarioparm)
    {
            super(a, textViewResourceId, puntosUsuariosparm);
            this.puntosUsuarios = puntosUsuariosparm;
            this.id_usuario = id_usuarioparm;
            activity = a;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    View v = convertView;
    ViewHolder holder;
            
            // convertView is null when the list has no recycled row to give. A new row is
            // inflated, and its child views are looked up once and cached in a ViewHolder.
            if (v == null) {
                    LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.listitem, null);
                    
                    holder = new ViewHolder();
                    
                    //Configura el titular
                    holder.posicion = (TextView) v.findViewById(R.id.posicionUsuario);
                    holder.puntos = (TextView) v.findViewById(R.id.puntosUsuario);
                    holder.nombreUsuario = (TextView) v.findViewById(R.id.nombreUsuario);
                    holder.paisUsuario = (TextView) v.findViewById(R.id.paisUsuario);
                    holder.layoutPosicionUsuario = (RelativeLayout) v.findViewById(R.id.layoutPosicionUsuario);
                    
                    // The tag lets the else branch skip findViewById for recycled rows.
                    v.setTag(holder);

            } 
            else
            {
            		holder = (ViewHolder) v.getTag();
            }

            PuntosUsuario puntosUsuario = puntosUsuarios.get(position);

            // A null item leaves a recycled row showing the data it was last bound to.
            if (puntosUsuario != null) 
            {
            	holder.posicion.setText(puntosUsuario.posicion);                            
            	holder.puntos.setText(puntosUsuario.puntos);
            	holder.nombreUsuario.setText(puntosUsuario.nombre);
            	holder.paisUsuario.setText(puntosUsuario.pais);
            	
            	//si el id del item actual es igual al del usuario entonces le pone el color amarillo
            	if (puntosUsuario.id_usuario.equals(id_usuario)){
            		
            		holder.layoutPosicionUsuario.setBackgroundResource(R.drawable.fondo_resultadosgameover_amarillo);
            	}
            	else{
            		// Both branches set a background because a recycled row may still have the
            		// yellow one from an earlier position. Without this else, stray highlights
            		// would appear.
            		holder.layoutPosicionUsuario.setBackgroundResource(R.drawable.fondo_resultadosgameover);
            	}
				
            }
            return v;
    }
    
    /**
     * Caches the row's child views found at inflation. It is static, so it holds no reference to
     * the adapter.
     */
    public static class ViewHolder {
    	
    	public TextView posicion;
    	public TextView puntos;
    	public TextView nombreUsuario;
    	public TextView paisUsuario;
    	public RelativeLayout layoutPosicionUsuario;
    }
    
}
