/*
 * TimerTask that keeps a NotificationManager, a notification id and a notification, and hands both
 * to notify when the timer runs it. Reusing an id that is still shown replaces that notification.
 */
package altelix.app.battery.charge.notification;

import android.app.Notification;
import android.app.NotificationManager;

import java.util.TimerTask;

public final class NotifyTask extends TimerTask {
    public final NotificationManager notificationManager;
    public final int notificationId;
    public final Notification notification;

    public NotifyTask(NotificationManager notificationManager, int notificationId, Notification notification) {
        this.notificationManager = notificationManager;
        this.notificationId = notificationId;
        this.notification = notification;
    }

    @Override
    public final void run() {
        notificationManager.notify(notificationId, notification);
    }
}
