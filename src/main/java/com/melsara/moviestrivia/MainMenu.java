/*
 * Shows the main menu. It displays the stored record and the user's Tapjoy point balance, and
 * routes to game setup, offers, unlockables, store rating and leaderboards. The Tapjoy callbacks
 * only set fields and post mUpdateResults to mHandler, so the views change only on the thread that
 * owns the handler. The database is opened in onCreate, closed on pause, stop, destroy and before
 * leaving, and reopened in onResume when closed, so the record is re-read on every return. The
 * options menu uploads the record to Scoreloop, toggles sound, picks the question language and
 * shows an about dialog.
 */
package com.melsara.moviestrivia;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;

public class MainMenu extends Activity implements TapjoyNotifier, TapjoyEarnedPointsNotifier, OnScoreSubmitObserver {
   
	Context mContext;
	DBManager DBManager;
	AdView adview;
	protected AppPreferences appPrefs;
	
    /**
     * Set by getUpdatePoints or getUpdatePointsFailed and cleared once updateResultsInUi has shown
     * displayText, so each reply is applied once.
     */
    boolean update_puntos_text=false;
    /**
     * Set by earnedTapPoints and cleared after the congratulation toast, so each award produces
     * one toast.
     */
    boolean earnedPoints=false;
    /**
     * The amount from the latest earnedTapPoints call, formatted into the toast text.
     */
    int nuevos_puntos=0;
    /**
     * Holds either the point total as text or the error marker, waiting for the UI-thread update.
     */
    String displayText="";

    //Views
    TextView tus_puntos_actual;
    ProgressBar ProgressTapPoints;
	Button opcion_menu_Jugar;
	Button opcion_menu_Obtener_Puntos;
	Button opcion_menu_Desbloquear;
	Button opcion_menu_Calificar;
	Button opcion_menu_Rankings;
	
	/**
	 * Read from the database in onCreate and again in onResume. It is passed to the game and used
	 * for the manual Scoreloop upload.
	 */
	int record;
	
