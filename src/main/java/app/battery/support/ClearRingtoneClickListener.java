/*
 * Confirm handler that clears the chosen ringtone. It closes the dialog when it can and blanks the
 * saved music path. In the PNK_PREF preferences it turns the isRingTone flag off and empties the
 * alarmSongPath and asn entries, then shows a guide dialog telling the user.
 */
package app.battery.support;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.battery.charge.FileUtils;

import altelix.app.battery.charge.notification.MusicPinkActivity;
import altelix.app.battery.charge.notification.R;

public final class ClearRingtoneClickListener implements View.OnClickListener {
    public final MusicPinkActivity activity;
    public final Dialog dialog;

    public ClearRingtoneClickListener(MusicPinkActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.buttonConfirm) return;
        // A finishing activity or missing dialog only skips the dismissal; the reset below still
        // runs for any confirm click.
        if (!activity.isFinishing() && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        FileUtils.saveMusicPath("");
        SharedPreferences prefs = activity.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isRingTone", false);
        editor.putString("alarmSongPath", "");
        editor.putString("asn", "");
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the guide dialog is not held up.
        editor.apply();
        activity.showGuideDialog(
                activity.getResources().getString(R.string.info_info_text),
                activity.getResources().getString(R.string.content_txt_48));
    }
}
