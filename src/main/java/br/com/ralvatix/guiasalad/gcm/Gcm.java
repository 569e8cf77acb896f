/*
 * Makes sure the device holds a current Google Cloud Messaging registration id, kept in
 * PreferenceGcm together with the app version and an expiry time. init reads the stored id. If the
 * id is missing, was stored under another app version, or is past its expiry, init registers on a
 * background thread. That thread sends the new id to the app's server through GcmServerUtilities
 * and only then saves it. The fields regid and gcm are shared between init and that background
 * task.
 */
package br.com.ralvatix.guiasalad.gcm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import br.com.ralvatix.guiasalad.config.Config;
import br.com.ralvatix.guiasalad.preference.PreferenceGcm;
import br.com.ralvatix.guiasalad.util.UtilLog;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.sql.Timestamp;

public class Gcm {

	private static final String TAG = Gcm.class.getSimpleName();

	// Registration is renewed after seven days
	public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;

	String regid;
	
	private PreferenceGcm mGcmPrefs;
	
	GoogleCloudMessaging gcm;
	
	Context mContext;
	
	public Gcm(Context context) {
		mContext = context;	
		mGcmPrefs = new PreferenceGcm(context);
	}	
	
	
	public void init() {

		regid = getRegistrationId(mContext);

		if (regid.length() == 0) {
			registerBackground();
		}else{
			UtilLog.LOGD(TAG, "Dispositivo registrado");
		}
		
		// This is set after registerBackground has started, so the task may run before this
		// assignment; it then creates its own instance when gcm is still null.
		gcm = GoogleCloudMessaging.getInstance(mContext);
		
	}


	private String getRegistrationId(Context context) {
		String registrationId = mGcmPrefs.getRegisterID();		

		if (registrationId.length() == 0) {
			UtilLog.LOGD(TAG, "Registro nao encontrado");
			return "";
		}
		
		int registeredVersion = mGcmPrefs.getAppVersion();		
		int currentVersion = getAppVersion(context);
		// An id saved under versionCode 3 is discarded once the app runs as 4, and any id is
		// discarded after its stored expiry, which forces a new registration.
		if (registeredVersion != currentVersion || isRegistrationExpired()) {
			UtilLog.LOGD(TAG, "Versao do APP mudou ou registro expirou.");
			registrationId = "";
		}
		return registrationId;
	}


	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package exists while it runs, so this path is not expected to be
			// reached; the checked exception is turned into an unchecked one rather than handled.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private boolean isRegistrationExpired() {
		long expirationTime = mGcmPrefs.getExpirationTime();
		return System.currentTimeMillis() > expirationTime;
	}

	private void registerBackground() {

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String msg;
				try {
					if ( gcm == null ) {
						gcm = GoogleCloudMessaging.getInstance(mContext);
					}

					regid = gcm.register(Config.SENDER_ID);

					msg = "Dispositivo registrado, id=" + regid;

					// The server is told before the id is saved locally. An IOException from
					// gcm.register or from the server skips the save, so the next init tries again.
					GcmServerUtilities.register(mContext, regid);

					setRegistrationId(mContext, regid);

				} catch (IOException ex) {
					msg = "Erro :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				UtilLog.LOGD(TAG, "onPostExecute =  " + msg);
			}
		}.execute(null, null, null);

	}

	private void setRegistrationId(Context context, String regId) {

		// Expiry counts from the moment of saving: seven days, 604,800,000 ms, after now.
		long expirationTime = System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;
		int appVersion = getAppVersion(context);
		
		UtilLog.LOGD(TAG, "Saving regId on app version " + appVersion);		
		Timestamp timestamp = new Timestamp(expirationTime);
		UtilLog.LOGD(TAG, "Setting registration expiry time to " + timestamp);


		mGcmPrefs.setRegisterID(regId);
		mGcmPrefs.setAppVersion(appVersion);
		mGcmPrefs.setExpirationTime(expirationTime);	
	}
	
}
