/*
 * Shows a form dialog with email and name fields, pre-filled from the arguments bundle, and hands
 * the edited text plus the caller's id to a listener when the send button is pressed. onAttach
 * sets that listener from the hosting activity, which must implement the interface. onCreateDialog
 * inflates the layout and keeps the two EditText fields, so the send listener can read them later.
 * Cancel only dismisses.
 */
package br.com.ralvatix.guiasalad.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import br.com.ralvatix.guiasalad.R;

public class DialogValidationFragment extends DialogFragment {

	public static final String VALIDATION_ID = "id";
	public static final String VALIDATION_TITULO = "titulo";
	public static final String VALIDATION_VALOR_EMAIL = "valor_email";
	public static final String VALIDATION_VALOR_NOME = "valor_nome";
	
	private OnValidationDialogListener mListener;

	private EditText edit_email;
	private EditText edit_nome;
	
	/**
	 * Stores a listener directly, but onAttach assigns the activity to the same field, so a value
	 * set before the fragment attaches is replaced.
	 */
	public void setOnValidationDialogListener(OnValidationDialogListener onValidationSetListener) {
		mListener = onValidationSetListener;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnValidationDialogListener) activity;
			
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " deve implementar OnValidationDialogListener");
		}
	}

	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final int id = getArguments().getInt(VALIDATION_ID);
		final String titulo = getArguments().getString(VALIDATION_TITULO);		
		final String valor_email = getArguments().getString(VALIDATION_VALOR_EMAIL);
		final String valor_nome = getArguments().getString(VALIDATION_VALOR_NOME);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// No parent is given here; the builder places the view in the dialog through setView.
		View dialog = inflater.inflate(R.layout.dialog_validation, null);
		
		
		edit_email = (EditText) dialog.findViewById(R.id.validation_email);
		
		// A missing bundle key yields null, which setText shows as an empty field.
		edit_email.setText(valor_email);
		
		edit_nome = (EditText) dialog.findViewById(R.id.validation_nome);
		
		edit_nome.setText(valor_nome);			
		
		builder.setView(dialog)
		.setTitle(titulo)
		.setNegativeButton(getString(R.string.comum_cancelar), new CancelOnClickListener())
		.setPositiveButton( getString(R.string.comum_enviar), new CustomOnClickListener(id) );		

		return (builder.create());
	}

	private final class CancelOnClickListener implements
	DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {			
			dialog.dismiss();
		}
	}

	private class CustomOnClickListener implements DialogInterface.OnClickListener {
		private int id;

		public CustomOnClickListener(int id) {
			this.id = id;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (mListener != null) {
				// Reads the fields at click time, so the listener gets what the user typed, not
				// the values from the bundle.
				mListener.onValidationSet(id, edit_email.getText().toString(), edit_nome.getText().toString());
			}	

			dialog.dismiss();
		}
	}

	public interface OnValidationDialogListener {			
		public void onValidationSet(int id, String email, String nome);
	}

}
