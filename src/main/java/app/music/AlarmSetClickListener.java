/*
 * Saves the tapped search result as the alarm song and confirms it to the user. On a tap it
 * vibrates briefly, writes the song's path and an "artist - title" label to the private PNK_PREF
 * preferences, and shows a guide dialog that a timer closes after three seconds. It then closes
 * the option dialog it was given. MusicSearchTask creates one listener per option dialog and
 * passes itself in; its context is cast to Activity, so it must be one.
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

import java.util.Timer;
import java.util.TimerTask;

import model.Song;

public final class AlarmSetClickListener implements View.OnClickListener {

    /**
     * Supplies the context for the vibrator, preferences and dialogs; each use casts it to
     * Activity.
     */
    public final MusicSearchTask searchTask;
    public final Song song;
    /**
     * The option dialog holding the tapped button; it may be null, which the last step checks.
     */
    public final Dialog dialog;

    @Override
    public final void onClick(View view) {
        Vibrator vibe = (Vibrator) searchTask.context.getSystemService(Context.VIBRATOR_SERVICE);
        vibe.vibrate(50);
        SharedPreferences pref = searchTask.context.getSharedPreferences("PNK_PREF", Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putString("alarmSongPath", song.songUri.getPath());
        // Stored as a display label: artist "A" and title "B" give "A - B".
        prefEditor.putString("asn", song.artist + " - " + song.title);
        prefEditor.putBoolean("isRingTone", false);
        // apply updates the in-memory values at once and writes to disk in the background, so the
        // tap handler does not wait for the write.
        prefEditor.apply();

        //alarm set message
        if (searchTask.context != null && !((Activity) searchTask.context).isFinishing()) {
            // The guide is built only while the activity is alive, because a dialog cannot be
            // attached to a finishing activity's window.
            final Dialog guide = new Dialog(searchTask.context);
            guide.requestWindowFeature(Window.FEATURE_NO_TITLE);
            guide.setContentView(R.layout.dialog_guide);
            guide.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView content = (TextView) guide.findViewById(R.id.txt_content);
            TextView title = (TextView) guide.findViewById(R.id.txtTitle);
            title.setText(R.string.info_info_text);
            content.setText(R.string.info_song_complete_text);

            if (searchTask.context != null && !((Activity) searchTask.context).isFinishing()) {
                ((Activity) searchTask.context).runOnUiThread(new DialogShowRunnable(guide));
            }
            Timer timer = new Timer();
            // After 3000 ms this task runs on the Timer's own thread and closes the guide, but
            // only if the activity is not finishing and the guide is still showing.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!((Activity) searchTask.context).isFinishing()) {
                        if (guide != null && guide.isShowing()) {
                            guide.dismiss();
                        }
                    }
                }
            }, 3000);
        }

        // Closes the option dialog only when it exists, is still showing and its activity is
        // alive.
        if (dialog != null && dialog.isShowing() && !((Activity) searchTask.context).isFinishing()) {
            dialog.dismiss();
        }
    }

    public AlarmSetClickListener(MusicSearchTask searchTask, Song song, Dialog dialog) {
        this.searchTask = searchTask;
        this.song = song;
        this.dialog = dialog;
    }

    /**
     * Wraps dialog.show() so it can be posted with runOnUiThread.
     */
    public static final class DialogShowRunnable implements Runnable {
        public final Dialog dialog;
        public DialogShowRunnable(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public final void run() {
            dialog.show();
        }
    }
}
