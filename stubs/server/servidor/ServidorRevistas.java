/*
 * Stand-in for the publisher's servers (revistas.example and registro.example): it builds the plist
 * from the catalogue folder stubs/server/catalogo, serves its covers and PDFs, records device
 * registrations and validates credentials against catalogo/membros.tsv. It listens on 127.0.0.1:80
 * and, with the certificate of stubs/server/servidor.p12, on 127.0.0.1:443; runs and tests point both
 * host names at it with -Djdk.net.hosts.file=stubs/hosts and trust that certificate with
 * -Djavax.net.ssl.trustStore.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServidorRevistas {

	public static Path CATALOGO = Paths.get("stubs/server/catalogo");
	private static final String URL = "http://revistas.example/app/arquivo/";

	/** Form fields of each device registration received, in order. */
	public static final List<Map<String, String>> registros = Collections.synchronizedList(new ArrayList<>());

	private static HttpServer server;
	private static HttpsServer serverTls;

	public static synchronized void iniciar() throws IOException {
		if (server != null) return;
		registros.clear();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", ServidorRevistas::atender);
		server.start();
		serverTls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		serverTls.setHttpsConfigurator(new HttpsConfigurator(contextoTls()));
		serverTls.createContext("/", ServidorRevistas::atender);
		serverTls.start();
	}

	private static SSLContext contextoTls() throws IOException {
		try (InputStream arquivo = Files.newInputStream(Paths.get("stubs/server/servidor.p12"))) {
			KeyStore chaves = KeyStore.getInstance("PKCS12");
			chaves.load(arquivo, "revistas".toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(chaves, "revistas".toCharArray());
			SSLContext contexto = SSLContext.getInstance("TLS");
			contexto.init(kmf.getKeyManagers(), null, null);
			return contexto;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public static synchronized void parar() {
		if (server != null) server.stop(0);
		if (serverTls != null) serverTls.stop(0);
		server = null;
		serverTls = null;
	}

	/** Each edition of catalogo/edicoes.tsv: Id, Title, Edition, Month, Year, Pdf Name, Authenticate ID. */
	public static List<String[]> edicoes() throws IOException {
		List<String[]> edicoes = new ArrayList<>();
		for (String linha : Files.readAllLines(CATALOGO.resolve("edicoes.tsv"))) {
			if (!linha.isEmpty() && !linha.startsWith("#")) edicoes.add(linha.split("\t", -1));
		}
		return edicoes;
	}

	private static void atender(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getPath().split("/");
		// registrations and credentials are taken over HTTPS only
		boolean tls = ex instanceof HttpsExchange;
		try {
			if (tls && ex.getRequestMethod().equals("POST") && ex.getRequestURI().getPath().endsWith("/dispositivo/registro")) {
				registros.add(formulario(ex));
				responder(ex, 200, "OK".getBytes());
			} else if (tls && ex.getRequestMethod().equals("POST") && ex.getRequestURI().getPath().equals("/app/credencial/validar")) {
				responder(ex, 200, ("{\"retorno\": \"" + validar(formulario(ex)) + "\"}").getBytes());
			} else if (p.length == 5 && p[3].equals("plist")) {
				ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
				responder(ex, 200, plist().getBytes(StandardCharsets.UTF_8));
			} else if (p.length == 5 && (p[3].equals("capa") || p[3].equals("pdf"))) {
				for (String[] e : edicoes()) {
					if (e[0].equals(p[4])) {
						responder(ex, 200, Files.readAllBytes(CATALOGO.resolve(e[0]).resolve(p[3].equals("capa") ? "capa.png" : e[5])));
						return;
					}
				}
				responder(ex, 404, "Not found".getBytes());
			} else {
				responder(ex, p.length == 0 ? 200 : 404, "revistas".getBytes());
			}
		} catch (IOException | RuntimeException e) {
			responder(ex, 500, e.toString().getBytes());
		}
	}

	private static String plist() throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<array>\n");
		for (String[] e : edicoes()) {
			sb.append("<dict>\n");
			String[] chaves = {"Id", "Title", "Edition", "Month", "Year", "Pdf Name"};
			for (int i = 0; i < chaves.length; i++) par(sb, chaves[i], e[i]);
			par(sb, "Cover URL", URL + "capa/" + e[0]);
			par(sb, "Pdf URL", URL + "pdf/" + e[0]);
			if (!e[6].isEmpty()) {
				par(sb, "Authenticate", "true");
				par(sb, "Authenticate ID", e[6]);
			}
			sb.append("</dict>\n");
		}
		return sb.append("</array>\n</plist>\n").toString();
	}

	private static void par(StringBuilder sb, String chave, String valor) {
		sb.append("<key>").append(chave).append("</key><string>").append(valor.replace("&", "&amp;").replace("<", "&lt;")).append("</string>\n");
	}

	/** 100: e-mail registered with that name; 101: e-mail not registered; 102: name does not match. */
	private static String validar(Map<String, String> f) throws IOException {
		for (String linha : Files.readAllLines(CATALOGO.resolve("membros.tsv"))) {
			String[] m = linha.split("\t");
			if (m.length == 2 && m[0].equalsIgnoreCase(f.getOrDefault("email", "").trim())) {
				return m[1].equalsIgnoreCase(f.getOrDefault("nome", "").trim()) ? "100" : "102";
			}
		}
		return "101";
	}

	private static Map<String, String> formulario(HttpExchange ex) throws IOException {
		Map<String, String> campos = new HashMap<>();
		String corpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String par : corpo.split("&")) {
			String[] kv = par.split("=", 2);
			if (kv.length == 2) campos.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		return campos;
	}

	private static void responder(HttpExchange ex, int status, byte[] corpo) throws IOException {
		ex.sendResponseHeaders(status, corpo.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(corpo);
		}
	}
}
