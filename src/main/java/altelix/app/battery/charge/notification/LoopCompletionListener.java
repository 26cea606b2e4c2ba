/*
 * Restarts each finished MediaPlayer from the start, so a sound using this listener loops until it
 * is stopped.
 */
package altelix.app.battery.charge.notification;

import android.media.MediaPlayer;

public final class LoopCompletionListener implements MediaPlayer.OnCompletionListener {
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != null) mp.start();
    }
}
