/*
 * Static helpers: a switchable debug log, MCrypt encryption of strings into hex text, charset and
 * URL encoding wrappers, and a background update check. checkUpdates stores its context in the
 * static mContext, which hiloCheckUpdates reads later on its worker thread and again in
 * onPostExecute. The context must therefore be an Activity, and it must be set before the task
 * runs. The task reads a version number from the server and compares it with the installed
 * versionCode. It then records the check time in the activity's preferences and, when newer,
 * offers a dialog that opens the store listing.
 */
package com.melsara.moviestrivia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.http.util.ByteArrayBuffer;

public class Utils {
	/**
	 * Off by default; while false, log writes nothing, and when true it writes at verbose level
	 * under the tag "TEST".
	 */
	static Boolean logear = false;
    static MCrypt mcrypt;
    static Context mContext;    
    static boolean threaddetenido = false;
	    
	public static void log(String texto) {
		if (logear) Log.v("TEST",texto);

	}
	
	public static void checkUpdates(Context miContext, String nombre_app) {
		Utils.log("Verificando actualizaciones");
		mContext = miContext;
		// The cast throws ClassCastException unless miContext is an Activity, and getPreferences
		// reads that activity's own preference file.
		Activity mContextAct = (Activity) mContext;
		SharedPreferences prefs = mContextAct.getPreferences(Context.MODE_PRIVATE);
		long ultima_fecha = prefs.getLong("lastUpdateTime", 0); // 0 is the default value
		Utils.log("La última comprobación de actualizacion fue hace el "+ultima_fecha);
		
		// 2 * 24*60*60*1000 = 172,800,000 ms, two days. With the default 0 the first call always
		// checks; after a check saved at time T, the next one runs only once the clock passes T +
		// 172,800,000.
		if (ultima_fecha + 2 * 24*60*60*1000 < System.currentTimeMillis()) {
			Utils.log("Ha pasado más de DOS día desde la última comprobación de actualización");
			
			hiloCheckUpdates task = new hiloCheckUpdates();
			// Appended as-is to the version URL's query string.
			task.app = nombre_app;
			task.execute();			
		} else {
			Utils.log("Ya hoy se hizo la comprobación de actualización respectiva");
		}		
	}
    
    /**
     * Encrypts with a fresh MCrypt and hex-encodes the bytes; on any exception the input comes
     * back unchanged, so callers cannot tell success from failure by the result.
     */
    public static String encriptar(String str) {
        mcrypt = new MCrypt();
        try {
            str = MCrypt.bytesToHex( mcrypt.encrypt(str) );
        } catch (Exception e) {
            e.printStackTrace();
            Utils.log("ERROR: No se pudo encriptar la cadena");
        }
    	return str;
    }
    
    /**
     * Same as the String overload after turning the number into decimal text, e.g. 7 becomes "7".
     */
    public static String encriptar(int vers) {
        mcrypt = new MCrypt();
        String str = String.valueOf(vers);
        try {
            str = MCrypt.bytesToHex( mcrypt.encrypt(str) );
        } catch (Exception e) {
            e.printStackTrace();
            Utils.log("ERROR: No se pudo encriptar la cadena");
        }
    	return str;
    }
    
    /**
     * Expects the hex text that encriptar produces; the bytes become a String in the platform
     * default charset, and failure returns the input unchanged.
     */
    public static String desencriptar(String str) {
        mcrypt = new MCrypt();
        try {
            str = new String( mcrypt.decrypt( str ) );
        } catch (Exception e) {
            e.printStackTrace();
            Utils.log("ERROR: No se pudo desencriptar la cadena");
        }
    	return str;    	
    }
    
