/*
 * Tests the extras shop screen under Robolectric. Each test sets a points balance through
 * TestSupport, starts DesbloquearExtras, taps an extra's container and reads the dialog it opens.
 * It then checks the balance, the DBManager state and which containers stay visible. The screen
 * and the test's own DBManager share the same database file, so purchases made directly through db
 * before start show up on the screen.
 */
package com.melsara.moviestrivia;

import static com.melsara.moviestrivia.TestSupport.idle;
import static com.melsara.moviestrivia.TestSupport.latestDialog;
import static com.melsara.moviestrivia.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.tapjoy.TapjoyConnect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DesbloquearExtrasTest {

	DesbloquearExtras screen;
	DBManager db;

	@Before
	public void setUp() throws Exception {
		// The balance and the Tapjoy connection are set before any screen starts, so a screen
		// reads 0 points unless a test sets another balance first.
		TestSupport.host();
		TestSupport.setBalance(0);
		TapjoyConnect.requestTapjoyConnect(RuntimeEnvironment.getApplication(), "", "");
		db = new DBManager(RuntimeEnvironment.getApplication()).open();
	}

	private void start() {
		// Calling start a second time builds a new screen that reads the database again; idle runs
		// the work queued during setup so the balance and prices are shown before the checks.
		screen = Robolectric.buildActivity(DesbloquearExtras.class).setup().get();
		idle();
	}

	private String shown(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the latest dialog shown, which is the one this click opened.
	 */
	private Dialog tapExtra(int id) {
		screen.findViewById(id).performClick();
		return latestDialog();
	}

	private void confirm(Dialog dialog) {
		// Idling after the click lets the spend and the result dialog finish before the test
		// checks them.
		dialog.findViewById(R.id.alertdialog_confirmarExtra).performClick();
		idle();
	}

	@Test
	public void buyingALockableExtraSpendsRecordsAndHidesIt() throws Exception {
		TestSupport.setBalance(100);
		start();
		assertEquals("100", shown(R.id.tus_puntos_actual));
		// 40 is the price seeded for sacrificar.
		assertEquals("40", shown(R.id.precioSacrificar));
		Dialog confirmDialog = tapExtra(R.id.contenedorSeleccionarSacrificar);
		assertEquals("Unlock this extra for 40 points?", text(confirmDialog, R.id.alertdialog_texto));
		confirm(confirmDialog);

		Dialog progress = latestDialog();
		assertEquals("Extra unlocked", text(progress, R.id.alertdialog_titulo));
		assertEquals(View.VISIBLE, progress.findViewById(R.id.alertdialog_OkButton).getVisibility());
		// 100 minus the price of 40 leaves 60, both in the balance and on screen.
		assertEquals(60, TestSupport.balance());
		assertEquals("60", shown(R.id.tus_puntos_actual));
		// Index 6 is sacrificar in the order of COMODINES.
		assertTrue(db.getDisponibilidadComodines().get(6));
		assertEquals(View.GONE, screen.findViewById(R.id.contenedorSeleccionarSacrificar).getVisibility());
	}

	@Test
	public void notEnoughPointsAndHowToEarnThemHideUnlockExtras() {
		start();
		// A balance of 0 is below omitirpregunta's price of 25, so the refusal dialog opens
		// instead of the confirmation.
		Dialog refused = tapExtra(R.id.contenedorSeleccionarOmitir);
		assertEquals("Not enough points", text(refused, R.id.alertdialog_titulo));
		// Inside the shop, the dialog's button that leads to unlocking extras is hidden.
		assertEquals(View.GONE, refused.findViewById(R.id.comodinbloqueado_butDesbloquearExtras).getVisibility());

		Dialog howTo = tapExtra(R.id.opcion_como_ganar_puntos);
		assertEquals("How to earn points", text(howTo, R.id.alertdialog_titulo));
		assertEquals(View.GONE, howTo.findViewById(R.id.comodinbloqueado_butDesbloquearExtras).getVisibility());
		assertTrue(db.getQuedaPorComprar("omitirpregunta"));
	}

	@Test
	public void cancelledConfirmOrFailedSpendBuysNothing() throws Exception {
		TestSupport.setBalance(50);
		start();
		// Dismissing the confirmation without pressing confirm must leave both the points and the
		// extra as they were.
		tapExtra(R.id.contenedorSeleccionarOmitir).dismiss();
		idle();
		assertEquals(50, TestSupport.balance());
		assertTrue(db.getQuedaPorComprar("omitirpregunta"));

		// At 50 points the screen accepted the price of 25; lowering the balance to 10 before
		// confirming makes the spend fail, so the extra stays locked and its container stays
		// visible.
		TestSupport.setBalance(10);
		confirm(tapExtra(R.id.contenedorSeleccionarOmitir));
		assertEquals("The extra could not be unlocked.", text(latestDialog(), R.id.alertdialog_texto));
		assertEquals(10, TestSupport.balance());
		assertTrue(db.getQuedaPorComprar("omitirpregunta"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.contenedorSeleccionarOmitir).getVisibility());
	}

	@Test
	public void addcomodinBoughtToTheMaximumLeavesTheShopAndNothingLeftShowsThePanel() throws Exception {
		TestSupport.setBalance(120);
		// One purchase before the screen starts brings the maximum to 4, so one more bought in the
		// shop (60 of 120 points) reaches the cap of 5.
		db.setExtraComprado("addcomodin");
		start();
		confirm(tapExtra(R.id.contenedorAddComodin));
		assertEquals(5, db.getMaxComodines());
		assertEquals(View.GONE, screen.findViewById(R.id.contenedorAddComodin).getVisibility());

		// With the four lockable extras bought and the maximum at 5, nothing is left for sale, so
		// a fresh screen shows the empty panel.
		for (String extra : new String[] { "doblerespuesta", "sacrificar", "omitirpregunta", "reciclarusado" })
			db.setExtraComprado(extra);
		start();
		assertFalse(screen.findViewById(R.id.contenedorAddComodin).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.contenedor_noHayMasExtras).getVisibility());
		screen.findViewById(R.id.but_main_menu).performClick();
		assertEquals(MainMenu.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
