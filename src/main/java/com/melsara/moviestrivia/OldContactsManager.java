package com.melsara.moviestrivia;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Contacts;
import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

/**
 * Reads contacts through the legacy Contacts.People provider; the cursor stays open until
 * getRandomContact has drawn a contact.
 */
public class OldContactsManager {

	Cursor managedCursor;
	int size;
	
	public OldContactsManager(Context mContext) {
		
		Log.v("TEST", "Buscando contactos con People");
		// Sorted by name; size is fixed at construction, so contacts added later are never picked.
		managedCursor = mContext.getContentResolver().query(Contacts.People.CONTENT_URI, null, null, null, "name ASC");
        size = managedCursor.getCount();


    	Log.v("TEST", "Se consiguieron " + size +" contactos");
		
	}
	
	public ArrayList<String> getRandomContact(Context mContext)
   {
       int index;
       ArrayList<String> contacto = new ArrayList<String>();
       String  contactName;
       String  contactId_string;

       Boolean encontrado = false;

       // With zero contacts there is nothing to draw from, so the search is skipped.
       if (size > 0) 
       {
           Random rnd = new Random();
           boolean[] revisados = new boolean[size];
           int totalRevisados = 0;
           
           // Keeps drawing random rows until one has a primary phone or every row has been seen.
           while(encontrado == false && totalRevisados < size)
           {
	           index = rnd.nextInt(size);
	           if (!revisados[index]) {
	        	   revisados[index] = true;
	        	   totalRevisados++;
	           }

			managedCursor.moveToPosition(index);
			contactName = managedCursor.getString(managedCursor.getColumnIndex("display_name"));
			contactId_string = managedCursor.getString(managedCursor.getColumnIndex("_id"));
			int primaryPhoneColumnIndex = managedCursor.getColumnIndex("primary_phone");
			String primaryPhone = managedCursor.getString(primaryPhoneColumnIndex);
			
			// A contact without a primary phone gives a null string here, and the row is skipped.
			if (primaryPhone != null && Integer.parseInt(primaryPhone) > 0) {

				encontrado = true;
		           // Result order is fixed: index 0 is the id, index 1 the display name; callers
		           // read them by position.
		           contacto.add(contactId_string);
		           contacto.add(contactName);
			}
           }
       }
       managedCursor.close();
       
       if (encontrado)
       {
           Log.v("TEST", "El usuario encontrado fue: " + contacto.get(1));

       } 
       else 
       {
           //no hay contactos, o ninguno tiene teléfono
           Log.v("TEST", "No hay contactos en la agenda :(");

           //Le pondremos un nombre por defecto y una ID que no exista
           
           contacto.add("9999999999999");
           contacto.add(mContext.getString(R.string.nombre_amigo_por_defecto));
       }
       
       return contacto;
   }
	

    /**
     * Falls back to the consejodeuncontacto_grande drawable when the contact has no photo.
     */
    public Bitmap getContactPhoto(Context mContext, long id) {

    Uri uri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI , id);

    return Contacts.People.loadContactPhoto(mContext, uri , R.drawable.consejodeuncontacto_grande, null);
    }
	
}
