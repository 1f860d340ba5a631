/*
 * Plays rounds of the Juego activity under Robolectric. start builds it with an intent that lists
 * the wildcards as names joined by ";;", each filling the next wildcard button in order, and then
 * idles. option finds the right or a wrong answer button by comparing the label, after its first
 * three characters, with the current question's right answer. idleFor advances the clock past the
 * delays after an answer and through the countdown. Static round state on Juego and comodin is
 * reset in setUp. Some tests start a TriviaServer or an error page for the user registration that
 * Juego makes when it starts.
 */
package com.melsara.moviestrivia;

import static com.melsara.moviestrivia.TestSupport.idle;
import static com.melsara.moviestrivia.TestSupport.idleFor;
import static com.melsara.moviestrivia.TestSupport.latestDialog;
import static com.melsara.moviestrivia.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tapjoy.TapjoyConnect;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import triviaserver.TriviaServer;

@RunWith(RobolectricTestRunner.class)
public class JuegoTest {

	/**
	 * The server is stopped in tearDown, so a failing test does not leave it running.
	 */
	TriviaServer server;
	ActivityController<Juego> controller;
	Juego juego;

	@Before
	public void setUp() throws Exception {
		TestSupport.host();
		TestSupport.setBalance(0);
		// The round's counters and wildcard flags are static: each test starts a new process's
		// state.
		Juego.contadorPreguntas = 0;
		// respuestasCorrectas and contadorPreguntas start each test at 0, so the counts asserted
		// below come from this round only.
		Juego.respuestasCorrectas = 0;
		Juego.dobleRespuesta = false;
		Juego.seUsoComodin = false;
		Juego.comodinUsado = new ArrayList<String>();
		comodin.sacrificarComodin = false;
		comodin.volverausar = false;
		TapjoyConnect.requestTapjoyConnect(RuntimeEnvironment.getApplication(), "", "");
	}

	@After
	public void tearDown() {
		if (server != null) server.stop();
	}

	private void start(String comodines) {
		// A record of 0 means the first right answer already passes it, which the counter colour
		// check relies on.
		Intent intent = new Intent().putExtra("recordActual", 0).putExtra("stringComodines", comodines);
		controller = Robolectric.buildActivity(Juego.class, intent).setup();
		juego = controller.get();
		idle();
	}

	private Button option(boolean right) {
		for (Button b : new Button[] { Juego.butA, Juego.butB, Juego.butC, Juego.butD }) {
			boolean isRight = b.getText().toString().substring(3).equals(Juego.pregunta_actual.respuestaCorrecta);
			if (isRight == right) return b;
		}
		// Returns null when no button matches, for example when no wrong option is left.
		return null;
	}

	private String shown(int id) {
		return ((TextView) juego.findViewById(id)).getText().toString();
	}

	private void tapWildcard(int id) {
		juego.findViewById(id).performClick();
		idle();
	}

	/**
	 * Counts both INVISIBLE and GONE as hidden, since only VISIBLE is excluded.
	 */
	private int hiddenOptions() {
		int hidden = 0;
		for (Button b : new Button[] { Juego.butA, Juego.butB, Juego.butC, Juego.butD })
			if (b.getVisibility() != View.VISIBLE) hidden++;
		return hidden;
	}

