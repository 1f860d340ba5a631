package com.melsara.moviestrivia;

import static com.melsara.moviestrivia.TestSupport.idle;
import static com.melsara.moviestrivia.TestSupport.latestDialog;
import static com.melsara.moviestrivia.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import triviaserver.TriviaServer;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/**
	 * Stays null unless a test starts the server. tearDown stops it so that port 80 is free for
	 * the next test, since a second bind on that port fails.
	 */
	TriviaServer server;
	/**
	 * Kept after start() so that a test can drive the lifecycle, as the balance test does with
	 * pause and resume.
	 */
	ActivityController<MainMenu> controller;

	@Before
	public void setUp() throws Exception {
		TestSupport.host();
		// The stub's balance is static, so it is put back to 0 before each test. The expected
		// shown balance of 0 depends on this reset.
		TestSupport.setBalance(0);
	}

	@After
	public void tearDown() {
		if (server != null) server.stop();
	}

	private MainMenu start() {
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent starts the menu as the launcher would, and setup() takes it through
		// create, start and resume.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(MainMenu.class, launch).setup();
		// Runs what the menu's start queued on the main thread, such as the balance answer and the
		// update check, before any view is read.
		idle();
		return controller.get();
	}

	private static String shown(MainMenu menu, int id) {
		return ((TextView) menu.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsRecordAndBalanceAndOpensEachScreen() throws Exception {
		// Published version 1 is the no-update case. The server must be up before start() because
		// the check runs during startup.
		server = TestSupport.server(1);
		MainMenu menu = start();
		assertEquals("0", shown(menu, R.id.tu_record_actual));
		assertEquals("0", shown(menu, R.id.tus_puntos_actual));
		assertEquals(View.GONE, menu.findViewById(R.id.ProgressTapPoints).getVisibility());
		assertNull("same version: no update dialog", ShadowAlertDialog.getLatestAlertDialog());

		menu.findViewById(R.id.opcion_menu_Jugar).performClick();
		Intent play = shadowOf(menu).getNextStartedActivity();
		assertEquals(SeleccionarComodines.class.getName(), play.getComponent().getClassName());
		// A default of -1 tells a missing extra apart from the record of 0 shown above.
		assertEquals(0, play.getIntExtra("recordActual", -1));
		menu.findViewById(R.id.opcion_menu_Desbloquear).performClick();
		assertEquals(DesbloquearExtras.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.opcion_menu_Calificar).performClick();
		// The rate option opens the store page by market URI, so only the data string is compared,
		// not a component.
		assertEquals("market://details?id=com.melsara.moviestrivia", shadowOf(menu).getNextStartedActivity().getDataString());
		menu.findViewById(R.id.opcion_menu_Rankings).performClick();
		assertEquals(LeaderboardsScreenActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void balanceGrownWhileAwayIsAnnouncedAndFailedBalanceShowsError() throws Exception {
		MainMenu menu = start();
		// Raised after start. The stub reports the balance minus the last reported balance to the
		// earned-points notifier, so the resume after pause should see 12 new points and announce
		// them in a toast.
		TestSupport.setBalance(12);
		controller.pause().resume();
		idle();
		assertEquals("12", shown(menu, R.id.tus_puntos_actual));
		assertEquals("Congratulations, you earned 12 points!", ShadowToast.getTextOfLatestToast());

		// Calls the failure callback directly, as the Tapjoy notifier would. idle() lets any view
		// update it posts run before the text is read.
		menu.getUpdatePointsFailed("no connection");
		idle();
		assertEquals("Error.", shown(menu, R.id.tus_puntos_actual));
	}

	@Test
	public void optionsMenuUploadsRecordTogglesSoundAndShowsAbout() {
		MainMenu menu = start();
		shadowOf(menu).clickMenuItem(R.id.menu_cargarRecord);
		idle();
		assertEquals("Your record was uploaded.", ShadowToast.getTextOfLatestToast());

		// Each click flips the stored sound setting. Two clicks leave it on again, and the toast
		// names the new state.
		shadowOf(menu).clickMenuItem(R.id.cambiar_sonido);
		assertFalse(new AppPreferences(menu).getConfigSonido());
		assertEquals("Sound off", ShadowToast.getTextOfLatestToast());
		shadowOf(menu).clickMenuItem(R.id.cambiar_sonido);
		assertTrue(new AppPreferences(menu).getConfigSonido());

		shadowOf(menu).clickMenuItem(R.id.menu_about);
		Dialog about = latestDialog();
		assertTrue(text(about, R.id.alertdialog_texto).startsWith("Movies Trivia\nVersion 1.0"));
		// The About dialog has the same button ids as the locked-wildcard dialog, and both action
		// buttons must be hidden here.
		assertEquals(View.GONE, about.findViewById(R.id.comodinbloqueado_butObtenerPuntos).getVisibility());
		assertEquals(View.GONE, about.findViewById(R.id.comodinbloqueado_butDesbloquearExtras).getVisibility());
	}

	@Test
	public void languageDialogStoresChoiceAndClosingWithoutOneLeavesIt() {
		MainMenu menu = start();
		shadowOf(menu).clickMenuItem(R.id.idioma_preguntas);
		// Dismissing without a pick must leave the stored language at androidselect. idle() lets
		// any dismiss handling run first.
		latestDialog().dismiss();
		idle();
		assertEquals("androidselect", new AppPreferences(menu).getIdiomaPreguntas());

		shadowOf(menu).clickMenuItem(R.id.idioma_preguntas);
		// Choosing the Spanish option in the dialog stores español.
		latestDialog().findViewById(R.id.seleccionar_preguntas_espanol).performClick();
		idle();
		assertEquals("español", new AppPreferences(menu).getIdiomaPreguntas());
	}

	@Test
	public void newerPublishedVersionOffersTheStore() throws Exception {
		// Published version 2 is newer than the installed one, as the expected dialog shows, so
		// start() alone must raise it.
		server = TestSupport.server(2);
		MainMenu menu = start();
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Update available", shadowOf(update).getTitle().toString());
		// The positive button leads to the same store page that the rate option uses.
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=com.melsara.moviestrivia", shadowOf(menu).getNextStartedActivity().getDataString());
	}

	@Test
	public void noUpdateDialogWithoutServerOrWithinTwoDays() throws Exception {
		// Without a server the check gets no answer, and no dialog may appear.
		start();
		assertNull("no server", ShadowAlertDialog.getLatestAlertDialog());

		server = TestSupport.server(2);
		// 24*60*60*1000 is 86,400,000 ms, so the stored time is one day before now, under the key
		// the menu keeps in its MainMenu preferences. One day is inside the two-day window, so the
		// check is skipped even though version 2 is published.
		RuntimeEnvironment.getApplication().getSharedPreferences("MainMenu", Context.MODE_PRIVATE).edit()
				.putLong("lastUpdateTime", System.currentTimeMillis() - 24 * 60 * 60 * 1000).commit();
		start();
		assertNull("checked a day ago", ShadowAlertDialog.getLatestAlertDialog());
	}
}
