/*
 * Persists a registration ID, an app version and an expiration time in a private SharedPreferences
 * file named after this class. Every setter and delete method commits at once through one shared
 * editor, and each delete removes only its own key. When a value is absent, the getters return
 * fixed defaults: "" for the ID, Integer.MIN_VALUE for the version and -1 for the time. Callers
 * can treat these defaults as "not stored".
 */
package br.com.ralvatix.guiasalad.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceGcm {

    private static final String APP_SHARED_PREFS = PreferenceGcm.class.getSimpleName(); //  Name of the file -.xml
    private SharedPreferences _sharedPrefs;
    private SharedPreferences.Editor _prefsEditor;

    public static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";

    public PreferenceGcm(Context context)
    {
        this._sharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        this._prefsEditor = _sharedPrefs.edit();
    }

    public void setRegisterID(String name)
    {
        _prefsEditor.putString(PROPERTY_REG_ID, name);
        _prefsEditor.commit();
    }

    public String getRegisterID()
    {
        // An ID explicitly stored as "" cannot be told apart from one that was never stored.
        return _sharedPrefs.getString(PROPERTY_REG_ID, "");
    }

    public void deleteRegisterID()
    {
        _prefsEditor.remove(PROPERTY_REG_ID);
        _prefsEditor.commit();
    }

    public void setAppVersion(int version)
    {
        _prefsEditor.putInt(PROPERTY_APP_VERSION, version);
        _prefsEditor.commit();
    }

    public int getAppVersion()
    {
        // Because this default is negative, comparing it with any non-negative version number
        // always reports a mismatch when nothing has been saved.
        return _sharedPrefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
    }

    public void deleteAppVersion()
    {
        _prefsEditor.remove(PROPERTY_APP_VERSION);
        _prefsEditor.commit();
    }

    public void setExpirationTime(long time)
    {
        _prefsEditor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, time);
        _prefsEditor.commit();
    }

    public long getExpirationTime()
    {
        // -1 is returned when no time is stored, which cannot be distinguished from an explicitly
        // stored -1.
        return _sharedPrefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
    }

    public void deleteExpirationTime()
    {
        _prefsEditor.remove(PROPERTY_ON_SERVER_EXPIRATION_TIME);
        _prefsEditor.commit();
    }
}
