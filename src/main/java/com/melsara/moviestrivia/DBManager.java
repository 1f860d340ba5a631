package com.melsara.moviestrivia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * The app's local SQLite database: the player, the games played, the question bank (read from
 * assets/preguntas.txt when the database is made) and the wildcards with the price of each extra.
 * Each screen opens its own instance and may close it more than once; a call made after close
 * opens it again, as screens that close it on pause keep using it once resumed.
 */
public class DBManager {

	static final String DATABASE_NAME = "moviestrivia.db";
	static final int DATABASE_VERSION = 1;
	/** Questions file: one question a line, the English and the Spanish text apart by a tab. */
	static final String ARCHIVO_PREGUNTAS = "preguntas.txt";
	static final int MAX_COMODINES_INICIAL = 3;
	static final int MAX_COMODINES_TOPE = 5;

	/**
	 * The wildcards in the order getDisponibilidadComodines returns them, which is the order
	 * SeleccionarComodines reads them in, with their starting availability and price; "addcomodin"
	 * is the extra that adds one more slot.
	 */
	static final String[] COMODINES = { "borraropciones", "respuestasdeotros", "consejodeuncontacto",
			"comprarrespuesta", "mastiempo", "doblerespuesta", "sacrificar", "omitirpregunta", "reciclarusado",
			"addcomodin" };
	static final int[] DISPONIBLE_INICIAL = { 1, 1, 1, 1, 1, 0, 0, 0, 0, 0 };
	static final int[] PRECIOS = { 0, 0, 0, 0, 0, 30, 40, 25, 35, 60 };

	private final DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		private final Context context;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE usuario (_id INTEGER PRIMARY KEY, nombre TEXT, pais TEXT, "
					+ "id_mundial INTEGER, record INTEGER, max_comodines INTEGER)");
			db.execSQL("CREATE TABLE juego (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "respuestas_correctas INTEGER, terminado INTEGER)");
			db.execSQL("CREATE TABLE preguntas (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "pregunta_EN TEXT, pregunta_ES TEXT)");
			db.execSQL("CREATE TABLE comodines (nombre TEXT PRIMARY KEY, orden INTEGER, "
					+ "disponible INTEGER, precio INTEGER)");

			ContentValues usuario = new ContentValues();
			usuario.put("_id", 1);
			usuario.put("nombre", context.getString(R.string.nombre_usuario_defecto));
			usuario.put("pais", Locale.getDefault().getCountry());
			usuario.put("id_mundial", 0);
			usuario.put("record", 0);
			usuario.put("max_comodines", MAX_COMODINES_INICIAL);
			db.insert("usuario", null, usuario);

			for (int i = 0; i < COMODINES.length; i++) {
				ContentValues comodin = new ContentValues();
				comodin.put("nombre", COMODINES[i]);
				comodin.put("orden", i);
				comodin.put("disponible", DISPONIBLE_INICIAL[i]);
				comodin.put("precio", PRECIOS[i]);
				db.insert("comodines", null, comodin);
			}

