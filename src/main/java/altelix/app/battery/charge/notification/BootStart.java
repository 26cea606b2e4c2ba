/*
 * Restarts BatteryManageService after the device boots. One minute later it sets a wake-up alarm
 * for ServiceAlarmReceiver thirty minutes ahead. The receiver keeps its context in a field so the
 * delayed runnable can reach it.
 */
package altelix.app.battery.charge.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import altelix.app.battery.charge.notification.common.ServiceAlarmReceiver;

public class BootStart extends BroadcastReceiver {
    public Context context;
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Only BOOT_COMPLETED is handled. Other actions do nothing.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            try {
                // If starting the service throws, the delayed alarm below is never scheduled. An
                // IllegalStateException is dropped without a log, and other exceptions go to
                // Crashlytics.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent(context, BatteryManageService.class));
                } else {
                    context.startService(new Intent(context, BatteryManageService.class));
                }
                // Handler() binds to the looper of the thread running onReceive.
                Handler bootDelayHandler = new Handler();
                bootDelayHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public final void run() {
                                Context context = BootStart.this.context;
                                try {
                                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                                    Intent intent = new Intent(context, ServiceAlarmReceiver.class);
                                    PendingIntent pendingIntent = null;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                        pendingIntent = PendingIntent.getBroadcast(context, 2010, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                    } else {
                                        pendingIntent = PendingIntent.getBroadcast(context, 2010, intent, 0);
                                    }
                                    // 60 * 30 * 1000 is 1,800,000 ms, counted from when the
                                    // runnable fires, so the alarm comes about 31 minutes after
                                    // boot. setExactAndAllowWhileIdle lets it fire during Doze.
                                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (60 * 30 * 1000), pendingIntent);
                                } catch (Exception e) {
                                    // Alarm failures are logged and no retry is made.
                                    FirebaseCrashlytics.getInstance().log("alarmManager호출 오류\n" + e.getMessage() + "\n" + e.getStackTrace());
                                }
                            }
                        },
                        60000
                );
            } catch(IllegalStateException e1){

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log("BootStart:onReceive:휴대폰 전원을 켠 후 startForeground()를 5초이내에 호출하지 못했습니다.\n" + e.getMessage() + "\n" + e.getStackTrace());
            }
        }
    }
}
