/*
 * Exercises the wildcard picking screen. Tapping a wildcard container selects or unselects it, and
 * the choice shows as its background resource. The play button starts the round only once exactly
 * three wildcards are picked. setUp opens the screen with record 7 so that a test can see the
 * record passed on. Messages are read from toasts and from the custom dialogs.
 */
package com.melsara.moviestrivia;

import static com.melsara.moviestrivia.TestSupport.latestDialog;
import static com.melsara.moviestrivia.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SeleccionarComodinesTest {

	SeleccionarComodines screen;

	@Before
	public void setUp() {
		TestSupport.host();
		// This record must reach the Juego intent unchanged.
		Intent intent = new Intent().putExtra("recordActual", 7);
		screen = Robolectric.buildActivity(SeleccionarComodines.class, intent).setup().get();
	}

	private void tap(int id) {
		screen.findViewById(id).performClick();
	}

	private int background(int id) {
		// Gives the drawable resource the view's background was made from: the yellow one when
		// picked, the plain one otherwise.
		return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void pickingTheMaximumStartsTheRoundWithTheChosenWildcards() {
		assertEquals("Pick 3 wildcards for this game.",
				((TextView) screen.findViewById(R.id.texto_instrucciones_comodines)).getText().toString());
		tap(R.id.contenedorSeleccionarBorrarOpciones);
		tap(R.id.contenedorSeleccionarMasTiempo);
		tap(R.id.contenedorSeleccionarComprarrespuesta);
		assertEquals(R.drawable.fondo_resultadosgameover_amarillo, background(R.id.contenedorSeleccionarMasTiempo));
		tap(R.id.opcion_menu_Jugar);

		Intent round = shadowOf(screen).getNextStartedActivity();
		assertEquals(Juego.class.getName(), round.getComponent().getClassName());
		assertEquals(7, round.getIntExtra("recordActual", 0));
		// The names are joined with ;; but not in tap order. mastiempo was tapped second, yet it
		// comes last.
		assertEquals("borraropciones;;comprarrespuesta;;mastiempo", round.getStringExtra("stringComodines"));
		// Starting the round also finishes this screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void tooFewOverTheMaximumAndUnselect() {
		tap(R.id.contenedorSeleccionarBorrarOpciones);
		tap(R.id.opcion_menu_Jugar);
		assertEquals("You still have 2 wildcards to pick.", ShadowToast.getTextOfLatestToast());

		// A second tap unselects the wildcard, which restores the plain background and raises the
		// count still to pick back to 3.
		tap(R.id.contenedorSeleccionarBorrarOpciones);
		assertEquals(R.drawable.fondo_resultadosgameover, background(R.id.contenedorSeleccionarBorrarOpciones));
		tap(R.id.opcion_menu_Jugar);
		assertEquals("You still have 3 wildcards to pick.", ShadowToast.getTextOfLatestToast());

		tap(R.id.contenedorSeleccionarBorrarOpciones);
		tap(R.id.contenedorSeleccionarRespuestasOtros);
		tap(R.id.contenedorSeleccionarConsejo);
		// This fourth pick, made with three already chosen, opens the maximum dialog and stays
		// unselected.
		tap(R.id.contenedorSeleccionarMasTiempo);
		Dialog maximum = latestDialog();
		assertEquals("Maximum reached", text(maximum, R.id.alertdialog_titulo));
		assertTrue(text(maximum, R.id.alertdialog_texto).contains("3"));
		assertEquals(R.drawable.fondo_resultadosgameover, background(R.id.contenedorSeleccionarMasTiempo));
	}

	@Test
	public void lockedWildcardIsGreyedAndItsDialogLeadsToUnlockExtras() {
		ImageView icon = (ImageView) screen.findViewById(R.id.viewIconSacrificar);
		// In a fresh app, Sacrificar starts greyed out with its off icon.
		assertEquals(R.drawable.sacrificar_off, shadowOf(icon.getDrawable()).getCreatedFromResId());

		tap(R.id.contenedorSeleccionarSacrificar);
		Dialog locked = latestDialog();
		assertEquals("Locked wildcard", text(locked, R.id.alertdialog_titulo));
		assertEquals(R.drawable.fondo_resultadosgameover, background(R.id.contenedorSeleccionarSacrificar));
		// The locked dialog's unlock button leads to DesbloquearExtras.
		locked.findViewById(R.id.comodinbloqueado_butDesbloquearExtras).performClick();
		assertEquals(DesbloquearExtras.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
