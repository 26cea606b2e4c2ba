/*
 * Media player error listener returning false, so the error counts as unhandled and MediaPlayer
 * then calls its completion listener.
 */
package altelix.app.battery.charge.notification;

import android.media.MediaPlayer;

public final class NoOpMediaErrorListener implements MediaPlayer.OnErrorListener {
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }
}
