/*
 * Shows the end-of-game screen. It reads the correct-answer count, the previous record, the loss
 * reason and the game id from the launching intent, then marks that game finished in the database
 * and picks a logo. When the count beats the record, it plays an applause sound if sound is on,
 * stores the new record and submits it to Scoreloop. In that case the four bottom buttons stay
 * disabled until onScoreSubmit reports back. Otherwise the ranking text and progress bar are
 * settled at once and the buttons are enabled in onCreate.
 */
package com.melsara.moviestrivia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

public class GameOver extends Activity implements OnScoreSubmitObserver{

	Context mContext;
	DBManager DBManager;
	
	//Views
	TextView resultado_preguntas_respondidas;
	TextView texto_estado_ranking;
	ImageView logo_fin_juego;
	Button but_JugarOtraVez;
	Button but_MenuInicial;
	ProgressBar ProgressPosicionMundial;
	Button but_compartir_record;
	Button but_ver_rankings;
	MediaPlayer mp_record;
	/**
	 * Static, so every instance shares it. It is set from the extras in each onCreate and read
	 * later by the share handler to fill the message.
	 */
	static int respuestasCorrectas=0;
	AdView adview;
	
	int recordActual=0;
	/**
	 * Static, and refreshed from the stored preference on every onCreate before it decides whether
	 * the record sound plays.
	 */
	static Boolean sonidoActivado=true;
	
