/*
 * Loading dialog: a DialogFragment whose dialog is an indeterminate ProgressDialog with the
 * comum_carregando text. It has no dismiss logic of its own beyond the restored-instance case, so
 * whoever shows it must dismiss it.
 */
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// a tarefa que fecharia o dialogo restaurado pertence a activity anterior
		if (savedInstanceState != null) dismissAllowingStateLoss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Built anew on each onCreateDialog. Indeterminate, so no progress value is ever set.
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.comum_carregando));
		dialog.setIndeterminate(true);
		return dialog;
	}
}
