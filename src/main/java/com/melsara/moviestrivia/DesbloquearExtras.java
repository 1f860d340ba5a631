/*
 * Shows the five purchasable extras that the database still marks as for sale, with their prices,
 * and lets the user spend Tapjoy points on one. The point balance arrives asynchronously: the
 * Tapjoy callbacks only set fields and post mUpdateResults, so updateResultsInUi applies the
 * balance and any purchase outcome on the handler's thread. A purchase runs confirmarExtra, then a
 * confirmation dialog whose dismissal calls desbloquearExtra, which spends the points. The spend
 * callback then leads updateResultsInUi to record the extra as bought and hide its row.
 * comprarElExtra and puntosDescontar carry the chosen extra between these steps.
 */
package com.melsara.moviestrivia;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

public class DesbloquearExtras extends Activity implements TapjoyNotifier,
		TapjoySpendPointsNotifier {

	/**
	 * Set by each Tapjoy callback and cleared by updateResultsInUi once displayText has been
	 * shown, so a posted update applies the text only once.
	 */
	boolean update_puntos_text = false;
	String displayText = "";
	/**
	 * Last balance reported by Tapjoy. It stays 0 until the first callback arrives, so until then
	 * confirmarExtra treats every extra with a positive price as unaffordable.
	 */
	int puntosDisponibles = 0;
	TextView tus_puntos_actual;
	Context mContext;
	DBManager DBManager;
	/**
	 * Key of the extra being bought, kept from confirmarExtra so the dismiss listener and
	 * updateResultsInUi know which row and database field to update.
	 */
	String comprarElExtra;
	/**
	 * Both flags are set together by the spend callbacks: desbloqueandoExtra tells
	 * updateResultsInUi there is a purchase outcome to show, and extraDesbloqueado tells it
	 * whether the spend succeeded.
	 */
	Boolean desbloqueandoExtra = false;
	Boolean extraDesbloqueado = false;
	custom_alertdialog dialogDesbloqueo;
	RelativeLayout contenedorAddComodin;
	RelativeLayout contenedorSeleccionarDobleRespuesta;
	RelativeLayout contenedorSeleccionarOmitir;
	RelativeLayout contenedorSeleccionarReciclar;
	RelativeLayout contenedorSeleccionarSacrificar;
	TextView precioAdd;
	TextView precioDobleRespuesta;
	TextView precioOmitir;
	TextView precioReciclar;
	TextView precioSacrificar;
	/**
	 * Static, and this class only reads it and resets it to false; the dismiss listener in
	 * confirmarExtra treats true as the user's confirmation.
	 */
	static Boolean seConfirmo = false;
	int puntosDescontar;
	/**
	 * Starts at the five extras and is decremented for each one the database reports as no longer
	 * for sale; 0 means nothing is left to sell.
	 */
	int extrasDisponibles = 5;
	ProgressBar ProgressTapPoints;
	AdView adview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.desbloquearextras);

		adview = (AdView) findViewById(R.id.adView1);
		AdRequest re = new AdRequest();
		adview.loadAd(re);

		tus_puntos_actual = (TextView) findViewById(R.id.tus_puntos_actual);
		ProgressTapPoints = (ProgressBar) findViewById(R.id.ProgressTapPoints);
		// Requests the balance asynchronously; the ProgressBar stays visible until getUpdatePoints
		// or getUpdatePointsFailed leads to updateResultsInUi.
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
		mContext = this;

		// Opened before the five blocks below, because each of them queries the database.
		DBManager = new DBManager(this);
		DBManager.open();

		// Each of the five blocks repeats one pattern: if the extra is still for sale, show its
		// price and open confirmarExtra on click; otherwise hide the row and count it off
		// extrasDisponibles.
		contenedorAddComodin = (RelativeLayout) findViewById(R.id.contenedorAddComodin);
		if (DBManager.getQuedaPorComprar("addcomodin")) {
			precioAdd = (TextView) findViewById(R.id.precioAdd);
			precioAdd.setText(Integer.toString(DBManager.getPrecioExtra("addcomodin")));
			contenedorAddComodin.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					confirmarExtra("addcomodin");
				}
			});
		}else{
			contenedorAddComodin.setVisibility(View.GONE);
			extrasDisponibles--;
		}

		contenedorSeleccionarDobleRespuesta = (RelativeLayout) findViewById(R.id.contenedorSeleccionarDobleRespuesta);
		if (DBManager.getQuedaPorComprar("doblerespuesta")) {
			precioDobleRespuesta = (TextView) findViewById(R.id.precioDobleRespuesta);
			precioDobleRespuesta.setText(Integer.toString(DBManager.getPrecioExtra("doblerespuesta")));
			contenedorSeleccionarDobleRespuesta.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					confirmarExtra("doblerespuesta");
				}
			});
		}else{
			contenedorSeleccionarDobleRespuesta.setVisibility(View.GONE);
			extrasDisponibles--;
		}

		contenedorSeleccionarSacrificar = (RelativeLayout) findViewById(R.id.contenedorSeleccionarSacrificar);
		if (DBManager.getQuedaPorComprar("sacrificar")) {
			precioSacrificar = (TextView) findViewById(R.id.precioSacrificar);
			precioSacrificar.setText(Integer.toString(DBManager.getPrecioExtra("sacrificar")));
			contenedorSeleccionarSacrificar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					confirmarExtra("sacrificar");
				}
			});
		}else{
			contenedorSeleccionarSacrificar.setVisibility(View.GONE);
			extrasDisponibles--;
		}

		contenedorSeleccionarOmitir = (RelativeLayout) findViewById(R.id.contenedorSeleccionarOmitir);
		if (DBManager.getQuedaPorComprar("omitirpregunta")) {
			precioOmitir = (TextView) findViewById(R.id.precioOmitir);
			precioOmitir.setText(Integer.toString(DBManager.getPrecioExtra("omitirpregunta")));
			contenedorSeleccionarOmitir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					confirmarExtra("omitirpregunta");
				}
			});
		}else{
			contenedorSeleccionarOmitir.setVisibility(View.GONE);
			extrasDisponibles--;
		}
		contenedorSeleccionarReciclar = (RelativeLayout) findViewById(R.id.contenedorSeleccionarReciclar);
		if (DBManager.getQuedaPorComprar("reciclarusado")) {
			precioReciclar = (TextView) findViewById(R.id.precioReciclar);
			precioReciclar.setText(Integer.toString(DBManager.getPrecioExtra("reciclarusado")));
			contenedorSeleccionarReciclar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					confirmarExtra("reciclarusado");
				}
			});
		}else{
			contenedorSeleccionarReciclar.setVisibility(View.GONE);
			extrasDisponibles--;
		}
		
		// The unlocking dialog is built only while something can be bought, and desbloquearExtra
		// relies on it; setCancelable(false) stops the back key from dismissing it.
		if(extrasDisponibles > 0){
			//Se prepara la ventana de desbloqueando extra	
			dialogDesbloqueo = new custom_alertdialog(mContext, "desbloqueandoextra");
			dialogDesbloqueo.setCancelable(false);
		}else{
			//Se deshabilita la opción pues ya no hay Extras disponibles
			LinearLayout contenedor_noHayMasExtras = (LinearLayout) findViewById(R.id.contenedor_noHayMasExtras);
			contenedor_noHayMasExtras.setVisibility(View.VISIBLE);
			
			// Closes the database before leaving for the main menu; updateResultsInUi wires this
			// button again when the last extra is bought.
			Button but_MenuInicial = (Button) findViewById(R.id.but_main_menu);
			but_MenuInicial.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(DesbloquearExtras.this, MainMenu.class);
					DBManager.close();
					startActivity(intent);				
				}
			});
		}
		
		
		Button opcion_como_ganar_puntos = (Button) findViewById(R.id.opcion_como_ganar_puntos);
		opcion_como_ganar_puntos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				custom_alertdialog customizeDialog = new custom_alertdialog(mContext, "comodinbloqueadoSinExtras");
				customizeDialog.setTitulo(mContext.getString(R.string.como_ganar_puntos_titulo));
				customizeDialog.setTexto(mContext.getString(R.string.como_ganar_puntos_descrip));
				customizeDialog.show();				
			}
		});

	}
	

	/**
	 * Checks the cached balance against the extra's price. With 30 points, a price of 25 leaves 5
	 * and opens the confirmation dialog, while a price of 40 leaves -10 and shows the
	 * not-enough-points dialog instead. The balance is the last value reported by Tapjoy, not a
	 * fresh query.
	 */
	public void confirmarExtra(String nombre_clave) {
		Log.v("TEST", "Se hizo clic en el Extra " + nombre_clave);
		int costoExtra = DBManager.getPrecioExtra(nombre_clave);
		if (puntosDisponibles - costoExtra >= 0) {
			Log.v("TEST", "El usuario tiene suficientes Puntos");
			// Stored in fields because the dismiss listener and the later spend callback need them
			// after this method returns.
			comprarElExtra = nombre_clave;
			puntosDescontar = costoExtra;
			custom_alertdialog customizeDialog = new custom_alertdialog( mContext, "confirmarextra");
			customizeDialog.setLogo_extra(nombre_clave);
			customizeDialog.setTitulo(mContext.getString(R.string.confirmar_extra_titulo));
			String descrip = mContext.getString(R.string.confirmar_extra_descrip,costoExtra);
			customizeDialog.setTexto(descrip);
			customizeDialog.show();
			// The purchase goes ahead on dismissal only if seConfirmo was set. It is reset first
			// so that a later dismissal does not reuse the same confirmation.
			customizeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					if(seConfirmo) {
						seConfirmo = false; //Se desactiva nuevamente
						Log.v("TEST", "El usuario confirmó la compra");
						desbloquearExtra(comprarElExtra);
					}else{
						Log.v("TEST", "El usuario no confirmó la comrpa");
					}
				}
			});			
		} else {
			Log.v("TEST", "El usuario NO tiene suficientes Puntos");
			custom_alertdialog customizeDialog = new custom_alertdialog(mContext, "comodinbloqueadoSinExtras");
			customizeDialog.setTitulo(mContext.getString(R.string.no_tienes_suficientes_puntos_titulo));
			customizeDialog.setTexto(mContext.getString(R.string.no_tienes_suficientes_puntos_descrip));
			customizeDialog.show();
		}

	}

	/**
	 * Shows the unlocking dialog and asks Tapjoy to spend puntosDescontar, with this activity as
	 * the notifier; the result comes back through getSpendPointsResponse or
	 * getSpendPointsResponseFailed.
	 */
	public void desbloquearExtra(String nombre_clave) {
		// Se llama al dialog que indica que estamos cargando
		Log.v("TEST", "Descontando TapPoints: " + puntosDescontar);
		dialogDesbloqueo.setLogo_extra(nombre_clave);
		dialogDesbloqueo.setTitulo(mContext.getString(R.string.desbloqueando_extra_titulo));
		dialogDesbloqueo.show();
		TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(puntosDescontar, this);
	}

	/**
	 * Applies whatever the callbacks left in the fields, on the handler's thread: first the
	 * balance text, then the purchase outcome if a spend finished. Both flags are cleared after
	 * use, so a repeated post changes nothing.
	 */
	private void updateResultsInUi() {
		Log.v("TEST", "Ejecutando llamada al Thread que delega al Thread Principal");
		if (tus_puntos_actual != null && update_puntos_text) {
			Log.v("TEST", "Actualizando los TapPoints: " + displayText);
			tus_puntos_actual.setText(displayText);
			update_puntos_text = false;
			// On the first balance, or after onResume has shown the ProgressBar again, the spinner
			// is swapped for the number.
			if (ProgressTapPoints.getVisibility() == View.VISIBLE) {
				Log.v("TEST", "Ocultando el Progress y mostrando los puntos");
				ProgressTapPoints.setVisibility(View.GONE);
				tus_puntos_actual.setVisibility(View.VISIBLE);
			}
		}
		if (desbloqueandoExtra){
			Log.v("TEST", "Actualizando ventana del progreso de desbloquear extra");
			if(extraDesbloqueado){
				dialogDesbloqueo.setTitulo(mContext.getString(R.string.extra_desbloqueado_titulo));
				dialogDesbloqueo.setTexto(mContext.getString(R.string.extra_desbloqueado_descrip));
				dialogDesbloqueo.toggleProgress();
				// The row of the bought extra is hidden only when setExtraComprado reports
				// success.
				if(DBManager.setExtraComprado(comprarElExtra)){
					//comprarElExtra indica qué campo se debe actualizar
					Log.v("TEST", "Se debe quitar el layout del extra de la pantalla");
					if(comprarElExtra.equals("addcomodin")){
						contenedorAddComodin.setVisibility(View.GONE);
					}else if(comprarElExtra.equals("doblerespuesta")){
						contenedorSeleccionarDobleRespuesta.setVisibility(View.GONE);
					}else if(comprarElExtra.equals("omitirpregunta")){
						contenedorSeleccionarOmitir.setVisibility(View.GONE);
					}else if(comprarElExtra.equals("reciclarusado")){
						contenedorSeleccionarReciclar.setVisibility(View.GONE);
					}else if(comprarElExtra.equals("sacrificar")){
						contenedorSeleccionarSacrificar.setVisibility(View.GONE);
					}
					
					// All five rows gone means nothing is left to buy, so the same panel and
					// main-menu button as in onCreate are shown.
					if(  contenedorAddComodin.getVisibility() == View.GONE && 
						 contenedorSeleccionarDobleRespuesta.getVisibility() == View.GONE &&
						 contenedorSeleccionarOmitir.getVisibility() == View.GONE && 
						 contenedorSeleccionarReciclar.getVisibility() == View.GONE &&
						 contenedorSeleccionarSacrificar.getVisibility() == View.GONE ) {
					
						LinearLayout contenedor_noHayMasExtras = (LinearLayout) findViewById(R.id.contenedor_noHayMasExtras);
						contenedor_noHayMasExtras.setVisibility(View.VISIBLE);
						
						Button but_MenuInicial = (Button) findViewById(R.id.but_main_menu);
						but_MenuInicial.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								Intent intent = new Intent(DesbloquearExtras.this, MainMenu.class);
								DBManager.close();
								startActivity(intent);				
							}
						});
					}
				}
			}else{
				// On a failed spend, the title set in desbloquearExtra is kept and only the text
				// changes to the error message.
				dialogDesbloqueo.setTexto(mContext.getString(R.string.extra_desbloqueado_error_descrip));
				dialogDesbloqueo.toggleProgress();
			}
			desbloqueandoExtra = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reopened here, since onPause closes it.
		DBManager.open();
		// The balance is fetched again on every resume, and the spinner replaces the number until
		// the callback arrives.
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
		if (ProgressTapPoints.getVisibility() == View.GONE) {
			tus_puntos_actual.setVisibility(View.GONE);
			ProgressTapPoints.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		// The database is closed from onPause, onStop and onDestroy, and reopened in onResume.
		DBManager.close();
	}

	@Override
	public void onPause() {
		super.onPause();
		DBManager.close();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adview.destroy();
		DBManager.close();
	}

	/**
	 * Created with the activity, so mUpdateResults runs on the main thread's looper even when a
	 * Tapjoy callback posts it from another thread.
	 */
	final Handler mHandler = new Handler();
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateResultsInUi();
		}
	};

	/**
	 * Only stores the balance and its text, then posts mUpdateResults, leaving all view changes to
	 * updateResultsInUi.
	 */
	public void getUpdatePoints(String currencyName, int pointTotal) {
		Log.i("EASY_APP", "currencyName: " + currencyName);
		Log.i("EASY_APP", "pointTotal: " + pointTotal);
		puntosDisponibles = pointTotal;
		update_puntos_text = true;
		displayText = String.valueOf(pointTotal);

		// Se delega la acción al Thread principal a través de mHandler
		Log.v("TEST", "getUpdatePoints Se llama al handler que va a actualizar la UI");
		mHandler.post(mUpdateResults);
	}

	/**
	 * Leaves puntosDisponibles unchanged, so later affordability checks use the previous balance
	 * while the balance text shows Error.
	 */
	public void getUpdatePointsFailed(String error) {
		Log.i("EASY_APP", "getTapPoints error: " + error);
		update_puntos_text = true;
		displayText = "Error.";
		// Se delega la acción al Thread principal a través de mHandler
		Log.v("TEST", "getUpdatePointsFailed Se llama al handler que va a actualizar la UI");
		mHandler.post(mUpdateResults);
	}

	/**
	 * The reported total replaces puntosDisponibles and the shown text, and both purchase flags
	 * mark a successful unlock for updateResultsInUi.
	 */
	public void getSpendPointsResponse(String currencyName, int pointTotal) {
		Log.i("EASY_APP", "currencyName: " + currencyName);
		Log.i("EASY_APP", "pointTotal: " + pointTotal);
		puntosDisponibles = pointTotal;
		update_puntos_text = true;
		displayText = String.valueOf(pointTotal);
		desbloqueandoExtra = true;
		extraDesbloqueado = true;
		// Se delega la acción al Thread principal a través de mHandler
		Log.v("TEST", "getSpendPointsResponse Se llama al handler que va a actualizar la UI");
		mHandler.post(mUpdateResults);
	}

	/**
	 * Marks the purchase as failed; puntosDisponibles keeps its previous value while the text
	 * shows Error and the unlocking dialog gets the error message.
	 */
	@Override
	public void getSpendPointsResponseFailed(String error) {
		Log.i("EASY_APP", "spendTapPoints error: " + error);
		update_puntos_text = true;
		displayText = "Error.";
		desbloqueandoExtra = true;
		extraDesbloqueado = false;
		Log.v("TEST", "getSpendPointsResponseFailed Se llama al handler que va a actualizar la UI");

		// Se delega la acción al Thread principal a través de mHandler
		mHandler.post(mUpdateResults);
	}

}
