/*
 * Base activity that chooses a dark or light theme from the bcc flag in the PNK_PREF preferences,
 * and offers a 10 ms vibration for brief feedback.
 */
package app.battery.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;

import app.battery.charge.PrefsActivity;

import altelix.app.battery.charge.notification.R;

public class ThemedVibrateActivity extends PrefsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
        // When the flag was never saved, false selects the light theme.
        boolean dark = preferences.getBoolean("bcc", false);
        setTheme(dark ? R.style.DarkTheme : R.style.LightTheme);
    }

    public void vibrate() {
        Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(10L);
    }
}
