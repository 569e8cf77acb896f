/*
 * Records one boolean per caller-supplied name in a private SharedPreferences file named after
 * this class; a name never stored reads as false. A single editor, created in the constructor, is
 * reused for every write, and each write is committed immediately. getArray exposes every stored
 * entry.
 */
package br.com.ralvatix.guiasalad.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PreferenceDownload {

    private static final String APP_SHARED_PREFS = PreferenceDownload.class.getSimpleName(); //  Name of the file -.xml
    private SharedPreferences _sharedPrefs;
    private SharedPreferences.Editor _prefsEditor;

    public PreferenceDownload(Context context)
    {
        this._sharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        this._prefsEditor = _sharedPrefs.edit();
    }

    public boolean getDownloadState(String name)
    {
        return _sharedPrefs.getBoolean(name, false);
    }

    public void setDownloadState(String name, boolean status)
    {
        _prefsEditor.putBoolean(name, status);
        // commit writes to disk synchronously, so it blocks the calling thread until the write
        // finishes.
        _prefsEditor.commit();
    }

    public void deleteDownloadState(String name)
    {
        _prefsEditor.remove(name);
        _prefsEditor.commit();
    }

    public Map<String,?> getArray()
    {
        // The map holds every key in this file, each with the Boolean value stored by
        // setDownloadState.
        return _sharedPrefs.getAll();
    }
}
