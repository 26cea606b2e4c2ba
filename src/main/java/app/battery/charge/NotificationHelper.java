/*
 * Posts the charging danger alert and the charge-complete notice, and a tap on either opens
 * PinkMainActivity. Both methods branch on API level. From Android O they create a high-importance
 * channel and build with its id. Below O they build without a channel and set a ticker, a title
 * and the default sound. From Android S the PendingIntent flags add FLAG_IMMUTABLE, because that
 * release requires a mutability flag. The danger alert is posted five seconds later on a timer
 * thread, while the completion notice is posted at once.
 */
package app.battery.charge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import altelix.app.battery.charge.notification.PinkMainActivity;
import altelix.app.battery.charge.notification.R;

import java.util.Timer;
import java.util.TimerTask;

import androidx.core.app.NotificationCompat;

public final class NotificationHelper {

    /**
     * type chooses the message: 3, 5 and 7 map to content_txt_64, 65 and 66. On O and above any
     * other value gives an empty message, and below O it gives no content text. Both paths post
     * with id 1006, so a new alert replaces one still showing.
     */
    public static void showDangerAlert(Context context, int type) {
        String message;
        PendingIntent contentIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The clock modulo 10000 lies between 0 and 9999. It travels only as an intent extra,
            // and the alert itself is posted under id 1006.
            final int notificationId = (int) (System.currentTimeMillis() % 10000);
            Intent mainIntent = new Intent(context, PinkMainActivity.class);
            mainIntent.putExtra("NOTIFICATION_ID", notificationId);
            // CLEAR_TOP with SINGLE_TOP delivers the intent to an existing PinkMainActivity
            // instead of stacking a new one. NEW_TASK is needed when context is not an Activity.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
                // its extras, so the latest NOTIFICATION_ID is the one delivered.
                contentIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                contentIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            NotificationChannel dangerChannel = new NotificationChannel("channel-danger-alert", context.getResources().getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH);
            // VISIBILITY_PRIVATE shows the alert on a secure lock screen but hides its content
            // there.
            dangerChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            if (type == 3) {
                message = context.getResources().getString(R.string.content_txt_64);
            } else if (type == 5) {
                message = context.getResources().getString(R.string.content_txt_65);
            } else if (type != 7) {
                message = "";
            } else {
                message = context.getResources().getString(R.string.content_txt_66);
            }
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "channel-danger-alert");
            // The title string content_txt_67 and the message are joined by a newline in one text
            // field. With an empty message, the text ends in that newline.
            mBuilder.setContentText(context.getResources().getString(R.string.content_txt_67) + "\n" + message);
            mBuilder.setAutoCancel(true);
            // On O and above the channel's importance decides how the notification is shown. The
            // priority counts only where channels do not apply.
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
            mBuilder.setCategory(Notification.CATEGORY_REMINDER);
            mBuilder.setSmallIcon(R.drawable.push_icon);
            mBuilder.setContentIntent(contentIntent);
            Notification dangerNotification = mBuilder.build();
            final NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // On O and above the channel has to exist before notify, or the notification is not
            // shown.
            mNotifyMgr.createNotificationChannel(dangerChannel);
            // Posted 5000 ms later from a new Timer thread, which then ends. The method returns
            // before the notification appears.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    // The timer thread uses the NotificationManager and Notification built by this
                    // call, and posts under the fixed id 1006.
                    mNotifyMgr.notify(1006, dangerNotification);
                    timer.cancel();
                }
            }, 5000L);
            return;
        }
        // Below O no channel exists, so the sound comes from DEFAULT_SOUND and the ticker text
        // goes to the status bar.
        NotificationManager mNotifyMgr2 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, PinkMainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, PinkMainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationCompat.Builder mBuilder2 = new NotificationCompat.Builder(context);
        mBuilder2.setSmallIcon(R.drawable.push_icon);
        if (type == 3) {
            mBuilder2.setTicker(context.getResources().getString(R.string.content_txt_64));
            mBuilder2.setContentText(context.getResources().getString(R.string.content_txt_64));
        } else if (type == 5) {
            mBuilder2.setTicker(context.getResources().getString(R.string.content_txt_65));
            mBuilder2.setContentText(context.getResources().getString(R.string.content_txt_65));
        } else if (type == 7) {
            mBuilder2.setTicker(context.getResources().getString(R.string.content_txt_66));
            mBuilder2.setContentText(context.getResources().getString(R.string.content_txt_66));
        }
        mBuilder2.setWhen(System.currentTimeMillis());
        mBuilder2.setNumber(0);
        mBuilder2.setContentTitle(context.getResources().getString(R.string.content_txt_67));
        mBuilder2.setDefaults(Notification.DEFAULT_SOUND);
        mBuilder2.setContentIntent(contentIntent);
        mBuilder2.setAutoCancel(true);
        mNotifyMgr2.notify(1006, mBuilder2.build());
    }

    /**
     * On O and above, each notice gets a new id from the clock modulo 10000, so several notices
     * can stack. Below O the fixed id 1004 replaces the earlier notice.
     */
    public static void showChargeComplete(Context context) {
        PendingIntent pendingIntent;
        PendingIntent pendingIntent2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final int notificationId = (int) (System.currentTimeMillis() % 10000);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, PinkMainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, PinkMainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // This channel reuses cont_44, the danger channel's name, but under its own id. Its
            // IMPORTANCE_HIGH, not the PRIORITY_DEFAULT set below, governs display on O and above.
            NotificationChannel completeChannel = new NotificationChannel("channel-complete", context.getResources().getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "channel-complete");
            mBuilder.setContentText(context.getResources().getString(R.string.info_contents_txt_5));
            mBuilder.setAutoCancel(true);
            mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
            mBuilder.setSmallIcon(R.drawable.push_icon);
            mBuilder.setContentIntent(pendingIntent);
            Notification completeNotification = mBuilder.build();
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.createNotificationChannel(completeChannel);
            mNotifyMgr.notify(notificationId, completeNotification);
            return;
        }
        NotificationManager mNotifyMgr2 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent2 = PendingIntent.getActivity(context, 0, new Intent(context, PinkMainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent2 = PendingIntent.getActivity(context, 0, new Intent(context, PinkMainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationCompat.Builder mBuilder2 = new NotificationCompat.Builder(context);
        mBuilder2.setSmallIcon(R.drawable.push_icon);
        mBuilder2.setTicker(context.getResources().getString(R.string.info_contents_txt_5));
        mBuilder2.setWhen(System.currentTimeMillis());
        mBuilder2.setNumber(0);
        mBuilder2.setContentTitle(context.getResources().getString(R.string.info_contents_txt_5));
        // Below O, info_contents_txt_5 is both title and ticker and info_contents_txt_4 is the
        // body. The O path shows only info_contents_txt_5, as the content text.
        mBuilder2.setContentText(context.getResources().getString(R.string.info_contents_txt_4));
        mBuilder2.setDefaults(Notification.DEFAULT_SOUND);
        mBuilder2.setContentIntent(pendingIntent2);
        mBuilder2.setAutoCancel(true);
        mNotifyMgr2.notify(1004, mBuilder2.build());
    }
}