	private int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private Intent gameOver() {
		Intent next = shadowOf(juego).getNextStartedActivity();
		assertEquals(GameOver.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void roundRegistersUserCountsRightAnswersAndEndsOnAWrongOne() throws Exception {
		// Registration against this server stores world id 1, which the test checks right after
		// the round starts.
		server = TestSupport.server(1);
		start("borraropciones;;respuestasdeotros;;mastiempo");
		DBManager db = new DBManager(juego).open();
		assertEquals(1, db.getIdMundial());
		assertEquals(View.VISIBLE, juego.findViewById(R.id.LayoutConPreguntas).getVisibility());
		assertTrue(db.getPreguntas("pregunta_EN").toString().contains(shown(R.id.enunciado)));

		option(true).performClick();
		// 3000 ms covers the delay before the next question appears.
		idleFor(3000);
		assertEquals("1", shown(R.id.contador_respuestas));
		assertEquals("past the record of 0", Color.rgb(255, 209, 0),
				((TextView) juego.findViewById(R.id.contador_respuestas)).getCurrentTextColor());
		assertEquals(1, Juego.contadorPreguntas);

		Button wrong = option(false);
		Button right = option(true);
		wrong.performClick();
		// After 1200 ms the wrong choice shows red and the right one green; the further 2000 ms
		// lets the round move on to GameOver.
		idleFor(1200);
		assertEquals(R.drawable.boton_rojo, background(wrong));
		assertEquals(R.drawable.boton_verde, background(right));
		idleFor(2000);
		Intent over = gameOver();
		assertEquals("respuestaIncorrecta", over.getStringExtra("perdioPor"));
		assertEquals(1, over.getIntExtra("respuestasCorrectas", -1));
		assertTrue(juego.isFinishing());
	}

	@Test
	public void leavingDuringTheAnswerEndsTheRoundWithoutGameOver() {
		start("borraropciones;;respuestasdeotros;;mastiempo");
		option(false).performClick();
		// Leaving the screen during the answer delay must stop the pending move, so no GameOver
		// starts once the delay has passed.
		controller.pause().stop();
		idleFor(3000);
		assertNull(shadowOf(juego).getNextStartedActivity());
	}

	@Test
	public void registrationErrorPageLeavesTheUserUnregisteredAndTheRoundPlays() throws Exception {
		HttpServer errorPage = TestSupport.errorPage();
		try {
			// The error page is stopped in finally, so it never outlives the start call even if
			// that throws.
			start("borraropciones;;respuestasdeotros;;mastiempo");
		} finally {
			errorPage.stop(0);
		}
		// 0 is the world id seeded by onCreate, so a failed registration leaves it unchanged.
		assertEquals(0, new DBManager(juego).open().getIdMundial());
		assertEquals(View.VISIBLE, juego.findViewById(R.id.LayoutConPreguntas).getVisibility());
	}

	@Test
	public void withoutServerTheSpanishRoundGoesOnUntilTimeRunsOut() {
		// The Spanish question preference makes the round read the pregunta_ES column.
		new AppPreferences(RuntimeEnvironment.getApplication()).setIdiomaPreguntas("español");
		start("borraropciones;;respuestasdeotros;;mastiempo");
		DBManager db = new DBManager(juego).open();
		assertEquals(0, db.getIdMundial());
		assertTrue(db.getPreguntas("pregunta_ES").toString().contains(shown(R.id.enunciado)));

		// The countdown lasts more than 30 s and ends within 45 s, and with no answer given the
		// reason is timesup.
		idleFor(30000);
		assertNull(shadowOf(juego).getNextStartedActivity());
		idleFor(15000);
		assertEquals("timesup", gameOver().getStringExtra("perdioPor"));
	}

	@Test
	public void lastQuestionAnsweredEndsWithNoMoreQuestionsAndMenuTogglesSound() {
		// With the counter preset to 24, one right answer ends the round as nomaspreguntas, and
		// respuestasCorrectas, reset in setUp, counts only that one answer.
		Juego.contadorPreguntas = 24;
		start("borraropciones;;respuestasdeotros;;mastiempo");
		// The menu item turns sound off both in the stored preference and in the static flag Juego
		// reads.
		shadowOf(juego).clickMenuItem(R.id.cambiar_sonido);
		assertEquals(false, new AppPreferences(juego).getConfigSonido());
		assertEquals(false, Juego.sonidoActivado);

		option(true).performClick();
		idleFor(3000);
		Intent over = gameOver();
		assertEquals("nomaspreguntas", over.getStringExtra("perdioPor"));
		assertEquals(1, over.getIntExtra("respuestasCorrectas", -1));
	}

	@Test
	public void noQuestionsShowsTheErrorText() {
		// Opening and closing first makes onCreate build and fill the tables; the questions are
		// then deleted through a raw connection, so the round finds none.
		new DBManager(RuntimeEnvironment.getApplication()).open().close();
		RuntimeEnvironment.getApplication().openOrCreateDatabase("moviestrivia.db", 0, null).execSQL("DELETE FROM preguntas");
		start("borraropciones;;respuestasdeotros;;mastiempo");
		assertEquals(View.VISIBLE, juego.findViewById(R.id.error_carga_de_datos).getVisibility());
		assertEquals(View.GONE, juego.findViewById(R.id.LayoutConPreguntas).getVisibility());
	}

	@Test
	public void basicWildcardsHelpOnceAndTheirEffectsEndWithTheQuestion() {
		start("borraropciones;;respuestasdeotros;;mastiempo");
		// Slot 1 holds borraropciones, which hides two options but never the right one, and its
		// icon then switches to the off drawable.
		tapWildcard(R.id.but_comodin1);
		assertEquals(2, hiddenOptions());
		assertEquals(View.VISIBLE, option(true).getVisibility());
		assertEquals(R.drawable.borraropciones_off,
				shadowOf(((ImageButton) juego.findViewById(R.id.but_comodin1)).getDrawable()).getCreatedFromResId());
		tapWildcard(R.id.but_comodin1);
		assertEquals("You already used this wildcard.", ShadowToast.getTextOfLatestToast());

		tapWildcard(R.id.but_comodin2);
		int sum = 0;
		// The percentages shown by respuestasdeotros add up to 100.
		for (int id : new int[] { R.id.porcentajeA, R.id.porcentajeB, R.id.porcentajeC, R.id.porcentajeD })
			sum += Integer.parseInt(text(latestDialog(), id).replace("%", ""));
		assertEquals(100, sum);
		latestDialog().dismiss();

		int before = Juego.tiempoRestante;
		tapWildcard(R.id.but_comodin3);
		// mastiempo adds 30 to the remaining time.
		assertEquals(before + 30, Juego.tiempoRestante);

		// Only three wildcards were passed, so slot 4 shows the locked-wildcard dialog.
		tapWildcard(R.id.but_comodin4);
		assertEquals("Locked wildcard", text(latestDialog(), R.id.alertdialog_titulo));
		latestDialog().dismiss();

		option(true).performClick();
		idleFor(3000);
		// Once the next question appears, the options hidden by borraropciones are shown again.
		assertEquals(0, hiddenOptions());
	}

	@Test
	public void secondTrySkipSacrificeAndRecycle() {
		// The slots are 1 doblerespuesta, 2 sacrificar, 3 omitirpregunta, 4 reciclarusado and 5
		// borraropciones.
		start("doblerespuesta;;sacrificar;;omitirpregunta;;reciclarusado;;borraropciones");
		tapWildcard(R.id.but_comodin1);
		// With a second try armed, a wrong answer does not end the round and the options can be
		// clicked again.
		option(false).performClick();
		idleFor(3000);
		assertNull("second try", shadowOf(juego).getNextStartedActivity());
		assertTrue(Juego.butA.isClickable());

		String question = shown(R.id.enunciado);
		// Skipping moves to a new question and raises the question counter to 1 without counting a
		// right answer.
		tapWildcard(R.id.but_comodin3);
		assertEquals(1, Juego.contadorPreguntas);
		assertTrue(!question.equals(shown(R.id.enunciado)));
		assertEquals("0", shown(R.id.contador_respuestas));

		// With sacrificar armed, tapping borraropciones gives it up instead of running it: no
		// option is hidden, and after the delay the question counts as answered right.
		tapWildcard(R.id.but_comodin2);
		tapWildcard(R.id.but_comodin5);
		assertEquals("sacrificed, not run", 0, hiddenOptions());
		idleFor(3000);
		assertEquals("1", shown(R.id.contador_respuestas));

		// reciclarusado makes the used borraropciones available again, so this time it runs and
		// hides two options.
		tapWildcard(R.id.but_comodin4);
		tapWildcard(R.id.but_comodin5);
		assertEquals("recycled", 2, hiddenOptions());
	}

	@Test
	public void wildcardsArmedInARoundThatIsLeftDoNotCarryOver() {
		// The armed second try, sacrifice and recycle must be cleared when the round is destroyed,
		// since setUp does not reset the static flags between the two rounds of this test.
		start("doblerespuesta;;sacrificar;;reciclarusado;;borraropciones;;mastiempo");
		tapWildcard(R.id.but_comodin1);
		tapWildcard(R.id.but_comodin3);
		tapWildcard(R.id.but_comodin2);
		controller.pause().stop().destroy();

		start("borraropciones;;respuestasdeotros;;mastiempo");
		tapWildcard(R.id.but_comodin1);
		assertEquals("run, not sacrificed", 2, hiddenOptions());
		tapWildcard(R.id.but_comodin1);
		assertEquals("not recycled", "You already used this wildcard.", ShadowToast.getTextOfLatestToast());
		option(false).performClick();
		idleFor(3000);
		assertEquals("no second try", "respuestaIncorrecta", gameOver().getStringExtra("perdioPor"));
	}

	@Test
	public void contactGivesAdviceOrTheDefaultFriendDoes() {
		// Registering the provider runs its onCreate, which empties rows, so with no contacts the
		// advice comes from the default friend.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		start("consejodeuncontacto;;respuestasdeotros;;mastiempo");
		tapWildcard(R.id.but_comodin1);
		assertTrue(text(latestDialog(), R.id.alertdialog_texto).startsWith("Your best friend says: "));
		assertTrue(((ImageView) latestDialog().findViewById(R.id.consejodeuncontacto_foto)).getDrawable() != null);

		// Ana has no phone number and Luis has one, so the advice names Luis.
		Contacts.rows.add(new Object[] { 7, "Ana Torres", 0, null });
		Contacts.rows.add(new Object[] { 8, "Luis Vega", 1, 3 });
		start("consejodeuncontacto;;respuestasdeotros;;mastiempo");
		tapWildcard(R.id.but_comodin1);
		assertTrue(text(latestDialog(), R.id.alertdialog_texto).startsWith("Luis Vega says: "));

		// Before Android 2.0 the legacy provider is read, where a contact may have no primary phone.
		Robolectric.setupContentProvider(Contacts.class, android.provider.Contacts.AUTHORITY);
		Contacts.rows.add(new Object[] { 7, "Ana Torres", 0, null });
		start("consejodeuncontacto;;respuestasdeotros;;mastiempo");
		// The API level is set after start and before the tap, so this tap reads the legacy
		// provider registered above.
		Juego.android_api_level = 4;
		tapWildcard(R.id.but_comodin1);
		assertTrue(text(latestDialog(), R.id.alertdialog_texto).startsWith("Your best friend says: "));
		Contacts.rows.add(new Object[] { 8, "Luis Vega", 1, 3 });
		start("consejodeuncontacto;;respuestasdeotros;;mastiempo");
		Juego.android_api_level = 4;
		tapWildcard(R.id.but_comodin1);
		assertTrue(text(latestDialog(), R.id.alertdialog_texto).startsWith("Luis Vega says: "));
	}

	/** The device's address book: contacts as id, name, whether they have a phone number and the legacy primary phone. */
	public static class Contacts extends ContentProvider {
		/**
		 * The rows list is static and shared by every registration, and each onCreate clears it,
		 * which is why the rows are added again after the legacy provider is set up.
		 */
		static final List<Object[]> rows = new ArrayList<Object[]>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER,
					android.provider.Contacts.People.PRIMARY_PHONE_ID });
			// Any other URI gets an empty cursor with the same columns.
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI) || uri.equals(android.provider.Contacts.People.CONTENT_URI))
				for (Object[] row : rows) cursor.addRow(row);
			return cursor;
		}

		public boolean onCreate() { rows.clear(); return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void buyingTheAnswerNeedsFourPoints() throws Exception {
		start("comprarrespuesta;;respuestasdeotros;;mastiempo");
		tapWildcard(R.id.but_comodin1);
		// 0 points is below the price of 4, so the dialog hides the confirm button.
		assertEquals("You have 0 points; the answer costs 4.", text(latestDialog(), R.id.alertdialog_texto));
		assertEquals(View.GONE, latestDialog().findViewById(R.id.but_confirmarcomprarrespuesta).getVisibility());
		latestDialog().dismiss();
		idle();

		TestSupport.setBalance(10);
		start("comprarrespuesta;;respuestasdeotros;;mastiempo");
		tapWildcard(R.id.but_comodin1);
		latestDialog().findViewById(R.id.but_confirmarcomprarrespuesta).performClick();
		idle();
		// 10 minus 4 leaves 6, and the bought answer is then counted as right after the delay.
		assertEquals(6, TestSupport.balance());
		idleFor(3000);
		assertEquals("1", shown(R.id.contador_respuestas));
	}
}
