/*
 * Starts ServidorRevistas and resolves the launcher activity from the manifest through
 * PackageManager. It builds that activity with the launcher intent, as a device would, and waits
 * for Tela.aguardarCarga. It then draws the decor view into an ARGB_8888 bitmap and saves it as
 * target/screenshot.png. Last, it prints the cells, toast and dialog text from Tela.descrever and
 * the server's recorded registrations.
 */
package br.com.ralvatix.guiasalad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import servidor.ServidorRevistas;

/**
 * The README's start: the stand-in server, then the manifest's launcher activity as a device
 * launches it; prints the screen once loading ends and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		ServidorRevistas.iniciar();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) takes the first match; with no launcher activity declared it throws
		// IndexOutOfBoundsException.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		Class<? extends Activity> classe = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(classe, launcher).setup().get();
		Tela.aguardarCarga(activity);
		View decor = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; createBitmap throws if width or height
		// is zero.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		System.out.println("=== " + info.activityInfo.name + " ===\n" + Tela.descrever(activity));
		System.out.println("server registrations: " + ServidorRevistas.registros);
		ServidorRevistas.parar();
	}
}
