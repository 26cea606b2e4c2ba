/*
 * Alarm target that restarts BatteryManageService when the service is missing from the
 * running-service list, using startForegroundService on API 26+ and startService on older
 * versions.
 */
package altelix.app.battery.charge.notification.common;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import altelix.app.battery.charge.notification.BatteryManageService;

import java.util.Iterator;

public class ServiceAlarmReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean isServiceRunning = false;
        try{
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            String serviceClassName = "altelix.app.battery.charge.notification.BatteryManageService";
            Iterator<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE).iterator();
            // Loops until a class-name match or until the iterator runs out; continue jumps to the
            // always-true condition, so the scan goes on.
            do
            {
                if( !services.hasNext() )
                { break;}

                ActivityManager.RunningServiceInfo info = services.next();
                ComponentName component = info.service;
                String className = component.getClassName();


                if( !serviceClassName.equals(className) ){ continue; }
                isServiceRunning = true;
                break;
            }while( true );
        }catch (Exception err)
        {}

        // A failed lookup leaves isServiceRunning false, so the service is started rather than
        // left down; a failure to start is only printed.
        if( !isServiceRunning ) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(
                            new Intent(context, BatteryManageService.class));
                } else {
                    context.startService(new Intent(context, BatteryManageService.class));
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
}
