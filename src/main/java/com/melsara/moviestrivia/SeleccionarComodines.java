package com.melsara.moviestrivia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;

/**
 * Screen where the player picks exactly maxComodines wildcards before starting a game.
 */
public class SeleccionarComodines extends Activity{
		
	//Comodin seleccionable con su layout y su estado
	public class seleccionComodin{
		
		String tipoComodin = "";
		LinearLayout layout;
		Boolean disponible = false;
		Boolean seleccionado = false;
		
		public seleccionComodin(String tipoComodinparm, LinearLayout layoutparm, Boolean disponibleparm) {
			
			tipoComodin = tipoComodinparm;
			layout = layoutparm;
			disponible = disponibleparm;
		}
	}
	
	/**
	 * Positions 0 to 8 follow the order of the availability list from the database; the click
	 * handlers below rely on those fixed indexes.
	 */
	ArrayList<seleccionComodin> listaComodines = new ArrayList<seleccionComodin>();

	int comodinesSeleccionados = 0;
	int maxComodines = 0;
	int comodinesDisponibles = 0;
	
	Context mContext;
	AdView adview;
	DBManager DBManager;
	
	LinearLayout contenedorSeleccionarBorrarOpciones;
	LinearLayout contenedorSeleccionarRespuestasOtros;
	LinearLayout contenedorSeleccionarConsejo;
	LinearLayout contenedorSeleccionarComprarRespuesta;
	LinearLayout contenedorSeleccionarMasTiempo;
	LinearLayout contenedorSeleccionarDobleRespuesta;
	LinearLayout contenedorSeleccionarSacrificar;
	LinearLayout contenedorSeleccionarOmitir;
	LinearLayout contenedorSeleccionarReciclar;
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.seleccionarcomodines);

        adview = (AdView)findViewById(R.id.adView1);
		 AdRequest re = new AdRequest(); 
		 adview.loadAd(re);
		 
      mContext = this;
      
      DBManager = new DBManager(this);
      DBManager.open();
      
      //obtengo el maximo de comodines que se pueden seleccionar
      maxComodines = DBManager.getMaxComodines();
      
      //obtengo el mejor record que tiene el usuario
      final int recordActual = getIntent().getExtras().getInt("recordActual");
      
      //cambio el texto por dependiendo del maxComodines
      TextView texto_instrucciones_comodines = (TextView)findViewById(R.id.texto_instrucciones_comodines);
      
      texto_instrucciones_comodines.setText(getString(R.string.instruccion_seleccionar_comodines, maxComodines));
      
      //obtengo el status de disponibilidad/Compra de los comodines de la base de datos
      ArrayList<Boolean> disponibilidadComodines = new ArrayList<Boolean>();
      
      // Must hold at least nine entries, because get(0) through get(8) are read below.
      disponibilidadComodines = DBManager.getDisponibilidadComodines();
      
      //guardo en una variable la cantidad de comodines disponibles
      for(int i = 0; i < disponibilidadComodines.size(); i++){
    	  // Counts the unlocked wildcards; used only for the exception when the player may start
    	  // with one fewer than the maximum.
    	  if(disponibilidadComodines.get(i) == true){
    		  comodinesDisponibles ++;
    	  }
      }
      
      //Cargo la lista de comodines con el status de disponibilidad desde la base de datos
      contenedorSeleccionarBorrarOpciones = (LinearLayout)findViewById(R.id.contenedorSeleccionarBorrarOpciones);
      this.listaComodines.add(new seleccionComodin("borraropciones", contenedorSeleccionarBorrarOpciones, disponibilidadComodines.get(0)));
      
	  contenedorSeleccionarBorrarOpciones.setOnClickListener(
			  new LinearLayout.OnClickListener(){            
				  
				  @Override
				  public void onClick(View v) {
					
					  seleccionarComodin(listaComodines.get(0));
				  }
			  }
			  );
	  
      contenedorSeleccionarRespuestasOtros = (LinearLayout)findViewById(R.id.contenedorSeleccionarRespuestasOtros);
      this.listaComodines.add(new seleccionComodin("respuestasdeotros", contenedorSeleccionarRespuestasOtros, disponibilidadComodines.get(1)));
	  
	  contenedorSeleccionarRespuestasOtros.setOnClickListener(
			  new LinearLayout.OnClickListener(){            

				  @Override
				  public void onClick(View v) {

      				  seleccionarComodin(listaComodines.get(1));
				  }
			  }
			  );
	  
      contenedorSeleccionarConsejo = (LinearLayout)findViewById(R.id.contenedorSeleccionarConsejo);
      this.listaComodines.add(new seleccionComodin("consejodeuncontacto", contenedorSeleccionarConsejo, disponibilidadComodines.get(2)));
	  
      contenedorSeleccionarConsejo.setOnClickListener(
			  new LinearLayout.OnClickListener(){            

				  @Override
				  public void onClick(View v) {
				
					  seleccionarComodin(listaComodines.get(2));
				  }
			  }
			  );
      
      contenedorSeleccionarComprarRespuesta = (LinearLayout)findViewById(R.id.contenedorSeleccionarComprarrespuesta);
      this.listaComodines.add(new seleccionComodin("comprarrespuesta", contenedorSeleccionarComprarRespuesta, disponibilidadComodines.get(3)));
	  
      contenedorSeleccionarComprarRespuesta.setOnClickListener(
			  new LinearLayout.OnClickListener(){            

				  @Override
				  public void onClick(View v) {
				
					  seleccionarComodin(listaComodines.get(3));
				  }
			  }
			  );

      contenedorSeleccionarMasTiempo = (LinearLayout)findViewById(R.id.contenedorSeleccionarMasTiempo);
      this.listaComodines.add(new seleccionComodin("mastiempo", contenedorSeleccionarMasTiempo, disponibilidadComodines.get(4)));
	  
      contenedorSeleccionarMasTiempo.setOnClickListener(
			  new LinearLayout.OnClickListener(){            

				  @Override
				  public void onClick(View v) {
	
					  seleccionarComodin(listaComodines.get(4));
				  }
			  }
			  );
      
      contenedorSeleccionarDobleRespuesta = (LinearLayout)findViewById(R.id.contenedorSeleccionarDobleRespuesta);
      this.listaComodines.add(new seleccionComodin("doblerespuesta", contenedorSeleccionarDobleRespuesta, disponibilidadComodines.get(5)));

      contenedorSeleccionarDobleRespuesta.setOnClickListener(
			  new LinearLayout.OnClickListener(){            

				  @Override
				  public void onClick(View v) {

					  seleccionarComodin(listaComodines.get(5));
				  }
			  }
			  );

      
      /*
       * FORMATEO DE COLOR DE COMODIN INACTIVO
       */
	  if(disponibilidadComodines.get(5) == false){
		  
		  //selecciono la imagen y le asigno la imagen de inactivo
		  ImageView viewIconDobleRespuesta = (ImageView)findViewById(R.id.viewIconDobleRespuesta);
		  viewIconDobleRespuesta.setImageResource(R.drawable.doblerespuesta_off);
		  
		  //me selecciono los text views y les cambio el color
		  TextView viewTitulo = (TextView)findViewById(R.id.viewTituloDobleRespuesta);
		  TextView viewDescrip = (TextView)findViewById(R.id.viewDescripDobleRespuesta);

		  viewTitulo.setTextColor(Color.rgb(120, 102, 102));
		  viewDescrip.setTextColor(Color.rgb(120, 102, 102));
		  
	  }

      contenedorSeleccionarSacrificar = (LinearLayout)findViewById(R.id.contenedorSeleccionarSacrificar);
      this.listaComodines.add(new seleccionComodin("sacrificar", contenedorSeleccionarSacrificar, disponibilidadComodines.get(6)));

      contenedorSeleccionarSacrificar.setOnClickListener(
			  new LinearLayout.OnClickListener(){            

				  @Override
				  public void onClick(View v) {

					  seleccionarComodin(listaComodines.get(6));
				  }
			  }
			  );

      
      /*
       * FORMATEO DE COLOR DE COMODIN INACTIVO
       */
	  if(disponibilidadComodines.get(6) == false){
		  
		  //selecciono la imagen y la seteo
		  ImageView viewIconSacrificar = (ImageView)findViewById(R.id.viewIconSacrificar);
		  viewIconSacrificar.setImageResource(R.drawable.sacrificar_off);
		  
		  //selecciono los text views y los cambio de color
		  TextView viewTitulo = (TextView)findViewById(R.id.viewTituloSacrificar);
		  TextView viewDescrip = (TextView)findViewById(R.id.viewDescripSacrificar);

		  viewTitulo.setTextColor(Color.rgb(120, 102, 102));
		  viewDescrip.setTextColor(Color.rgb(120, 102, 102));
		  
	  }

      
      contenedorSeleccionarOmitir = (LinearLayout)findViewById(R.id.contenedorSeleccionarOmitir);
      this.listaComodines.add(new seleccionComodin("omitirpregunta", contenedorSeleccionarOmitir, disponibilidadComodines.get(7)));

      contenedorSeleccionarOmitir.setOnClickListener(
			  new LinearLayout.OnClickListener(){            

				  @Override
				  public void onClick(View v) {

					  seleccionarComodin(listaComodines.get(7));
				  }
			  }
			  );
      
      /*
       * FORMATEO DE COLOR DE COMODIN INACTIVO
       */
	  if(disponibilidadComodines.get(7) == false){
		  
		  //selecciono la imagen y la seteo
		  ImageView viewIconOmitir = (ImageView)findViewById(R.id.viewIconOmitir);
		  viewIconOmitir.setImageResource(R.drawable.omitirpregunta_off);

		  //me selecciono las text views y las cambio de color
		  TextView viewTitulo = (TextView)findViewById(R.id.viewTituloOmitir);
		  TextView viewDescrip = (TextView)findViewById(R.id.viewDescripOmitir);
		  
		  viewTitulo.setTextColor(Color.rgb(120, 102, 102));
		  viewDescrip.setTextColor(Color.rgb(120, 102, 102));
		  
	  }
      
      contenedorSeleccionarReciclar = (LinearLayout)findViewById(R.id.contenedorSeleccionarReciclar);
      this.listaComodines.add(new seleccionComodin("reciclarusado", contenedorSeleccionarReciclar, disponibilidadComodines.get(8)));

      contenedorSeleccionarReciclar.setOnClickListener(
			  new LinearLayout.OnClickListener(){            

				  @Override
				  public void onClick(View v) {

					  seleccionarComodin(listaComodines.get(8));
				  }
			  }
			  );
      
      /*
       * FORMATEO DE COLOR DE COMODIN INACTIVO
       */
	  if(disponibilidadComodines.get(8) == false){
		  
		  //me selecciono las imagenes y las cambio
		  ImageView viewIconReciclar = (ImageView)findViewById(R.id.viewIconReciclar);
		  viewIconReciclar.setImageResource(R.drawable.reciclarusado_off);
		  
		  //me selecciono las text views y las cambio de color
		  TextView viewTitulo = (TextView)findViewById(R.id.viewTituloReciclar);
		  TextView viewDescrip = (TextView)findViewById(R.id.viewDescripReciclar);

		  viewTitulo.setTextColor(Color.rgb(120, 102, 102));
		  viewDescrip.setTextColor(Color.rgb(120, 102, 102));

	  }

		//Button para ir a jugar
		Button opcion_menu_Jugar = (Button)findViewById(R.id.opcion_menu_Jugar);

		opcion_menu_Jugar.setOnClickListener(
				new LinearLayout.OnClickListener(){            

					@Override
					public void onClick(View v) {
						
						//checkeo y envio a jugar solo si el usuario selecciono todos los comodines
						if(comodinesSeleccionados == maxComodines || (maxComodines == 5 && comodinesDisponibles == 4 && comodinesSeleccionados == 4)){
		
							//hago un string en formato tipo;;tipo... con los comodines, para pasarlo por parametro
							String stringComodines = "";
							int agregados = 0;
							for(int i = 0; i < listaComodines.size(); i++){
								
								if(listaComodines.get(i).seleccionado == true){
									
									agregados ++;
									
									stringComodines = stringComodines + listaComodines.get(i).tipoComodin;
									
									// Adds ";;" only between items when the total reaches
									// maxComodines; in the 4-of-5 case the string ends with ";;",
									// e.g. "a;;b;;c;;d;;".
									if(agregados < maxComodines){
										stringComodines = stringComodines + ";;";
									}
								}
							}
							
							Log.v("TEST", stringComodines);
							
					    	Intent intent = new Intent(SeleccionarComodines.this, Juego.class);
							 
 							Bundle b=new Bundle();
 							b.putInt("recordActual", recordActual);
 							b.putString("stringComodines", stringComodines);
							
						  	intent.putExtras(b);

		  				  	// Database closed before leaving; it is also closed in onPause, onStop
		  				  	// and onDestroy, so close is called more than once.
		  				  	DBManager.close();
		  				  
	    		  			startActivity(intent);
						  	finish();
					  			
						}
						else{
							
							// Shows how many picks are left; for example a maximum of 3 with 1
							// chosen gives 2.
							String stringToast = getString(R.string.quedan_por_seleccionar, (maxComodines - comodinesSeleccionados));
			
	            			Toast toast = Toast.makeText(mContext.getApplicationContext(), stringToast,
	            					Toast.LENGTH_SHORT);
	            			toast.show();
						}
					}
				}
				);
	}
	
	/**
	 * Funcion llamada al tocar cualquier boton de seleccionar comodin
	 * @param comodin Objeto comodin seleccionado
	 */
	public void seleccionarComodin(seleccionComodin comodin){
		
		Log.v("TEST", "Se hizo clic en el comodin " + comodin.tipoComodin + " y su disponibilidad es " + comodin.disponible);
		
        //si el icono que clickeo el usuario no esta activado entonces le mando un mensaje de informacion
        if(comodin.disponible == true){

    		//Si el usuario esta seleccionando el comodin por segunda vez entonces lo pasa a off 
        	//y le quita el color amarillo
        	if(comodin.seleccionado == true){
        		
        		comodin.seleccionado = false;
        		
        		comodin.layout.setBackgroundResource(R.drawable.fondo_resultadosgameover);
        		
        		// Counter and yellow background change together so the counter always equals the
        		// number of highlighted wildcards.
        		comodinesSeleccionados--;
        	}
        	
        	//Si es la primera vez que el usuario toca el boton entonces lo selecciona
        	else {
        		
        		//checkeo si hay disponibles para agregarle uno nuevo, o tengo que sacarle uno antes de seleccionar otro
        		if(comodinesSeleccionados < maxComodines){
        			
        			comodin.seleccionado = true;
        			
					comodin.layout.setBackgroundResource(R.drawable.fondo_resultadosgameover_amarillo);
					
        			comodinesSeleccionados++;
        		}
        		
        		else{
        		
        			custom_alertdialog customizeDialog;
           			
    				customizeDialog = new custom_alertdialog(mContext,"comodinbloqueado");

    				customizeDialog.setTitulo(mContext.getString(R.string.maximos_comodines_seleccionados_titulo));
    				customizeDialog.setTexto(mContext.getString(R.string.maximos_comodines_seleccionados, maxComodines));
    				customizeDialog.show();
        		}
        	}
        }
        
        
        //Le mando un mensaje de estado para que el usuario sepa que ese comodin esta bloqueado
        else if(comodin.disponible == false){
        	
    		custom_alertdialog customizeDialog;
       			
			customizeDialog = new custom_alertdialog(mContext,"comodinbloqueado");
			customizeDialog.setTitulo(mContext.getString(R.string.comodin_bloqueado_titulo));
			customizeDialog.setTexto(mContext.getString(R.string.comodin_bloqueado_texto));
			customizeDialog.show();
        	
        }
	}
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		DBManager.close();
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    adview.destroy();
		DBManager.close();
	}
	
	  @Override 
	  public void onPause() {
	      super.onPause();
		// The database is opened only in onCreate, so after a pause and resume it stays closed
		// while this screen remains in use.
		DBManager.close();
	  }  
	
}
