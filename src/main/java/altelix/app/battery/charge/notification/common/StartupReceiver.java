/*
 * Starts BatteryManageService on the broadcast it receives, as a foreground start on API 26+. One
 * minute later it sets an exact wake-up alarm 30 minutes ahead that sends ServiceAlarmReceiver a
 * broadcast. The delayed step reads the context saved in appContext, and every failure is
 * swallowed.
 */
package altelix.app.battery.charge.notification.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import altelix.app.battery.charge.notification.BatteryManageService;

public class StartupReceiver extends BroadcastReceiver {
    public Context appContext;
    @Override
    public final void onReceive(Context context, Intent intent) {
        try{

            // The context is kept in a field so the delayed runnable, which runs after onReceive
            // has returned, can still reach it.
            this.appContext = context;
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
            {
                context.startForegroundService(new Intent(context, BatteryManageService.class));
            }
            else
            {
                context.startService(new Intent(context, BatteryManageService.class));
            }

            // Handler() binds to the main looper, where receivers run, so the runnable runs there
            // 60 s later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {

                    Context ctx = appContext;
                    try{
                        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
                        Intent alarmIntent = new Intent(ctx, ServiceAlarmReceiver.class);
                        PendingIntent pendingIntent;
                        // Request code 2010 is the one ConnectReceiver uses, so this alarm
                        // replaces any pending one set from there rather than adding a second.
                        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ){
                            int requestCode = 2010;
                            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                            pendingIntent = PendingIntent.getBroadcast(ctx, requestCode, alarmIntent, flags);
                        }else{
                            int requestCode = 2010;
                            int flags = 0;
                            pendingIntent = PendingIntent.getBroadcast(ctx, requestCode, alarmIntent, flags);
                        }

                        long currTime = System.currentTimeMillis();
                        // 30 × 60 × 1000 = 1,800,000 ms, which fits in an int before it is widened
                        // to long.
                        long triggerMilliTime = currTime + 30 * 60 * 1000;
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerMilliTime, pendingIntent);
                    }catch(Exception e)
                    {
                        return;
                    }
                }
            }, 60 * 1000);

        }catch(Exception err)
        {

        }

    }
}