    /**
     * Characters outside ISO-8859-1 turn into '?' in getBytes, so the round trip drops them;
     * returns "" if the charset is unsupported.
     */
    public static String iso_encode(String a_encodear) {    		
		String a_encodear_pasada = "";
		try 
		{
			byte[] bytes = a_encodear.getBytes("ISO8859-1");
			a_encodear_pasada = new String(bytes, "ISO8859-1");
			Utils.log("Cadena encodeada: " + a_encodear_pasada);
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		return a_encodear_pasada;
    }
    
    public static String iso_decode(String a_decodear) {
		return a_decodear;
    }
    
    public static String utf8_encode(String a_encodear) {    		
		String a_encodear_pasada = "";
		try 
		{
			// Form-encodes for URLs: a space becomes '+' and "á" becomes "%C3%A1"; returns "" on
			// failure.
			a_encodear_pasada = URLEncoder.encode(a_encodear, "UTF-8");
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		return a_encodear_pasada;
    }
    
    public static String utf8_decode(String a_decodear) {
		String a_decodear_pasada = "";
		try 
		{
			// Reverses utf8_encode, turning '+' back into a space; a malformed escape throws
			// IllegalArgumentException, which this catch does not handle.
			a_decodear_pasada = URLDecoder.decode(a_decodear, "UTF-8");
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		return a_decodear_pasada;
    }
    
    /**
     * The Boolean result is true only when the server reports a higher version than the installed
     * one.
     */
    public static class hiloCheckUpdates extends AsyncTask<Void, Void, Boolean> {
    	String app = "";
    	
		@Override
		protected Boolean doInBackground(Void... params) {
			// automatically done on worker thread (separate from UI thread)
			
			boolean mostrar_actualizacion = false;
			Utils.log("Verificando actualizaciones para la app "+app);
		    try {
		         
		        URL updateURL = new URL("http://www.trivia-server.example/apps/versionesactuales.php?app="+app);
		        URLConnection conn = updateURL.openConnection();
		        InputStream is = conn.getInputStream();
		        BufferedInputStream bis = new BufferedInputStream(is);
		        ByteArrayBuffer baf = new ByteArrayBuffer(50);
		 
		        int current = 0;
		        // Reads one byte at a time into a buffer that starts at 50 bytes and grows as
		        // needed.
		        while ((current = bis.read()) != -1) {
		             baf.append((byte) current);
		        }
		        bis.close();
		         
		        /* Convert the Bytes read to a String. */
		        final String s = new String(baf.toByteArray());
		        Utils.log("Datos obtenidos de la página de versiones: "+s);
		         
		        // Get current version number
		        PackageInfo manager = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);     
		        int curVersion = manager.versionCode;
		        // The body must be a bare integer; anything else throws NumberFormatException,
		        // which jumps to the catch below before the time is saved.
		        int newVersion = Integer.valueOf(s);
		        Utils.log("La versión actual es: "+String.valueOf(curVersion)+" y la más nueva es: "+String.valueOf(newVersion));
		        // Just update if this is a newer version
		        if (newVersion > curVersion) {   
		        	Utils.log("Se debe mostrar el dialog de que hay nueva versión");
		        	mostrar_actualizacion = true;
		        }  
		        
				// Save the date
				long lastUpdateTime = System.currentTimeMillis();
				Activity mContextAct = (Activity) mContext;
				SharedPreferences prefs = mContextAct.getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("lastUpdateTime", lastUpdateTime);
				// commit writes synchronously, which is acceptable here on the worker thread.
				editor.commit();
		
		    } catch (Exception e) {
		    	// Any failure, whether network, parse or package lookup, yields false and no
		    	// dialog.
		    	Utils.log("No se pudo obtener la versión nueva");
		    }
		    
		    return mostrar_actualizacion;
		}
		
		// can use UI thread here
		@Override
		protected void onPostExecute(Boolean mostrar_actualizacion) {
		    if (mostrar_actualizacion) {
		    	Utils.log("preparando el diálogo");
		    	new AlertDialog.Builder(mContext)
		        .setIcon(R.drawable.icon)
		        .setTitle(R.string.actualizacion_disponible)
		        .setMessage(R.string.actualizacion_disponible_texto)
		        .setPositiveButton(R.string.sip, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	String pack_name = mContext.getPackageName();
		            	Intent intent = new Intent(Intent.ACTION_VIEW);
		            	// Opens the store listing for this package, when an app handles the market:
		            	// scheme.
		            	intent.setData(Uri.parse("market://details?id="+pack_name));
		            	// Catching ActivityNotFoundException lets the tap do nothing when no app
		            	// handles the market: scheme, instead of crashing.
		            	try {
		            		mContext.startActivity(intent);
		            	} catch (ActivityNotFoundException e) {
		            		Utils.log("No hay una app que abra la tienda");
		            	}
		            }
		            })
		        .setNegativeButton(R.string.nop, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	// NO SE HACE NADA
		            }
		            })
		        .show();
		    	Utils.log("Ya se debió mostrar el dialog");
		    }
		}
    }
}
