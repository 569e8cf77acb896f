/*
 * Tests the download of the editions at grid positions 0 and 1. Their action button first asks the
 * reader_conteudo_medico question, and a positive answer starts the download; the tests then wait
 * for UtilCountTotalTasks to reach zero. They compare the saved PDF bytes with the server's file
 * and check the PreferenceDownload flag, the cell's buttons and whether a notification was posted.
 * They also open and delete a PDF seeded before the start.
 */
package br.com.ralvatix.guiasalad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import br.com.ralvatix.guiasalad.preference.PreferenceDownload;
import br.com.ralvatix.guiasalad.ui.ActivityMain;

import com.artifex.mupdfdemo.MuPDFActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import servidor.ServidorRevistas;

public class DownloadTest extends AppTestBase {

	private File pdf(int posicao) throws Exception {
		String[] edicao = ServidorRevistas.edicoes().get(posicao);
		return arquivo(edicao[0], edicao[5]);
	}

	/**
	 * botao is a DialogInterface button constant such as BUTTON_POSITIVE or BUTTON_NEGATIVE.
	 */
	private void responderPergunta(int posicao, int botao) {
		botaoAcao(posicao).performClick();
		AlertDialog pergunta = Tela.dialogo(activity, "DialogQuestionFragment");
		assertEquals(app.getString(R.string.reader_conteudo_medico), shadowOf(pergunta).getMessage());
		pergunta.getButton(botao).performClick();
	}

	private NotificationManager notificacoes() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void baixarDepoisDeConfirmarSalvaOPdfEMarca() throws Exception {
		iniciar();
		responderPergunta(1, DialogInterface.BUTTON_POSITIVE);
		// No notification is expected while the activity stays resumed.
		aguardarDownloads();

		String[] edicao = ServidorRevistas.edicoes().get(1);
		assertArrayEquals(Files.readAllBytes(ServidorRevistas.CATALOGO.resolve(edicao[0]).resolve(edicao[5])),
				Files.readAllBytes(pdf(1).toPath()));
		assertTrue(new PreferenceDownload(app).getDownloadState(edicao[0]));
		assertEquals(app.getString(R.string.reader_action_button_read), botaoAcao(1).getText().toString());
		assertEquals(View.VISIBLE, botaoApagar(1).getVisibility());
		assertEquals(0, shadowOf(notificacoes()).size());
	}

	@Test
	public void sairNaoBaixa() throws Exception {
		iniciar();
		responderPergunta(0, DialogInterface.BUTTON_NEGATIVE);
		// A condition that is already true still idles the main looper once, so posted work runs
		// before the asserts.
		Tela.aguardar(() -> true);
		assertFalse(pdf(0).exists());
		assertEquals(app.getString(R.string.reader_action_button_download), botaoAcao(0).getText().toString());
	}

	@Test
	public void downloadQueFalhaNaoMarca() throws Exception {
		iniciar();
		// Stopping the server after startup makes the PDF request fail. The cell must return to an
		// enabled Download with no delete button and no notification.
		ServidorRevistas.parar();
		responderPergunta(0, DialogInterface.BUTTON_POSITIVE);
		aguardarDownloads();
		assertFalse(new PreferenceDownload(app).getDownloadState(ServidorRevistas.edicoes().get(0)[0]));
		assertEquals(app.getString(R.string.reader_action_button_download), botaoAcao(0).getText().toString());
		assertTrue(botaoAcao(0).isEnabled());
		assertEquals(View.GONE, botaoApagar(0).getVisibility());
		assertEquals(0, shadowOf(notificacoes()).size());
	}

	@Test
	public void downloadTerminadoEmSegundoPlanoNotifica() throws Exception {
		iniciar();
		responderPergunta(0, DialogInterface.BUTTON_POSITIVE);
		// Pausing before the download ends is what makes its completion post a notification, whose
		// content intent reopens ActivityMain.
		controller.pause();
		aguardarDownloads();

		// Looks up the notification posted with ID 0.
		Notification notificacao = shadowOf(notificacoes()).getNotification(0);
		Intent intent = shadowOf(notificacao.contentIntent).getSavedIntent();
		assertEquals(ActivityMain.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void lerAbreOLeitorEApagarRemove() throws Exception {
		String id = ServidorRevistas.edicoes().get(0)[0];
		// Seeds a three-byte PDF and a true state so the first cell starts in READ without any
		// download.
		assertTrue(arquivo(id).mkdirs());
		Files.write(pdf(0).toPath(), new byte[] {1, 2, 3});
		new PreferenceDownload(app).setDownloadState(id, true);
		iniciar();

		assertEquals(app.getString(R.string.reader_action_button_read), botaoAcao(0).getText().toString());
		botaoAcao(0).performClick();
		Intent leitor = shadowOf(activity).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), leitor.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, leitor.getAction());
		assertEquals(Uri.fromFile(pdf(0)), leitor.getData());

		botaoApagar(0).performClick();
		assertFalse(pdf(0).exists());
		assertFalse(new PreferenceDownload(app).getDownloadState(id));
		assertEquals(app.getString(R.string.reader_action_button_download), botaoAcao(0).getText().toString());
		assertEquals(View.GONE, botaoApagar(0).getVisibility());
		// The state is DOWNLOAD now, so the click only asks the question and starts no activity;
		// the reader intent was already taken above.
		botaoAcao(0).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
