/*
 * When the power-off screen's ring sound finishes playing, releases its player through the
 * activity and then stops the motion shown alongside it.
 */
package app.battery.support;

import android.media.MediaPlayer;

import altelix.app.battery.charge.notification.PinkPowerOffActivity;

public final class PowerOffCompletionListener implements MediaPlayer.OnCompletionListener {
    public final PinkPowerOffActivity activity;

    public PowerOffCompletionListener(PinkPowerOffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.releaseRingPlayer();
        PinkPowerOffActivity.stopMotion(activity);
    }
}
