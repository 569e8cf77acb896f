/*
 * Base for the Robolectric tests. Before each test it records the default active network and
 * starts ServidorRevistas; after each it stops the server. iniciar builds and sets up a fresh
 * ActivityMain, then waits for the loading dialog to close. The cell and button helpers read the
 * grid of the latest activity, so iniciar must run before them.
 */
package br.com.ralvatix.guiasalad;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;

import br.com.ralvatix.guiasalad.ui.ActivityMain;
import br.com.ralvatix.guiasalad.util.UtilCountTotalTasks;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.io.File;

import servidor.ServidorRevistas;

/** Starts ActivityMain as the launcher does, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Context app;
	protected ActivityController<ActivityMain> controller;
	protected ActivityMain activity;
	/**
	 * The active network captured before any test changes it; online puts it back after offline
	 * set null.
	 */
	private NetworkInfo rede;

	@Before
	public void servidor() throws Exception {
		app = RuntimeEnvironment.getApplication();
		rede = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		ServidorRevistas.iniciar();
	}

	@After
	public void pararServidor() {
		ServidorRevistas.parar();
	}

	/**
	 * Each call replaces controller and activity; earlier activities are not destroyed here.
	 */
	protected ActivityMain iniciar() {
		controller = Robolectric.buildActivity(ActivityMain.class).setup();
		activity = controller.get();
		Tela.aguardarCarga(activity);
		return activity;
	}

	private ShadowConnectivityManager conectividade() {
		return shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	protected void offline() {
		conectividade().setActiveNetworkInfo(null);
	}

	protected void online() {
		conectividade().setActiveNetworkInfo(rede);
	}

	/**
	 * Position is a child index of the grid as Tela.grid lays it out at 1080x1920.
	 */
	protected View celula(int posicao) {
		return Tela.grid(activity).getChildAt(posicao);
	}

	protected Button botaoAcao(int posicao) {
		return celula(posicao).findViewById(R.id.revista_botao_acao);
	}

	protected Button botaoApagar(int posicao) {
		return celula(posicao).findViewById(R.id.revista_botao_apagar);
	}

	/**
	 * Polls until UtilCountTotalTasks reports zero, up to Tela.aguardar's 30-second limit.
	 */
	protected void aguardarDownloads() {
		Tela.aguardar(() -> new UtilCountTotalTasks().getTotalTasks() == 0);
	}

	/**
	 * Joins the parts under the files directory, e.g. arquivo("7", "capa.png") gives
	 * filesDir/7/capa.png.
	 */
	protected File arquivo(String... caminho) {
		return new File(app.getFilesDir(), String.join(File.separator, caminho));
	}
}
