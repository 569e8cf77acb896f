/*
 * Sends a device's messaging registration id to the app's back-end server as a URL-encoded form
 * POST. The id goes together with the operating-system name, an app identifier and a key taken
 * from Config.
 */
package br.com.ralvatix.guiasalad.gcm;

import android.content.Context;

import br.com.ralvatix.guiasalad.config.Config;
import br.com.ralvatix.guiasalad.util.UtilLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public final class GcmServerUtilities {

	private static final String TAG = GcmServerUtilities.class.getSimpleName();

	/**
	 * Makes a blocking HTTPS request, so it must not run on the main thread. Gcm calls it from
	 * doInBackground. A request that fails throws, so Gcm does not store the id.
	 */
	public static void register(Context context, String regId) throws IOException {

		String serverUrl = "https://registro.example/projeto/empresa/revista/app/dispositivo/registro";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(serverUrl);

		try {
			// The initial capacity of 2 is only a size hint; the list grows to hold the four
			// fields.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair(Config.POST_TOKEN, regId));
			nameValuePairs.add(new BasicNameValuePair(Config.POST_SO, Config.ANDROID));
			nameValuePairs.add(new BasicNameValuePair(Config.POST_APP, "YOUR_APP_ID"));
			nameValuePairs.add(new BasicNameValuePair(Config.POST_CHAVE, Config.CHAVE));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpclient.execute(httppost);

			// The reply body is read only to be logged. register returns normally whatever the
			// server answered, so only a transport or protocol failure reaches the caller.
			String responseBody = EntityUtils.toString(response.getEntity());
			UtilLog.LOGD(TAG, "Resposta servidor: " + responseBody);

		} catch (ClientProtocolException e) {
			UtilLog.LOGE(TAG, "ClientProtocolException: " + e);
			throw e;
		} catch (IOException e) {
			UtilLog.LOGE(TAG, "IOException: " + e);
			throw e;
		}

	}

}
