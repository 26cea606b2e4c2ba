package altelix.app.battery.charge.notification.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import altelix.app.battery.charge.notification.BatteryManageService;

/**
 * Starts BatteryManageService and schedules a ServiceAlarmReceiver check 30 minutes later.
 */
public class ConnectReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {

        try{
            int SDK_INT = Build.VERSION.SDK_INT;
            // From API 26 on, a background start must use startForegroundService, and the service
            // must then call startForeground within a few seconds.
            if ( SDK_INT >= Build.VERSION_CODES.O )
            {
                context.startForegroundService(new Intent(context, BatteryManageService.class));
            }
            else
            {
                context.startService(new Intent(context, BatteryManageService.class));
            }

            // Request code 2010 with ServiceAlarmReceiver matches StartupReceiver, so setting this
            // alarm replaces any pending one from there.
            int nPndgCntrBc = 2010;
            AlarmManager measurealarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent anotherIntent = new Intent(context, ServiceAlarmReceiver.class);
            PendingIntent pi2;
            if( SDK_INT >= 31 )
            {
                int pendingFlag = 201326592;
                pi2 = PendingIntent.getBroadcast(context, nPndgCntrBc, anotherIntent, pendingFlag);
            }
            else{
                pi2 = PendingIntent.getBroadcast(context, nPndgCntrBc, anotherIntent, 0);
            }
            long milliTime;
            // 30 min = 30 × 60 × 1000 = 1,800,000 ms.
            milliTime = System.currentTimeMillis() + 30L * 60L * 1000L;
            if( measurealarm != null ) {
                measurealarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, milliTime, pi2);
            }
        }catch(Exception err)
        {}
    }

}
