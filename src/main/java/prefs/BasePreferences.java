/*
 * Subclasses store typed values under their own keys, all in one shared file, and need no Context
 * of their own.
 */
package prefs;

import android.content.SharedPreferences;

import app.core.ApiSession;

/**
 * Base of the app's key/value settings, kept in one SharedPreferences file.
 */
public abstract class BasePreferences {

    private static final String FILE_NAME = "nianhua_prefs";

    protected BasePreferences() {
    }

    /**
     * The preferences are looked up through ApiSession on every call rather than cached in a
     * field.
     */
    private SharedPreferences getPreferences() {
        return ApiSession.getInstance().getPreferences(FILE_NAME);
    }

    /**
     * apply() updates the in-memory copy before returning and saves to disk in the background, so
     * a get right after a put sees the new value.
     */
    protected void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    protected String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    protected void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    protected long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    protected void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    protected int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }
}
