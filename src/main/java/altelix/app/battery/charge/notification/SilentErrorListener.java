package altelix.app.battery.charge.notification;

import android.media.MediaPlayer;

/**
 * Returning false leaves the error unhandled, so the completion listener then runs.
 */
public final class SilentErrorListener implements MediaPlayer.OnErrorListener {
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }
}
