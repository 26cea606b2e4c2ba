/*
 * TimerTask that holds a NotificationManager, an id and a notification, and posts that
 * notification under that id when its timer fires. Posting an id that is already shown replaces
 * the earlier notification.
 */
package altelix.app.battery.charge.notification;

import android.app.Notification;
import android.app.NotificationManager;

import java.util.TimerTask;

public final class NotifyDelayTask extends TimerTask {
    public final NotificationManager notificationManager;
    public final int notificationId;
    public final Notification notification;

    public NotifyDelayTask(NotificationManager notificationManager, int notificationId, Notification notification) {
        this.notificationManager = notificationManager;
        this.notificationId = notificationId;
        this.notification = notification;
    }

    @Override
    public final void run() {
        notificationManager.notify(notificationId, notification);
    }
}
