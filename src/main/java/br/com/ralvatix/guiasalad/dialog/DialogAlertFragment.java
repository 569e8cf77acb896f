/*
 * Shows a one-button alert whose title, message and id come from the fragment's arguments bundle,
 * and reports the button press back to the hosting activity. onAttach casts the activity to the
 * listener interface, so a host that does not implement it fails when the fragment attaches. The
 * id lets one activity tell apart the several alerts it may show.
 */
package br.com.ralvatix.guiasalad.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import br.com.ralvatix.guiasalad.R;

public class DialogAlertFragment extends DialogFragment {

	public static final String VALIDATION_ID = "id";
	public static final String VALIDATION_TITULO = "titulo";
	public static final String VALIDATION_MENSAGEM = "mensagem";	

	DialogAlertFragmentListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (DialogAlertFragmentListener) activity;

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " deve implementar DialogAlertFragmentListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The arguments bundle must be set before the dialog is shown, because getArguments() is
		// used without a null check.
		final int id = getArguments().getInt(VALIDATION_ID);
		final String titulo = getArguments().getString(VALIDATION_TITULO);		
		final String mensagem = getArguments().getString(VALIDATION_MENSAGEM);		

		Dialog myDialog = new AlertDialog.Builder(getActivity())
		.setTitle(titulo)
		.setMessage(mensagem)	
		.setPositiveButton(getString(R.string.comum_ok), new CustomOnClickListener(id))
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
				// Passes the stored id and the button constant, which is always BUTTON_POSITIVE
				// here since the dialog has only one button.
				mListener.onDialogAlertClick(id, which);
			}	

			dialog.dismiss();
		}
	}

	public interface DialogAlertFragmentListener {			
		public void onDialogAlertClick(int id, int which);
	}

}
