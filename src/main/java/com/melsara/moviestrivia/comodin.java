package com.melsara.moviestrivia;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.util.ArrayList;
import java.util.Random;

public class comodin implements TapjoySpendPointsNotifier {
	String tipo_comodin;
	Boolean usado = false;
	/**
	 * These flags are static and therefore shared by every comodin instance. Reciclar and
	 * sacrificar set them on one wildcard and they take effect on whichever wildcard is pressed
	 * next.
	 */
	static Boolean volverausar = false;
	static Boolean sacrificarComodin = false;
	static Boolean seConfirmoComprarRespuesta = false;
	Boolean comprandoRespuesta = false;
	Boolean respuestaComprada = false;
    Context mCtx;
    custom_alertdialog dialogDesbloqueo;

	/**
	 * Created when the object is constructed, so it is bound to the looper of the constructing
	 * thread. The UI updates in updateResultsInUi depend on that being the main thread.
	 */
	final Handler mHandler = new Handler();
	
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            updateResultsInUi();
        }
    };
	
    //Constructor
	public comodin(String tipo_comodin){
		this.tipo_comodin = tipo_comodin;
	}
	
	public void ejecutar(Context mContext){
		
		//Si el comodin ya se uso, solo avisar al usuario
		if(usado && volverausar == false){
			Toast toast = Toast.makeText(mContext.getApplicationContext(), mContext.getString(R.string.ya_has_usado_el_comodin), Toast.LENGTH_SHORT);
			toast.show();
		}else{
			//Si usa reciclar, volver todo a su estado habitual
			if(volverausar && usado){
				volverausar = false;
			}
			//Si se esta usando el comodin sacrificar, entonces no ejecutarlo realmente, solo deshabilitarlo
			if(sacrificarComodin){
				//Un comodin bloqueado no se puede sacrificar
				if(tipo_comodin.equals("bloqueado")){
					//No hacer nada al tratar de sacrificar este comodin
				}else{
					usado = true;
					sacrificarComodin = false;
				}
			}else{
				//Definir cuál de los comodines fue seleccionado y ejecutar su acción					
				if(tipo_comodin.equals("borraropciones")){
					exe_borraropciones(mContext);
				}else if(tipo_comodin.equals("respuestasdeotros")){
					exe_respuestasdeotros(mContext);
				}else if(tipo_comodin.equals("consejodeuncontacto")){
					exe_consejodeuncontacto(mContext);
				}else if(tipo_comodin.equals("bloqueado")){
					exe_bloqueado(mContext);
				}else if(tipo_comodin.equals("omitirpregunta")){
					exe_omitir(mContext);
				}else if(tipo_comodin.equals("mastiempo")){
					exe_mastiempo(mContext);
				}else if(tipo_comodin.equals("doblerespuesta")){
					exe_doblerespuesta(mContext);
				}else if(tipo_comodin.equals("reciclarusado")){
					exe_reciclar(mContext);
				}else if(tipo_comodin.equals("sacrificar")){
					exe_sacrificar(mContext);
				}else if(tipo_comodin.equals("comprarrespuesta")){
					exe_comprarrespuesta(mContext);
				}
			}			
		}		
	}

	private void exe_borraropciones(Context mContext){
	//Borra dos opciones al azar, siempre conservando la correcta
		Log.v("TEST", "Ejecutando comodín: borrando dos opciones aleatorias");
		
		// Stays 0 when no button text matches "X: " plus the correct answer. In that case no case
		// of the switch below runs and nothing is hidden, yet the wildcard is still consumed.
		int respuestaCorrecta = 0;
		/*
		 * Descubrir cuál es la respuesta correcta 
		 * 1 - A
		 * 2 - B
		 * 3 - C
		 * 4 - D
		 */
		if(Juego.butA.getText().equals("A: " + Juego.pregunta_actual.respuestaCorrecta)){
			respuestaCorrecta = 1;
		}else if(Juego.butB.getText().equals("B: " + Juego.pregunta_actual.respuestaCorrecta)){
			respuestaCorrecta = 2;
		}else if(Juego.butC.getText().equals("C: " + Juego.pregunta_actual.respuestaCorrecta)){
			respuestaCorrecta = 3;
		}else if(Juego.butD.getText().equals("D: " + Juego.pregunta_actual.respuestaCorrecta)){
			respuestaCorrecta = 4;
		}
		
		Log.v("TEST", "La respuesta correcta es la " + respuestaCorrecta);
		
		Random rand = new Random();
		// Value 1 to 3 picks one of the three pairs of wrong options. The correct option is never
		// in a pair.
		int combinacionEliminacion = rand.nextInt(3)+ 1;
		
		//Descubrir las opciones que deben borrarse
		/*
		 * respuestaCorrecta = A
		 * -opcion1 = B,C
		 * -opcion2 = C,D
		 * -opcion3 = B,D
		 * 
		 * respuestaCorrecta = B
		 * -opcion1 = A,C
		 * -opcion2 = A,D
		 * -opcion3 = C,D
		 * 
		 * respuestaCorrecta = C
		 * -opcion1 = A,B
		 * -opcion2 = A,D
		 * -opcion3 = B,D
		 *
		 * 
		 * respuestaCorrecta = D
		 * -opcion1 = A,B
		 * -opcion2 = A,C
		 * -opcion3 = B,C
		 */
		switch(respuestaCorrecta){
		case 1:
			switch(combinacionEliminacion){
			case 1:
				Juego.butB.setVisibility(View.INVISIBLE);
				Juego.butC.setVisibility(View.INVISIBLE);			
				break;
			case 2:
				Juego.butC.setVisibility(View.INVISIBLE);
				Juego.butD.setVisibility(View.INVISIBLE);			
				break;
			case 3:
				Juego.butB.setVisibility(View.INVISIBLE);
				Juego.butD.setVisibility(View.INVISIBLE);			
				break;
			}			
			break;			
		case 2:
			switch(combinacionEliminacion){
			case 1:
				Juego.butA.setVisibility(View.INVISIBLE);
				Juego.butC.setVisibility(View.INVISIBLE);			
				break;
			case 2:
				Juego.butA.setVisibility(View.INVISIBLE);
				Juego.butD.setVisibility(View.INVISIBLE);			
				break;
			case 3:
				Juego.butC.setVisibility(View.INVISIBLE);
				Juego.butD.setVisibility(View.INVISIBLE);			
				break;
			}				
			break;
			
		case 3:
			switch(combinacionEliminacion){
			case 1:
				Juego.butA.setVisibility(View.INVISIBLE);
				Juego.butB.setVisibility(View.INVISIBLE);			
				break;
			case 2:
				Juego.butA.setVisibility(View.INVISIBLE);
				Juego.butD.setVisibility(View.INVISIBLE);			
				break;
			case 3:
				Juego.butB.setVisibility(View.INVISIBLE);
				Juego.butD.setVisibility(View.INVISIBLE);			
				break;
			}				
			break;
			
		case 4:
			switch(combinacionEliminacion){
			case 1:
				Juego.butA.setVisibility(View.INVISIBLE);
				Juego.butB.setVisibility(View.INVISIBLE);			
				break;
			case 2:
				Juego.butA.setVisibility(View.INVISIBLE);
				Juego.butC.setVisibility(View.INVISIBLE);			
				break;
			case 3:
				Juego.butB.setVisibility(View.INVISIBLE);
				Juego.butC.setVisibility(View.INVISIBLE);			
				break;
			}				
			break;
		}
		
		//Marcar que el comodin ya fue usado
		usado = true;
		Juego.comodinUsado.add("borraropciones");
		Juego.seUsoComodin = true;
		
	}
	
	private void exe_respuestasdeotros(Context mContext){
	//Muestra al usuario porcentajes simulados de respuestas de otros usuarios,
	//dando a la correcta una ventaja que disminuye con el nivel de la pregunta
		Log.v("TEST", "Ejecutando comodín: mostrando las respuestas de otros usuarios");
		
		int respuestaCorrecta = 0;
		int porcentajeA = 0;
		int porcentajeB = 0;
		int porcentajeC = 0;
		int porcentajeD = 0;
		int puntos_porcentuales = 100;
		
		// For example, 25 correct answers give level 3.
		int nivel_pregunta = (Juego.respuestasCorrectas / 10) + 1;
		if(nivel_pregunta > 10){
			nivel_pregunta = 10;
		}
		Log.v("TEST", "El nivel de la pregunta es " + nivel_pregunta);
		
		//Descubrir cuál es la respuesta correcta
		if(Juego.butA.getText().equals("A: " + Juego.pregunta_actual.respuestaCorrecta)){
			respuestaCorrecta = 1;
			// The correct option starts at 100 minus 10 times the level. For example, level 3
			// gives 70% before the random share. At level 10 it starts at 0 and gets only what the
			// random spread gives it.
			porcentajeA = puntos_porcentuales - (nivel_pregunta * 10);
			puntos_porcentuales = puntos_porcentuales - porcentajeA;
		}else if(Juego.butB.getText().equals("B: " + Juego.pregunta_actual.respuestaCorrecta)){
			respuestaCorrecta = 2;
			porcentajeB = puntos_porcentuales - (nivel_pregunta * 10);
			puntos_porcentuales = puntos_porcentuales - porcentajeB;
		}else if(Juego.butC.getText().equals("C: " + Juego.pregunta_actual.respuestaCorrecta)){
			respuestaCorrecta = 3;
			porcentajeC = puntos_porcentuales - (nivel_pregunta * 10);
			puntos_porcentuales = puntos_porcentuales - porcentajeC;
		}else if(Juego.butD.getText().equals("D: " + Juego.pregunta_actual.respuestaCorrecta)){
			respuestaCorrecta = 4;
			porcentajeD = puntos_porcentuales - (nivel_pregunta * 10);
			puntos_porcentuales = puntos_porcentuales - porcentajeD;
		}
				
		Log.v("TEST", "La respuesta correcta es la " + respuestaCorrecta + " y tiene " + (100 - (nivel_pregunta * 10) )  + "%");
		Log.v("TEST", "Los puntos porcentuales restantes son " + puntos_porcentuales);
		
		//Repartir porcentuales que sobran de forma aleatoria
		Random rand = new Random();
		// Each leftover point goes to a random option, the correct one included, so the four
		// values always sum to 100 when a correct option was found.
		for(int i=0; i<puntos_porcentuales; i++){
			int repartir_porcentaje = rand.nextInt(4) + 1;			
			
			switch(repartir_porcentaje){
			case 1:
				porcentajeA++;
				break;
			case 2:
				porcentajeB++;
				break;
			case 3:
				porcentajeC++;
				break;
			case 4:
				porcentajeD++;
				break;
			}
		}

		//Desplegar mensaje con los porcentajes
		custom_alertdialog customizeDialog = new custom_alertdialog(mContext, "respuestasdeotros");
		customizeDialog.setTitulo(mContext.getString(R.string.respuestas_de_otros_titulo));
		customizeDialog.setTexto(mContext.getString(R.string.respuestas_de_otros_texto));
		customizeDialog.setRespuestasdeotros_porcentajes(porcentajeA,porcentajeB,porcentajeC,porcentajeD);
		customizeDialog.show();

		//Marcar que el comodin ya fue usado
		usado = true;
		Juego.comodinUsado.add("respuestasdeotros");
		Juego.seUsoComodin = true;
		
	}
	
	private void exe_consejodeuncontacto(Context mContext){
	//Lee los contactos de un celular android y le pregunta la respuesta a algún usuario
		Log.v("TEST", "Ejecutando comodín: mostrando el consejo de un contacto");

		String contactName;
		long contactId;
		Bitmap profilePicture;
		
		// API level 5 is Android 2.0. Lower levels use the old contacts provider.
		if(Juego.android_api_level > Build.VERSION_CODES.DONUT){//Si es Android 2.0 o superior, usar el nuevo API
			
			NewContactsManager un_contacto = new NewContactsManager(mContext);
			ArrayList<String> datos_contaco = un_contacto.getRandomContact(mContext);
			// Assumes getRandomContact returns at least the id at index 0 and the name at index 1.
			// An id that is not numeric throws NumberFormatException.
			contactId = Long.parseLong(datos_contaco.get(0));
			contactName = datos_contaco.get(1);
			profilePicture = un_contacto.getContactPhoto(mContext, contactId);

		}else{//Android 1.6 o inferior, usar deprecated class
									
			OldContactsManager un_contacto = new OldContactsManager(mContext);
			ArrayList<String> datos_contaco = un_contacto.getRandomContact(mContext);
			contactId = Long.parseLong(datos_contaco.get(0));
			contactName = datos_contaco.get(1);
			profilePicture = un_contacto.getContactPhoto(mContext, contactId);

		}
		
		int nivel_pregunta = (Juego.respuestasCorrectas / 10) + 1;
		// Capped at 8, so there are always at least 2 draws below.
		if(nivel_pregunta > 8){
			nivel_pregunta = 8;
		}
		Log.v("TEST", "El nivel de la pregunta es " + nivel_pregunta);
		
		
		//Hacer (10 - nivel) tiradas; a mayor nivel, menos oportunidades de ayudar
		Boolean dar_respuesta_correcta = false;
		Boolean dar_dos_posibilidades	= false;
		
		int y = 0;
		
		// Draws 10 - level times, each 1 to 3. A second 1 gives the correct answer and stops the
		// loop. Any 2 gives two options, unless a later second 1 overrides it. For example, level
		// 8 gets 2 draws, so both must be 1 for a direct answer.
		for(int i=0; i < (10 - nivel_pregunta) && dar_respuesta_correcta == false; i++){
			//Tirar un numero aleatorio de 1 a 3
			int tipo_respuesta;
			Random rand = new Random();
			tipo_respuesta = rand.nextInt(3) + 1;

			Log.v("TEST", "La posibilidad de respuesta resultante fue " + tipo_respuesta);
			
			switch(tipo_respuesta){
			case 1:
				y++;
				if(y > 1){ //Se da la respuesta correcta al salir 1 por segunda vez
					dar_respuesta_correcta = true;
				}
				break;
			case 2:
				dar_dos_posibilidades = true;
				break;
			}
			
			
		}
		
		String respuesta_del_amigo; //Lo que se va a mostrar al usuario
		
		if(dar_respuesta_correcta){
			
			//Descubrir cuál es la respuesta correcta 
			String respuestaCorrecta = "X";
			if(Juego.butA.getText().equals("A: " + Juego.pregunta_actual.respuestaCorrecta)){
				respuestaCorrecta = "A";
			}else if(Juego.butB.getText().equals("B: " + Juego.pregunta_actual.respuestaCorrecta)){
				respuestaCorrecta = "B";
			}else if(Juego.butC.getText().equals("C: " + Juego.pregunta_actual.respuestaCorrecta)){
				respuestaCorrecta = "C";
			}else if(Juego.butD.getText().equals("D: " + Juego.pregunta_actual.respuestaCorrecta)){
				respuestaCorrecta = "D";
			}

			//Leer el string array que contiene las frases a utilizar
			String textos_respuestas[] = mContext.getResources().getStringArray(R.array.consejodeuncontacto_correcto);
	
			//Tirar número aleatorio para seleccionar el texto de respuesta
			Random rand = new Random();
			int item_respuesta = rand.nextInt(textos_respuestas.length);
			// The phrase in the string array is expected to contain one format placeholder for the
			// letter.
			respuesta_del_amigo = String.format(textos_respuestas[item_respuesta],respuestaCorrecta);
			
		}else if(dar_dos_posibilidades){
			
			String respuestaCorrecta_letra = "X";
			int respuestaCorrecta = 0;
			//Descubrir cuál es la respuesta correcta 
			if(Juego.butA.getText().equals("A: " + Juego.pregunta_actual.respuestaCorrecta)){
				respuestaCorrecta = 1;
			}else if(Juego.butB.getText().equals("B: " + Juego.pregunta_actual.respuestaCorrecta)){
				respuestaCorrecta = 2;
			}else if(Juego.butC.getText().equals("C: " + Juego.pregunta_actual.respuestaCorrecta)){
				respuestaCorrecta = 3;
			}else if(Juego.butD.getText().equals("D: " + Juego.pregunta_actual.respuestaCorrecta)){
				respuestaCorrecta = 4;
			}
			
			//Tirar un numero aleatorio para definir la respuesta secundaria
			Random rand = new Random();
			// Index 1 to 3 into the three letters that are not the correct one, so the secondary
			// letter always differs from the correct letter.
			int respuestaSecundaria = rand.nextInt(3) + 1;
			String respuestaSecundaria_letra = "X";
			
			switch(respuestaCorrecta){
			case 1:
				respuestaCorrecta_letra = "A";
				switch(respuestaSecundaria){
					case 1:
						respuestaSecundaria_letra = "B";
						break;
					case 2:
						respuestaSecundaria_letra = "C";
						break;
					case 3:
						respuestaSecundaria_letra = "D";
						break;
				}
				break;
			case 2:
				respuestaCorrecta_letra = "B";
				switch(respuestaSecundaria){
					case 1:
						respuestaSecundaria_letra = "A";
						break;
					case 2:
						respuestaSecundaria_letra = "C";
						break;
					case 3:
						respuestaSecundaria_letra = "D";
						break;
				}
				break;
			case 3:
				respuestaCorrecta_letra = "C";
				switch(respuestaSecundaria){
					case 1:
						respuestaSecundaria_letra = "A";
						break;
					case 2:
						respuestaSecundaria_letra = "B";
						break;
					case 3:
						respuestaSecundaria_letra = "D";
						break;
				}
				break;
			case 4:
				respuestaCorrecta_letra = "D";
				switch(respuestaSecundaria){
					case 1:
						respuestaSecundaria_letra = "A";
						break;
					case 2:
						respuestaSecundaria_letra = "B";
						break;
					case 3:
						respuestaSecundaria_letra = "C";
						break;
				}
				break;
			}
			
			//Tirar una moneda y decidir si usar la primera respuesta como correcta o la segunda
			int tirar_moneda = rand.nextInt(2) + 1;
			if (tirar_moneda == 2) {
				String respuestaTemp = respuestaCorrecta_letra;
				respuestaCorrecta_letra = respuestaSecundaria_letra;
				respuestaSecundaria_letra = respuestaTemp; 
			}
			
			//Leer el string array que contiene las frases a utilizar
			String textos_respuestas[] = mContext.getResources().getStringArray(R.array.consejodeuncontacto_dosrespuestas);
	
			//Tirar número aleatorio para seleccionar el texto de respuesta
			Random rand1 = new Random();
			int item_respuesta = rand1.nextInt(textos_respuestas.length);
			// These phrases are expected to take two placeholders, in the order first letter and
			// then second letter.
			respuesta_del_amigo = String.format(textos_respuestas[item_respuesta],respuestaCorrecta_letra, respuestaSecundaria_letra);
			
			
		}else{
			
			respuesta_del_amigo = mContext.getString(R.string.consejodeuncontacto_nosabe);
			
		}
		
		String respuesta_del_contacto = mContext.getString(R.string.lo_que_dice_el_amigo,respuesta_del_amigo);
		
		//Unir el nombre del usuario con la respuesta
		String texto_del_contacto = contactName + " " + respuesta_del_contacto;
		
		
		//Desplegar mensaje con las sugerencias
		custom_alertdialog customizeDialog = new custom_alertdialog(mContext, "consejodeunamigo");
		customizeDialog.setTitulo(mContext.getString(R.string.consejo_amigo_titulo));
		customizeDialog.setTexto(texto_del_contacto);
		customizeDialog.setConsejodeuncontacto_foto(profilePicture);
		customizeDialog.show();
		
		//Marcar que el comodin ya fue usado
		usado = true;
		Juego.comodinUsado.add("consejodeuncontacto");
		Juego.seUsoComodin = true;
		
	}
	
	private void exe_bloqueado(Context mContext){
	//Dice al usuario que el comodin esta bloqueado y aún no puede ser usado
		Log.v("TEST", "Ejecutando comodín: este comodín está bloqueado");

		//Desplegar mensaje que indique que el comodin esta bloqueado
		custom_alertdialog customizeDialog = new custom_alertdialog(mContext, "comodinbloqueado");
		customizeDialog.setTitulo(mContext.getString(R.string.comodin_bloqueado_titulo));
		customizeDialog.setTexto(mContext.getString(R.string.comodin_bloqueado_texto));		
		customizeDialog.show();
		
	}
	
	/**
	 * Only records the use. The question itself is replaced by Juego, which sees "omitirpregunta"
	 * in comodinUsado.
	 */
	private void exe_omitir(Context mContext){
	//Pasa una pregunta porque el usuario sabe que no la va a poder responder
		Log.v("TEST", "Cambiando pregunta actual por otra");
	
		//Marcar que comodin ya fue usado
		usado = true;
		Juego.comodinUsado.add("omitirpregunta");
		Juego.seUsoComodin = true;
	}

	private void exe_mastiempo(Context mContext){
	//Agrega 30 segundos más a la barra del tiempo
		Log.v("TEST", "Agregando 30 segundos más al contador del tiempoi");

		//Agregar 30 segundos al tiempo restante
		Juego.tiempoRestante += 30;
		//Marcar que comodin ya fue usado
		usado = true;
		Juego.comodinUsado.add("mastiempo");
		Juego.seUsoComodin = true;
		
	}
	
	private void exe_doblerespuesta(Context mContext){
	//Activa una variable en el juego que le permite al usuario seleccionar dos respuestas
		Log.v("TEST", "Habilitando opción para saleccionar dos respuestas");

		//Activar la variable dobleRespuesta que habilita la opción de seleccionar dos respuestas
		Juego.dobleRespuesta = true;
		//Avisar al usuario que ya puede seleccionar dos veces
		Toast toast = Toast.makeText(mContext.getApplicationContext(), mContext.getString(R.string.responder_dos_veces), Toast.LENGTH_SHORT);
		toast.show();
		
		//Marcar que el comodin ya fue usado
		usado = true;
		Juego.comodinUsado.add("doblerespuesta");
		Juego.seUsoComodin = true;
		
	}
	
	private void exe_reciclar(Context mContext){
	//Vuelve a hacer usable un comodín que ya fue usado previamente
		Log.v("TEST", "Volver a usar un comodín usado");

		//Marcar la variable que permite volver a usar comodines
		volverausar = true;
		//Avisar al usuario que ya puede usarlo dos veces
		Toast toast = Toast.makeText(mContext.getApplicationContext(), mContext.getString(R.string.reciclar_comodin), Toast.LENGTH_SHORT);
		toast.show();
		
		//Marcar que el comodin ya fue usado
		usado = true;
		Juego.comodinUsado.add("reciclarusado");
		Juego.seUsoComodin = true;
		
	}
	
	private void exe_sacrificar(Context mContext){
	//Sacrifica la oportunidad de volver a usar un solo comodin para marcar la respuesta correcta
		Log.v("TEST", "Sacrificar un comodín no usado para marcar la respuesta correcta");

		//Marcar la variable que permite sacrificar un comodin
		sacrificarComodin = true;
		//Avisar al usuario que ya puede usar el comodin sacrificar
		Toast toast = Toast.makeText(mContext.getApplicationContext(), mContext.getString(R.string.sacrificar_comodin), Toast.LENGTH_SHORT);
		toast.show();
		
		//Marcar que el comodin ya fue usado
		usado = true;
		Juego.comodinUsado.add("sacrificar");
		Juego.seUsoComodin = true;
		
	}
	
	private void exe_comprarrespuesta(Context mContext){
	//Esta habilidad cuesta puntos, y marca la respuesta correcta a la pregunta
		Log.v("TEST", "Comprar la respuesta correcta por 4 bonus points");

		mCtx = mContext;
		
		//Reiniciar la confirmacion de la compra
		seConfirmoComprarRespuesta = false;
		
        // custom dialog de progreso para el descuento de puntos
        dialogDesbloqueo = new custom_alertdialog(mContext, "desbloqueandoextra");
        dialogDesbloqueo.setCancelable(false);
		
		//Preguntar al usuario si quiere gastar los puntos
		custom_alertdialog customizeDialog = new custom_alertdialog(mContext, "comprarrespuesta");
		customizeDialog.setTitulo(mContext.getString(R.string.comprar_respuesta_titulo));
		// Buying costs 4 points, matching the amount passed to procesar_comprarRespuesta. With
		// fewer points the confirm button is hidden, so only dismissal without purchase remains.
		if(Juego.puntos_disponibles >= 4){
			customizeDialog.setTexto(mContext.getString(R.string.comprar_respuesta_confirmar,Juego.puntos_disponibles));		
		}else{
			customizeDialog.esconderBotonConfirmarComprarRespuesta();
			// Values of -1 or below are treated as a failure to load the balance and are shown
			// differently from a simple shortage.
			if(Juego.puntos_disponibles <= -1){
				customizeDialog.setTexto(mContext.getString(R.string.comprar_respuesta_problema_carga));			
			}else{
				customizeDialog.setTexto(mContext.getString(R.string.comprar_respuesta_puntos_insuficientes,Juego.puntos_disponibles));
			}
			
		}
		customizeDialog.show();
		
		// The purchase is decided when the dialog closes. seConfirmoComprarRespuesta must have
		// been set by the dialog's confirm button before dismissal, otherwise the wildcard is
		// restored as unused.
		customizeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

	        @Override
	        public void onDismiss(DialogInterface dialog) {
	        //Procesar la revelacion de la respuesta al cerrar el dialogo
		        
	    		if(seConfirmoComprarRespuesta){
	    			//Resetear la variable
	    			seConfirmoComprarRespuesta = false;
	    			Log.v("TEST", "El usuario confirmó la compra de la respuesta");
	    			procesar_comprarRespuesta(4, mCtx); //SE GASTAN 4 PUNTOS
	    		}else{
	    			//No comprar la respuesta
	    			usado = false;
	    			Log.v("TEST", "El usuario no confirmó la comrpa de la respuesta");
	    		}
		        
	        }			
        });
		
		
		// This runs right after show(), before the user answers. When points are 0 or more the
		// wildcard is provisionally marked used and is reverted in onDismiss or on spend failure.
		// At -1 or below (points not loaded) it is never marked used.
		if(Juego.puntos_disponibles >= 0){
			//Marcar que el comodin ya fue usado
			usado = true;
			Juego.comodinUsado.add("comprarrespuesta");
			Juego.seUsoComodin = true;			
		}
		
	}
	
	/**
	 * Shows the progress dialog first, then asks Tapjoy to spend the points. This object receives
	 * the result as the notifier.
	 */
	public void procesar_comprarRespuesta(int pPuntosDescontar, Context pContext)
	{
        Log.v("TEST", "Descontando TapPoints: " + pPuntosDescontar);
		
		//DIALOGO_DESBLOQUEO - Desplegar mini progress bar durante proceso de descuento de puntos
		dialogDesbloqueo.setLogo_extra("comprarrespuesta_grande");
		dialogDesbloqueo.setTitulo(pContext.getString(R.string.comprar_respuesta_titulo));
		dialogDesbloqueo.show();		
		
        // Descontar los puntos; el resultado llega por getSpendPointsResponse/getSpendPointsResponseFailed
        TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pPuntosDescontar, this);		
	
	}	
	
    /**
     * Does nothing unless a spend callback set comprandoRespuesta first. It clears the flag at the
     * end, so a stray second post of mUpdateResults changes nothing.
     */
    private void updateResultsInUi() {        
    	
    	Log.v("TEST", "Ejecutando llamada al Thread que delega al Thread Principal");
    	
    	if(comprandoRespuesta)
    	{
    		Log.v("TEST", "Actualizando ventana del progreso de comrpar respuesta");
    		
    		if(respuestaComprada)
    		{
            	dialogDesbloqueo.dismiss(); //DIALOGO_DESBLOQUEO - Cerrar el dialogo
            	Juego.marcarRespuestaCorrecta();
    		}
    		else
    		{
    			usado = false;
    			dialogDesbloqueo.setTexto(mCtx.getString(R.string.comprar_respuesta_error_decrip));
    			dialogDesbloqueo.toggleProgress();
    		}    		
    		
        	comprandoRespuesta = false;
    	}
    	
    	
    }    	
    
    /**
     * Tapjoy success callback. It may arrive off the UI thread, so it only sets flags and posts to
     * mHandler; updateResultsInUi then touches the dialogs on the thread that created this
     * comodin.
     */
    public void getSpendPointsResponse(String currencyName, int pointTotal) {
        Log.v("TEST", "Se descontaron los puntos bonus al comprar la respuesta");
        
        Log.v("TEST", "getSpendPointsResponse Se llama al handler que va a actualizar la UI");
        comprandoRespuesta = true;
        respuestaComprada = true;
        mHandler.post(mUpdateResults);
    }

    /**
     * Tapjoy failure callback. It sets comprandoRespuesta but leaves respuestaComprada false, so
     * updateResultsInUi restores the wildcard as unused and shows the error text in the progress
     * dialog.
     */
    public void getSpendPointsResponseFailed(String error) {
        Log.v("TEST", "NO se pudieron descontar los puntos bonus al comprar la respuesta: " + error);
        
        Log.v("TEST", "getSpendPointsResponse Se llama al handler que va a actualizar la UI");
        comprandoRespuesta = true;
        respuestaComprada = false;
        mHandler.post(mUpdateResults);
    }
	
}