	/**
	 * True only when mp_record was actually created, so onStop releases the player only in that
	 * case.
	 */
	Boolean sonaron_aplausos=false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gameover);

        adview = (AdView)findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest();
        adview.loadAd(adRequest);
        
        //Recibir preferencias
    	AppPreferences appPrefs = new AppPreferences(getApplicationContext());
		// Reading the preference on each creation means a sound toggle made in the main menu
		// applies to the next game over without restarting.
		sonidoActivado = appPrefs.getConfigSonido();
        
        mContext=this;
        
        //Registrándose a Scoreloop para recibir el resultado de la subida de la puntuación
        ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(this);
        
        //Abrir la base de datos y recibir los extras de la actividad anterior
        DBManager = new DBManager(this);
		DBManager.open();
        // Expects recordActual, respuestasCorrectas, perdioPor and idJuego in the extras. A
        // missing int key reads as 0, and a missing perdioPor is null, which would throw at the
        // equals checks below.
        Bundle extras = getIntent().getExtras(); 
        respuestasCorrectas=extras.getInt("respuestasCorrectas");
        recordActual = extras.getInt("recordActual");
        String perdioPor = extras.getString("perdioPor");
        int idJuego = extras.getInt("idJuego");
        
        //Marcar el juego como terminado
        DBManager.setJuegoTerminado(idJuego);
        
        logo_fin_juego = (ImageView)findViewById(R.id.logo_fin_juego);
        
        //Formatear el texto de las preguntas respondidas
        resultado_preguntas_respondidas = (TextView)findViewById(R.id.resultado_preguntas_respondidas);
        resultado_preguntas_respondidas.setText(Integer.toString(respuestasCorrectas));
        
        //Botones Opciones
        but_JugarOtraVez=(Button)findViewById(R.id.but_JugarOtraVez);
        but_MenuInicial=(Button)findViewById(R.id.but_MenuInicial);
        but_JugarOtraVez.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Play again forwards recordActual. When the record was just beaten it already
                // holds the new value, so the next game compares against the updated record.
                Intent menuS = new Intent(GameOver.this, SeleccionarComodines.class);
    			Bundle b2 = new Bundle();
    			b2.putInt("recordActual", recordActual);
    			menuS.putExtras(b2);
    			// The database is closed before leaving, and finish() drops this screen so Back
    			// does not return to a finished game.
    			DBManager.close();
                startActivity(menuS);
                finish();
            }
        });
        
        but_MenuInicial.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent menuS = new Intent(GameOver.this, MainMenu.class);
    			DBManager.close();
                startActivity(menuS);
                finish();
            }
        });
		
        //Compartir el nuevo record
		but_compartir_record=(Button)findViewById(R.id.but_compartir_record);
		but_compartir_record.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	Intent share = new Intent(Intent.ACTION_SEND); 
            	share.setType("text/plain"); 
            	
            	String subject = mContext.getString(R.string.subject_compartir, mContext.getString(R.string.app_name));
            	share.putExtra(Intent.EXTRA_SUBJECT, subject); 
            	
            	// The store link is built from the package name, so it always points at this
            	// installed app.
            	String url_market = "https://market.android.com/details?id="+mContext.getPackageName();
            	// The text_compartir format gets the count, the app name and the link in that
            	// order.
            	String texto = mContext.getString(R.string.text_compartir, respuestasCorrectas, mContext.getString(R.string.app_name), url_market);
            	share.putExtra(Intent.EXTRA_TEXT, texto);
            	
            	String titulo_compartir = mContext.getString(R.string.titulo_compartir);
            	// The activity is not finished here, so the user comes back to this screen after
            	// the share chooser closes.
            	DBManager.close();
            	startActivity(Intent.createChooser(share, titulo_compartir)); 
            }
        });
		
		//Ver rankings
		but_ver_rankings=(Button)findViewById(R.id.but_gameover_ver_rankings);
		but_ver_rankings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent viewRankings = new Intent(GameOver.this, LeaderboardsScreenActivity.class);
                startActivity(viewRankings);
            }
        });
		
		//Desactivar los botones inferiores mientras se suben los datos a Scoreloop
		but_JugarOtraVez.setEnabled(false);
		but_MenuInicial.setEnabled(false);
		but_compartir_record.setEnabled(false);
		but_ver_rankings.setEnabled(false);
		
		//Si no hay mas preguntas
        if(perdioPor.equals("nomaspreguntas")){
        	String stringToast = getString(R.string.no_hay_mas_preguntas);
        	Toast toast = Toast.makeText(getApplicationContext(), stringToast, Toast.LENGTH_LONG);
			toast.show();
        }
        
		//Texto de posición mundial
		ProgressPosicionMundial = (ProgressBar)findViewById(R.id.ProgressPosicionMundial);
		texto_estado_ranking = (TextView)findViewById(R.id.texto_estado_ranking);
        
    	//Si se superó el record, actualizarlo en la DB y actualizar el logo del fin del juego 
        if(respuestasCorrectas > recordActual){
        	//Reproducir el sonido de new record solo si el sonido está activado
        	if(sonidoActivado){
				// Setting the flag together with creating the player keeps the release in onStop
				// tied to an existing MediaPlayer.
				sonaron_aplausos=true;
				mp_record = MediaPlayer.create(mContext, R.raw.new_record);
	        	mp_record.start();
	        	Utils.log("Reproduciendo sonido de inicio de nuevo record");
        	}
			logo_fin_juego.setImageResource(R.drawable.newrecord_logo);
			// The new record is persisted before recordActual changes, so the database and the
			// Play again extra agree.
			DBManager.setNuevoRecord(respuestasCorrectas);
        	recordActual = respuestasCorrectas;
        	
        	//Cargar el nuevo score en Scoreloop
        	Double puntos = (double) recordActual;
        	// The record goes up as a double. The answer comes back asynchronously through
        	// onScoreSubmit, which hides the progress bar and re-enables the buttons.
        	ScoreloopManagerSingleton.get().onGamePlayEnded(puntos, null);
        }
        else{
        	//Ponerle el logo de game over
        	if(perdioPor.equals("respuestaIncorrecta") || perdioPor.equals("nomaspreguntas")) logo_fin_juego.setImageResource(R.drawable.gameover_logo);
        	else if(perdioPor.equals("timesup")) logo_fin_juego.setImageResource(R.drawable.timesup_logo);
			//Cambiar textos y ocultar ProgressBar
        	texto_estado_ranking.setText(R.string.resultados_cargados);
    		// No score is submitted in this branch, so the state onScoreSubmit would set is
    		// applied here. The test above is strict, so 5 correct with a record of 5 lands here.
    		// A perdioPor other than the three checked values keeps the layout's default logo.
    		ProgressPosicionMundial.setVisibility(View.GONE);
    		
    		//Habilitar Botones
    		habilitarBotones();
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
    	// Any RuntimeException from release() is swallowed so that stopping the activity never
    	// fails because of the player.
    	if(sonaron_aplausos){
	    	try{
	    		mp_record.release(); 
	    		mp_record = null;
	    	}
	    	catch(RuntimeException ex){
	    	}
    	}
	}
	
	@Override
	public void onPause(){
		super.onPause();
    	// The database is closed here as in onStop and onDestroy, so whichever lifecycle step runs
    	// first releases it.
    	DBManager.close();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The ad view is destroyed along with the activity.
		adview.destroy();
    	DBManager.close();
	}
	
	/**
	 * Called either directly from onCreate when no upload happens, or from onScoreSubmit once the
	 * upload ends.
	 */
	public void habilitarBotones(){
		but_JugarOtraVez.setEnabled(true);
		but_MenuInicial.setEnabled(true);
		but_compartir_record.setEnabled(true);
		but_ver_rankings.setEnabled(true);
	}

	@Override
	public void onScoreSubmit(int status, Exception error) {
		Utils.log("La puntuación fue subida a Scoreloop, status: "+status);
		//Un status de 1 indica que la puntuación se subió correctamente
		if(status == 1){
			texto_estado_ranking.setText(R.string.resultados_cargados);
		}
		else{
			texto_estado_ranking.setText(R.string.resultados_no_cargados);
		}
		ProgressPosicionMundial.setVisibility(View.GONE);
		
		//Habilitar Botones
		habilitarBotones();
	}
}
