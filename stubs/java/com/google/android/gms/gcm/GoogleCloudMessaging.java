/*
 * Stand-in for Google Play services' GoogleCloudMessaging (not served by Maven Central): it mints a
 * registration id on the device instead of asking Google's push service for one.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;

	/**
	 * The context is ignored here, unlike Play services, whose instance keeps the application
	 * context.
	 */
	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		return senderIds[0] + ":" + UUID.randomUUID();
	}
}
