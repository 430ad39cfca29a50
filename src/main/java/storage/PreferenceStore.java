/*
 * Every call opens the same private preferences file, so separate instances see the same values.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key-value store on SharedPreferences for the login state.
 */
public class PreferenceStore {
    private static final String FILE = "wafaqimohtasib_store";

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** Returns "" for a key that was never stored. */
    public String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public void putString(Context context, String key, String value) {
        // apply writes to disk in the background, but the new value can be read from memory at
        // once.
        prefs(context).edit().putString(key, value).apply();
    }

    public void clearAll(Context context) {
        // Removes every key in the file, not only the ones this class stored.
        prefs(context).edit().clear().apply();
    }
}
