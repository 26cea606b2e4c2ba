/*
 * When the main screen's ring playback completes, stops the ring player through the activity and
 * then stops the motion shown alongside it.
 */
package app.battery.support;

import android.media.MediaPlayer;

import altelix.app.battery.charge.notification.PinkMainActivity;

public final class MainCompletionListener implements MediaPlayer.OnCompletionListener {
    public final PinkMainActivity activity;

    public MainCompletionListener(PinkMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.stopRingPlayer();
        PinkMainActivity.showMotionStop(activity);
    }
}
