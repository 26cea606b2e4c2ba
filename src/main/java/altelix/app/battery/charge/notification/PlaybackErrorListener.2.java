package altelix.app.battery.charge.notification;

import android.media.MediaPlayer;

/**
 * Returning false lets MediaPlayer go on to call its completion listener.
 */
public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }
}
