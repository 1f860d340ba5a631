package com.melsara.moviestrivia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.tapjoy.TapjoyConnect;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import triviaserver.TriviaServer;

/** What the device and the outside world give the app in these tests. */
final class TestSupport {

	/** Background tasks run at once, their results waiting on the main looper; sounds play. */
	static void host() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		custom_alertdialog.idioma_preguntas = "nada";
	}

	static TriviaServer server(int publishedVersion) throws Exception {
		return new TriviaServer(publishedVersion).start(80);
	}

	/** A server in the trivia server's place that answers every request with an error page. */
	static HttpServer errorPage() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", ex -> {
			byte[] page = "<html>Error</html>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		http.start();
		return http;
	}

	/** Registers a user on the running stand-in, as the app does, and returns its id. */
	static int register(String name, String country) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/preguntas/wsc.php").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("do=CREARUSUARIO&nombreUsuario=" + URLEncoder.encode(name, "UTF-8") + "&paisUsuario=" + country)
					.getBytes(StandardCharsets.UTF_8));
		}
		return Integer.parseInt(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** The Tapjoy balance, which only test code raises. */
	static void setBalance(int points) throws Exception {
		Field balance = TapjoyConnect.class.getDeclaredField("balance");
		balance.setAccessible(true);
		balance.setInt(null, points);
	}

	static int balance() throws Exception {
		Field balance = TapjoyConnect.class.getDeclaredField("balance");
		balance.setAccessible(true);
		return balance.getInt(null);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