	Boolean mostrarFeedbackRecord=false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainmenu);
		
        adview = (AdView)findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest();
        adview.loadAd(adRequest);
        
        mContext=this;
        
        Utils.checkUpdates(mContext, "wwtrivia");
        
    	appPrefs = new AppPreferences(getApplicationContext());
     
        // The Tapjoy connection is requested before any getTapjoyConnectInstance call in this
        // class.
        TapjoyConnect.requestTapjoyConnect(mContext, 
			"YOUR_TAPJOY_APP_ID", 
			"YOUR_TAPJOY_SECRET_KEY");
        
        // Set default username to device's ID.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String DeviceId = telephonyManager.getDeviceId();  // This will return the ID
        Log.v("TEST","El ID del equipo es "+DeviceId);
        TapjoyConnect.getTapjoyConnectInstance().setUserID(DeviceId);

        //Registrándose a Scoreloop para recibir el resultado de la subida de la puntuación
        ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(this);
        
        //Obteniendo el text box para poner los puntos actuales del usuario
        tus_puntos_actual=(TextView)findViewById(R.id.tus_puntos_actual);
        // The progress bar stands in for the points text until the first balance reply arrives.
        ProgressTapPoints = (ProgressBar)findViewById(R.id.ProgressTapPoints);
        
        //Obteniendo los Puntos
        TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(this);
        // The reply arrives through getUpdatePoints or getUpdatePointsFailed, and an award is
        // reported through earnedTapPoints, since this activity is registered as both notifiers.
        TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
 
        //Accesando la Base de Datos
        DBManager = new DBManager(this);
		DBManager.open();
        // The record shown here is whatever the database holds; GameOver writes a new value there
        // when it is beaten.
        record = DBManager.getRecordActual();
        //display the record
        TextView tu_record_actual = (TextView)findViewById(R.id.tu_record_actual);
		tu_record_actual.setText(Integer.toString(record));
		
		opcion_menu_Jugar=(Button)findViewById(R.id.opcion_menu_Jugar);
		opcion_menu_Jugar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	 Intent menuS = new Intent(MainMenu.this, SeleccionarComodines.class);
    			 Bundle b = new Bundle();
    			 // The record is passed under the recordActual key that GameOver also reads from
    			 // its extras.
    			 b.putInt("recordActual", record);
    			 menuS.putExtras(b);
    			 // The menu is not finished, so Back returns here, and onResume reopens the closed
    			 // database.
    			 DBManager.close();
                 startActivity(menuS);
            }
        });
		

		opcion_menu_Obtener_Puntos = (Button)findViewById(R.id.opcion_menu_Obtener_Puntos);
		opcion_menu_Obtener_Puntos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Points earned in the offer wall are picked up by the balance request that
                // onResume makes on return.
                TapjoyConnect.getTapjoyConnectInstance().showOffers();
            }
        });
		
		opcion_menu_Desbloquear=(Button)findViewById(R.id.opcion_menu_Desbloquear);
		opcion_menu_Desbloquear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent menuS = new Intent(MainMenu.this, DesbloquearExtras.class);
    			DBManager.close();
    			startActivity(menuS);
            }
        });
		
		opcion_menu_Calificar=(Button)findViewById(R.id.opcion_menu_Calificar);
		opcion_menu_Calificar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	DBManager.close();
            	// Opens this app's store page through a market URI built from the package name.
            	mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+mContext.getPackageName())));
            }
        });
		
		opcion_menu_Rankings = (Button)findViewById(R.id.opcion_menu_Rankings);
		opcion_menu_Rankings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent viewRankings = new Intent(MainMenu.this, LeaderboardsScreenActivity.class);
                startActivity(viewRankings);
            }
        });
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case R.id.menu_cargarRecord:
        	mostrarFeedbackRecord=true;
			// Uploads the record currently shown. The outcome is reported as a toast in
			// onScoreSubmit.
			Double puntos = (double) record;
	    	ScoreloopManagerSingleton.get().onGamePlayEnded(puntos, null);
            break;
        case R.id.cambiar_sonido:
        	Utils.log("Cambiando configuración de sonido");
        	//Accediendo a las Preferences Compartidas
			Boolean sonidoActivado = appPrefs.getConfigSonido();
			if(sonidoActivado){
				appPrefs.setConfigSonido(false);
				String stringToast = getString(R.string.sonido_desactivado);
				Toast toast = Toast.makeText(getApplicationContext(), stringToast, Toast.LENGTH_LONG);
				toast.show();
			}
			else{
				appPrefs.setConfigSonido(true);
				String stringToast = getString(R.string.sonido_activado);
				Toast toast = Toast.makeText(getApplicationContext(), stringToast, Toast.LENGTH_LONG);
				toast.show();
			}
        	break;
        case R.id.idioma_preguntas:
        	//Mostrar Dialogo de Idiomas
			final custom_alertdialog idiomasDialog = new custom_alertdialog(mContext, "cambiaridiomas");
			idiomasDialog.setTitulo(getString(R.string.texto_idioma_preguntas));
			idiomasDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {
					// The dialog leaves its choice in the static
					// custom_alertdialog.idioma_preguntas. The value "nada" is treated as no
					// selection and leaves the saved language unchanged.
					if(!custom_alertdialog.idioma_preguntas.equals("nada")){
						//Actualizando las preferencias compartidas
						appPrefs.setIdiomaPreguntas(custom_alertdialog.idioma_preguntas);
					}
				}	
			});
			idiomasDialog.show();
        	break;
        case R.id.menu_about:
        	final custom_alertdialog aboutDialog = new custom_alertdialog(mContext, "comodinbloqueado");
			aboutDialog.setTitulo("About");
			String nombreApp = getString(R.string.app_name);
			// "X" is shown as the version when the package lookup fails.
			String version = "X";
			try {
			    PackageInfo manager = getPackageManager().getPackageInfo(getPackageName(), 0);
			    version = manager.versionName;
			} catch (PackageManager.NameNotFoundException e) {}
			String texto = getString(R.string.about, nombreApp, version);
			aboutDialog.setTexto(texto);
			// The about text is left aligned inside the dialog.
			aboutDialog.texto.setGravity(Gravity.LEFT);
			aboutDialog.esconderBotonesBonus();
			aboutDialog.show();
        	break;
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }
     
    //Create a Runnable to update the TextView display  
    //with the current TapPoints.  
    final Handler mHandler = new Handler();
    /**
     * Posted by every Tapjoy callback, so all view changes funnel through updateResultsInUi.
     */
    final Runnable mUpdateResults = new Runnable() {  
        public void run() {  
            updateResultsInUi();  
        }  
    }; 
    
    /**
     * Does nothing until tus_puntos_actual is bound. For example, getUpdatePoints with a total of
     * 120 leaves displayText at "120"; this method then sets the text, clears the flag and swaps
     * the spinner for the text if the spinner is visible.
     */
    private synchronized void updateResultsInUi() {  
        //Run in UI thread  
        Log.v("TEST","Ejecutando llamada al Thread que delega al Thread Principal");
        if(tus_puntos_actual!=null){
        	if(update_puntos_text){
        		// Update TapPoints in the UI.  
        		Log.v("TEST","Actualizando los TapPoints: "+displayText);
        		tus_puntos_actual.setText(displayText);
        		update_puntos_text=false;
        		if(ProgressTapPoints.getVisibility() == View.VISIBLE){
	        		//Ocultar el ProgressBar
        			Log.v("TEST","Ocultando el Progress y mostrando los puntos");
	        		ProgressTapPoints.setVisibility(View.GONE);
	        		tus_puntos_actual.setVisibility(View.VISIBLE);
        		}
        	
        	}
        	// Handled separately from the balance text, so one post can apply a new balance and
        	// show an award toast together.
        	if(earnedPoints){
        		//Mostrar TOAST - Felicidades, ganaste X puntitos
        		String stringToast = getString(R.string.ganaste_puntos_texto, nuevos_puntos);
        		Toast toast = Toast.makeText(mContext.getApplicationContext(), stringToast, Toast.LENGTH_SHORT);
        		toast.show();
        		earnedPoints=false;
        	}
        }
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	
    	// Re-registers and asks for a fresh balance on each resume, so points earned in the offer
    	// wall show up on return.
    	TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(this);
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
		
		//Mostrar Progress Bar mientras cargan los puntos si no estaba visible
		if(ProgressTapPoints.getVisibility() == View.GONE){
			tus_puntos_actual.setVisibility(View.GONE);
    		ProgressTapPoints.setVisibility(View.VISIBLE);
		}
		
		//Accesando la Base de Datos
    	if(!DBManager.isOpen()){
	        DBManager = new DBManager(this);
			DBManager.open();
    	}
        record = DBManager.getRecordActual();
    	//display the record
        TextView tu_record_actual = (TextView)findViewById(R.id.tu_record_actual);
		tu_record_actual.setText(Integer.toString(record));
		
		AdRequest adRequest = new AdRequest();
        // A new ad request is made on every resume.
        adview.loadAd(adRequest);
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
	public void onPause(){
		super.onPause();
    	DBManager.close();
	}

	@Override
	public synchronized void getUpdatePoints(String currencyName, int pointTotal) {
		// Only stores the total as text and posts. The views are changed in updateResultsInUi.
		Log.i("EASY_APP", "currencyName: " + currencyName);
		Log.i("EASY_APP", "pointTotal: " + pointTotal);
		update_puntos_text=true;
		displayText = String.valueOf(pointTotal);
        mHandler.post(mUpdateResults);  
	}

	@Override
	public synchronized void getUpdatePointsFailed(String error) {
		Log.i("EASY_APP", "getTapPoints error: " + error);
		update_puntos_text=true;
		// "Error." replaces the point count and also hides the spinner, so a failed request does
		// not leave it spinning.
		displayText = "Error.";
        mHandler.post(mUpdateResults);
	}
	
	@Override
	public synchronized void earnedTapPoints(int amount) {
		// The amount is kept for the toast, and the balance text itself is updated by the next
		// getUpdatePoints reply.
		earnedPoints=true;
		nuevos_puntos=amount;
		Log.i("EASY_APP", "El usuario acaba de conseguir: "+amount+" TapPoints");
		mHandler.post(mUpdateResults);
	}

	@Override
	public void onScoreSubmit(int status, Exception error) {
		Utils.log("La puntuación fue subida a Scoreloop, status: "+status);
		//Un status de 1 indica que la puntuación se subió correctamente
		if(status == 1){
			String stringToast = getString(R.string.record_cargado);
			Toast toast = Toast.makeText(getApplicationContext(), stringToast, Toast.LENGTH_LONG);
			toast.show();
		}
		else{
			String stringToast = getString(R.string.problema_cargar_record);
			Toast toast = Toast.makeText(getApplicationContext(), stringToast, Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
}
