/*
 * When the main screen's alarm sound completes, releases its player and nulls the field so the
 * released player is not used again. It then stops the motion shown with the sound.
 */
package app.battery.support;

import android.media.MediaPlayer;

import altelix.app.battery.charge.notification.PinkMainActivity;

public final class PinkCompletionReleaseListener implements MediaPlayer.OnCompletionListener {
    public final PinkMainActivity activity;

    public PinkCompletionReleaseListener(PinkMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.alarmPlayer.release();
        activity.alarmPlayer = null;
        PinkMainActivity.showMotionStop(activity);
    }
}
