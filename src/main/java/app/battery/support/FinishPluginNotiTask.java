/*
 * Timer task that closes the plug-in notification screen by calling finish on it when the timer
 * fires.
 */
package app.battery.support;

import altelix.app.battery.charge.notification.PluginNotiPinkActivity;

import java.util.TimerTask;

public final class FinishPluginNotiTask extends TimerTask {
    public final PluginNotiPinkActivity activity;

    public FinishPluginNotiTask(PluginNotiPinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
