package app.battery.charge;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * All writes go to PNK_PREF in MODE_PRIVATE, the file ChargeHistory and SpeechPlayer
 * read. apply() updates memory at once and writes to disk later.
 */
public class PrefsActivity extends Activity {
    public static final int DEFAULT_VALUE = 0;

    public final void saveInt(String key, int value) {
        SharedPreferences.Editor editor = getSharedPreferences("PNK_PREF", MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public final void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences("PNK_PREF", MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public final void saveLanguage(String lang) {
        SharedPreferences.Editor editor = getSharedPreferences("PNK_PREF", MODE_PRIVATE).edit();
        editor.putString("sLanguage", lang);
        editor.apply();
    }
}
