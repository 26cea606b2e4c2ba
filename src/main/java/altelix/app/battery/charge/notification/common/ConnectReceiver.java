/*
 * Starts BatteryManageService on the broadcast it receives, as a foreground service on API 26+. It
 * then sets an exact wake-up alarm that sends ServiceAlarmReceiver a broadcast 30 minutes later,
 * where the service is restarted if it is not running. Any exception is swallowed.
 */
package altelix.app.battery.charge.notification.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import altelix.app.battery.charge.notification.BatteryManageService;

public class ConnectReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {

        try{
            int SDK_INT = Build.VERSION.SDK_INT;
            if ( SDK_INT >= Build.VERSION_CODES.O )
            {
                context.startForegroundService(new Intent(context, BatteryManageService.class));
            }
            else
            {
                context.startService(new Intent(context, BatteryManageService.class));
            }

            int requestCode = 2010;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(context, ServiceAlarmReceiver.class);
            PendingIntent pendingIntent;
            // Request code 2010 matches StartupReceiver, so both resolve to the same
            // PendingIntent, and a new alarm replaces the pending one instead of adding another.
            if( SDK_INT >= Build.VERSION_CODES.S )
            {
                pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            else{
                pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, 0);
            }
            long triggerTime;
            // 30 × 60 × 1000 = 1,800,000 ms, which is 30 minutes.
            triggerTime = System.currentTimeMillis() + 30L * 60L * 1000L;
            if( alarmManager != null ) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
            }
        }catch(Exception err)
        {}
    }

}
