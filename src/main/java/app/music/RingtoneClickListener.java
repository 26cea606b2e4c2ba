package app.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import altelix.app.battery.charge.notification.R;

import model.Song;

import java.util.Timer;
import java.util.TimerTask;

public final class RingtoneClickListener implements View.OnClickListener
{
    public final Song owner;
    public final Dialog dialog;

    /**
     * Saves the chosen song as the alarm (path plus a "title - artist" label) and clears
     * isRingTone before any dialog work. The choice is therefore kept even when no dialog follows.
     */
    @Override
    public void onClick(final View view) {
        ((Vibrator)MusicLoader.appContext.getSystemService("vibrator")).vibrate(50L);
        SharedPreferences.Editor edit = MusicLoader.appContext.getSharedPreferences("PNK_PREF", 0).edit();
        edit.putString("alarmSongPath", this.owner.songUri.getPath());
        edit.putString("asn", this.owner.title + " - " + this.owner.artist);
        edit.putBoolean("isRingTone", false);
        edit.apply();
        // appContext must be an Activity, or the cast throws. The confirmation appears only if the
        // chooser dialog is still open.
        if (MusicLoader.appContext != null && !((Activity) MusicLoader.appContext).isFinishing() && this.dialog != null) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
                final Dialog dialog = new Dialog(MusicLoader.appContext);
                // Feature 1 is Window.FEATURE_NO_TITLE, which must be requested before
                // setContentView.
                dialog.requestWindowFeature(1);
                dialog.setContentView(R.layout.dialog_guide);
                if (dialog.getWindow() != null) {
                    // Makes the window background transparent.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                }
                final TextView textView = dialog.findViewById(R.id.txt_content);
                final TextView textView2 = dialog.findViewById(R.id.txtTitle);
                textView2.setText(R.string.info_info_text);
                textView.setText(R.string.info_song_complete_text);
                if (MusicLoader.appContext != null && !((Activity) MusicLoader.appContext).isFinishing() && !dialog.isShowing()) {
                    ((Activity) MusicLoader.appContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.show();
                        }
                    });
                }
                // close the confirmation dialog after three seconds
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    // Runs on the Timer's own thread, not the UI thread. It is skipped if the
                    // activity is finishing or the dialog is already closed.
                    @Override
                    public void run() {
                        if (!((Activity) MusicLoader.appContext).isFinishing()) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                        timer.cancel();
                    }
                }, 3000L);
            }
        }
    }

    public RingtoneClickListener(Song owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }
}
