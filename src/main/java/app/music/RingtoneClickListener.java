/*
 * Handles a tap on a song in a chooser dialog: it vibrates briefly and stores the song's path and
 * a title-and-artist label in PNK_PREF with isRingTone cleared. It then replaces the chooser with
 * a guide dialog, which a Timer dismisses three seconds later. The Activity is read from the
 * static MusicLoader.context each time it is needed.
 */
package app.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import altelix.app.battery.charge.notification.R;

import model.Song;

import java.util.Timer;
import java.util.TimerTask;

public final class RingtoneClickListener implements View.OnClickListener
{
    public final Song song;
    public final Dialog dialog;

    /**
     * Vibrates for 50 ms; the preferences are written before any dialog work, so the choice is
     * saved even when the Activity is finishing.
     */
    @Override
    public void onClick(final View view) {
        ((Vibrator)MusicLoader.context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50L);
        SharedPreferences.Editor edit = MusicLoader.context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE).edit();
        edit.putString("alarmSongPath", this.song.songUri.getPath());
        // The label joins title and artist with " - ", so a title Rain and an artist Lake are
        // stored as "Rain - Lake".
        edit.putString("asn", this.song.title + " - " + this.song.artist);
        edit.putBoolean("isRingTone", false);
        edit.apply();
        // MusicLoader.context must be an Activity, or the cast throws. The confirmation appears only
        // if the chooser dialog is still open.
        if (MusicLoader.context != null && !((Activity) MusicLoader.context).isFinishing() && this.dialog != null) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
                // Built only after the chooser is dismissed, so the two dialogs are never shown
                // together.
                final Dialog guide = new Dialog(MusicLoader.context);
                // FEATURE_NO_TITLE must be requested before setContentView.
                guide.requestWindowFeature(Window.FEATURE_NO_TITLE);
                guide.setContentView(R.layout.dialog_guide);
                if (guide.getWindow() != null) {
                    guide.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                final TextView content = guide.findViewById(R.id.txt_content);
                final TextView title = guide.findViewById(R.id.txtTitle);
                title.setText(R.string.info_info_text);
                content.setText(R.string.info_song_complete_text);
                // The show call is posted to the UI thread, and the finishing check is repeated
                // just before posting it.
                if (MusicLoader.context != null && !((Activity) MusicLoader.context).isFinishing() && !guide.isShowing()) {
                    ((Activity) MusicLoader.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            guide.show();
                        }
                    });
                }
                // close the confirmation dialog after three seconds
                final Timer timer = new Timer();
                // The TimerTask runs on the Timer's own thread, not the UI thread; cancel()
                // afterwards ends that thread, since each tap creates a new Timer.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (!((Activity) MusicLoader.context).isFinishing()) {
                            if (guide != null && guide.isShowing()) {
                                guide.dismiss();
                            }
                        }
                        timer.cancel();
                    }
                }, 3000L);
            }
        }
    }

    /**
     * With a null dialog, a tap only vibrates and saves the choice.
     */
    public RingtoneClickListener(Song song, Dialog dialog) {
        this.song = song;
        this.dialog = dialog;
    }
}
