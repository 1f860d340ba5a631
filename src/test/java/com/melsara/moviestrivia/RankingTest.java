package com.melsara.moviestrivia;

import static com.melsara.moviestrivia.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import triviaserver.TriviaServer;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {

	TriviaServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.host();
		server = TestSupport.server(1);
		TestSupport.register("Ana", "MX");
		int own = TestSupport.register("Player", "US");
		TestSupport.register("Bob", "US");
		// The screens highlight the row whose id matches this stored one. Player got id 2 as the
		// second registration.
		new DBManager(RuntimeEnvironment.getApplication()).open().setIdMundial(own);
	}

	@After
	public void tearDown() {
		if (server != null) server.stop();
	}

	/** Each row as "position points name country", with a * on the highlighted one. */
	private List<String> rows(Class<? extends Activity> screenClass) {
		Activity screen = Robolectric.buildActivity(screenClass).setup().get();
		idle();
		ListView list = (ListView) screen.findViewById(R.id.ListViewId);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.LayoutConListado).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.LayoutConProgressBar).getVisibility());
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a new row for each position, so each row
			// is read on its own.
			View row = adapter.getView(i, null, list);
			String text = "";
			for (int id : new int[] { R.id.posicionUsuario, R.id.puntosUsuario, R.id.nombreUsuario, R.id.paisUsuario })
				text += ((TextView) row.findViewById(id)).getText() + " ";
			// The own row is told apart only by its yellow background resource.
			boolean own = shadowOf(row.findViewById(R.id.layoutPosicionUsuario).getBackground())
					.getCreatedFromResId() == R.drawable.fondo_resultadosgameover_amarillo;
			rows.add(text.trim() + (own ? " *" : ""));
		}
		return rows;
	}

	@Test
	public void worldRankingListsEveryUserWithTheOwnRowHighlighted() {
		assertEquals("[1 0 Ana MX, 2 0 Player US *, 3 0 Bob US]", rows(VerRankingMundial.class).toString());
	}

	@Test
	public void nationalRankingListsTheStoredCountryOnly() {
		// Only the two US users appear, numbered again from 1, with Player first because of the
		// lower id.
		assertEquals("[1 0 Player US *, 2 0 Bob US]", rows(VerRankingNacional.class).toString());
	}

	@Test
	public void withoutServerOrWithAnErrorPageTheErrorTextShows() throws Exception {
		server.stop();
		// Set to null so that tearDown does not stop it a second time.
		server = null;
		assertErrorText();
		// A 200 reply that is HTML rather than the ranking JSON must also end on the error view.
		// The finally block frees port 80.
		HttpServer errorPage = TestSupport.errorPage();
		try {
			assertErrorText();
		} finally {
			errorPage.stop(0);
		}
	}

	private void assertErrorText() {
		for (Class<? extends Activity> screenClass : List.of(VerRankingMundial.class, VerRankingNacional.class)) {
			Activity screen = Robolectric.buildActivity(screenClass).setup().get();
			idle();
			assertEquals(View.VISIBLE, screen.findViewById(R.id.error_carga_de_datos).getVisibility());
			assertEquals(View.GONE, screen.findViewById(R.id.ListViewId).getVisibility());
		}
	}
}
