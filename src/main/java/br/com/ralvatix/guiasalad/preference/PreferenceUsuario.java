/*
 * Stores the user's email and name as strings in a private SharedPreferences file named after this
 * class. Each setter and delete method commits at once, and each getter returns "" when its key is
 * absent.
 */
package br.com.ralvatix.guiasalad.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUsuario {

    private static final String APP_SHARED_PREFS = PreferenceUsuario.class.getSimpleName(); //  Name of the file -.xml
    private SharedPreferences _sharedPrefs;
    private SharedPreferences.Editor _prefsEditor;

    public static final String USUARIO_EMAIL = "usuario_email";
    public static final String USUARIO_NOME = "usuario_nome";

    public PreferenceUsuario(Context context)
    {
        this._sharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        this._prefsEditor = _sharedPrefs.edit();
    }

    public String getEmail()
    {
        return _sharedPrefs.getString(USUARIO_EMAIL, "");
    }

    public void setEmail(String email)
    {
        // In SharedPreferences, putting a null string removes the key, so setEmail(null) has the
        // same effect as deleteEmail, and getEmail then returns "".
        _prefsEditor.putString(USUARIO_EMAIL, email);
        _prefsEditor.commit();
    }

    public void deleteEmail()
    {
        _prefsEditor.remove(USUARIO_EMAIL);
        _prefsEditor.commit();
    }

    public String getNome()
    {
        return _sharedPrefs.getString(USUARIO_NOME, "");
    }

    public void setNome(String nome)
    {
        // As with setEmail, a null name removes the key, and getNome then returns "".
        _prefsEditor.putString(USUARIO_NOME, nome);
        _prefsEditor.commit();
    }

    public void deleteNome()
    {
        _prefsEditor.remove(USUARIO_NOME);
        _prefsEditor.commit();
    }
}
