/*
 * Tests the credential flow of the grid's third edition. Clicking its action button opens
 * DialogEditTextFragment for e-mail and name, and submitting sends them for validation. Valid
 * members come from membros.tsv in the catalogue folder. An accepted credential is stored in
 * PreferenceUsuario, starts the download and is prefilled next time; a rejected or offline one
 * shows an alert and downloads nothing.
 */
package br.com.ralvatix.guiasalad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import br.com.ralvatix.guiasalad.preference.PreferenceUsuario;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import servidor.ServidorRevistas;

public class CredencialTest extends AppTestBase {

	/**
	 * Grid position of the edition whose action button asks for credentials.
	 */
	private static final int AUTENTICADA = 2;

	private AlertDialog pedirCredencial() {
		botaoAcao(AUTENTICADA).performClick();
		return Tela.dialogo(activity, "DialogEditTextFragment");
	}

	private void enviar(AlertDialog dialogo, String email, String nome) {
		((EditText) dialogo.findViewById(R.id.validation_email)).setText(email);
		((EditText) dialogo.findViewById(R.id.validation_nome)).setText(nome);
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private String alerta() {
		return shadowOf(Tela.dialogo(activity, "DialogAlertFragment")).getMessage().toString();
	}

	private File pdf() throws Exception {
		String[] edicao = ServidorRevistas.edicoes().get(AUTENTICADA);
		// In an edition row, index 0 is the folder ID and index 5 the PDF file name.
		return arquivo(edicao[0], edicao[5]);
	}

	@Test
	public void credencialValidaSalvaEBaixaEPreencheDaProximaVez() throws Exception {
		// First line of membros.tsv, split on tab into e-mail and name.
		String[] membro = Files.readAllLines(ServidorRevistas.CATALOGO.resolve("membros.tsv")).get(0).split("\t");
		iniciar();
		AlertDialog dialogo = pedirCredencial();
		assertEquals("", ((EditText) dialogo.findViewById(R.id.validation_email)).getText().toString());
		enviar(dialogo, membro[0], membro[1]);
		String ler = app.getString(R.string.reader_action_button_read);
		// The label turns to Read only after the download completes, so this waits for the PDF
		// too.
		Tela.aguardar(() -> botaoAcao(AUTENTICADA).getText().toString().equals(ler));
		assertTrue(pdf().length() > 0);

		PreferenceUsuario usuario = new PreferenceUsuario(app);
		assertEquals(membro[0], usuario.getEmail());
		assertEquals(membro[1], usuario.getNome());

		// Deleting brings back Download, so the next click asks for credentials again, now
		// prefilled.
		botaoApagar(AUTENTICADA).performClick();
		dialogo = pedirCredencial();
		assertEquals(membro[0], ((EditText) dialogo.findViewById(R.id.validation_email)).getText().toString());
		assertEquals(membro[1], ((EditText) dialogo.findViewById(R.id.validation_nome)).getText().toString());
	}

	@Test
	public void emailNaoCadastradoMostraAlertaENaoBaixa() throws Exception {
		iniciar();
		enviar(pedirCredencial(), "ninguem@exemplo.com.br", "Ninguem");
		// An unknown e-mail gives the apcd_101 message and leaves PreferenceUsuario's e-mail
		// empty.
		assertEquals(app.getString(R.string.apcd_101), alerta());
		assertFalse(pdf().exists());
		assertTrue(new PreferenceUsuario(app).getEmail().isEmpty());
	}

	@Test
	public void credencialOfflineAvisa() throws Exception {
		iniciar();
		AlertDialog dialogo = pedirCredencial();
		// Going offline after the dialog opens tests the connectivity check made on submit.
		offline();
		enviar(dialogo, "ana@exemplo.com.br", "Ana Souza");
		assertEquals(app.getString(R.string.erro_verifique_internet), alerta());
		assertFalse(pdf().exists());
	}
}
