/*
 * Timer task that posts a prepared notification under a fixed id when it fires; posting again with
 * the same id replaces the earlier notification instead of adding another.
 */
package app.battery.support;

import android.app.Notification;
import android.app.NotificationManager;

import java.util.TimerTask;

public final class NotifyTask extends TimerTask {
    public final NotificationManager manager;
    public final int id;
    public final Notification notification;

    public NotifyTask(NotificationManager manager, int id, Notification notification) {
        this.manager = manager;
        this.id = id;
        this.notification = notification;
    }

    @Override
    public void run() {
        manager.notify(id, notification);
    }
}
