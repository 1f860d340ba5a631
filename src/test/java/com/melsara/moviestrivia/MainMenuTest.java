package com.melsara.moviestrivia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void startShowsRecordAndPoints() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.melsara.moviestrivia");
		Activity menu = Robolectric.buildActivity(MainMenu.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", ((TextView) menu.findViewById(R.id.tu_record_actual)).getText().toString());
		assertEquals("0", ((TextView) menu.findViewById(R.id.tus_puntos_actual)).getText().toString());
		assertEquals("Play", ((Button) menu.findViewById(R.id.opcion_menu_Jugar)).getText().toString());
	}
}
