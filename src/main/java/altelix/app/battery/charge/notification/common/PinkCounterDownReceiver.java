/*
 * Turns a broadcast into a charge-complete alert that carries the ratio extra, which defaults to
 * 100. onReceive records two preference keys through PrefSaveTask and then calls
 * showRatioNotification. On API 29+ that method posts a high-priority notification which opens
 * PinkMainActivity with action TRICKLE_FULL; on older versions it launches that activity directly.
 * If the first pass throws, the catch repeats the nIsAlarm save and the alert but skips the
 * fullStartDt save.
 */
package altelix.app.battery.charge.notification.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import altelix.app.battery.charge.notification.PinkMainActivity;
import altelix.app.battery.charge.notification.R;

import androidx.core.app.NotificationCompat;

import app.music.PrefSaveTask;

public class PinkCounterDownReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
        try{
            new PrefSaveTask(context, "fullStartDt").execute("");
            new PrefSaveTask(context, "nIsAlarm").execute("1");
            int ratio = intent.getIntExtra("ratio", 100);
            showRatioNotification(context, ratio);
        }catch(Exception err)
        {
            new PrefSaveTask(context, "nIsAlarm").execute("1");
            int ratio = intent.getIntExtra("ratio", 100);
            showRatioNotification(context, ratio);
        }
    }

    public final void showRatioNotification(Context context, int ratio) {
        context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
        final int SDK_INT = Build.VERSION.SDK_INT;
        // On API 29 and later the activity is reached through a tapped notification rather than
        // started from the receiver.
        if( SDK_INT > Build.VERSION_CODES.P )
        {
            // The id is the current millisecond time modulo 10000, so it falls between 0 and 9999;
            // for example, 123456789 ms gives 6789. It doubles as the PendingIntent request code,
            // so alerts with different ids keep separate extras under FLAG_UPDATE_CURRENT.
            int notificationId = (int) (System.currentTimeMillis() % 10000L);
            Intent intent = new Intent(context, PinkMainActivity.class);
            intent.putExtra("ratio", ratio);
            intent.putExtra("action", "TRICKLE_FULL");
            intent.putExtra("NOTIFICATION_ID", notificationId);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK is needed because the launch comes from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent pendingIntent;
            if( SDK_INT >= Build.VERSION_CODES.S )
            {
                pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            else {
                int pendingFlag = PendingIntent.FLAG_UPDATE_CURRENT;
                pendingIntent = PendingIntent.getActivity(context, notificationId, intent, pendingFlag);
            }
            int importance = NotificationManager.IMPORTANCE_HIGH;
            String channelId = "channel-complete";
            String channelName = context.getResources().getString(R.string.cont_44);
            String message = context.getResources().getString(R.string.info_contents_txt_5);
            // Creating a channel whose id already exists is allowed, so each call registers or
            // refreshes channel-complete before notifying.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            builder.setContentText(message);
            builder.setAutoCancel(true);
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setCategory(Notification.CATEGORY_REMINDER);
            builder.setSmallIcon(R.drawable.push_icon);
            builder.setContentIntent(pendingIntent);

            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            notificationManager.notify(notificationId, notification);

        }
        else {
            Intent intent = new Intent(context, PinkMainActivity.class);
            intent.putExtra("ratio", ratio);
            intent.putExtra("action", "TRICKLE_FULL");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Older versions open the activity straight from the receiver, with the same extras
            // except the notification id.
            context.startActivity(intent);
        }
    }
}
