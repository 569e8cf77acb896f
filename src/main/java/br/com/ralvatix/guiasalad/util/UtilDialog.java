/*
 * Shows three kinds of dialog fragment from the calling screen. Each method puts the numeric id,
 * the title and its own text values into a Bundle under fixed string keys, attaches that Bundle as
 * the new fragment's arguments, and shows it on the given FragmentManager under a tag.
 */
package br.com.ralvatix.guiasalad.util;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import br.com.ralvatix.guiasalad.dialog.DialogAlertFragment;
import br.com.ralvatix.guiasalad.dialog.DialogQuestionFragment;
import br.com.ralvatix.guiasalad.dialog.DialogValidationFragment;

/**
 * Class Util dialogos
 */
public class UtilDialog {

    public static void question(FragmentManager fm, int id, String titulo, String mensagem) {

        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("titulo", titulo);
        args.putString("mensagem", mensagem);

        DialogQuestionFragment dialog = new DialogQuestionFragment();
        // Arguments are set before show, so the fragment already has them when the manager creates
        // its view.
        dialog.setArguments(args);
        dialog.show(fm, "DialogQuestionFragment");
    }

    /**
     * Instead of a message, this dialog receives prefilled email and name values under the keys
     * "valor_email" and "valor_nome".
     */
    public static void validation(FragmentManager fm, int id, String titulo, String valor_email, String valor_nome) {

        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("titulo", titulo);
        args.putString("valor_email", valor_email);
        args.putString("valor_nome", valor_nome);

        DialogValidationFragment dialog = new DialogValidationFragment();
        dialog.setArguments(args);
        // The tag is "DialogEditTextFragment", not the class name, so any findFragmentByTag lookup
        // for this dialog must use this string.
        dialog.show(fm, "DialogEditTextFragment");
    }

    public static void alerta(FragmentManager fm, int id, String titulo, String mensagem) {

        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("titulo", titulo);
        args.putString("mensagem", mensagem);

        DialogAlertFragment dialog = new DialogAlertFragment();
        dialog.setArguments(args);
        dialog.show(fm, "DialogAlertFragment");
    }

}
