/*
 * Checks DBManager under Robolectric, where each test starts from the database that onCreate
 * seeds: the player row, the wildcards with their flags and prices, and the questions from the
 * asset file. Most tests read results back through DBManager itself, one reads them through a
 * separate connection to the same file, and one goes through the name-change dialog, which writes
 * through its own DBManager.
 */
package com.melsara.moviestrivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.widget.EditText;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	Activity activity;
	DBManager db;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		db = new DBManager(activity).open();
	}

	@Test
	public void addcomodinRaisesTheMaximumToFiveThenIsNoLongerForSale() {
		assertEquals(3, db.getMaxComodines());
		assertTrue(db.setExtraComprado("addcomodin"));
		// After one purchase the maximum is 4, still under the cap of 5, so the extra stays for
		// sale.
		assertTrue(db.getQuedaPorComprar("addcomodin"));
		assertTrue(db.setExtraComprado("addcomodin"));
		assertEquals(5, db.getMaxComodines());
		assertFalse(db.getQuedaPorComprar("addcomodin"));
		// At the cap, setExtraComprado returns false before any update, so the maximum stays at 5.
		assertFalse(db.setExtraComprado("addcomodin"));
		assertEquals(5, db.getMaxComodines());
	}

	@Test
	public void lockableExtraBoughtTurnsItsFlagOnAndLeavesTheShop() {
		ArrayList<Boolean> flags = db.getDisponibilidadComodines();
		// Nine, not ten, because the query keeps orden < 9 and so leaves out addcomodin at orden
		// 9.
		assertEquals(9, flags.size());
		assertEquals("[true, true, true, true, true, false, false, false, false]", flags.toString());
		assertTrue(db.getQuedaPorComprar("omitirpregunta"));
		assertTrue(db.getPrecioExtra("omitirpregunta") > 0);

		// Closing twice is harmless because close checks isOpen first, and the next call opens the
		// database again through db().
		db.close();
		db.close();
		assertTrue(db.setExtraComprado("omitirpregunta"));
		// Index 7 is omitirpregunta in the order of COMODINES.
		assertTrue(db.getDisponibilidadComodines().get(7));
		assertFalse(db.getQuedaPorComprar("omitirpregunta"));
		assertTrue(db.getQuedaPorComprar("reciclarusado"));
	}

	@Test
	public void questionsComeFromTheColumnAskedFor() {
		ArrayList<String> english = db.getPreguntas("pregunta_EN");
		ArrayList<String> spanish = db.getPreguntas("pregunta_ES");
		assertTrue(english.size() >= 20);
		assertEquals(english.size(), spanish.size());
		// Splitting on ";;" gives five parts: the statement, the right answer and three wrong
		// ones.
		for (String q : english) assertEquals(q, 5, q.split(";;").length);
		for (String q : spanish) assertEquals(q, 5, q.split(";;").length);
		assertTrue(english.toString().contains("Who directed \"Jaws\" (1975)?;;Steven Spielberg"));
		assertTrue(spanish.toString().contains("¿Quién dirigió \"Tiburón\" (1975)?;;Steven Spielberg"));
		assertFalse(spanish.toString().contains("Who directed"));
	}

	@Test
	public void gameCountAndFinishedMarkAreStored() {
		int first = db.nuevoJuegoIniciado();
		int second = db.nuevoJuegoIniciado();
		assertNotEquals(first, second);
		db.setMasUnaRespuesta(4, second);
		db.setJuegoTerminado(second);
		// Reads through a separate connection to the same database file, so the check does not
		// depend on DBManager's own getters.
		Cursor c = activity.openOrCreateDatabase("moviestrivia.db", 0, null)
				.rawQuery("SELECT respuestas_correctas, terminado FROM juego WHERE _id = ?", new String[] { "" + second });
		assertTrue(c.moveToFirst());
		assertEquals(4, c.getInt(0));
		assertEquals(1, c.getInt(1));
		c.close();
	}

	@Test
	public void playerStartsWithDefaultsAndChangeNameDialogStoresTheName() {
		assertEquals(0, db.getRecordActual());
		assertEquals(0, db.getIdMundial());
		// These defaults come from the string resource and the default locale that onCreate reads
		// when it seeds the player row.
		assertEquals("Player", db.getNombreUsuario());
		assertEquals("US", db.getPais());

		custom_alertdialog dialog = new custom_alertdialog(activity, "cambiarnombreusuario");
		dialog.show();
		((EditText) dialog.findViewById(R.id.TxtNombre)).setText("Marta");
		dialog.findViewById(R.id.alertdialog_OkButton).performClick();
		assertEquals("Marta", db.getNombreUsuario());
	}

	@Test
	public void encryptedTextDecryptsBack() {
		String hex = Utils.encriptar("record 42");
		// The output must be lowercase hex digits only, the form that bytesToHex produces.
		assertTrue(hex.matches("[0-9a-f]+"));
		assertEquals("record 42", Utils.desencriptar(hex));
	}
}
