/*
 * Picks a random device contact that has a phone number, and loads contact photos through
 * ContactsContract. The constructor runs one query for all contacts and keeps the cursor and its
 * count in static fields, so every instance shares the cursor from the most recent construction.
 * getRandomContact only moves that cursor and never queries again. Both methods fall back to app
 * resources when nothing suitable is found.
 */
package com.melsara.moviestrivia;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/*
 * Esta clase accede a los contactos mediante el ContentProvider de ContactsContract
 */
public class NewContactsManager {
	/**
	 * Metodo: NewContactsManager
	 *
	 * Descripcion: Este constructor crea un nuevo objeto NewContactsManager.
	 *              El query se ejecuta una vez para solicitar todos los contactos y luego
	 *              solo se itera sobre el Cursor; el metodo getRandomContact debe ser invocado
	 *              para buscar al azar un usuario con un número de teléfono definido.
	 */
	public NewContactsManager(Context mContext){
		// A null projection, selection and sort order return every contact with all columns in the
		// provider's default order.
		if (managedCursor != null)
			managedCursor.close();
		managedCursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
	    size = managedCursor.getCount();
	    Log.v("TEST","Se consiguieron "+size+" contactos");
	}
	
	/**
	 * Static, so a later constructor call closes and replaces the cursor that all instances read.
	 */
	static Cursor managedCursor;
	static int size;
	/**
	 * Metodo: getRandomContact
	 *
	 * Descripcion: Selecciona un contacto al azar
	 * 
	 * @return ArrayList<String> que contiene (la id del usuario, el nombre del usuario)
	 */
	public ArrayList<String> getRandomContact(Context mContext){
		//sacar una posición al azar
	    ArrayList<String> contacto = new ArrayList<String>();
	    Boolean encontrado=false;
	    
	    //Revisar si hay contactos en la agenda
	    if(size > 0){
	    	Random rnd = new Random();
	    	//Posiciones ya revisadas, para no buscar para siempre si nadie tiene teléfono
	    	boolean[] revisados = new boolean[size];
	    	int totalRevisados = 0;
		    //Mientras no se haya encontrado un amigo, seguir buscando
		    while(!encontrado && totalRevisados < size){
		    	int index = rnd.nextInt(size);
		    	if(!revisados[index]){
		    		revisados[index]=true;
		    		totalRevisados++;
		    	}
		    	managedCursor.moveToPosition(index);
		    	
		    	String contactName = managedCursor.getString(managedCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		    	String contactId_string = managedCursor.getString(managedCursor.getColumnIndex(ContactsContract.Contacts._ID));
		    	
		    	String hasPhone = managedCursor.getString(managedCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
		    	// HAS_PHONE_NUMBER comes back as a numeric string, so any value above 0 means the
		    	// contact has at least one number.
		    	int hasPhoneNumber = Integer.parseInt(hasPhone);
		    	
		        if (hasPhoneNumber > 0){
		        	encontrado=true;
		        	
		        	// The list always holds exactly two entries: the id first, then the name.
		        	contacto.add(contactId_string);
		            contacto.add(contactName);
		        }
		    }
	    }
	    if(encontrado){
	    	Log.v("TEST","El usuario encontrado fue: "+contacto.get(1));
	    }
	    else{
	    	Log.v("TEST","No hay contactos en la agenda :(");
	    	// When no contact qualifies, including an empty address book, a fixed id string and
	    	// the default friend name from resources are returned in the same two-entry order.
	    	contacto.add("9999999999999");
	    	contacto.add(mContext.getString(R.string.nombre_amigo_por_defecto));
	    }
	    
	    return contacto;
	}
	
	/**
	 * Metodo: getContactPhoto
	 *
	 * Descripcion: Busca la imagen del contacto en caso de tener
	 * 
	 * @return Bitmap con la foto del contacto o la foto de un amigo por defecto en caso de que no tenga 
	 */
	public Bitmap getContactPhoto(Context mContext, long id){
		Bitmap contactImage = null;
		
		// The photo is looked up by the contact id, such as the one returned first by
		// getRandomContact.
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(mContext.getContentResolver(), uri);
		
		//Si el contacto no tiene una foto, poner la foto de un amigo por defecto
		if(input == null){
			Log.v("TEST","El contacto no tiene foto :(");
			// openContactPhotoInputStream returned null because the contact has no photo, so the
			// bundled default friend image is decoded instead.
			contactImage= BitmapFactory.decodeResource(mContext.getResources(), R.drawable.consejodeuncontacto_grande);
		}
		else{
			Log.v("TEST","El contacto sí tiene foto :D");
			contactImage= BitmapFactory.decodeStream(input);
			try {
				input.close();
			} catch (IOException e) {
				Log.v("TEST","No se pudo cerrar la foto del contacto");
			}
		}
		
		return contactImage;
	}
}
