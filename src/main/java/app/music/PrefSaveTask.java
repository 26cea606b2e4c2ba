/*
 * Saves one preference value off the main thread, choosing the stored type from the key so that
 * readers get back the type they ask for.
 */
package app.music;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

/**
 * Writes params[0] under the key in PNK_PREF, typed as its readers read it: text for the date and
 * start-level keys, int for nTCust and nTtsModeInt1..8, and otherwise a flag that is true for "1".
 */
public final class PrefSaveTask extends AsyncTask<String, Void, Void> {
    public final Context context;
    public final String key;

    public PrefSaveTask(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    @Override
    public final Void doInBackground(String... params) {
        SharedPreferences.Editor editor = context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE).edit();
        if (key.equals("fullStartDt") || key.equals("logStartDt") || key.equals("logStartRate")) {
            editor.putString(key, params[0]);
        } else if (key.equals("nTCust") || key.startsWith("nTtsModeInt")) {
            // Example: ("nTtsModeInt3", "15") stores the int 15. A non-numeric value throws
            // NumberFormatException here, before apply, so nothing is stored.
            editor.putInt(key, Integer.parseInt(params[0]));
        } else {
            // Any text other than "1", including "true" or null, stores false.
            editor.putBoolean(key, "1".equals(params[0]));
        }
        editor.apply();
        return null;
    }
}
