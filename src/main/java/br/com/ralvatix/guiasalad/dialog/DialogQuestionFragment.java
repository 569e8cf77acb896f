/*
 * Asks a yes/no question in a two-button dialog built from the id, title and message in the
 * arguments bundle, and reports the answer as a boolean to the hosting activity. onAttach requires
 * that activity to implement the listener. The bundle is read with literal keys, so callers must
 * use "id", "titulo" and "mensagem".
 */
package br.com.ralvatix.guiasalad.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class DialogQuestionFragment extends DialogFragment {

	DialogQuestionFragmentListener mListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (DialogQuestionFragmentListener) activity;
			
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " deve implementar DialogQuestionFragmentListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final int id = getArguments().getInt("id");
		final String titulo = getArguments().getString("titulo");		
		final String mensagem = getArguments().getString("mensagem");		

		Dialog myDialog = new AlertDialog.Builder(getActivity())
		.setTitle(titulo)
		.setMessage(mensagem)	
		.setNegativeButton("Sair", new CustomOnClickListener(id))
		.setPositiveButton("Sou médico, prosseguir", new CustomOnClickListener(id))
		.create();

		return myDialog;
	}

	private class CustomOnClickListener implements DialogInterface.OnClickListener {
		private int id;

		public CustomOnClickListener(int id) {
			this.id = id;			
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (mListener != null) {
				
				// Maps the button to the answer: negative gives false, positive gives true, and
				// any other value stays false.
				boolean resposta = false;
				
				if ( which == DialogInterface.BUTTON_NEGATIVE ) {
					resposta = false;
				}else if ( which == DialogInterface.BUTTON_POSITIVE ) {
					resposta = true;
				}				
				
				mListener.onDialogQuestionClick(id, resposta);
			}	

			dialog.dismiss();
		}
	}

	public interface DialogQuestionFragmentListener {			
		public void onDialogQuestionClick(int id, boolean resposta);
	}

}