			try {
				BufferedReader lector = new BufferedReader(
						new InputStreamReader(context.getAssets().open(ARCHIVO_PREGUNTAS), "UTF-8"));
				String linea;
				while ((linea = lector.readLine()) != null) {
					String[] idiomas = linea.split("\t");
					if (idiomas.length < 2)
						continue;
					ContentValues pregunta = new ContentValues();
					pregunta.put("pregunta_EN", idiomas[0]);
					pregunta.put("pregunta_ES", idiomas[1]);
					db.insert("preguntas", null, pregunta);
				}
				lector.close();
			} catch (IOException e) {
				throw new RuntimeException("No se pudieron leer las preguntas", e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DBManager(Context context) {
		dbHelper = new DatabaseHelper(context.getApplicationContext());
	}

	public DBManager open() {
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (isOpen())
			dbHelper.close();
	}

	public boolean isOpen() {
		return db != null && db.isOpen();
	}

	private SQLiteDatabase db() {
		if (!isOpen())
			open();
		return db;
	}

	private int leerEntero(String sql, String... args) {
		Cursor c = db().rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	private String leerTexto(String sql) {
		Cursor c = db().rawQuery(sql, null);
		try {
			return c.moveToFirst() ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}

	public int getRecordActual() {
		return leerEntero("SELECT record FROM usuario WHERE _id = 1");
	}

	public void setNuevoRecord(int record) {
		ContentValues v = new ContentValues();
		v.put("record", record);
		db().update("usuario", v, "_id = 1", null);
	}

	public int getIdMundial() {
		return leerEntero("SELECT id_mundial FROM usuario WHERE _id = 1");
	}

	public void setIdMundial(int idMundial) {
		ContentValues v = new ContentValues();
		v.put("id_mundial", idMundial);
		db().update("usuario", v, "_id = 1", null);
	}

	public String getPais() {
		return leerTexto("SELECT pais FROM usuario WHERE _id = 1");
	}

	public String getNombreUsuario() {
		return leerTexto("SELECT nombre FROM usuario WHERE _id = 1");
	}

	public void setNombreUsuario(String nombre) {
		ContentValues v = new ContentValues();
		v.put("nombre", nombre);
		db().update("usuario", v, "_id = 1", null);
	}

	/** Inserts a game with no right answers and returns its id. */
	public int nuevoJuegoIniciado() {
		ContentValues v = new ContentValues();
		v.put("respuestas_correctas", 0);
		v.put("terminado", 0);
		return (int) db().insert("juego", null, v);
	}

	public void setMasUnaRespuesta(int respuestasCorrectas, int idJuego) {
		ContentValues v = new ContentValues();
		v.put("respuestas_correctas", respuestasCorrectas);
		db().update("juego", v, "_id = ?", new String[] { Integer.toString(idJuego) });
	}

	public void setJuegoTerminado(int idJuego) {
		ContentValues v = new ContentValues();
		v.put("terminado", 1);
		db().update("juego", v, "_id = ?", new String[] { Integer.toString(idJuego) });
	}

	/**
	 * Every question of the column asked for ("pregunta_EN" or "pregunta_ES"), each as
	 * statement;;right;;wrong;;wrong;;wrong, in a new random order.
	 */
	public ArrayList<String> getPreguntas(String columna) {
		ArrayList<String> preguntas = new ArrayList<String>();
		Cursor c = db().query("preguntas", null, null, null, null, null, null);
		try {
			int indice = c.getColumnIndexOrThrow(columna);
			while (c.moveToNext()) {
				preguntas.add(c.getString(indice));
			}
		} finally {
			c.close();
		}
		Collections.shuffle(preguntas);
		return preguntas;
	}

	public int getMaxComodines() {
		return leerEntero("SELECT max_comodines FROM usuario WHERE _id = 1");
	}

	/** Nine flags, one for each wildcard in the order of COMODINES. */
	public ArrayList<Boolean> getDisponibilidadComodines() {
		ArrayList<Boolean> disponibles = new ArrayList<Boolean>();
		Cursor c = db().rawQuery("SELECT disponible FROM comodines WHERE orden < ? ORDER BY orden",
				new String[] { "9" });
		try {
			while (c.moveToNext()) {
				disponibles.add(c.getInt(0) == 1);
			}
		} finally {
			c.close();
		}
		return disponibles;
	}

	/** "addcomodin" is for sale while the maximum is under five; any other extra until bought. */
	public boolean getQuedaPorComprar(String extra) {
		if (extra.equals("addcomodin"))
			return getMaxComodines() < MAX_COMODINES_TOPE;
		return leerEntero("SELECT disponible FROM comodines WHERE nombre = ?", extra) == 0;
	}

	public int getPrecioExtra(String extra) {
		return leerEntero("SELECT precio FROM comodines WHERE nombre = ?", extra);
	}

	/** Records a purchase: one more wildcard slot for "addcomodin", else the wildcard unlocked. */
	public boolean setExtraComprado(String extra) {
		ContentValues v = new ContentValues();
		if (extra.equals("addcomodin")) {
			int maximo = getMaxComodines();
			if (maximo >= MAX_COMODINES_TOPE)
				return false;
			v.put("max_comodines", maximo + 1);
			return db().update("usuario", v, "_id = 1", null) == 1;
		}
		v.put("disponible", 1);
		return db().update("comodines", v, "nombre = ? AND disponible = 0", new String[] { extra }) == 1;
	}
}
