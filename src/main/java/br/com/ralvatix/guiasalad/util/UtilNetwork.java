/*
 * Two connectivity checks. isAvailable asks ConnectivityManager for a connected active network
 * without any traffic. isServerAvailable opens an HTTP connection to SERVER_URL with 3-second
 * connect and read timeouts and always disconnects in finally.
 */
package br.com.ralvatix.guiasalad.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Class Util de rede
 */
public class UtilNetwork {

	private static final String SERVER_URL = "http://revistas.example/";
	private static final int TIMEOUT_MS = 3000;

	public static boolean isAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when there is no active network, which counts as
		// unavailable.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Bloqueia na rede: nao chamar na thread principal.
	 */
	public static boolean isServerAvailable() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(SERVER_URL).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			// Any HTTP status, even an error code, counts as reachable; getResponseCode gives -1
			// for a response with no valid status. Timeouts and other exceptions are logged and
			// give false.
			return connection.getResponseCode() > 0;
		} catch (Exception e) {
			UtilLog.LOGE("UtilNetwork", "Servidor indisponivel: " + e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
