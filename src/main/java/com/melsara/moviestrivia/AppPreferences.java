/*
 * Stores two app settings, whether sound is on and the question language, in a private
 * SharedPreferences file. Reads fall back to defaults, and each setter writes its change at once
 * through one editor created in the constructor.
 */
package com.melsara.moviestrivia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class AppPreferences {

	private static final String APP_SHARED_PREFS = "com.melsara.worldintelligencecontestPrefs";
	private SharedPreferences appSharedPrefs;

	private Editor prefsEditor;

	public AppPreferences(Context context) {
		this.appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Activity.MODE_PRIVATE);
		this.prefsEditor = appSharedPrefs.edit();
	}

	public Boolean getConfigSonido() {
		// Defaults to true, so sound stays on until the user turns it off.
		return appSharedPrefs.getBoolean("sonidoActivado",true);
	}

	public void setConfigSonido(Boolean config) {
		prefsEditor.putBoolean("sonidoActivado", config);
		prefsEditor.commit();
	}
	
	public String getIdiomaPreguntas() {
		return appSharedPrefs.getString("idiomaPreguntas", "androidselect");
	}

	public void setIdiomaPreguntas(String config) {
		prefsEditor.putString("idiomaPreguntas", config);
		prefsEditor.commit();
	}

}
