/*
 * Tests the end-of-game screen under Robolectric, using an intent that carries the reason the
 * round ended, the count of right answers, the record passed in and the id of a game inserted in
 * setUp. The create helper runs only onCreate, so a test can see the state before queued work
 * runs; start runs the full lifecycle up to visible. The logo is identified by the drawable
 * resource it was built from, and the game's finished flag is read through a separate connection
 * to the database file.
 */
package com.melsara.moviestrivia;

import static com.melsara.moviestrivia.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameOverTest {

	DBManager db;
	int idJuego;
	GameOver screen;

	@Before
	public void setUp() {
		TestSupport.host();
		db = new DBManager(RuntimeEnvironment.getApplication()).open();
		// Each test inserts a fresh game so GameOver has a row to mark as finished.
		idJuego = db.nuevoJuegoIniciado();
	}

	private void start(String perdioPor, int respuestas, int record) {
		create(perdioPor, respuestas, record).start().resume().visible();
	}

	/**
	 * Stores the built activity in screen, so a later start in the same test points every helper
	 * at the newest GameOver.
	 */
	private ActivityController<GameOver> create(String perdioPor, int respuestas, int record) {
		Intent intent = new Intent().putExtra("perdioPor", perdioPor).putExtra("respuestasCorrectas", respuestas)
				.putExtra("recordActual", record).putExtra("idJuego", idJuego);
		ActivityController<GameOver> controller = Robolectric.buildActivity(GameOver.class, intent).create();
		screen = controller.get();
		return controller;
	}

	private int logo() {
		return shadowOf(((ImageView) screen.findViewById(R.id.logo_fin_juego)).getDrawable()).getCreatedFromResId();
	}

	private String shown(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private boolean buttonsEnabled() {
		boolean all = true;
		for (int id : new int[] { R.id.but_JugarOtraVez, R.id.but_MenuInicial, R.id.but_compartir_record, R.id.but_gameover_ver_rankings })
			all &= screen.findViewById(id).isEnabled();
		return all;
	}

	/**
	 * Reads the row without checking moveToFirst, so it relies on the game inserted in setUp.
	 */
	private boolean gameFinished() {
		Cursor c = RuntimeEnvironment.getApplication().openOrCreateDatabase("moviestrivia.db", 0, null)
				.rawQuery("SELECT terminado FROM juego WHERE _id = ?", new String[] { "" + idJuego });
		c.moveToFirst();
		boolean finished = c.getInt(0) == 1;
		c.close();
		return finished;
	}

	@Test
	public void newRecordIsStoredSubmittedAndButtonsWaitForTheAnswer() {
		// 6 beats the record of 4, so onCreate alone already stores the new record and marks the
		// game finished, while the buttons stay disabled until the ranking upload answers.
		create("respuestaIncorrecta", 6, 4);
		assertEquals("6", shown(R.id.resultado_preguntas_respondidas));
		assertEquals(R.drawable.newrecord_logo, logo());
		assertEquals(6, db.getRecordActual());
		assertTrue(gameFinished());
		assertFalse(buttonsEnabled());

		// Idling lets the upload complete, which enables the buttons, sets the status text and
		// hides the progress bar.
		idle();
		assertTrue(buttonsEnabled());
		assertEquals("Your result was uploaded to the rankings.", shown(R.id.texto_estado_ranking));
		assertEquals(View.GONE, screen.findViewById(R.id.ProgressPosicionMundial).getVisibility());

		screen.findViewById(R.id.but_JugarOtraVez).performClick();
		Intent again = shadowOf(screen).getNextStartedActivity();
		assertEquals(SeleccionarComodines.class.getName(), again.getComponent().getClassName());
		// Playing again carries the new record of 6 to the wildcard selection screen.
		assertEquals(6, again.getIntExtra("recordActual", 0));
	}

	@Test
	public void recordNotBeatenKeepsRecordAndEnablesButtonsAtOnce() {
		// 5 answers do not beat a stored and passed record of 5, so there is nothing to upload and
		// the buttons start enabled.
		db.setNuevoRecord(5);
		start("respuestaIncorrecta", 5, 5);
		assertEquals(R.drawable.gameover_logo, logo());
		assertTrue(buttonsEnabled());
		assertEquals(5, db.getRecordActual());
		assertTrue(gameFinished());

		screen.findViewById(R.id.but_MenuInicial).performClick();
		assertEquals(MainMenu.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.but_gameover_ver_rankings).performClick();
		assertEquals(LeaderboardsScreenActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoFollowsTheReason() {
		start("timesup", 0, 3);
		assertEquals(R.drawable.timesup_logo, logo());
		// Running out of questions uses the plain game-over logo and also shows a toast.
		start("nomaspreguntas", 0, 3);
		assertEquals(R.drawable.gameover_logo, logo());
		assertEquals("There are no more questions!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsCountAppNameAndStoreLink() {
		start("timesup", 2, 3);
		screen.findViewById(R.id.but_compartir_record).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual share intent in EXTRA_INTENT, and that inner intent carries
		// the text and subject.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("I answered 2 questions right in Movies Trivia! Get it at "
				+ "https://market.android.com/details?id=com.melsara.moviestrivia", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("My record in Movies Trivia", share.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
