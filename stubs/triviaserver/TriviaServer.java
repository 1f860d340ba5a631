/*
 * Stand-in for the game's trivia server (a game's server that can't be had here), started on its
 * own: java -cp target/classes triviaserver.TriviaServer [publishedVersion] [port]
 * It holds the users it registered in memory and serves
 *   POST /preguntas/wsc.php  do=CREARUSUARIO (nombreUsuario, paisUsuario): the new id, bare
 *                            do=GETRANKINGMUNDIAL, do=GETRANKINGNACIONAL (pais): the ranking as
 *                            {"results":[{"puntos","nombre_usuario","pais","id_usuario"}]}
 *   GET  /apps/versionesactuales.php?app=NAME: the published version code given at start.
 * stubs/hosts points the app's host names at this machine.
 */
package triviaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Nothing here ever sets a user's points, so every ranking entry shows 0 points and the sort
 * leaves users in id order, which is their order of registration from 1 upward. The national
 * ranking keeps only users whose country equals the posted "pais" exactly. A missing or unknown
 * "do" gets a 400 answer.
 */
public class TriviaServer {

	static class Usuario {
		int id;
		String nombre;
		String pais;
		int puntos;
	}

	private final List<Usuario> usuarios = new ArrayList<Usuario>();
	private final int publishedVersion;
	private HttpServer http;

	public TriviaServer(int publishedVersion) {
		this.publishedVersion = publishedVersion;
	}

	public static void main(String[] args) throws IOException {
		int version = args.length > 0 ? Integer.parseInt(args[0]) : 1;
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		new TriviaServer(version).start(port);
		System.out.println("Trivia server stand-in on port " + port + ", published version " + version);
	}

	public TriviaServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/preguntas/wsc.php", this::servicio);
		http.createContext("/apps/versionesactuales.php", ex -> responder(ex, 200, Integer.toString(publishedVersion)));
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	private void servicio(HttpExchange ex) throws IOException {
		// The app's UrlEncodedFormEntity encodes the form as ISO-8859-1.
		Map<String, String> form = leerFormulario(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
		String accion = String.valueOf(form.get("do"));
		if (accion.equals("CREARUSUARIO")) {
			responder(ex, 200, Integer.toString(crearUsuario(form.get("nombreUsuario"), form.get("paisUsuario"))));
		} else if (accion.equals("GETRANKINGMUNDIAL")) {
			responder(ex, 200, ranking(null));
		} else if (accion.equals("GETRANKINGNACIONAL")) {
			responder(ex, 200, ranking(String.valueOf(form.get("pais"))));
		} else {
			responder(ex, 400, "unknown do");
		}
	}

	synchronized int crearUsuario(String nombre, String pais) {
		Usuario u = new Usuario();
		u.id = usuarios.size() + 1;
		u.nombre = nombre;
		u.pais = pais;
		usuarios.add(u);
		return u.id;
	}

	synchronized String ranking(String pais) {
		List<Usuario> lista = new ArrayList<Usuario>();
		for (Usuario u : usuarios) {
			if (pais == null || pais.equals(u.pais)) lista.add(u);
		}
		lista.sort((a, b) -> a.puntos != b.puntos ? b.puntos - a.puntos : a.id - b.id);
		StringBuilder json = new StringBuilder("{\"results\":[");
		for (int i = 0; i < lista.size(); i++) {
			Usuario u = lista.get(i);
			if (i > 0) json.append(',');
			json.append("{\"puntos\":").append(u.puntos)
				.append(",\"nombre_usuario\":").append(texto(u.nombre))
				.append(",\"pais\":").append(texto(u.pais))
				.append(",\"id_usuario\":").append(u.id).append('}');
		}
		return json.append("]}").toString();
	}

	private static String texto(String s) {
		if (s == null) return "\"\"";
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static Map<String, String> leerFormulario(String cuerpo) {
		Map<String, String> form = new HashMap<String, String>();
		for (String par : cuerpo.split("&")) {
			int igual = par.indexOf('=');
			if (igual > 0) {
				form.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.ISO_8859_1),
						URLDecoder.decode(par.substring(igual + 1), StandardCharsets.ISO_8859_1));
			}
		}
		return form;
	}

	private static void responder(HttpExchange ex, int status, String cuerpo) throws IOException {
		byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
