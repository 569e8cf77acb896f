/*
 * Static wrappers that pass tag, message and optional Throwable straight to android.util.Log at
 * debug or error level.
 */
package br.com.ralvatix.guiasalad.util;

import android.util.Log;

/**
 * Class Util de log
 */
public class UtilLog {

	public static void LOGD(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void LOGE(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void LOGE(String tag, String msg, Throwable cause) {
		Log.e(tag, msg, cause);
	}
}
