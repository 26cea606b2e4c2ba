/*
 * Home-screen widget provider that keeps BatteryManageService running and sets the widget's click
 * targets. Each broadcast it receives marks the widget as placed in PNK_PREF and starts the
 * service if it is not among the running services. The REFRESH broadcast, sent by the widget's
 * refresh button, also rebuilds every instance through onUpdate. The deletion and disable
 * callbacks, dispatched by super.onReceive, clear the placed flag.
 */
package altelix.app.battery.charge.notification;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.RemoteViews;

import java.util.List;

import androidx.core.app.NotificationManagerCompat;

@SuppressWarnings("deprecation")
public class BatteryWidget extends AppWidgetProvider {

    /**
     * Looks the service up by class name among running services. If the lookup throws, running
     * stays false and a start is still tried. Failures to start are swallowed.
     */
    public final void startServiceIfNeeded(Context context) {
        boolean running = false;
        try{
            ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
            for(ActivityManager.RunningServiceInfo info : services) {
                if("altelix.app.battery.charge.notification.BatteryManageService".equals(info.service.getClassName())) {
                    running = true;
                    break;
                }
            }
        } catch(Exception e){
        }
        if(!running) {
            try {
                // From API 33, the service is not started unless notifications are enabled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if(!NotificationManagerCompat.from(context).areNotificationsEnabled())
                        return;
                    context.startForegroundService(new Intent(context, BatteryManageService.class));
                } else {
                    // API 26 to 32 use startForegroundService, which background starts need there.
                    // Older versions use startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        context.startForegroundService(new Intent(context, BatteryManageService.class));
                    else
                        context.startService(new Intent(context, BatteryManageService.class));
                }
            } catch(Exception e) {
            }
        }
    }
    /**
     * Stored under key ibw. apply writes asynchronously.
     */
    public final void saveWidgetState(Context context, boolean isWidgetPlaced){
        SharedPreferences.Editor ed = context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE).edit();
        ed.putBoolean("ibw", isWidgetPlaced);
        ed.apply();
    }
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        saveWidgetState(context, false);
    }
    @Override
    public void onDisabled(Context context) {
        saveWidgetState(context, false);
    }
    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.battery_widget);
            Intent intent = new Intent(context, BatteryWidget.class);
            intent.setAction("altelix.app.battery.charge.notification.REFRESH");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId);
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // The request code is the widget id, so each instance gets its own PendingIntent
                // rather than one shared one. The extra carries that single id as an int. From API
                // 31 a mutability flag is required, hence FLAG_IMMUTABLE.
                pendingIntent = PendingIntent.getBroadcast(context,
                        appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context,
                        appWidgetId, intent, 0);
            }
            views.setOnClickPendingIntent(R.id.btn_refresh_widget, pendingIntent);

            Intent mainIntent = new Intent(context, PinkMainActivity.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Request code 120 is the same for every instance, since all of them open
                // PinkMainActivity with the same intent.
                pendingIntent = PendingIntent.getActivity(context,
                        120, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context,
                        120, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            views.setOnClickPendingIntent(R.id.battery_widget_layout, pendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context.getPackageName(), BatteryWidget.class.getName());
        final int[] widgetIds = mgr.getAppWidgetIds(cn);
        String action = intent.getAction();
        // Written before super.onReceive. When that call dispatches onDeleted or onDisabled, their
        // false is the value that remains.
        saveWidgetState(context, true);
        startServiceIfNeeded(context);
        if(action != null && action.equals("altelix.app.battery.charge.notification.REFRESH")) {
            startServiceIfNeeded(context);
            // Refresh rebuilds every instance of this provider, not only the one that was clicked.
            onUpdate(context, mgr, widgetIds);
        }
        super.onReceive(context, intent);
    }
}
