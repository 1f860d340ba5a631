package com.melsara.moviestrivia;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Shows the world ranking, loaded off the UI thread; a progress layout shows until the download
 * ends.
 */
public class VerRankingMundial  extends Activity {
	/**
	 * Static so the background task and adapter can reach the activity; it holds the latest
	 * instance created.
	 */
	static Activity contexto;
	ArrayList<PuntosUsuario> puntosUsuarios = new ArrayList<PuntosUsuario>();
	LinearLayout LayoutConListado;
	RelativeLayout LayoutDeCarga;
	boolean datos_cargados = false;
	boolean se_pudo_cargar_algo = false;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.verrankingmundial);
        contexto = this;
        LayoutDeCarga = (RelativeLayout) findViewById(R.id.LayoutConProgressBar);
        LayoutConListado = (LinearLayout) findViewById(R.id.LayoutConListado);
        new hiloDescargaInfo().execute();
        
    }

    /**
     * Runs on the worker thread. An empty list together with se_pudo_cargar_algo false means
     * nothing could be loaded.
     */
    public ArrayList<PuntosUsuario> getRanking() {
		// create the client
		Log.v("TEST","Entrando en getRanking");
		HttpClient httpclient = new DefaultHttpClient();
		// create a post object with the address to send the request to
		HttpPost httppost = new HttpPost("http://www.trivia-server.example/preguntas/wsc.php");
		// to store the server's response in
		String result = "", nombre_usuario;
     
		try 
		{
			// add the tag value pair (you can add multiple BasicNameValuePair with different tags to send more values to the server)
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("do", "GETRANKINGMUNDIAL"));
			
			// set the parsed values to the object that is send to the server
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// get a response handler
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			// execute the request
			result = httpclient.execute(httppost, responseHandler);
			Log.v("TEST","Se obtuvieron los datos del ranking mundial internet");
			Log.v("TEST",result);
		} 
		catch (ClientProtocolException e) 
		{
			// process execption
			e.printStackTrace();
			Log.v("TEST","No se pudo carga el ranking mundial.");
		} 
		catch (IOException e) 
		{
			// process execption
			e.printStackTrace();
			Log.v("TEST","No se pudo carga el ranking mundial.");
		} 		

		// Empezar a parsear los datos obtenidos desde Internet
        ArrayList<PuntosUsuario> puntosUsuarios = new ArrayList<PuntosUsuario>();
		String nro_posicion, principioresponse = "", puntaje_usuario, id_usuario;
		// principioresponse only takes the first 13 characters when the response is at least that
		// long; nothing here reads it.
		if ( result != null && result.length() >= 13) {
			principioresponse = result.substring(0,13);
		}
		
		// A network error leaves result as "", and a literal "null" body is also treated as no
		// data.
		if (result != null && (!result.equals("null")) && !result.equals("")) {
			JSONObject jsonObject = null;
	
			JSONParser parser = new JSONParser();			
			//parse, check for errors
			try {
				jsonObject = (JSONObject) parser.parse(result);
			} catch (Exception ex) {
				 Log.v("TEST","Exception: "+ ex.getMessage());
			}
			JSONArray arr = null;
			// get the results array from the JSON object
			try {
				// A parse failure leaves jsonObject null, and the catch then leaves arr null.
				arr = (JSONArray) jsonObject.get("results");
			} catch (Exception ex) {
				Log.v("TEST","Exception: "+ ex.getMessage());
			}
			// A body that is not JSON or has no results array counts as nothing loaded.
			if (arr == null) {
				se_pudo_cargar_algo = false;
				return puntosUsuarios;
			}
			// iterate the resultset
			Log.v("TEST","Empezamos a agarrar cada puntuación");
			// Positions are 1-based and follow the order of the server array, not the points.
			int nro_posicion_num = 1;
			for(Object t : arr) {
				nro_posicion = Integer.toString(nro_posicion_num);
				// Each entry needs all four keys; a missing one makes toString throw and ends the
				// task.
				puntaje_usuario = ((JSONObject)t).get("puntos").toString();
				nombre_usuario = ((JSONObject)t).get("nombre_usuario").toString();
				String pais = ((JSONObject)t).get("pais").toString();
				id_usuario = ((JSONObject)t).get("id_usuario").toString();
				PuntosUsuario puntuacionUsuario = new PuntosUsuario(nro_posicion, puntaje_usuario, nombre_usuario, pais, id_usuario);
				puntosUsuarios.add(puntuacionUsuario);
				nro_posicion_num++;
			}
			// This flag is read by onPostExecute on the UI thread; it is set here before the list
			// is returned.
			se_pudo_cargar_algo = true;
		} else {
			se_pudo_cargar_algo = false;
		}
		Log.v("TEST","Devolviendo los resultados del Ranking");
		return puntosUsuarios;
    }
    
    private class hiloDescargaInfo extends AsyncTask<Void, Void, ArrayList<PuntosUsuario>> {

		@Override
		protected ArrayList<PuntosUsuario> doInBackground(Void... params) {
			Log.v("TEST","Ejecutando AsyncTask para obtener el ranking mundial");
  			ArrayList<PuntosUsuario> puntosUsuarios = getRanking();
  			return puntosUsuarios;
		}
		
		protected void onPostExecute(ArrayList<PuntosUsuario> puntosUsuarios) {
			Log.v("TEST", "cambiando layouts");
			LayoutDeCarga.setVisibility(LinearLayout.GONE);
			LayoutConListado.setVisibility(LinearLayout.VISIBLE);
			Log.v("TEST", "layouts cambiados :)");
			
			datos_cargados = true;	 
			ListView listView = (ListView)findViewById(R.id.ListViewId);
			TextView textoNoSePudoCargar = (TextView) findViewById(R.id.error_carga_de_datos);
			// The error text shows only when nothing was received. An empty but valid array still
			// shows an empty list.
			if (!se_pudo_cargar_algo) {
				listView.setVisibility(LinearLayout.GONE);
				textoNoSePudoCargar.setVisibility(LinearLayout.VISIBLE);
			} else {
				listView.setVisibility(LinearLayout.VISIBLE);
				textoNoSePudoCargar.setVisibility(LinearLayout.GONE);
				DBManager DBManager = new DBManager(contexto);
				DBManager.open();
				// The id from the local database is passed to the adapter as a string so it can
				// match id_usuario in each row.
				int id_mundial = DBManager.getIdMundial();
				DBManager.close();
				listView.setAdapter(new RankingItemAdapter(contexto, R.layout.listitem, puntosUsuarios, Integer.toString(id_mundial)));
			}
		}    	
    }
}
