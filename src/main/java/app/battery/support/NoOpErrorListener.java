/*
 * Returns false for every media error, leaving it unhandled, so the player goes on to call its
 * completion listener.
 */
package app.battery.support;

import android.media.MediaPlayer;

public final class NoOpErrorListener implements MediaPlayer.OnErrorListener {
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }
}
