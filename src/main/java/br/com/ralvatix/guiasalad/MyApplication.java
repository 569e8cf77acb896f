/*
 * Keeps one static flag that activityResumed sets and activityPaused clears, and that
 * isActivityVisible reads; it is only right if every activity calls both at the matching lifecycle
 * points.
 */
package br.com.ralvatix.guiasalad;

import android.app.Application;

/**
 * Aplicacao: guarda se alguma activity esta visivel, para decidir se o fim de um download notifica.
 */
public class MyApplication extends Application {

	private static boolean activityVisible;

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}
}
