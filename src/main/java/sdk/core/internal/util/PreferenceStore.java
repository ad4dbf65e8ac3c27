/*
 * A lazily created singleton around one private SharedPreferences file, offering only reads and
 * writes of long values.
 */
package sdk.core.internal.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own SharedPreferences.
 */
public class PreferenceStore {
    private static final String NAME = "qn_sdk_prefs";
    private static PreferenceStore instance;
    private final SharedPreferences prefs;

    private PreferenceStore(Context context) {
        // The application context is used so that the singleton does not hold on to the first
        // caller's context.
        prefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized so that concurrent first calls create only one instance; contexts passed on
     * later calls are ignored.
     */
    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void putLong(String key, long value) {
        // apply writes to disk in the background, but getLong sees the new value at once.
        prefs.edit().putLong(key, value).apply();
    }
}
