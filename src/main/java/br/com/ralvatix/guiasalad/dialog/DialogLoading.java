package br.com.ralvatix.guiasalad.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import br.com.ralvatix.guiasalad.R;

/**
 * Dialogo exibido enquanto o catalogo carrega.
 */
public class DialogLoading extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.comum_carregando));
		dialog.setIndeterminate(true);
		return dialog;
	}
}
