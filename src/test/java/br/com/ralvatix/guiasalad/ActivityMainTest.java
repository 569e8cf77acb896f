/*
 * Robolectric tests of ActivityMain's startup, refresh, back handling and push registration
 * against ServidorRevistas, which AppTestBase starts before each test. They seed the files
 * directory and preferences, switch connectivity through AppTestBase, and read the outcome from
 * the grid, toasts and dialogs through Tela. Several tests expect the served catalogue to hold
 * exactly three editions.
 */
package br.com.ralvatix.guiasalad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ListAdapter;
import android.widget.TextView;

import br.com.ralvatix.guiasalad.gcm.Gcm;
import br.com.ralvatix.guiasalad.preference.PreferenceDownload;
import br.com.ralvatix.guiasalad.preference.PreferenceGcm;
import br.com.ralvatix.guiasalad.ui.ActivityMain;
import br.com.ralvatix.guiasalad.util.UtilCountTotalTasks;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import servidor.ServidorRevistas;

public class ActivityMainTest extends AppTestBase {

	@Test
	public void inicioMostraCatalogoESalvaCapasERemoveEdicoesAntigas() throws Exception {
		// Seeds a folder and a saved download state under ID 999; the final asserts expect startup
		// to delete both as an edition the catalogue does not list.
		assertTrue(arquivo("999").mkdirs());
		new PreferenceDownload(app).setDownloadState("999", true);

		iniciar();

		List<String[]> edicoes = ServidorRevistas.edicoes();
		// In each edition row, index 0 is the ID, used as folder name, and index 1 the title;
		// cells follow the row order.
		assertEquals(edicoes.size(), Tela.grid(activity).getChildCount());
		for (int i = 0; i < edicoes.size(); i++) {
			assertEquals(edicoes.get(i)[1], ((TextView) celula(i).findViewById(R.id.revista_titulo)).getText().toString());
			assertEquals(app.getString(R.string.reader_action_button_download), botaoAcao(i).getText().toString());
			assertTrue(arquivo(edicoes.get(i)[0], "capa.png").length() > 0);
		}
		// store.plist is the saved catalogue copy that later offline starts fall back on.
		assertTrue(arquivo("store.plist").exists());
		assertFalse(arquivo("999").exists());
		assertFalse(new PreferenceDownload(app).getArray().containsKey("999"));
	}

	@Test
	public void inicioOfflineOuComPlistFalhoUsaCatalogoSalvoOuAvisa() {
		// Offline with no saved catalogue: only a toast, and the grid gets no adapter at all.
		offline();
		iniciar();
		assertEquals(app.getString(R.string.erro_verifique_internet), ShadowToast.getTextOfLatestToast());
		assertNull(Tela.grid(activity).getAdapter());

		// An online start writes store.plist, so the offline start that follows shows the three
		// saved editions.
		online();
		iniciar();
		offline();
		iniciar();
		assertEquals(3, Tela.grid(activity).getChildCount());

		online();
		Path catalogo = ServidorRevistas.CATALOGO;
		// CATALOGO is static, so pointing it at a missing folder makes the plist request fail, and
		// the finally must restore it for later tests. The grid still shows three cells from the
		// saved copy.
		ServidorRevistas.CATALOGO = Paths.get("target/sem-catalogo");
		try {
			iniciar();
		} finally {
			ServidorRevistas.CATALOGO = catalogo;
		}
		assertEquals(3, Tela.grid(activity).getChildCount());
	}

	@Test
	public void girarDuranteCargaMostraCatalogo() {
		// The parked task holds back everything queued after it on SERIAL_EXECUTOR until
		// countDown. So the recreation happens while that work is still pending.
		CountDownLatch trava = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				trava.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		controller = Robolectric.buildActivity(ActivityMain.class).setup();
		controller.recreate();
		trava.countDown();
		// Read after recreate, since recreate replaces the instance the controller holds.
		activity = controller.get();
		Tela.aguardarCarga(activity);
		assertEquals(3, Tela.grid(activity).getChildCount());
	}

