/*
 * Runs one round of a multiple-choice movie trivia game as an Android activity. onCreate wires
 * four answer buttons and five wildcard (comodín) buttons and builds the wildcard list from the
 * launching intent. It then starts a background task that registers the user online when needed
 * and loads questions from the local database; its onPostExecute shows the first question and
 * starts a once-per-second countdown driven by RefreshHandler. Each answer stops the clock, and
 * seleccionarOpcion plays a blink animation through chained delayed posts, then either
 * proximaPregunta advances or gameOver opens the GameOver activity. Counters, the current
 * question, the answer buttons and wildcard flags are static, so they are shared beyond this
 * instance; onPause and onStop reset the two counters, and onPause clears the wildcard flags.
 */
package com.melsara.moviestrivia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Juego extends Activity implements TapjoyNotifier {
	/**
	 * Question strings in play order, replaced wholesale in onPostExecute; contadorPreguntas
	 * indexes into it.
	 */
	ArrayList<String> preguntas = new ArrayList<String>();
	/**
	 * Index of the question on screen. Being static it outlives the activity, so onPause and
	 * onStop set it back to 0 to make the next game start at the first question.
	 */
	static int contadorPreguntas = 0;
	/**
	 * Correct answers in this game; written to the database after each one and handed to GameOver
	 * in the bundle.
	 */
	static int respuestasCorrectas = 0;
	TextView enunciado;
	/**
	 * Static so that the static marcarRespuestaCorrecta can find and press them.
	 */
	static Button butA, butB, butC, butD;
	TextView contadorRespuestas;
	TextView contador_tiempo;
	static int android_api_level;
	/**
	 * Parsed in cargarPregunta; revisarRespuesta, marcarRespuestaCorrecta and the wrong-answer
	 * highlight all compare against its respuestaCorrecta.
	 */
	static Pregunta pregunta_actual;
	/**
	 * When true, proximaPregunta undoes the effects named in comodinUsado before showing the next
	 * question, then clears both.
	 */
	static boolean seUsoComodin = false;
	ImageButton but_comodin1, but_comodin2, but_comodin3, but_comodin4,
			but_comodin5;
	/**
	 * Wildcard type names whose effects proximaPregunta must undo.
	 */
	static ArrayList<String> comodinUsado = new ArrayList<String>();

	/**
	 * Seconds per question. The countdown shows 40 down to 0 inclusive and ends the game on the
	 * tick that finds -1, so a question lasts about 41 seconds.
	 */
	static int tiempo_max = 40;
	int idJuego;
	static int tiempoRestante = tiempo_max;
	/**
	 * -1 means the points query has not answered or has failed; otherwise holds the total from
	 * getUpdatePoints.
	 */
	static int puntos_disponibles = -1;
	/**
	 * While true, a wrong answer does not end the game: the flag is cleared, buttons are
	 * re-enabled and the clock resumes.
	 */
	static Boolean dobleRespuesta = false;
	static Boolean sonidoActivado = true;
	
	MediaPlayer mp_correcto;
	MediaPlayer mp_incorrecto;
	MediaPlayer mp_button;

	/**
	 * Wildcard type names from the intent, in button order: entry 0 belongs to but_comodin1.
	 */
	ArrayList<String> comodines_seleccionados = new ArrayList<String>();
	/**
	 * One comodin per button at the same index. crearComodines pads it with "bloqueado" entries up
	 * to five only when three or four were selected.
	 */
	ArrayList<comodin> comodines = new ArrayList<comodin>();
	DBManager DBManager;
	Context mContext;

	boolean datos_de_internet = true;
	/**
	 * Set by getPreguntas on the background thread; onPostExecute reads it to choose between the
	 * question layout and the error text.
	 */
	boolean se_pudo_cargar_algo = false;
	boolean datos_cargados = false;
	/**
	 * The record passed in by the caller; passing it turns the answer counter gold and it is sent
	 * on to GameOver.
	 */
	int recordActual;
	AdView adview;
	/**
	 * Set by gameOver so that onPause does not call finish a second time.
	 */
	boolean finisPorGameOver = false;
	boolean yaFinalizado = false;

	RelativeLayout LayoutDeCarga, LayoutConPreguntas;
	
    protected AppPreferences appPrefs;
	
	/**
	 * Created on the main thread with the activity, so every countdown tick runs on the UI thread.
	 */
	private RefreshHandler myRefreshHandler = new RefreshHandler();

	/**
	 * Runs the answer animation's delayed steps; onPause drops the steps still pending.
	 */
	final Handler handler = new Handler();

	/**
	 * Releases the player of a sound that is played once, when it ends.
	 */
	final MediaPlayer.OnCompletionListener liberarAlTerminar = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};
	

	/**
	 * Order matters here: views must be found before listeners and wildcard icons are set, and the
	 * question download starts last, once everything it touches exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v("TEST","onCreate: Creando JUEGO desde 0");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juego);

		// configuración del banner de adMob
		adview = (AdView) this.findViewById(R.id.adView1);
		AdRequest adRequest = new AdRequest();
		adview.loadAd(adRequest);

		// consultar los puntos disponibles del usuario
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);

		mContext = this;

		// The sound flag is read before any listener can play a sound.
		appPrefs = new AppPreferences(getApplicationContext());
		sonidoActivado = appPrefs.getConfigSonido();	
		// Opened once here; gameOver, onPause, onStop and onDestroy each close it.
		DBManager = new DBManager(this);
		DBManager.open();
		
		// Players are created once and reused on every press; onStop releases them.
		mp_correcto = MediaPlayer.create(this, R.raw.correcto);
		mp_incorrecto = MediaPlayer.create(this, R.raw.incorrecto);
		mp_button = MediaPlayer.create(this, R.raw.button_sound); 

		// crear un juego nuevo en la memoria y obtener su ID
		idJuego = DBManager.nuevoJuegoIniciado();

		// The intent must carry extras with "stringComodines", because split is called on it
		// further down.
		Bundle bundle = getIntent().getExtras();

		recordActual = bundle.getInt("recordActual");
		String stringComodines = bundle.getString("stringComodines");

		// detectar el nivel de la API del dispositivo
		android_api_level = Integer.valueOf(Build.VERSION.SDK);

		LayoutDeCarga = (RelativeLayout) findViewById(R.id.LayoutConProgressBar);
		LayoutConPreguntas = (RelativeLayout) findViewById(R.id.LayoutConPreguntas);

		enunciado = (TextView) findViewById(R.id.enunciado);
		butA = (Button) findViewById(R.id.butA);
		butB = (Button) findViewById(R.id.butB);
		butC = (Button) findViewById(R.id.butC);
		butD = (Button) findViewById(R.id.butD);

		contadorRespuestas = (TextView) findViewById(R.id.contador_respuestas);
		contador_tiempo = (TextView) findViewById(R.id.contador_tiempo);

		// Each answer button plays the click sound, cancels the pending countdown tick so time
		// can't run out during the animation, then checks the chosen letter.
		butA.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (sonidoActivado) 
					mp_button.start();
				tiempo_restante("detener");
				revisarRespuesta("A", butA);
			}
		});

		butB.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (sonidoActivado) 
					mp_button.start();
				tiempo_restante("detener");
				revisarRespuesta("B", butB);
			}
		});
		butC.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (sonidoActivado) 
					mp_button.start();
				tiempo_restante("detener");
				revisarRespuesta("C", butC);
			}
		});
		butD.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (sonidoActivado) 
					mp_button.start();
				tiempo_restante("detener");
				revisarRespuesta("D", butD);
			}
		});

		but_comodin1 = (ImageButton) findViewById(R.id.but_comodin1);
		but_comodin2 = (ImageButton) findViewById(R.id.but_comodin2);
		but_comodin3 = (ImageButton) findViewById(R.id.but_comodin3);
		but_comodin4 = (ImageButton) findViewById(R.id.but_comodin4);
		but_comodin5 = (ImageButton) findViewById(R.id.but_comodin5);

		// programación para el but_comodin 1
		but_comodin1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				if (sonidoActivado)
					mp_button.start();
				
				if (comodin.sacrificarComodin && !comodines.get(0).usado
						&& !comodines.get(0).tipo_comodin.equals("bloqueado"))
					marcarRespuestaCorrecta();
				else if (comodines.get(0).tipo_comodin.equals("omitirpregunta")
						&& (!comodines.get(0).usado || comodin.volverausar))
					proximaPregunta();
				comodines.get(0).ejecutar(mContext);
			
				String iconoOff = comodines.get(0).tipo_comodin + "_off";
				int idDrawable = getResources().getIdentifier(iconoOff,
						"drawable", getPackageName());
				but_comodin1.setImageResource(idDrawable);

			}
		});

		// programación para el but_comodin 2
		but_comodin2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				if (sonidoActivado)
					mp_button.start();
				if (comodin.sacrificarComodin && !comodines.get(1).usado
						&& !comodines.get(1).tipo_comodin.equals("bloqueado"))
					marcarRespuestaCorrecta();
				else if (comodines.get(1).tipo_comodin.equals("omitirpregunta")
						&& (!comodines.get(1).usado || comodin.volverausar))
					proximaPregunta();
				comodines.get(1).ejecutar(mContext);
				String iconoOff = comodines.get(1).tipo_comodin + "_off";
				int idDrawable = getResources().getIdentifier(iconoOff,
						"drawable", getPackageName());
				but_comodin2.setImageResource(idDrawable);

			}
		});

		// programación para el but_comodin 3
		but_comodin3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				if (sonidoActivado)
					mp_button.start();
				
				if (comodin.sacrificarComodin && !comodines.get(2).usado
						&& !comodines.get(2).tipo_comodin.equals("bloqueado"))
					marcarRespuestaCorrecta();
				else if (comodines.get(2).tipo_comodin.equals("omitirpregunta")
						&& (!comodines.get(2).usado || comodin.volverausar))
					proximaPregunta();
				comodines.get(2).ejecutar(mContext);
				String iconoOff = comodines.get(2).tipo_comodin + "_off";
				int idDrawable = getResources().getIdentifier(iconoOff,
						"drawable", getPackageName());
				but_comodin3.setImageResource(idDrawable);

			}
		});

		// programación para el but_comodin 4
		but_comodin4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				if (sonidoActivado)
					mp_button.start();
				
				if (comodin.sacrificarComodin && !comodines.get(3).usado
						&& !comodines.get(3).tipo_comodin.equals("bloqueado"))
					marcarRespuestaCorrecta();
				else if (comodines.get(3).tipo_comodin.equals("omitirpregunta")
						&& (!comodines.get(3).usado || comodin.volverausar))
					proximaPregunta();
				comodines.get(3).ejecutar(mContext);
				// Slots 4 and 5 are the only ones crearComodines may fill with "bloqueado", so
				// their lock icon is kept instead of looking up "bloqueado_off".
				if (!comodines.get(3).tipo_comodin.equals("bloqueado")) {
					String iconoOff = comodines.get(3).tipo_comodin + "_off";
					int idDrawable = getResources().getIdentifier(iconoOff,
							"drawable", getPackageName());
					but_comodin4.setImageResource(idDrawable);
				}
			}
		});

		// programación para el but_comodin 5
		but_comodin5.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				if (sonidoActivado)
					mp_button.start();
				
				if (comodin.sacrificarComodin && !comodines.get(4).usado
						&& !comodines.get(4).tipo_comodin.equals("bloqueado")) {
					marcarRespuestaCorrecta();

				} else if (comodines.get(4).tipo_comodin
						.equals("omitirpregunta")
						&& (!comodines.get(4).usado || comodin.volverausar)) {
					proximaPregunta();
				}

				comodines.get(4).ejecutar(mContext);
				if (!comodines.get(4).tipo_comodin.equals("bloqueado")) {
					String iconoOff = comodines.get(4).tipo_comodin + "_off";
					int idDrawable = getResources().getIdentifier(iconoOff,
							"drawable", getPackageName());
					but_comodin5.setImageResource(idDrawable);
				}
			}
		});

		// Wildcard names are joined with ";;", e.g. "sacrificar;;doblerespuesta" yields two
		// entries for buttons 1 and 2.
		String[] tokens = stringComodines.split(";;");
		
		for (int i = 0; i < tokens.length; i++)
			comodines_seleccionados.add(tokens[i]);

		crearComodines();

		// Loading runs off the main thread; the loading layout stays up until onPostExecute swaps
		// it out.
		new hiloDescargaPreguntas().execute();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater infl = getMenuInflater();
		infl.inflate(R.menu.menu2, menu);
		return true;
	}

	/**
	 * Flips both the stored preference and the static flag, so the change applies immediately and
	 * to later games, then confirms with a toast. Every item is reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String stringToast;
		switch (item.getItemId()) {
		
			case R.id.cambiar_sonido:
										Utils.log("Cambiando configuración de sonido");
										Boolean configSonido = appPrefs.getConfigSonido();
										if (configSonido) {
											appPrefs.setConfigSonido(false);
											sonidoActivado = false;
											stringToast = getString(R.string.sonido_desactivado);
										}
										else {
											appPrefs.setConfigSonido(true);
											sonidoActivado = true;
											stringToast = getString(R.string.sonido_activado);
										}
										Toast toast = Toast.makeText(getApplicationContext(), stringToast, Toast.LENGTH_LONG);												
										toast.show();
										break;
			default: break;
		}
		return true;
	}


	/**
	 * Restarts the clock at tiempo_max before filling in the text. Labels use the exact form "A: "
	 * plus option; marcarRespuestaCorrecta and the wrong-answer highlight find the correct button
	 * by rebuilding that string.
	 */
	private void cargarPregunta(String cadenaPregunta) {
		// reiniciar valores del contador
		tiempoRestante = tiempo_max;
		tiempo_restante("continuar");

		pregunta_actual = new Pregunta(cadenaPregunta);
		enunciado.setText(pregunta_actual.enunciadoPregunta);

		butA.setText("A: " + pregunta_actual.opcionA);
		butB.setText("B: " + pregunta_actual.opcionB);
		butC.setText("C: " + pregunta_actual.opcionC);
		butD.setText("D: " + pregunta_actual.opcionD);
	}

	/**
	 * Compares the chosen option's text with respuestaCorrecta by string equality; a letter other
	 * than A to D counts as wrong.
	 */
	private void revisarRespuesta(String opcion, Button botonseleccionado) {
		Boolean correctisimo = false;

		if (opcion.equals("A")) {
			if (pregunta_actual.opcionA.equals(pregunta_actual.respuestaCorrecta))
				correctisimo = true;
		} else if (opcion.equals("B")) {
			if (pregunta_actual.opcionB.equals(pregunta_actual.respuestaCorrecta))
				correctisimo = true;
		} else if (opcion.equals("C")) {
			if (pregunta_actual.opcionC.equals(pregunta_actual.respuestaCorrecta))
				correctisimo = true;
		} else if (opcion.equals("D")) {
			if (pregunta_actual.opcionD.equals(pregunta_actual.respuestaCorrecta))
				correctisimo = true;
		}

		if (correctisimo)
			seleccionarOpcion(true, botonseleccionado);
		else
			seleccionarOpcion(false, botonseleccionado);
	}

	/**
	 * Finds the button whose label equals its prefix plus the correct answer and calls
	 * performClick, which runs the same listener as a tap: sound, clock stop and answer check. If
	 * no label matches, nothing happens.
	 */
	public static void marcarRespuestaCorrecta() {
		// pulsa el botón con la respuesta correcta (comodín sacrificar)
		if (butA.getText().equals("A: " + pregunta_actual.respuestaCorrecta)) {
			butA.performClick();
		} else if (butB.getText().equals("B: "+ pregunta_actual.respuestaCorrecta)) {
			butB.performClick();
		} else if (butC.getText().equals("C: "+ pregunta_actual.respuestaCorrecta)) {
			butC.performClick();
		} else if (butD.getText().equals("D: "+ pregunta_actual.respuestaCorrecta)) {
			butD.performClick();
		}

	}

	/**
	 * setBackgroundResource replaces the padding with the drawable's own, so the current padding
	 * is saved first and restored in left, top, right, bottom order. An unknown color leaves the
	 * background unchanged.
	 */
	private void cambiarFondoBoton(String color, Button boton) {

		// Guardamos los valores del boton a transformar
		int iabajo = boton.getPaddingBottom();
		int iarriba = boton.getPaddingTop();
		int iderecha = boton.getPaddingRight();
		int iiz = boton.getPaddingLeft();

		if (color.equals("rojo")) {
			boton.setBackgroundResource(R.drawable.boton_rojo); // fondo
		} else if (color.equals("verde")) {

			boton.setBackgroundResource(R.drawable.boton_verde);

		} else if (color.equals("amarillo")) {

			boton.setBackgroundResource(R.drawable.boton_amarillo);

		} else if (color.equals("reset")) {

			boton.setBackgroundResource(R.drawable.custombut);
		}

		boton.setPadding(iiz, iarriba, iderecha, iabajo);
	}

	/**
	 * Disables all nine buttons so nothing else can be pressed while the result plays out. The
	 * pressed button blinks amber, reset, amber, reset, amber in 210 ms steps, so the verdict
	 * color appears after 5 × 210 = 1050 ms. The outcome follows 1500 ms later, about 2.5 s after
	 * the press.
	 */
	private void seleccionarOpcion(Boolean escorrecto, Button botonpulsado) {
		final Button boton = botonpulsado;
		final Boolean correcto = escorrecto;

		// al inicio de la animacion desactivar los botones
		butA.setClickable(false);
		butB.setClickable(false);
		butC.setClickable(false);
		butD.setClickable(false);

		but_comodin1.setClickable(false);
		but_comodin2.setClickable(false);
		but_comodin3.setClickable(false);
		but_comodin4.setClickable(false);
		but_comodin5.setClickable(false);

		/* aqui inicia la animacion se oprime le boton pintandose de amarillo */
		cambiarFondoBoton("amarillo", boton);
		handler.postDelayed(new Runnable() {
			public void run() {

				// 1
				cambiarFondoBoton("reset", boton);
				handler.postDelayed(new Runnable() {
					public void run() {
						cambiarFondoBoton("amarillo", boton);
						handler.postDelayed(new Runnable() {
							public void run() {
								// 2
								cambiarFondoBoton("reset", boton);

								handler.postDelayed(new Runnable() {

									public void run() {
										cambiarFondoBoton("amarillo", boton);

										handler.postDelayed(new Runnable() {

											public void run() {
												if (correcto) {
													cambiarFondoBoton("verde", boton);
													if (sonidoActivado)
														mp_correcto.start();
													
													respuestasCorrectas++;
													String respondidas = String.valueOf(respuestasCorrectas);
													contadorRespuestas.setText(respondidas);
													DBManager.setMasUnaRespuesta(respuestasCorrectas, idJuego);
													// Example: with a record of 7, the eighth correct
													// answer turns the counter gold.
													if (respuestasCorrectas > recordActual)
														contadorRespuestas.setTextColor(Color.rgb(255,209,0));

												} else {
													cambiarFondoBoton("rojo",boton);
													if (sonidoActivado)
														mp_incorrecto.start();
													
													// With doble respuesta active, the correct option is
													// not revealed, because the player gets another try.
													if (dobleRespuesta) { }
													else {
														if (butA.getText().equals("A: "+ pregunta_actual.respuestaCorrecta)) {
															cambiarFondoBoton("verde", butA);
														} else if (butB.getText().equals("B: "+ pregunta_actual.respuestaCorrecta)) {
															cambiarFondoBoton("verde", butB);
														} else if (butC.getText().equals("C: "+ pregunta_actual.respuestaCorrecta)) {
															cambiarFondoBoton("verde", butC);
														} else if (butD.getText().equals("D: "+ pregunta_actual.respuestaCorrecta)) {
															cambiarFondoBoton("verde", butD);
														}
													}
												}

												handler.postDelayed(new Runnable() {

													public void run() {
														if (correcto) {	proximaPregunta(); } 
														else {
															if (dobleRespuesta == false) { gameOver("respuestaIncorrecta"); }
															else {
																dobleRespuesta = false;

																// reactivar los
																// botones
																butA.setClickable(true);
																butB.setClickable(true);
																butC.setClickable(true);
																butD.setClickable(true);
																but_comodin1.setClickable(true);
																but_comodin2.setClickable(true);
																but_comodin3.setClickable(true);
																but_comodin4.setClickable(true);
																but_comodin5.setClickable(true);

																// The clock resumes from the count it was stopped
																// at, since tiempoRestante is not reset.
																myRefreshHandler.sleep("continuar",1000);

															}

														}
													}
												}, 1500);

											}
										}, 210);

									}
								}, 210);

							}
						}, 210);

					}
				}, 210);

			}
		}, 210);

	}

	/**
	 * Advances the index before anything else. Example: with 10 questions, answering index 9 makes
	 * the counter 10, which is not below the size, so the game ends with "nomaspreguntas". Buttons
	 * are re-enabled only when another question follows.
	 */
	private void proximaPregunta() {

		contadorPreguntas++;
		cambiarFondoBoton("reset", butA);
		cambiarFondoBoton("reset", butB);
		cambiarFondoBoton("reset", butC);
		cambiarFondoBoton("reset", butD);

		// eliminar comodines
		if (seUsoComodin == true) {

			// Undoes each wildcard used on the question just finished. "respuestasdeotros" has no
			// undo step here.
			for (int i = 0; i < comodinUsado.size(); i++) {

				if (comodinUsado.get(i).equals("borraropciones")) {
					butA.setVisibility(View.VISIBLE);
					butB.setVisibility(View.VISIBLE);
					butC.setVisibility(View.VISIBLE);
					butD.setVisibility(View.VISIBLE);
				}

				else if (comodinUsado.get(i).equals("respuestasdeotros")) ;
								
				else if (comodinUsado.get(i).equals("sacrificar"))
					comodin.sacrificarComodin = false;

				else if (comodinUsado.get(i).equals("doblerespuesta"))
					dobleRespuesta = false;

			}
			comodinUsado = new ArrayList<String>();
			seUsoComodin = false;

		}

		Log.v("TEST", contadorPreguntas + " < " + preguntas.size());
		if (contadorPreguntas < preguntas.size()) {
			// muestra la siguiente pregunta
			butA.setClickable(true);
			butB.setClickable(true);
			butC.setClickable(true);
			butD.setClickable(true);
			but_comodin1.setClickable(true);
			but_comodin2.setClickable(true);
			but_comodin3.setClickable(true);
			but_comodin4.setClickable(true);
			but_comodin5.setClickable(true);

			cargarPregunta(preguntas.get(contadorPreguntas));

		} else gameOver("nomaspreguntas");

	}

	/**
	 * Sets the flag before finishing so onPause skips its own finish. The counters are copied into
	 * the bundle before onPause resets them.
	 */
	private void gameOver(String perdioPor) {
		finisPorGameOver = true;
		Intent intent = new Intent(this, GameOver.class);
		Bundle bundle = new Bundle();
		bundle.putString("perdioPor", perdioPor);
		bundle.putInt("respuestasCorrectas", respuestasCorrectas);
		bundle.putInt("recordActual", recordActual);
		bundle.putInt("idJuego", idJuego);
		intent.putExtras(bundle);

		DBManager.close();

		startActivity(intent);
		finish();

	}

	/**
	 * Runs on the background thread. With "androidselect" the device locale's display name is
	 * used, which is written in that locale's own language, so a Spanish device gives "español
	 * (España)". Any value containing "español" selects the Spanish column; everything else uses
	 * English.
	 */
	public ArrayList<String> getPreguntas() {
		
		Utils.log("Entrando en getPreguntas");
		String idioma = appPrefs.getIdiomaPreguntas();
		if (idioma.equals("androidselect"))
			idioma = Locale.getDefault().getDisplayName();
		
		String idioma_preguntas = "pregunta_EN";
		if (idioma.indexOf("español") != -1)
			idioma_preguntas = "pregunta_ES";
		
		ArrayList<String> pregun = new ArrayList<String>();
		pregun = DBManager.getPreguntas(idioma_preguntas);

		// An empty result makes onPostExecute show the error text instead of the questions.
		if (pregun.size() > 0)
			se_pudo_cargar_algo = true;
		else
			se_pudo_cargar_algo = false;

		return pregun;
	}

	/**
	 * Builds one comodin per selected name and shows the drawable of the same name on the matching
	 * button. Example: three selected leaves 2 free buttons, so slots 4 and 5 get "bloqueado"
	 * entries and icons. With five selected nothing is added. With fewer than three, or more than
	 * five, no switch case matches and no padding is added.
	 */
	public void crearComodines() {
		for (int i = 0; i < comodines_seleccionados.size(); i++) {
			comodin comodin_temp = new comodin(comodines_seleccionados.get(i));
			comodines.add(comodin_temp);
			int idDrawable = getResources().getIdentifier(comodines_seleccionados.get(i), "drawable", getPackageName());
			switch (i) {
				case 0: 	but_comodin1.setImageResource(idDrawable);
							break;
				case 1: 	but_comodin2.setImageResource(idDrawable);
							break;
				case 2: 	but_comodin3.setImageResource(idDrawable);
							break;
				case 3:     but_comodin4.setImageResource(idDrawable);
							break;
				case 4: 	but_comodin5.setImageResource(idDrawable);
							break;
			}
		}
		int botones_restantes = 5 - comodines_seleccionados.size();

		switch (botones_restantes) {
		case 1:
				comodines.add(new comodin("bloqueado"));
				but_comodin5.setImageResource(R.drawable.bloqueado);
				break;
		case 2:
				comodines.add(new comodin("bloqueado"));
				but_comodin4.setImageResource(R.drawable.bloqueado);

				comodines.add(new comodin("bloqueado"));
				but_comodin5.setImageResource(R.drawable.bloqueado);
				break;
		}

	}

	/**
	 * "continuar" shows the current value, decrements it and schedules the next tick one second
	 * later; the tick that finds -1 plays the time-up sound, cancels the pending tick and ends the
	 * game with "timesup". "detener" only cancels the pending tick and leaves the count as it is.
	 * Any other action string does nothing.
	 */
	public void tiempo_restante(String accion) {

		if (accion.equals("continuar")) {
			// El tiempo se sigue ejecutando
			if (tiempoRestante >= 0) {
				contador_tiempo.setText(Integer.toString(tiempoRestante));
				tiempoRestante--;
				myRefreshHandler.sleep("continuar",1000);
			} else {
				// Aqui se debe mostrar la pantalla de GameOver
				if (sonidoActivado)
				{
					MediaPlayer mp_tiempo = MediaPlayer.create(mContext, R.raw.tiempo);
					mp_tiempo.setOnCompletionListener(liberarAlTerminar);
					mp_tiempo.start();
					Utils.log("Reproduciendo sonido de tiembo acabado");
				}
				
				myRefreshHandler.sleep("detener",1000);

				gameOver("timesup");

			}
		} else if (accion.equals("detener")) {
			// El reloj se detiene mientras se muestra la respuesta
			myRefreshHandler.sleep("detener",1000);

		}

	}

	// clase para pdoer tener a la mano el contador
	class RefreshHandler extends Handler {

		/**
		 * Mensajes del Handler del contador del Countdown
		 */
		@Override
		public void handleMessage(Message msg) {
			// Each delivered message is one countdown tick.
			tiempo_restante("continuar");
		}

		/**
		 * Always drops any queued tick first, so at most one is ever pending even when continuar
		 * is called twice in a row. Only "continuar" queues a new one.
		 */
		public void sleep(String accion, long delayMillis) {
			this.removeMessages(0);
			if (accion.equals("continuar"))
				sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	/**
	 * Runs on the background thread from doInBackground. It posts a form with do=CREARUSUARIO plus
	 * the stored name and country, and stores the response body, parsed as an integer, as the
	 * user's global id.
	 */
	public void crearUsarioBdOnline() {
		// creamos un usuario nuevo en la base de datos online

		String pais = DBManager.getPais();
		String nombre = DBManager.getNombreUsuario();

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(
				"http://api.example/preguntas/wsc.php");
		Log.v("TEST", "Creando nuevo usuairo en la BD online");
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("do", "CREARUSUARIO"));
			nameValuePairs.add(new BasicNameValuePair("nombreUsuario", nombre));
			nameValuePairs.add(new BasicNameValuePair("paisUsuario", pais));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			Log.v("TEST", "Enviando " + nombre + pais);

			// Execute HTTP Post Request
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			String response = httpclient.execute(httppost, responseHandler);

			Log.v("TEST", "El id_mundial del usuario creado es " + response);

			int id_mundial = Integer.parseInt(response);

			DBManager.setIdMundial(id_mundial);

		} catch (NumberFormatException e) {
			// An error page instead of an id leaves the user unregistered until the next game.
			Log.v("TEST", "El servidor no devolvió un id_mundial");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.v("TEST",
					"Problemas con la conexión al llamar http://api.example/preguntas/wsc.php");

		} catch (IOException e) {
			e.printStackTrace();
			Log.v("TEST",
					"Problemas con la conexión al llamar http://api.example/preguntas/wsc.php");
		}

	}
	
	/**
	 * doInBackground registers the user when the stored global id is not positive, then reads
	 * questions. onPostExecute runs on the UI thread and is the only place the question list is
	 * set and the first question shown.
	 */
	private class hiloDescargaPreguntas extends AsyncTask<Void, Void, ArrayList<String>> {

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			if (DBManager.getIdMundial() <= 0) {
				Log.v("TEST", "Se debe registrar el usuario en la BD mundial");
				crearUsarioBdOnline();
			}
			Log.v("TEST", "Obteniendo preguntas en Background");
			ArrayList<String> preguntas_descargadas = getPreguntas();
			Log.v("TEST", "devolviendo preguntas para ejecutar onPostExecute");
			return preguntas_descargadas;
		}

		@Override
		protected void onPostExecute(ArrayList<String> preguntas_descargadas) {
			preguntas = new ArrayList<String>();
			preguntas = preguntas_descargadas;

			Log.v("TEST","cambiando layouts");
			LayoutDeCarga.setVisibility(View.GONE);
			LayoutConPreguntas.setVisibility(View.VISIBLE);
			Log.v("TEST","layouts cambiados :)");
			datos_cargados = true;

			TextView textoNoSePudoCargar = (TextView) findViewById(R.id.error_carga_de_datos);

			if (se_pudo_cargar_algo == false) {
				LayoutConPreguntas.setVisibility(View.GONE);
				textoNoSePudoCargar.setVisibility(View.VISIBLE);

			} else {
				LayoutConPreguntas.setVisibility(View.VISIBLE);
				textoNoSePudoCargar.setVisibility(View.GONE);

				// contadorPreguntas is 0 here after a fresh start, because onPause and onStop
				// reset it.
				cargarPregunta(preguntas.get(contadorPreguntas));
				Log.v("TEST", "Se comienza a controlar el tiempo");
				if (sonidoActivado)
				{
					MediaPlayer mp_inicio = MediaPlayer.create(mContext, R.raw.iniciando_juego);
					mp_inicio.setOnCompletionListener(liberarAlTerminar);
					mp_inicio.start();
					Utils.log("Reproduciendo sonido de inicio de juego");
				}
				
				tiempo_restante("continuar");

			}
		}
	}

	/**
	 * Backgrounding ends the round: the clock and the answer animation stop, the static counters
	 * and wildcard flags reset and, unless gameOver is already leaving, the activity finishes.
	 */
	@Override
	public void onPause() {
		super.onPause();
		myRefreshHandler.removeMessages(0);
		handler.removeCallbacksAndMessages(null);
		contadorPreguntas = 0;
		respuestasCorrectas = 0;
		dobleRespuesta = false;
		comodin.sacrificarComodin = false;
		comodin.volverausar = false;

		DBManager.close();
		if (finisPorGameOver == false)
			finish();

	}

	/**
	 * Repeats the counter reset and releases the three shared players. The fields are nulled, so a
	 * press after this point has no player to start.
	 */
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		myRefreshHandler.removeMessages(0);
		contadorPreguntas = 0;
		respuestasCorrectas = 0;

		DBManager.close();
		
		
		mp_correcto.release();
		mp_correcto = null;
		mp_incorrecto.release();
		mp_incorrecto = null;
		mp_button.release();
		mp_button = null;
		
	}

	/**
	 * Frees the ad banner created in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		adview.destroy();
		DBManager.close();
	}

	/**
	 * Opens the analytics session that onStop closes.
	 */
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

	}

	/**
	 * Stores the user's point total in the static field; the currency name is not used.
	 */
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// se llama al obtener los puntos disponibles del usuario
		puntos_disponibles = pointTotal;
	}

	/**
	 * Puts back the -1 sentinel so a failed query looks the same as no answer.
	 */
	public void getUpdatePointsFailed(String error) {
		// se llama cuando falla la consulta de los puntos
		puntos_disponibles = -1;
	}

}
