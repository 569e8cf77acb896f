/*
 * Static helpers the tests use to run the main looper and read the UI. aguardar is the polling
 * loop the waiting helpers build on. grid lays the GridView out so its cells exist, and descrever
 * turns cells, toast and dialog into text.
 */
package br.com.ralvatix.guiasalad;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Waits on the app's background work and reads what its screen shows. */
public class Tela {

	/** Runs the main looper, where Volley and the AsyncTasks deliver, until the condition holds. */
	public static void aguardar(BooleanSupplier condicao) {
		// 30 seconds of wall time; each round idles the main looper, then tests the condition, and
		// sleeps 10 ms so background threads can post their results.
		long fim = System.currentTimeMillis() + 30000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			// The check comes after idle, so even a condition that is already true runs the looper
			// once.
			if (condicao.getAsBoolean()) return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < fim);
		// Timing out fails the test with an AssertionError instead of hanging it.
		throw new AssertionError("timed out waiting for the app");
	}

	/** Waits until the loading dialog that the catalogue load shows is gone. */
	public static void aguardarCarga(FragmentActivity activity) {
		// An absent MyProgressDialog counts as loaded, including when it was never shown.
		aguardar(() -> activity.getSupportFragmentManager().findFragmentByTag("MyProgressDialog") == null);
	}

	/** Waits for the dialog fragment that UtilDialog shows under this tag and returns its dialog. */
	public static AlertDialog dialogo(FragmentActivity activity, String tag) {
		aguardar(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
		// The cast throws ClassCastException if the fragment's dialog is not an AlertDialog.
		return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	public static GridView grid(FragmentActivity activity) {
		GridView grid = activity.findViewById(R.id.gridview);
		// Measuring and laying out at a fixed 1080x1920 makes the GridView create its child cells;
		// getChildCount and getChildAt see only cells created this way.
		grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1080, 1920);
		return grid;
	}

	/** Each cell's title and visible button labels, the latest toast and any dialog showing. */
	public static String descrever(FragmentActivity activity) {
		StringBuilder sb = new StringBuilder();
		GridView grid = grid(activity);
		for (int i = 0; i < grid.getChildCount(); i++) {
			sb.append("cell ").append(i + 1).append(":");
			textos(grid.getChildAt(i), sb);
			sb.append('\n');
		}
		// The latest toast is reported even if it was shown long before.
		if (ShadowToast.getTextOfLatestToast() != null) {
			sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			sb.append("dialog:");
			textos(dialog.getWindow().getDecorView(), sb);
			sb.append('\n');
		}
		return sb.toString();
	}

	private static void textos(View view, StringBuilder sb) {
		// Views that are not VISIBLE are skipped with all their children. Button text is
		// bracketed, e.g. a cell with title X gives " X [label]".
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(view instanceof Button ? " [" : " ").append(((TextView) view).getText())
					.append(view instanceof Button ? "]" : "");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) textos(((ViewGroup) view).getChildAt(i), sb);
		}
	}
}