	@Test
	public void inicioComServidorForaAvisa() {
		// Stopped before the start, the server answers nothing: the app toasts the unavailable
		// message and saves no catalogue.
		ServidorRevistas.parar();
		iniciar();
		assertEquals(app.getString(R.string.erro_servidor_indisponivel), ShadowToast.getTextOfLatestToast());
		assertFalse(arquivo("store.plist").exists());
	}

	@Test
	public void atualizarOfflineComDownloadEOnline() {
		iniciar();
		ListAdapter primeiro = Tela.grid(activity).getAdapter();

		offline();
		// Refresh offline reports through an alert dialog, not a toast.
		shadowOf(activity).clickMenuItem(R.action_activity_magazine.btn_refresh);
		assertEquals(app.getString(R.string.erro_verifique_internet),
				shadowOf(Tela.dialogo(activity, "DialogAlertFragment")).getMessage());

		online();
		// The test relies on the count kept by UtilCountTotalTasks being what the activity reads:
		// one counted task refuses refresh with the singular message, two with the plural. The
		// finally subtracts both so later tests start at zero.
		UtilCountTotalTasks tarefas = new UtilCountTotalTasks();
		tarefas.addTotalTasks();
		try {
			shadowOf(activity).clickMenuItem(R.action_activity_magazine.btn_refresh);
			assertEquals(app.getString(R.string.erro_aguarde_download), ShadowToast.getTextOfLatestToast());
			tarefas.addTotalTasks();
			shadowOf(activity).clickMenuItem(R.action_activity_magazine.btn_refresh);
			assertEquals(app.getString(R.string.erro_aguarde_downloads), ShadowToast.getTextOfLatestToast());
		} finally {
			tarefas.subTotalTasks();
			tarefas.subTotalTasks();
		}
		// Refused refreshes leave the original adapter instance in place.
		assertSame(primeiro, Tela.grid(activity).getAdapter());

		shadowOf(activity).clickMenuItem(R.action_activity_magazine.btn_refresh);
		// Runs the pending fragment transaction so the MyProgressDialog fragment can be found
		// before the load finishes and removes it.
		activity.getSupportFragmentManager().executePendingTransactions();
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MyProgressDialog"));
		Tela.aguardarCarga(activity);
		assertNotSame(primeiro, Tela.grid(activity).getAdapter());
	}

	@Test
	public void registroPushGuardaReusaERenova() throws Exception {
		PreferenceGcm gcm = new PreferenceGcm(app);
		// Registration attempted with the server stopped leaves the stored register ID empty.
		ServidorRevistas.parar();
		new Gcm(app).init();
		CountDownLatch registrou = new CountDownLatch(1);
		// The latch opens only once the serial executor reaches this task, that is after work
		// queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(registrou::countDown);
		assertTrue(registrou.await(30, TimeUnit.SECONDS));
		assertEquals("", gcm.getRegisterID());

		ServidorRevistas.iniciar();
		// Once the server runs, a start registers: one POST whose token field equals the stored
		// ID, with an expiration time in the future.
		iniciar();
		String id = gcm.getRegisterID();
		assertFalse(id.isEmpty());
		assertEquals(1, ServidorRevistas.registros.size());
		assertEquals(id, ServidorRevistas.registros.get(0).get("token"));
		assertTrue(gcm.getExpirationTime() > System.currentTimeMillis());

		// A start with an unexpired ID reuses it and posts nothing.
		iniciar();
		assertEquals(id, gcm.getRegisterID());
		assertEquals(1, ServidorRevistas.registros.size());

		// An expiration already past forces a new ID and a second POST.
		gcm.setExpirationTime(System.currentTimeMillis() - 1);
		iniciar();
		assertNotEquals(id, gcm.getRegisterID());
		assertEquals(2, ServidorRevistas.registros.size());
	}

	@Test
	public void voltarMinimizaComDownloadOuFecha() {
		iniciar();
		UtilCountTotalTasks tarefas = new UtilCountTotalTasks();
		// With one download counted, Back starts the home screen and leaves the activity running;
		// with none, Back finishes it.
		tarefas.addTotalTasks();
		try {
			activity.onBackPressed();
		} finally {
			tarefas.subTotalTasks();
		}
		assertFalse(activity.isFinishing());
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
