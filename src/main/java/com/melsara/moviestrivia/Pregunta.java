/*
 * Splits a question string on ";;": token 0 is the question text and token 1 the correct answer,
 * and tokens 1 to 4 are shuffled into options A to D. With fewer than five tokens the constructor
 * throws ArrayIndexOutOfBoundsException.
 */
package com.melsara.moviestrivia;

import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Pregunta {
	String opcionB;
	String opcionC;
	String enunciadoPregunta;
	String respuestaCorrecta;
	String opcionD;
	String opcionA;

	public Pregunta (String cadenapregunta){

		//v2;;preferencia;;Dulces;;Salados;;Sosos;;Multigrano
		Log.v("TEST", "Construyendo la instancia de Pregunta");

		String[] tokens = cadenapregunta.split(";;");
		
		enunciadoPregunta = tokens[0];
		respuestaCorrecta = tokens[1];

		// Arrays.asList wraps this array, so the shuffle reorders it in place, and toArray gets
		// back an array of the same length.
		String array[] = {tokens[1], tokens[2], tokens[3], tokens[4] };
				
		// Convert to a List and shuffle
		List<String> anArrayList = Arrays.asList(array);
		Collections.shuffle(anArrayList);

		// re-copy to your old array
		String[] respuestasMezcladas = anArrayList.toArray(array );
		
		opcionA = respuestasMezcladas[0];
		opcionB = respuestasMezcladas[1];
		opcionC = respuestasMezcladas[2];
		opcionD = respuestasMezcladas[3];
			

	}
}
