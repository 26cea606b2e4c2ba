/*
 * Runs as a started Android service that turns battery, power and headset broadcasts into a
 * persistent status notification, home-screen widget bars and one-off alerts. batteryReceiver
 * drives everything: each broadcast first goes through updateBatteryState, which fills the shared
 * battery fields, and the later steps read those fields rather than the intent. The alert
 * decisions read SharedPreferences in "PNK_PREF" and hand flags back to PrefSaveTask under the
 * same keys. registerBatteryReceiver must run first, from onStartCommand or onTaskRemoved.
 * onDestroy and onTaskRemoved schedule an alarm broadcast three seconds out.
 */
package altelix.app.battery.charge.notification;

import util.DateFormatter;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;


import app.music.EventLogTask;
import app.music.PrefSaveTask;


import altelix.app.battery.charge.notification.common.ServiceAlarmReceiver;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import androidx.core.app.NotificationCompat;

/**
 * Holds one battery snapshot in public fields that every method reads, so each value is only as
 * fresh as the last updateBatteryState call. Many methods branch on the Android release. Android
 * 10 (SDK above P) and later get a notification whose tap opens the activity; the platform
 * restricts starting activities from the background there. Older releases start the activity
 * directly. Android 12 (S) and later add FLAG_IMMUTABLE to each PendingIntent, because apps
 * targeting that release must state mutability.
 */
public class BatteryManageService extends Service {

    /**
     * Set from each broadcast's context at the top of onReceive. onDestroy and the delayed
     * disconnect log read it, so it stays null until the first broadcast arrives.
     */
    public Context context;

    /**
     * Raw EXTRA_PLUGGED value, 0 when on battery. The charging tests here count AC, USB, wireless
     * and dock as plugged, and also treat BATTERY_STATUS_CHARGING alone as charging.
     */
    public int plugType;
    /**
     * Raw EXTRA_STATUS constant such as charging, discharging, full, not charging or unknown. It
     * is compared only against BatteryManager constants.
     */
    public int chargeStatus;
    /**
     * Level scaled to 0–100 by updateBatteryState. Thresholds, icons, bars and alert extras use
     * it; the level colour and the detailed layout's text read batteryLevel instead.
     */
    public int batteryPercent;
    /**
     * Raw EXTRA_LEVEL before scaling. It equals batteryPercent only when the broadcast's scale is
     * 100.
     */
    public int batteryLevel;

    /**
     * Assigned by startForegroundNotification and onDestroy. The Android 8-and-later branches of
     * startForegroundNotification use a local variable of the same name instead.
     */
    public NotificationManager notificationManager;
    /**
     * Rebuilt by buildNotificationViews on each refresh and attached by
     * startForegroundNotification as the notification's content.
     */
    public RemoteViews notificationViews;

    /**
     * Holds EXTRA_TEMPERATURE, which is in tenths of a degree Celsius, after updateBatteryState.
     * buildNotificationViews then divides it in place to whole degrees.
     */
    public int temperature;
    /**
     * Last EXTRA_HEALTH value, or -1 when the extra is absent. updateBatteryState compares the old
     * and new values so that a danger alert goes out only when the health changes.
     */
    public int batteryHealth;
    /**
     * Millivolts from EXTRA_VOLTAGE, turned into volts in place when positive. For example, 4123
     * becomes 4.123.
     */
    public double voltage;
    /**
     * EXTRA_SCALE, which defaults to 100. It is the divisor that turns batteryLevel into
     * batteryPercent.
     */
    public int batteryScale;
    /**
     * Set to "FU" or "NO" on power disconnect and read by the runnable posted one second later. It
     * therefore has to live in a field rather than a local.
     */
    public String statusText = "";

    /**
     * Countdown started once the battery is full in bfcm mode. It is kept so that a restart or a
     * disconnect can cancel it. It is null until the first start and again after a failed start.
     */
    public CountDownTimer trickleTimer = null;

    /**
     * Arranges one broadcast to ServiceAlarmReceiver three seconds after the call. It uses an
     * exact RTC_WAKEUP alarm that also fires in Doze. Each call uses the fixed request code 2010
     * and the same intent, so it yields the same PendingIntent. AlarmManager therefore replaces an
     * alarm still pending for it instead of adding a second one. onDestroy and onTaskRemoved both
     * call this.
     */
    public final void scheduleAlarm(Context context) {
        // Stays 0 below Android 12. From there FLAG_IMMUTABLE is required, and FLAG_UPDATE_CURRENT
        // is added with it.
        int pendingFlag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) pendingFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Absolute wall-clock time three seconds ahead, as RTC_WAKEUP expects. For example, a
        // reading of 10,000 ms becomes 13,000 ms.
        calendar.add(Calendar.SECOND, 3);

        Intent intentAlarm = new Intent(context, ServiceAlarmReceiver.class);
        PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(context, 2010, intentAlarm, pendingFlag);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at that time. The AllowWhileIdle variant still fires during
        // Doze.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntentAlarm);
    }

    /**
     * Builds the status views and shows them as a persistent notification whose tap opens
     * PinkMainActivity. On Android 8 and later each call runs startForeground with id 2020,
     * replacing the shown notification in place. Below that it only posts id 1007 through notify,
     * and only when show is true. The batteryPercent argument picks only the small icon; the views
     * read the fields. Any exception is swallowed, so a failed refresh leaves the previous
     * notification on screen.
     */
    public final void startForegroundNotification(Context context, int batteryPercent, boolean show) {
        try {
            // Only the bsd and bcc keys are read from this preference, inside
            // buildNotificationViews.
            SharedPreferences preference = context.getSharedPreferences("PNK_PREF", MODE_PRIVATE);
            notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            // Must run before any builder below, because each builder attaches notificationViews
            // as its content.
            buildNotificationViews(preference, context);

            Intent mainIntent = new Intent(context, PinkMainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing PinkMainActivity forward with this
            // intent rather than stacking another copy.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pendingIntent;
            // Request code 0 and an unchanged intent give one shared PendingIntent across
            // refreshes. FLAG_UPDATE_CURRENT keeps its extras current.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            else pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Android 12 and later use a decorated custom view. Android 8 to 11 use setContent.
            // Older releases have no channels and use the platform builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                String channelId = "channel_bar";
                String channelDescription = context.getResources().getString(R.string.content_txt_43);
                // IMPORTANCE_LOW keeps the ongoing notification silent. Creating a channel whose
                // id already exists makes no second channel, so repeating this on every refresh
                // adds nothing new.
                NotificationChannel notificationChannel = new NotificationChannel(
                        channelId,
                        channelDescription,
                        NotificationManager.IMPORTANCE_LOW
                );

                notificationChannel.setDescription(context.getResources().getString(R.string.cont_44));
                // Suppresses the launcher badge that an ongoing status notification would
                // otherwise add.
                notificationChannel.setShowBadge(false);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(BatteryManageService.this, channelId);
                builder.setAutoCancel(false);
                int drawableId = getBatteryIcon(batteryPercent);
                builder.setSmallIcon(drawableId);
                builder.setContentIntent(pendingIntent);
                // With DecoratedCustomViewStyle the system draws its own header and icon around
                // the custom view. The layout only fills the content area.
                builder.setCustomContentView(notificationViews);
                builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

                Notification notification = builder.build();
                // FLAG_NO_CLEAR keeps the notification from being swiped away or removed by
                // clear-all.
                notification.flags |= Notification.FLAG_NO_CLEAR;
                // Uses the same id 2020 as every other refresh, so the system updates the shown
                // notification instead of adding one.
                startForeground(2020, notification);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "channel_bar";
                String channelDescription = context.getResources().getString(R.string.content_txt_43);
                NotificationChannel notificationChannel = new NotificationChannel(
                        channelId,
                        channelDescription,
                        NotificationManager.IMPORTANCE_LOW
                );

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(BatteryManageService.this, channelId);
                builder.setAutoCancel(false);
                // Hides the timestamp, which would otherwise show the time of each refresh.
                builder.setShowWhen(false);
                int drawableId = getBatteryIcon(batteryPercent);
                builder.setSmallIcon(drawableId);
                builder.setContentIntent(pendingIntent);
                builder.setContent(notificationViews);

                Notification notification = builder.build();
                notification.flags |= Notification.FLAG_NO_CLEAR;
                startForeground(2020, notification);
            } else {
                // Below Android 8 the shown callers always pass true. onCreate's call with false
                // only happens on Android 8 and later.
                if (show) {
                    Notification.Builder builder = new Notification.Builder(context);

                    Notification notification = builder
                            .setAutoCancel(false)
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(getBatteryIcon(batteryPercent))
                            .setContentIntent(pendingIntent)
                            .setContent(notificationViews)
                            .build();

                    notification.flags |= Notification.FLAG_NO_CLEAR;
                    // Posted under 1007, the id onDestroy cancels. These releases never call
                    // startForeground here.
                    notificationManager.notify(1007, notification);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces notificationViews with a fresh RemoteViews chosen by the bsd preference (default 1)
     * and fills it from the battery fields. A bsd of 0 or less selects a detailed layout with
     * temperature, level and voltage. A bsd of 1 selects a ten-bar gauge with plug images. A bsd
     * of 2 or more matches neither branch and leaves notificationViews as it was, which is null
     * before any earlier build.
     */
    public final void buildNotificationViews(SharedPreferences preference, Context context) {
        int barShowDetail = preference.getInt("bsd", 1);
        if (barShowDetail < 1) {
            // Android 12 and later get a separate detailed layout. The text ids set below must
            // exist in both layouts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) notificationViews = new RemoteViews(context.getPackageName(), R.layout.noti_battery);
            else notificationViews = new RemoteViews(context.getPackageName(), R.layout.notification_for_battery);

            notificationViews.setTextViewText(R.id.textView1, context.getString(R.string.content_txt_45));
            notificationViews.setTextViewText(R.id.textView2, context.getString(R.string.content_txt_1));
            notificationViews.setTextViewText(R.id.textView3, context.getString(R.string.content_txt_2));

            // Integer division drops the tenths, so 315 becomes 31 degrees. The field itself is
            // overwritten and holds whole degrees until the next updateBatteryState reads the raw
            // value again.
            temperature /= 10;

            // Celsius to Fahrenheit, rounded to one decimal by scaling by ten. For example, 31 °C
            // gives 87.8 °F.
            double f = 1.8 * temperature + 32;
            double fahrenheit = Math.round(f * 10) / 10.0;
            // Android 12 and later show Celsius only. Older layouts show both scales in one text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) notificationViews.setTextViewText(R.id.topAreatemTxt, String.valueOf(temperature) + "℃");
            else notificationViews.setTextViewText(R.id.topAreatemTxt, String.valueOf(temperature) + "℃  " + String.valueOf(fahrenheit) + "℉");

            // Only layouts below Android 12 get a level colour. It uses the raw level: 70 and up
            // is green, 21 to 69 is yellow, and under 20 is red.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                if (batteryLevel >= 70) notificationViews.setTextColor(R.id.batterylevel, getResources().getColor(R.color.battery_gauge_color_green));
                if (20 < batteryLevel && batteryLevel < 70) notificationViews.setTextColor(R.id.batterylevel, getResources().getColor(R.color.battery_gauge_color_yellow));
                if (batteryLevel < 20) notificationViews.setTextColor(R.id.batterylevel, getResources().getColor(R.color.battery_gauge_color_red));
            }
            notificationViews.setTextViewText(R.id.batterylevel, batteryLevel + "%");

            // Rounds volts to one decimal. For example, 4.123 becomes 41.23, rounds to 41, and
            // shows as 4.1V.
            double volts = Math.round(voltage * 10) / 10.0;
            notificationViews.setTextViewText(R.id.txt_volt, String.valueOf(volts) + "V");
        } else if (barShowDetail < 2) {
            // Android 12 and later use one fixed gauge layout. Older releases choose a pair of
            // backgrounds based on the bcc preference.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) notificationViews = new RemoteViews(context.getPackageName(), R.layout.view_notification_2);
            else {
                notificationViews = new RemoteViews(context.getPackageName(), R.layout.view_notification);
                // bcc true selects one pair of backgrounds for the frame and the battery outline,
                // and false selects the other pair. Both pairs are set through setInt calling
                // setBackgroundResource on ids inside view_notification.
                if (preference.getBoolean("bcc", false)) {
                    notificationViews.setInt(R.id.battery_widget_layout, "setBackgroundResource", R.drawable.color_xml_15);
                    notificationViews.setInt(R.id.battery_img_view, "setBackgroundResource", R.drawable.battery_line_dark_small_widet);
                } else {
                    notificationViews.setInt(R.id.battery_widget_layout, "setBackgroundResource", R.drawable.color_xml_1);
                    notificationViews.setInt(R.id.battery_img_view, "setBackgroundResource", R.drawable.battery_line_white_small_widet_xml);
                }
            }
            // Shows the scaled percent, not the raw level. For example, "57%".
            notificationViews.setTextViewText(R.id.widget_ratioTxt, new StringBuilder("").append(String.valueOf(batteryPercent)).append("%").toString());

            // Any plug source or a charging status counts, so the three plug images show when
            // either is true.
            if (plugType == BatteryManager.BATTERY_PLUGGED_AC || plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS ||
                    plugType == BatteryManager.BATTERY_PLUGGED_USB || plugType == BatteryManager.BATTERY_PLUGGED_DOCK ||
                    chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                notificationViews.setViewVisibility(R.id.pluginImage, View.VISIBLE);
                notificationViews.setViewVisibility(R.id.pluginImage2, View.VISIBLE);
                notificationViews.setViewVisibility(R.id.pluginImage3, View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the images' space, so the layout does not shift
                // when the charger is plugged or unplugged.
                notificationViews.setViewVisibility(R.id.pluginImage, View.INVISIBLE);
                notificationViews.setViewVisibility(R.id.pluginImage2, View.INVISIBLE);
                notificationViews.setViewVisibility(R.id.pluginImage3, View.INVISIBLE);
            }

            // Each branch first paints a prefix of bars white, then sets the bars above to the
            // empty drawable. The order inside a branch matters, because the empty calls overwrite
            // part of what the helper painted. Below 90% the number of filled bars equals the tens
            // digit: 45% fills bars 1 to 4 and 89% fills 8. Under 10% all ten end up empty,
            // because bars 1 to 4 are painted and then emptied.
            try {
                if (batteryPercent < 10) {
                    setFirstFourBarsWhite(notificationViews);
                    notificationViews.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar3, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar2, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar1, R.drawable.battery_line_garo_gauge_empty_xml);
                } else if (batteryPercent < 20) {
                    setFirstFourBarsWhite(notificationViews);
                    notificationViews.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar3, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar2, R.drawable.battery_line_garo_gauge_empty_xml);
                } else if (batteryPercent < 30) {
                    setFirstFourBarsWhite(notificationViews);
                    notificationViews.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar3, R.drawable.battery_line_garo_gauge_empty_xml);
                } else if (batteryPercent < 40) {
                    setFirstFourBarsWhite(notificationViews);
                    notificationViews.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_empty_xml);
                } else if (batteryPercent < 50) {
                    setFirstSevenBarsWhite(notificationViews);
                    notificationViews.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_empty_xml);
                } else if (batteryPercent < 60) {
                    setFirstSevenBarsWhite(notificationViews);
                    notificationViews.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_empty_xml);
                } else if (batteryPercent < 70) {
                    setFirstSevenBarsWhite(notificationViews);
                    notificationViews.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
                } else if (batteryPercent < 80) {
                    setAllBarsWhite(notificationViews);
                    notificationViews.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
                } else if (batteryPercent < 90) {
                    setAllBarsWhite(notificationViews);
                    notificationViews.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
                    notificationViews.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
                } else if (90 <= batteryPercent && batteryPercent < 95) {
                    // Both remaining branches fill all ten bars, so any value from 90 up looks the
                    // same.
                    setAllBarsWhite(notificationViews);
                } else setAllBarsWhite(notificationViews);
            } catch (Exception e) {
                // A failure here is only logged. The percent text and plug images set above still
                // show.
                e.printStackTrace();
            }
        }
    }

    /**
     * Signals that a charger was connected. On Android 10 and later it builds a high-importance
     * notification on channel-plugin and hands it to NotifyDelayTask on a Timer one second out.
     * Below Android 10 it opens PinkMainActivity at once. It is called from the power-connected
     * handling whenever autoExecMode is set.
     */
    public final void showPluginNotification(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // The millisecond clock modulo 10,000 gives an id from 0 to 9999; for example, a
            // reading ending in 12345 gives 2345. The same number is the notification id and the
            // PendingIntent request code, so alerts with different ids keep separate
            // PendingIntents.
            int id = (int) (System.currentTimeMillis() % 10000);
            Intent intent = new Intent(context, PinkMainActivity.class);

            // The same id goes into the intent under NOTIFICATION_ID, so it reaches the opened
            // activity with the tap.
            intent.putExtra("NOTIFICATION_ID", id);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent contentIntent;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            else contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            String channelId = "channel-plugin";

            // IMPORTANCE_HIGH lets this alert sound and appear as a heads-up, unlike the
            // low-importance status channel.
            NotificationChannel notificationChannel = new NotificationChannel(
                    channelId,

                    context.getResources().getString(R.string.cont_44),
                    NotificationManager.IMPORTANCE_HIGH
            );

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

            builder.setContentText(context.getResources().getString(R.string.info_contents_txt_3));
            // Auto-cancel removes the alert from the shade once it is tapped.
            builder.setAutoCancel(true);
            // setPriority only matters before Android 8. On newer releases the channel's
            // importance decides.
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setCategory(Notification.CATEGORY_REMINDER);
            builder.setSmallIcon(R.drawable.push_icon);
            builder.setContentIntent(contentIntent);

            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            // The channel must exist before the notification is posted, which here happens only
            // when the timer task runs.
            notificationManager.createNotificationChannel(notificationChannel);

            // Each call makes a new Timer with its own thread. The task runs once, 1000 ms later.
            Timer timer = new Timer();
            TimerTask task = new NotifyDelayTask(notificationManager, id, notification); // 1 초
            timer.schedule(task, 1000);
        } else {
            // Below Android 10 no notification is made. The activity opens directly, without the
            // NOTIFICATION_ID extra.
            Intent i = new Intent(context, PinkMainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * Receives every action registered by registerBatteryReceiver and branches on the action
     * string. Battery-changed, power-connected and power-disconnected are exclusive branches.
     * Headset-plug is checked in its own if afterwards. The low-battery check at the end runs for
     * every action but acts only on intents that carry a discharging or not-charging status.
     * Because the receiver is registered without a handler, it runs on the main thread, which the
     * Handler and CountDownTimer created inside rely on.
     */
    public final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stores the latest receiving context in the service field. onDestroy and the delayed
            // disconnect log read it later.
            BatteryManageService.this.context = context;

            String action = intent.getAction();
            // Battery-changed is sticky: registering delivers the current state at once, and the
            // system repeats the broadcast on level, status, temperature and similar changes.
            if (action != null && action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                // Must come first, because the widget, alarm and notification steps below read the
                // fields it fills, not this intent.
                updateBatteryState(context, intent);
                SharedPreferences preferences = context.getSharedPreferences("PNK_PREF", MODE_PRIVATE);

                // ibw enables the home-screen widget update. Without it no widget views are built
                // on this broadcast.
                if (preferences.getBoolean("ibw", false)) {
                    RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.battery_widget);
                    v.setTextViewText(R.id.widget_ratioTxt, new StringBuilder("").append(String.valueOf(batteryPercent)).append("%").toString());
                    // Widget bars follow a different scale from the notification gauge: filled
                    // bars equal the tens digit plus one, capped at ten. So 5% fills bar 1, 45%
                    // fills bars 1 to 5, 85% fills nine, and 90% or more fills all ten. Within
                    // each branch the helper paints first and the empty calls follow, overwriting
                    // part of what it painted.
                    try {
                        if (batteryPercent < 10) {
                            setFirstFourBarsPink(v);
                            v.setImageViewResource(R.id.widet_bar10, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar9, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar8, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar7, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar6, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar5, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar4, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar3, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar2, R.drawable.battery_widget_empty_xml);
                        } else if (batteryPercent < 20) {
                            setFirstFourBarsPink(v);
                            v.setImageViewResource(R.id.widet_bar10, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar9, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar8, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar7, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar6, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar5, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar4, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar3, R.drawable.battery_widget_empty_xml);
                        } else if (batteryPercent < 30) {
                            setFirstFourBarsPink(v);
                            v.setImageViewResource(R.id.widet_bar10, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar9, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar8, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar7, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar6, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar5, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar4, R.drawable.battery_widget_empty_xml);
                        } else if (batteryPercent < 40) {
                            setFirstFourBarsPink(v);
                            v.setImageViewResource(R.id.widet_bar10, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar9, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar8, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar7, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar6, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar5, R.drawable.battery_widget_empty_xml);
                        } else if (batteryPercent < 50) {
                            setFirstSevenBarsPink(v);
                            v.setImageViewResource(R.id.widet_bar10, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar9, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar8, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar7, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar6, R.drawable.battery_widget_empty_xml);
                        } else if (batteryPercent < 60) {
                            setFirstSevenBarsPink(v);
                            v.setImageViewResource(R.id.widet_bar10, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar9, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar8, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar7, R.drawable.battery_widget_empty_xml);
                        } else if (batteryPercent < 70) {
                            setFirstSevenBarsPink(v);
                            v.setImageViewResource(R.id.widet_bar10, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar9, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar8, R.drawable.battery_widget_empty_xml);
                        } else if (batteryPercent < 80) {
                            setAllBarsPink(v);
                            v.setImageViewResource(R.id.widet_bar10, R.drawable.battery_widget_empty_xml);
                            v.setImageViewResource(R.id.widet_bar9, R.drawable.battery_widget_empty_xml);
                        } else if (batteryPercent < 90) {
                            setAllBarsPink(v);
                            v.setImageViewResource(R.id.widet_bar10, R.drawable.battery_widget_empty_xml);
                        } else if (90 <= batteryPercent && batteryPercent < 95) {
                            // Both last branches fill all ten bars.
                            setAllBarsPink(v);
                        } else setAllBarsPink(v);
                    } catch (Exception e) {
                        // A failure here is only logged. The widget is still updated below with
                        // whatever was set so far.
                        e.printStackTrace();
                    }

                    // Merges the same views into every BatteryWidget instance at once, keeping the tap
                    // and refresh intents BatteryWidget.onUpdate set.
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(BatteryManageService.this);
                    ComponentName componentName = new ComponentName(context, BatteryWidget.class);
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), v);
                }

                // nBatteryLevel is the percent that triggers the charge alarm, with a default of
                // 100. nIsAlarm tells whether the alarm has already fired for this charge.
                int level = preferences.getInt("nBatteryLevel", 100);
                boolean isAlarm = preferences.getBoolean("nIsAlarm", false);

                // The charge-alarm decision starts here. The alarm fires only when the percent
                // exactly equals nBatteryLevel, or at full. Example with nBatteryLevel 80 on AC:
                // at 80 the alert goes out and setAlarmFlag passes "1" for nIsAlarm. At 81 the
                // isAlarm branch sees 81 differ from 80 and passes "0" again. Later percents never
                // equal 80, so no second alert follows during this charge.
                if (plugType == BatteryManager.BATTERY_PLUGGED_AC || plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS ||
                        plugType == BatteryManager.BATTERY_PLUGGED_USB || plugType == BatteryManager.BATTERY_PLUGGED_DOCK ||
                        chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                    // While nIsAlarm reads true, only the reset below runs until the percent moves
                    // off nBatteryLevel.
                    if (!isAlarm) {
                        // bfcm selects a mode that starts a countdown after a full charge. Without
                        // bfcm the alert goes out as soon as nBatteryLevel or full is reached.
                        if (preferences.getBoolean("bfcm", false)) {
                            // Below full, only the exact nBatteryLevel with a plug source and a
                            // charging status acts. Every other reading waits for a later
                            // broadcast.
                            if (chargeStatus != BatteryManager.BATTERY_STATUS_FULL && batteryPercent <= 99) {
                                if ((plugType == BatteryManager.BATTERY_PLUGGED_AC || plugType == BatteryManager.BATTERY_PLUGGED_DOCK
                                        || plugType == BatteryManager.BATTERY_PLUGGED_USB || plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS)
                                        && chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING && batteryPercent == level && level < 100) {
                                    // Set before the try, so the alarm counts as fired even if
                                    // building the alert below throws and is swallowed.
                                    setAlarmFlag(context);

                                    try {
                                        SharedPreferences preference2 = context.getSharedPreferences("PNK_PREF", MODE_PRIVATE);
                                        // When isc reads true this alert is skipped. The
                                        // disconnect branch passes "0" for isc.
                                        boolean isFcmTurn = preference2.getBoolean("isc", false);
                                        if (!isFcmTurn) {
                                            // Mirrors showFullChargeAlert, except that the
                                            // intent's action extra is TRICKLE_FULL instead of
                                            // fulled.
                                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                                int id = (int) (System.currentTimeMillis() % 10000);
                                                Intent intent2 = new Intent(context, PinkMainActivity.class);
                                                intent2.putExtra("ratio", batteryPercent);
                                                intent2.putExtra("action", "TRICKLE_FULL");
                                                intent2.putExtra("NOTIFICATION_ID", id);
                                                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                                PendingIntent contentIntent;
                                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) contentIntent = PendingIntent.getActivity(context, id, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                                                else contentIntent = PendingIntent.getActivity(context, id, intent2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                                                String channelId = "channel-complete";
                                                NotificationChannel notificationChannel = new NotificationChannel(
                                                        channelId,
                                                        context.getResources().getString(R.string.cont_44),
                                                        NotificationManager.IMPORTANCE_HIGH
                                                );

                                                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
                                                builder.setContentText(context.getResources().getString(R.string.info_contents_txt_5));
                                                builder.setAutoCancel(true);
                                                builder.setPriority(Notification.PRIORITY_HIGH);
                                                builder.setCategory(Notification.CATEGORY_REMINDER);
                                                builder.setSmallIcon(R.drawable.push_icon);
                                                builder.setContentIntent(contentIntent);

                                                Notification notification = builder.build();
                                                NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                                                notificationManager.createNotificationChannel(notificationChannel);
                                                // Posted at once, unlike the plug-in alerts, which
                                                // go through a one-second Timer.
                                                notificationManager.notify(id, notification);
                                            } else {
                                                Intent intent2 = new Intent(context, PinkMainActivity.class);
                                                intent2.putExtra("ratio", batteryPercent);
                                                intent2.putExtra("action", "TRICKLE_FULL");
                                                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                context.startActivity(intent2);
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            } else {
                                // Reached in bfcm mode once the status is full or the percent is
                                // 100. The countdown starts only while fullStartDt is empty, so
                                // repeated full-battery broadcasts do not restart it. ist forces
                                // one restart and is cleared first, so the next broadcast in the
                                // same state does not restart again.
                                try {
                                    // start the trickle timer once per full charge, or again when "ist" asks for it
                                    if ("".equals(preferences.getString("fullStartDt", ""))) {
                                        // Saves the start time formatted "yyyy-MM-dd HH:mm:ss".
                                        // The disconnect branch passes an empty string for it, so
                                        // the next full charge starts a new countdown.
                                        new PrefSaveTask(context, "fullStartDt").execute(new String[]{DateFormatter.now("yyyy-MM-dd HH:mm:ss")});
                                        startTrickleTimer(preferences);
                                    } else if (preferences.getBoolean("ist", false)) {
                                        // Cleared with apply before the restart, so later
                                        // broadcasts in the same full state skip this branch.
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putBoolean("ist", false);
                                        editor.apply();
                                        new PrefSaveTask(context, "fullStartDt").execute(new String[]{DateFormatter.now("yyyy-MM-dd HH:mm:ss")});
                                        startTrickleTimer(preferences);
                                    }
                                } catch (Exception e) {
                                    // If saving or starting throws, the code falls back to the
                                    // plain full-charge alert and stops any running countdown.
                                    setAlarmFlag(context);
                                    showFullChargeAlert(context);
                                    if (trickleTimer != null) trickleTimer.cancel();
                                }
                            }
                        } else {
                            // Without bfcm, below full only the exact nBatteryLevel with a plug
                            // source and a charging status alerts. At full status or 100%, the
                            // next else alerts.
                            if (batteryPercent <= 99 && chargeStatus != BatteryManager.BATTERY_STATUS_FULL) {
                                if ((plugType == BatteryManager.BATTERY_PLUGGED_AC || plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS ||
                                        plugType == BatteryManager.BATTERY_PLUGGED_USB || plugType == BatteryManager.BATTERY_PLUGGED_DOCK)
                                        && chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING && batteryPercent == level && level < 100) {
                                    setAlarmFlag(context);
                                    showFullChargeAlert(context);
                                } else if (chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING && (batteryPercent > level || batteryPercent < level) && batteryPercent < 100) {
                                    new PrefSaveTask(context, "nIsAlarm").execute(new String[]{"0"});
                                }
                            } else {
                                // Full status or 100% alerts whatever nBatteryLevel is. A target
                                // of 100 is reached only here, because the exact-target test above
                                // requires a value under 100.
                                setAlarmFlag(context);
                                showFullChargeAlert(context);
                            }
                        }
                    } else if (chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING && (batteryPercent > level || batteryPercent < level) && batteryPercent < 100)
                        new PrefSaveTask(context, "nIsAlarm").execute(new String[]{"0"});
                } else if ((chargeStatus == BatteryManager.BATTERY_STATUS_DISCHARGING || chargeStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING) && isAlarm) {
                    new PrefSaveTask(context, "nIsAlarm").execute(new String[]{"0"});
                }

                // On Android 8 and later the foreground notification refreshes on every
                // battery-changed broadcast when batteryPercent is not negative. Older releases
                // also need enableNoti to be set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && batteryPercent >= 0) startForegroundNotification(context, batteryPercent, true);
                else if (batteryPercent >= 0 && preferences.getBoolean("enableNoti", false)) startForegroundNotification(context, batteryPercent, true);
            } else if (action != null && action.equals(Intent.ACTION_POWER_CONNECTED)) {
                // Any exception in the power-connected decisions is swallowed, so the two log
                // entries below are still saved.
                try {
                    // If this intent lacks EXTRA_PRESENT, updateBatteryState returns early. The
                    // checks below then use the fields from the last battery-changed broadcast.
                    updateBatteryState(context, intent);
                    SharedPreferences pinkPreference = context.getSharedPreferences("PNK_PREF", MODE_PRIVATE);
                    boolean isAlarm = pinkPreference.getBoolean("nIsAlarm", false);
                    // cableOn and autoExecMode pick the reaction to plugging in. Auto mode uses
                    // showPluginNotification. cableOn without auto mode opens
                    // PluginNotiPinkActivity. With neither set, nothing is shown.
                    boolean isCableOn = pinkPreference.getBoolean("cableOn", false);
                    boolean isAutoMode = pinkPreference.getBoolean("autoExecMode", false);

                    // If nIsAlarm already reads true, every plug-in reaction below is skipped.
                    if (!isAlarm) {
                        if (isCableOn) {
                            if (isAutoMode) showPluginNotification(context);
                            else {
                                int level = pinkPreference.getInt("nBatteryLevel", 100);
                                // The prompt shows at 99% or lower, or at any percent when
                                // nrelCharging is set.
                                if (pinkPreference.getBoolean("nrelCharging", false) || batteryPercent <= 99) {
                                    // Plugging in at exactly nBatteryLevel skips the prompt.
                                    // Instead it marks the alarm fired and sends the full-charge
                                    // alert.
                                    if (batteryPercent != level) {
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                            int id = (int) (System.currentTimeMillis() % 10000);
                                            // Unlike showPluginNotification, this path opens
                                            // PluginNotiPinkActivity with action start and the
                                            // current ratio.
                                            Intent intent2 = new Intent(context, PluginNotiPinkActivity.class);
                                            intent2.putExtra("action", "start");
                                            intent2.putExtra("ratio", batteryPercent);
                                            intent2.putExtra("NOTIFICATION_ID", id);
                                            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                            PendingIntent contentIntent;
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) contentIntent = PendingIntent.getActivity(context, id, intent2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                            else contentIntent = PendingIntent.getActivity(context, id, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

                                            String channelId = "channel-plugin";
                                            NotificationChannel notificationChannel = new NotificationChannel(
                                                    channelId,
                                                    context.getResources().getString(R.string.cont_44),
                                                    NotificationManager.IMPORTANCE_HIGH
                                            );

                                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
                                            builder.setContentText(context.getResources().getString(R.string.info_contents_txt_3));
                                            builder.setAutoCancel(true);
                                            builder.setPriority(Notification.PRIORITY_HIGH);
                                            builder.setCategory(Notification.CATEGORY_REMINDER);
                                            builder.setSmallIcon(R.drawable.push_icon);
                                            builder.setContentIntent(contentIntent);

                                            Notification notification = builder.build();
                                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                                            notificationManager.createNotificationChannel(notificationChannel);

                                            // NotifyTask is given the manager, id and notification
                                            // and runs on a new Timer 1000 ms later.
                                            Timer timer = new Timer();
                                            TimerTask task = new NotifyTask(notificationManager, id, notification); // 1 초
                                            timer.schedule(task, 1000);
                                        } else {
                                            Intent intent2 = new Intent(context, PluginNotiPinkActivity.class);
                                            intent2.putExtra("action", "start");
                                            intent2.putExtra("ratio", batteryPercent);
                                            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent2);
                                        }
                                    } else {
                                        setAlarmFlag(context);
                                        showFullChargeAlert(context);
                                    }
                                } else {
                                    // At 100% without nrelCharging, plugging in marks the alarm
                                    // fired and sends the full-charge alert at once.
                                    setAlarmFlag(context);
                                    showFullChargeAlert(context);
                                }
                            }
                        } else {
                            // With cableOn off, only auto mode reacts. It uses the same
                            // 99%-or-nrelCharging rule as above.
                            if (isAutoMode) {
                                if (pinkPreference.getBoolean("nrelCharging", false) || batteryPercent <= 99) showPluginNotification(context);
                                else {
                                    setAlarmFlag(context);
                                    showFullChargeAlert(context);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // Saved even if the checks above threw. The time and the percent are recorded
                // under logStartDt and logStartRate.
                new PrefSaveTask(context, "logStartDt").execute(new String[]{DateFormatter.now("yyyy-MM-dd HH:mm:ss")});
                new PrefSaveTask(context, "logStartRate").execute(String.valueOf(batteryPercent));
            } else if (action != null && action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                // Unplugging passes "0" for both nIsAlarm and isc, so the charge alarm and the
                // full-charge alert can go out on the next connection.
                new PrefSaveTask(context, "nIsAlarm").execute(new String[]{"0"});
                new PrefSaveTask(context, "isc").execute(new String[]{"0"});
                // Above 99% is logged as FU, anything else as NO.
                statusText = batteryPercent > 99 ? "FU" : "NO";

                // Posted on the main looper one second later. The runnable reads the context,
                // batteryPercent and statusText fields when it runs, so values changed in that
                // second are the ones logged.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new EventLogTask(BatteryManageService.this.context, "NONPLUG").execute(new String[]{String.valueOf(batteryPercent), "CHARGE", statusText});
                    }
                }, 1000);

                // Counts as locked only when the device is locked with a credential and the
                // keyguard is showing. Only then does the bfcm reset below also send the fastMode
                // alert.
                KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                boolean isLocked = km.isDeviceLocked() && km.isKeyguardLocked();

                SharedPreferences preference = context.getSharedPreferences("PNK_PREF", MODE_PRIVATE);
                // Unlocked with bfcm set: fullStartDt is blanked, bfcm gets "0" and the countdown
                // is cancelled, all without any alert.
                if (!isLocked && preference.getBoolean("bfcm", false)) {
                    new PrefSaveTask(context, "fullStartDt").execute(new String[]{""});
                    new PrefSaveTask(context, "bfcm").execute(new String[]{"0"});
                    if (trickleTimer != null) trickleTimer.cancel();
                } else if (preference.getBoolean("bfcm", false)) {
                    new PrefSaveTask(context, "fullStartDt").execute(new String[]{""});
                    new PrefSaveTask(context, "bfcm").execute(new String[]{"0"});

                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        int id = (int) (System.currentTimeMillis() % 10000);
                        Intent intent2 = new Intent(context, PinkMainActivity.class);
                        intent2.putExtra("action", "fastMode");
                        intent2.putExtra("NOTIFICATION_ID", id);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        PendingIntent contentIntent;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) contentIntent = PendingIntent.getActivity(context, id, intent2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                        else contentIntent = PendingIntent.getActivity(context, id, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

                        String channelId = "channel-complete";
                        NotificationChannel notificationChannel = new NotificationChannel(
                                channelId,
                                context.getResources().getString(R.string.cont_44),
                                NotificationManager.IMPORTANCE_HIGH
                        );

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
                        builder.setContentText(context.getResources().getString(R.string.content_txt_38));
                        // Not auto-cancelled, so tapping leaves the notification in place.
                        builder.setAutoCancel(false);
                        builder.setPriority(Notification.PRIORITY_HIGH);
                        builder.setCategory(Notification.CATEGORY_REMINDER);
                        builder.setSmallIcon(R.drawable.push_icon);
                        builder.setContentIntent(contentIntent);

                        Notification notification = builder.build();
                        // FLAG_NO_CLEAR also keeps it from being swiped away or removed by
                        // clear-all.
                        notification.flags |= Notification.FLAG_NO_CLEAR;

                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.createNotificationChannel(notificationChannel);
                        notificationManager.notify(id, notification);
                    } else {
                        Intent intent2 = new Intent(context, PinkMainActivity.class);
                        intent2.putExtra("action", "fastMode");
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent2);
                    }

                    // Cancelled after the alert on both release paths, like in the unlocked reset.
                    if (trickleTimer != null) trickleTimer.cancel();
                }

                // powOff is independent of bfcm. When set, every unplug sends a poweroff alert
                // after the bfcm handling.
                if (preference.getBoolean("powOff", false)) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        int id = (int) (System.currentTimeMillis() % 10000);
                        Intent intent2 = new Intent(context, PinkMainActivity.class);
                        intent2.putExtra("action", "poweroff");
                        intent2.putExtra("NOTIFICATION_ID", id);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        PendingIntent contentIntent;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) contentIntent = PendingIntent.getActivity(context, id, intent2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                        else contentIntent = PendingIntent.getActivity(context, id, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

                        String channelId = "channel-poweroff";
                        NotificationChannel notificationChannel = new NotificationChannel(
                                channelId,
                                context.getResources().getString(R.string.cont_44),
                                NotificationManager.IMPORTANCE_HIGH
                        );

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
                        builder.setContentText(context.getResources().getString(R.string.cont_29));
                        builder.setAutoCancel(true);
                        builder.setPriority(Notification.PRIORITY_HIGH);
                        builder.setCategory(Notification.CATEGORY_REMINDER);
                        builder.setSmallIcon(R.drawable.push_icon);
                        builder.setContentIntent(contentIntent);

                        Notification notification = builder.build();
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.createNotificationChannel(notificationChannel);
                        notificationManager.notify(id, notification);
                    } else {
                        Intent intent2 = new Intent(context, PinkMainActivity.class);
                        intent2.putExtra("action", "poweroff");
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent2);
                    }
                }
            }

            // Checked in its own if after the chain. An action can equal only one of the strings,
            // so the order has no effect.
            if (action != null && action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // State 0 means unplugged and 1 means plugged. Any other value, including the -1
                // default, saves nothing.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        new PrefSaveTask(context, "nHeadSetPlug").execute(new String[]{"0"});
                        break;
                    case 1:
                        new PrefSaveTask(context, "nHeadSetPlug").execute(new String[]{"1"});
                        break;
                    default:
                }
            }

            // Runs for every action. An intent without EXTRA_STATUS gets the unknown status, which
            // fails the test below, so only intents carrying a discharging or not-charging status
            // reach the low-battery checks.
            int pLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            String sType = "";

            // Both low modes compare pLevel, the raw EXTRA_LEVEL, which equals the percent on the
            // usual scale of 100.
            if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING || status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                SharedPreferences preference = context.getSharedPreferences("PNK_PREF", MODE_PRIVATE);
                // lowsel above 0 replaces the fixed thresholds with the single custom level in
                // nClvl.
                int lowSel = preference.getInt("lowsel", 0);

                if (lowSel > 0) {
                    int customPercent = preference.getInt("nClvl", 10);

                    // Fires when the level equals nClvl exactly and nTCust does not already hold
                    // that level. updateBatteryState passes "0" for nTCust once the level rises
                    // above nClvl. Example: nClvl 15 with nTCust 0 alerts at 15; with nTCust 15 it
                    // stays silent.
                    if (customPercent == pLevel && preference.getInt("nTCust", 0) != pLevel) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            int id = (int) (System.currentTimeMillis() % 10000);
                            Intent intent2 = new Intent(context, PinkMainActivity.class);

                            intent2.putExtra("ratio", pLevel);
                            intent2.putExtra("action", "tts");
                            intent2.putExtra("sType", "LOW");
                            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent2.putExtra("NOTIFICATION_ID", id);

                            // FLAG_UPDATE_CURRENT alone below Android 12, with FLAG_IMMUTABLE
                            // added from there.
                            int pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) pendingIntentFlag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                            PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent2, pendingIntentFlag);

                            String channelId = "channel-battery-low";
                            NotificationChannel notificationChannel = new NotificationChannel(
                                    channelId,
                                    context.getResources().getString(R.string.cont_44),
                                    NotificationManager.IMPORTANCE_HIGH
                            );

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
                            builder.setContentText(context.getResources().getString(R.string.content_txt_25));
                            builder.setAutoCancel(true);
                            builder.setPriority(Notification.PRIORITY_HIGH);
                            builder.setCategory(Notification.CATEGORY_REMINDER);
                            builder.setSmallIcon(R.drawable.push_icon);
                            builder.setContentIntent(contentIntent);

                            Notification notification = builder.build();
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

                            if (notificationManager != null) notificationManager.createNotificationChannel(notificationChannel);
                            notificationManager.notify(id, notification);
                        } else {
                            Intent intent2 = new Intent(context, PinkMainActivity.class);
                            intent2.putExtra("ratio", pLevel);
                            intent2.putExtra("action", "tts");
                            intent2.putExtra("sType", "LOW");
                            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent2);
                        }
                    }
                } else {
                    // Fixed thresholds come in pairs: 30 and 25 are FIRST_LOW, 20 and 15 LOW, 10
                    // and 7 VERY_LOW, and 5 and 2 VERY_VERY_LOW. Any other level returns without
                    // alerting.
                    if (pLevel == 10 || pLevel == 7) sType = "VERY_LOW";
                    else if (pLevel == 5 || pLevel == 2) sType = "VERY_VERY_LOW";
                    else if (pLevel == 30 || pLevel == 25) sType = "FIRST_LOW";
                    else if (pLevel == 20 || pLevel == 15) sType = "LOW";
                    else return;

                    // showLowBatteryTts then applies the per-category switches and each
                    // threshold's own fired marker.
                    showLowBatteryTts(context, sType, pLevel);
                }
            }
        }
    };

    /**
     * Sends the full-charge alert unless isc reads true. On Android 10 and later it is a
     * high-importance notification on channel-complete with action fulled; below that
     * PinkMainActivity starts directly. Each shown caller runs setAlarmFlag first, so the alarm
     * counts as fired even when isc skips the alert or an exception here is swallowed. The ratio
     * extra is the batteryPercent field at call time.
     */
    public final void showFullChargeAlert(Context context) {
        try {
            SharedPreferences preference = context.getSharedPreferences("PNK_PREF", MODE_PRIVATE);
            boolean isFcmTurn = preference.getBoolean("isc", false);
            if (!isFcmTurn) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    // Clock-based id from 0 to 9999, also used as the PendingIntent request code.
                    int id = (int) (System.currentTimeMillis() % 10000);
                    Intent intent = new Intent(context, PinkMainActivity.class);
                    intent.putExtra("ratio", batteryPercent);
                    intent.putExtra("action", "fulled");
                    intent.putExtra("NOTIFICATION_ID", id);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    PendingIntent contentIntent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    else contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    String channelId = "channel-complete";
                    NotificationChannel notificationChannel = new NotificationChannel(
                            channelId,

                            context.getResources().getString(R.string.cont_44),
                            NotificationManager.IMPORTANCE_HIGH
                    );

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

                    builder.setContentText(context.getResources().getString(R.string.info_contents_txt_5));
                    builder.setAutoCancel(true);
                    builder.setPriority(Notification.PRIORITY_HIGH);
                    builder.setCategory(Notification.CATEGORY_REMINDER);
                    builder.setSmallIcon(R.drawable.push_icon);
                    builder.setContentIntent(contentIntent);

                    Notification notification = builder.build();
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.createNotificationChannel(notificationChannel);
                    // Posted at once, without the Timer delay the plug-in and danger alerts use.
                    notificationManager.notify(id, notification);
                } else {
                    Intent intent = new Intent(context, PinkMainActivity.class);
                    intent.putExtra("ratio", batteryPercent);
                    intent.putExtra("action", "fulled");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Logs a DANGER event and then warns about a bad health reading. Overheat, over-voltage and
     * cold each map to a two-letter flag and a message text. Any other health value leaves both
     * strings empty; the only shown caller, updateBatteryState, passes just these three values. On
     * Android 10 and later a notification goes out three seconds later; below that the activity
     * opens at once.
     */
    public final void showBatteryDangerAlert(Context context, int batteryHealth) {
        try {
            String statusFlag = "";
            // Shadows the statusText field. This local only feeds the event log and the
            // notification text.
            String statusText = "";

            if (batteryHealth == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
                statusFlag = "OH";
                statusText = context.getResources().getString(R.string.content_txt_64);
            } else if (batteryHealth == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
                statusFlag = "OV";
                statusText = context.getResources().getString(R.string.content_txt_65);
            } else if (batteryHealth == BatteryManager.BATTERY_HEALTH_COLD) {
                statusFlag = "CO";
                statusText = context.getResources().getString(R.string.content_txt_66);
            }

            // Logged before the release check, so both paths record the event. For example,
            // overheat logs its message with CAUTION and OH.
            new EventLogTask(context, "DANGER").execute(new String[]{statusText, "CAUTION", statusFlag});

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                int id = (int) (System.currentTimeMillis() % 10000);
                Intent intent = new Intent(context, PinkMainActivity.class);
                intent.putExtra("action", "dangerAlert");
                // The raw health constant travels with the tap as batteryhs.
                intent.putExtra("batteryhs", batteryHealth);
                intent.putExtra("NOTIFICATION_ID", id);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                PendingIntent contentIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                else contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                String channelId = "channel-danger-alert";
                NotificationChannel notificationChannel = new NotificationChannel(
                        channelId,

                        context.getResources().getString(R.string.cont_44),
                        NotificationManager.IMPORTANCE_HIGH
                );

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
                // The content text is a fixed prefix string, then " | ", then the health message.
                builder.setContentText(context.getResources().getString(R.string.content_txt_67) + " | " + statusText);
                builder.setAutoCancel(true);
                builder.setPriority(Notification.PRIORITY_HIGH);
                builder.setCategory(Notification.CATEGORY_REMINDER);
                builder.setSmallIcon(R.drawable.push_icon);
                builder.setContentIntent(contentIntent);

                Notification notification = builder.build();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null) notificationManager.createNotificationChannel(notificationChannel);

                Timer timer = new Timer();
                TimerTask task = new NotifyDelayTask(notificationManager, id, notification); // 3초
                // Posted 3000 ms later from a Timer thread by NotifyDelayTask.
                timer.schedule(task, 3000);
            } else {
                Intent intent = new Intent(context, PinkMainActivity.class);
                intent.putExtra("action", "dangerAlert");
                intent.putExtra("batteryhs", batteryHealth);
                // Below Android 10 the intent carries only NEW_TASK, without the CLEAR_TOP and
                // SINGLE_TOP flags that the other alerts add.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps a percent from 1 to 100 to one numbered drawable: the nu_ set on Android 13 (TIRAMISU)
     * and later, the b_ set before that. Any other value, including 0, negatives and values above
     * 100, gives nu_0 on Android 13 and later and b_0 before. Example: 57 gives nu_57 or b_57.
     */
    public final int getNuBatteryIcon(int batteryPercent) {
        // The initial value is the fallback for the Android 13 switch, which has no default case.
        int ret = R.drawable.nu_0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            switch (batteryPercent) {
                case 1:
                    ret = R.drawable.nu_1;
                    break;
                case 2:
                    ret = R.drawable.nu_2;
                    break;
                case 3:
                    ret = R.drawable.nu_3;
                    break;
                case 4:
                    ret = R.drawable.nu_4;
                    break;
                case 5:
                    ret = R.drawable.nu_5;
                    break;
                case 6:
                    ret = R.drawable.nu_6;
                    break;
                case 7:
                    ret = R.drawable.nu_7;
                    break;
                case 8:
                    ret = R.drawable.nu_8;
                    break;
                case 9:
                    ret = R.drawable.nu_9;
                    break;
                case 10:
                    ret = R.drawable.nu_10;
                    break;
                case 11:
                    ret = R.drawable.nu_11;
                    break;
                case 12:
                    ret = R.drawable.nu_12;
                    break;
                case 13:
                    ret = R.drawable.nu_13;
                    break;
                case 14:
                    ret = R.drawable.nu_14;
                    break;
                case 15:
                    ret = R.drawable.nu_15;
                    break;
                case 16:
                    ret = R.drawable.nu_16;
                    break;
                case 17:
                    ret = R.drawable.nu_17;
                    break;
                case 18:
                    ret = R.drawable.nu_18;
                    break;
                case 19:
                    ret = R.drawable.nu_19;
                    break;
                case 20:
                    ret = R.drawable.nu_20;
                    break;
                case 21:
                    ret = R.drawable.nu_21;
                    break;
                case 22:
                    ret = R.drawable.nu_22;
                    break;
                case 23:
                    ret = R.drawable.nu_23;
                    break;
                case 24:
                    ret = R.drawable.nu_24;
                    break;
                case 25:
                    ret = R.drawable.nu_25;
                    break;
                case 26:
                    ret = R.drawable.nu_26;
                    break;
                case 27:
                    ret = R.drawable.nu_27;
                    break;
                case 28:
                    ret = R.drawable.nu_28;
                    break;
                case 29:
                    ret = R.drawable.nu_29;
                    break;
                case 30:
                    ret = R.drawable.nu_30;
                    break;
                case 31:
                    ret = R.drawable.nu_31;
                    break;
                case 32:
                    ret = R.drawable.nu_32;
                    break;
                case 33:
                    ret = R.drawable.nu_33;
                    break;
                case 34:
                    ret = R.drawable.nu_34;
                    break;
                case 35:
                    ret = R.drawable.nu_35;
                    break;
                case 36:
                    ret = R.drawable.nu_36;
                    break;
                case 37:
                    ret = R.drawable.nu_37;
                    break;
                case 38:
                    ret = R.drawable.nu_38;
                    break;
                case 39:
                    ret = R.drawable.nu_39;
                    break;
                case 40:
                    ret = R.drawable.nu_40;
                    break;
                case 41:
                    ret = R.drawable.nu_41;
                    break;
                case 42:
                    ret = R.drawable.nu_42;
                    break;
                case 43:
                    ret = R.drawable.nu_43;
                    break;
                case 44:
                    ret = R.drawable.nu_44;
                    break;
                case 45:
                    ret = R.drawable.nu_45;
                    break;
                case 46:
                    ret = R.drawable.nu_46;
                    break;
                case 47:
                    ret = R.drawable.nu_47;
                    break;
                case 48:
                    ret = R.drawable.nu_48;
                    break;
                case 49:
                    ret = R.drawable.nu_49;
                    break;
                case 50:
                    ret = R.drawable.nu_50;
                    break;
                case 51:
                    ret = R.drawable.nu_51;
                    break;
                case 52:
                    ret = R.drawable.nu_52;
                    break;
                case 53:
                    ret = R.drawable.nu_53;
                    break;
                case 54:
                    ret = R.drawable.nu_54;
                    break;
                case 55:
                    ret = R.drawable.nu_55;
                    break;
                case 56:
                    ret = R.drawable.nu_56;
                    break;
                case 57:
                    ret = R.drawable.nu_57;
                    break;
                case 58:
                    ret = R.drawable.nu_58;
                    break;
                case 59:
                    ret = R.drawable.nu_59;
                    break;
                case 60:
                    ret = R.drawable.nu_60;
                    break;
                case 61:
                    ret = R.drawable.nu_61;
                    break;
                case 62:
                    ret = R.drawable.nu_62;
                    break;
                case 63:
                    ret = R.drawable.nu_63;
                    break;
                case 64:
                    ret = R.drawable.nu_64;
                    break;
                case 65:
                    ret = R.drawable.nu_65;
                    break;
                case 66:
                    ret = R.drawable.nu_66;
                    break;
                case 67:
                    ret = R.drawable.nu_67;
                    break;
                case 68:
                    ret = R.drawable.nu_68;
                    break;
                case 69:
                    ret = R.drawable.nu_69;
                    break;
                case 70:
                    ret = R.drawable.nu_70;
                    break;
                case 71:
                    ret = R.drawable.nu_71;
                    break;
                case 72:
                    ret = R.drawable.nu_72;
                    break;
                case 73:
                    ret = R.drawable.nu_73;
                    break;
                case 74:
                    ret = R.drawable.nu_74;
                    break;
                case 75:
                    ret = R.drawable.nu_75;
                    break;
                case 76:
                    ret = R.drawable.nu_76;
                    break;
                case 77:
                    ret = R.drawable.nu_77;
                    break;
                case 78:
                    ret = R.drawable.nu_78;
                    break;
                case 79:
                    ret = R.drawable.nu_79;
                    break;
                case 80:
                    ret = R.drawable.nu_80;
                    break;
                case 81:
                    ret = R.drawable.nu_81;
                    break;
                case 82:
                    ret = R.drawable.nu_82;
                    break;
                case 83:
                    ret = R.drawable.nu_83;
                    break;
                case 84:
                    ret = R.drawable.nu_84;
                    break;
                case 85:
                    ret = R.drawable.nu_85;
                    break;
                case 86:
                    ret = R.drawable.nu_86;
                    break;
                case 87:
                    ret = R.drawable.nu_87;
                    break;
                case 88:
                    ret = R.drawable.nu_88;
                    break;
                case 89:
                    ret = R.drawable.nu_89;
                    break;
                case 90:
                    ret = R.drawable.nu_90;
                    break;
                case 91:
                    ret = R.drawable.nu_91;
                    break;
                case 92:
                    ret = R.drawable.nu_92;
                    break;
                case 93:
                    ret = R.drawable.nu_93;
                    break;
                case 94:
                    ret = R.drawable.nu_94;
                    break;
                case 95:
                    ret = R.drawable.nu_95;
                    break;
                case 96:
                    ret = R.drawable.nu_96;
                    break;
                case 97:
                    ret = R.drawable.nu_97;
                    break;
                case 98:
                    ret = R.drawable.nu_98;
                    break;
                case 99:
                    ret = R.drawable.nu_99;
                    break;
                case 100:
                    ret = R.drawable.nu_100;
                    break;
            }
        } else {
            // Same mapping with the b_ set. Here the default case sets b_0 explicitly.
            switch (batteryPercent) {
                case 1:
                    ret = R.drawable.b_1;
                    break;
                case 2:
                    ret = R.drawable.b_2;
                    break;
                case 3:
                    ret = R.drawable.b_3;
                    break;
                case 4:
                    ret = R.drawable.b_4;
                    break;
                case 5:
                    ret = R.drawable.b_5;
                    break;
                case 6:
                    ret = R.drawable.b_6;
                    break;
                case 7:
                    ret = R.drawable.b_7;
                    break;
                case 8:
                    ret = R.drawable.b_8;
                    break;
                case 9:
                    ret = R.drawable.b_9;
                    break;
                case 10:
                    ret = R.drawable.b_10;
                    break;
                case 11:
                    ret = R.drawable.b_11;
                    break;
                case 12:
                    ret = R.drawable.b_12;
                    break;
                case 13:
                    ret = R.drawable.b_13;
                    break;
                case 14:
                    ret = R.drawable.b_14;
                    break;
                case 15:
                    ret = R.drawable.b_15;
                    break;
                case 16:
                    ret = R.drawable.b_16;
                    break;
                case 17:
                    ret = R.drawable.b_17;
                    break;
                case 18:
                    ret = R.drawable.b_18;
                    break;
                case 19:
                    ret = R.drawable.b_19;
                    break;
                case 20:
                    ret = R.drawable.b_20;
                    break;
                case 21:
                    ret = R.drawable.b_21;
                    break;
                case 22:
                    ret = R.drawable.b_22;
                    break;
                case 23:
                    ret = R.drawable.b_23;
                    break;
                case 24:
                    ret = R.drawable.b_24;
                    break;
                case 25:
                    ret = R.drawable.b_25;
                    break;
                case 26:
                    ret = R.drawable.b_26;
                    break;
                case 27:
                    ret = R.drawable.b_27;
                    break;
                case 28:
                    ret = R.drawable.b_28;
                    break;
                case 29:
                    ret = R.drawable.b_29;
                    break;
                case 30:
                    ret = R.drawable.b_30;
                    break;
                case 31:
                    ret = R.drawable.b_31;
                    break;
                case 32:
                    ret = R.drawable.b_32;
                    break;
                case 33:
                    ret = R.drawable.b_33;
                    break;
                case 34:
                    ret = R.drawable.b_34;
                    break;
                case 35:
                    ret = R.drawable.b_35;
                    break;
                case 36:
                    ret = R.drawable.b_36;
                    break;
                case 37:
                    ret = R.drawable.b_37;
                    break;
                case 38:
                    ret = R.drawable.b_38;
                    break;
                case 39:
                    ret = R.drawable.b_39;
                    break;
                case 40:
                    ret = R.drawable.b_40;
                    break;
                case 41:
                    ret = R.drawable.b_41;
                    break;
                case 42:
                    ret = R.drawable.b_42;
                    break;
                case 43:
                    ret = R.drawable.b_43;
                    break;
                case 44:
                    ret = R.drawable.b_44;
                    break;
                case 45:
                    ret = R.drawable.b_45;
                    break;
                case 46:
                    ret = R.drawable.b_46;
                    break;
                case 47:
                    ret = R.drawable.b_47;
                    break;
                case 48:
                    ret = R.drawable.b_48;
                    break;
                case 49:
                    ret = R.drawable.b_49;
                    break;
                case 50:
                    ret = R.drawable.b_50;
                    break;
                case 51:
                    ret = R.drawable.b_51;
                    break;
                case 52:
                    ret = R.drawable.b_52;
                    break;
                case 53:
                    ret = R.drawable.b_53;
                    break;
                case 54:
                    ret = R.drawable.b_54;
                    break;
                case 55:
                    ret = R.drawable.b_55;
                    break;
                case 56:
                    ret = R.drawable.b_56;
                    break;
                case 57:
                    ret = R.drawable.b_57;
                    break;
                case 58:
                    ret = R.drawable.b_58;
                    break;
                case 59:
                    ret = R.drawable.b_59;
                    break;
                case 60:
                    ret = R.drawable.b_60;
                    break;
                case 61:
                    ret = R.drawable.b_61;
                    break;
                case 62:
                    ret = R.drawable.b_62;
                    break;
                case 63:
                    ret = R.drawable.b_63;
                    break;
                case 64:
                    ret = R.drawable.b_64;
                    break;
                case 65:
                    ret = R.drawable.b_65;
                    break;
                case 66:
                    ret = R.drawable.b_66;
                    break;
                case 67:
                    ret = R.drawable.b_67;
                    break;
                case 68:
                    ret = R.drawable.b_68;
                    break;
                case 69:
                    ret = R.drawable.b_69;
                    break;
                case 70:
                    ret = R.drawable.b_70;
                    break;
                case 71:
                    ret = R.drawable.b_71;
                    break;
                case 72:
                    ret = R.drawable.b_72;
                    break;
                case 73:
                    ret = R.drawable.b_73;
                    break;
                case 74:
                    ret = R.drawable.b_74;
                    break;
                case 75:
                    ret = R.drawable.b_75;
                    break;
                case 76:
                    ret = R.drawable.b_76;
                    break;
                case 77:
                    ret = R.drawable.b_77;
                    break;
                case 78:
                    ret = R.drawable.b_78;
                    break;
                case 79:
                    ret = R.drawable.b_79;
                    break;
                case 80:
                    ret = R.drawable.b_80;
                    break;
                case 81:
                    ret = R.drawable.b_81;
                    break;
                case 82:
                    ret = R.drawable.b_82;
                    break;
                case 83:
                    ret = R.drawable.b_83;
                    break;
                case 84:
                    ret = R.drawable.b_84;
                    break;
                case 85:
                    ret = R.drawable.b_85;
                    break;
                case 86:
                    ret = R.drawable.b_86;
                    break;
                case 87:
                    ret = R.drawable.b_87;
                    break;
                case 88:
                    ret = R.drawable.b_88;
                    break;
                case 89:
                    ret = R.drawable.b_89;
                    break;
                case 90:
                    ret = R.drawable.b_90;
                    break;
                case 91:
                    ret = R.drawable.b_91;
                    break;
                case 92:
                    ret = R.drawable.b_92;
                    break;
                case 93:
                    ret = R.drawable.b_93;
                    break;
                case 94:
                    ret = R.drawable.b_94;
                    break;
                case 95:
                    ret = R.drawable.b_95;
                    break;
                case 96:
                    ret = R.drawable.b_96;
                    break;
                case 97:
                    ret = R.drawable.b_97;
                    break;
                case 98:
                    ret = R.drawable.b_98;
                    break;
                case 99:
                    ret = R.drawable.b_99;
                    break;
                case 100:
                    ret = R.drawable.b_100;
                    break;
                default:
                    ret = R.drawable.b_0;
                    break;
            }
        }

        // Returns a resource id only; nothing is cached between calls.
        return ret;
    }

    /**
     * Picks the notification's small icon from a drawable set chosen by sBatteryStatus and indexed
     * by percent. A value of 3 uses the w_ set, 2 the c_ set and 1 the n_ set, each with a _0
     * drawable for 0 and out-of-range percents. A value of 0, the default, or any other value
     * defers to getNuBatteryIcon. Example: sBatteryStatus 2 at 57% gives c_57. Preferences are
     * read through the service itself, not a passed context.
     */
    public final int getBatteryIcon(int batteryPercent) {
        // Every branch that returns normally overwrites this value.
        int ret = R.drawable.b_0;
        try {
            SharedPreferences preference = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
            int batteryStatus = preference.getInt("sBatteryStatus", 0);

            // A status of 3 selects the w_ set.
            if (batteryStatus == 3) {
                switch (batteryPercent) {
                    case 1:
                        ret = R.drawable.w_1;
                        break;
                    case 2:
                        ret = R.drawable.w_2;
                        break;
                    case 3:
                        ret = R.drawable.w_3;
                        break;
                    case 4:
                        ret = R.drawable.w_4;
                        break;
                    case 5:
                        ret = R.drawable.w_5;
                        break;
                    case 6:
                        ret = R.drawable.w_6;
                        break;
                    case 7:
                        ret = R.drawable.w_7;
                        break;
                    case 8:
                        ret = R.drawable.w_8;
                        break;
                    case 9:
                        ret = R.drawable.w_9;
                        break;
                    case 10:
                        ret = R.drawable.w_10;
                        break;
                    case 11:
                        ret = R.drawable.w_11;
                        break;
                    case 12:
                        ret = R.drawable.w_12;
                        break;
                    case 13:
                        ret = R.drawable.w_13;
                        break;
                    case 14:
                        ret = R.drawable.w_14;
                        break;
                    case 15:
                        ret = R.drawable.w_15;
                        break;
                    case 16:
                        ret = R.drawable.w_16;
                        break;
                    case 17:
                        ret = R.drawable.w_17;
                        break;
                    case 18:
                        ret = R.drawable.w_18;
                        break;
                    case 19:
                        ret = R.drawable.w_19;
                        break;
                    case 20:
                        ret = R.drawable.w_20;
                        break;
                    case 21:
                        ret = R.drawable.w_21;
                        break;
                    case 22:
                        ret = R.drawable.w_22;
                        break;
                    case 23:
                        ret = R.drawable.w_23;
                        break;
                    case 24:
                        ret = R.drawable.w_24;
                        break;
                    case 25:
                        ret = R.drawable.w_25;
                        break;
                    case 26:
                        ret = R.drawable.w_26;
                        break;
                    case 27:
                        ret = R.drawable.w_27;
                        break;
                    case 28:
                        ret = R.drawable.w_28;
                        break;
                    case 29:
                        ret = R.drawable.w_29;
                        break;
                    case 30:
                        ret = R.drawable.w_30;
                        break;
                    case 31:
                        ret = R.drawable.w_31;
                        break;
                    case 32:
                        ret = R.drawable.w_32;
                        break;
                    case 33:
                        ret = R.drawable.w_33;
                        break;
                    case 34:
                        ret = R.drawable.w_34;
                        break;
                    case 35:
                        ret = R.drawable.w_35;
                        break;
                    case 36:
                        ret = R.drawable.w_36;
                        break;
                    case 37:
                        ret = R.drawable.w_37;
                        break;
                    case 38:
                        ret = R.drawable.w_38;
                        break;
                    case 39:
                        ret = R.drawable.w_39;
                        break;
                    case 40:
                        ret = R.drawable.w_40;
                        break;
                    case 41:
                        ret = R.drawable.w_41;
                        break;
                    case 42:
                        ret = R.drawable.w_42;
                        break;
                    case 43:
                        ret = R.drawable.w_43;
                        break;
                    case 44:
                        ret = R.drawable.w_44;
                        break;
                    case 45:
                        ret = R.drawable.w_45;
                        break;
                    case 46:
                        ret = R.drawable.w_46;
                        break;
                    case 47:
                        ret = R.drawable.w_47;
                        break;
                    case 48:
                        ret = R.drawable.w_48;
                        break;
                    case 49:
                        ret = R.drawable.w_49;
                        break;
                    case 50:
                        ret = R.drawable.w_50;
                        break;
                    case 51:
                        ret = R.drawable.w_51;
                        break;
                    case 52:
                        ret = R.drawable.w_52;
                        break;
                    case 53:
                        ret = R.drawable.w_53;
                        break;
                    case 54:
                        ret = R.drawable.w_54;
                        break;
                    case 55:
                        ret = R.drawable.w_55;
                        break;
                    case 56:
                        ret = R.drawable.w_56;
                        break;
                    case 57:
                        ret = R.drawable.w_57;
                        break;
                    case 58:
                        ret = R.drawable.w_58;
                        break;
                    case 59:
                        ret = R.drawable.w_59;
                        break;
                    case 60:
                        ret = R.drawable.w_60;
                        break;
                    case 61:
                        ret = R.drawable.w_61;
                        break;
                    case 62:
                        ret = R.drawable.w_62;
                        break;
                    case 63:
                        ret = R.drawable.w_63;
                        break;
                    case 64:
                        ret = R.drawable.w_64;
                        break;
                    case 65:
                        ret = R.drawable.w_65;
                        break;
                    case 66:
                        ret = R.drawable.w_66;
                        break;
                    case 67:
                        ret = R.drawable.w_67;
                        break;
                    case 68:
                        ret = R.drawable.w_68;
                        break;
                    case 69:
                        ret = R.drawable.w_69;
                        break;
                    case 70:
                        ret = R.drawable.w_70;
                        break;
                    case 71:
                        ret = R.drawable.w_71;
                        break;
                    case 72:
                        ret = R.drawable.w_72;
                        break;
                    case 73:
                        ret = R.drawable.w_73;
                        break;
                    case 74:
                        ret = R.drawable.w_74;
                        break;
                    case 75:
                        ret = R.drawable.w_75;
                        break;
                    case 76:
                        ret = R.drawable.w_76;
                        break;
                    case 77:
                        ret = R.drawable.w_77;
                        break;
                    case 78:
                        ret = R.drawable.w_78;
                        break;
                    case 79:
                        ret = R.drawable.w_79;
                        break;
                    case 80:
                        ret = R.drawable.w_80;
                        break;
                    case 81:
                        ret = R.drawable.w_81;
                        break;
                    case 82:
                        ret = R.drawable.w_82;
                        break;
                    case 83:
                        ret = R.drawable.w_83;
                        break;
                    case 84:
                        ret = R.drawable.w_84;
                        break;
                    case 85:
                        ret = R.drawable.w_85;
                        break;
                    case 86:
                        ret = R.drawable.w_86;
                        break;
                    case 87:
                        ret = R.drawable.w_87;
                        break;
                    case 88:
                        ret = R.drawable.w_88;
                        break;
                    case 89:
                        ret = R.drawable.w_89;
                        break;
                    case 90:
                        ret = R.drawable.w_90;
                        break;
                    case 91:
                        ret = R.drawable.w_91;
                        break;
                    case 92:
                        ret = R.drawable.w_92;
                        break;
                    case 93:
                        ret = R.drawable.w_93;
                        break;
                    case 94:
                        ret = R.drawable.w_94;
                        break;
                    case 95:
                        ret = R.drawable.w_95;
                        break;
                    case 96:
                        ret = R.drawable.w_96;
                        break;
                    case 97:
                        ret = R.drawable.w_97;
                        break;
                    case 98:
                        ret = R.drawable.w_98;
                        break;
                    case 99:
                        ret = R.drawable.w_99;
                        break;
                    case 100:
                        ret = R.drawable.w_100;
                        break;
                    default:
                        ret = R.drawable.w_0;
                        break;
                }
            } else if (batteryStatus == 2) {
                // A status of 2 selects the c_ set, with c_0 for 0 and out-of-range values.
                switch (batteryPercent) {
                    case 1:
                        ret = R.drawable.c_1;
                        break;
                    case 2:
                        ret = R.drawable.c_2;
                        break;
                    case 3:
                        ret = R.drawable.c_3;
                        break;
                    case 4:
                        ret = R.drawable.c_4;
                        break;
                    case 5:
                        ret = R.drawable.c_5;
                        break;
                    case 6:
                        ret = R.drawable.c_6;
                        break;
                    case 7:
                        ret = R.drawable.c_7;
                        break;
                    case 8:
                        ret = R.drawable.c_8;
                        break;
                    case 9:
                        ret = R.drawable.c_9;
                        break;
                    case 10:
                        ret = R.drawable.c_10;
                        break;
                    case 11:
                        ret = R.drawable.c_11;
                        break;
                    case 12:
                        ret = R.drawable.c_12;
                        break;
                    case 13:
                        ret = R.drawable.c_13;
                        break;
                    case 14:
                        ret = R.drawable.c_14;
                        break;
                    case 15:
                        ret = R.drawable.c_15;
                        break;
                    case 16:
                        ret = R.drawable.c_16;
                        break;
                    case 17:
                        ret = R.drawable.c_17;
                        break;
                    case 18:
                        ret = R.drawable.c_18;
                        break;
                    case 19:
                        ret = R.drawable.c_19;
                        break;
                    case 20:
                        ret = R.drawable.c_20;
                        break;
                    case 21:
                        ret = R.drawable.c_21;
                        break;
                    case 22:
                        ret = R.drawable.c_22;
                        break;
                    case 23:
                        ret = R.drawable.c_23;
                        break;
                    case 24:
                        ret = R.drawable.c_24;
                        break;
                    case 25:
                        ret = R.drawable.c_25;
                        break;
                    case 26:
                        ret = R.drawable.c_26;
                        break;
                    case 27:
                        ret = R.drawable.c_27;
                        break;
                    case 28:
                        ret = R.drawable.c_28;
                        break;
                    case 29:
                        ret = R.drawable.c_29;
                        break;
                    case 30:
                        ret = R.drawable.c_30;
                        break;
                    case 31:
                        ret = R.drawable.c_31;
                        break;
                    case 32:
                        ret = R.drawable.c_32;
                        break;
                    case 33:
                        ret = R.drawable.c_33;
                        break;
                    case 34:
                        ret = R.drawable.c_34;
                        break;
                    case 35:
                        ret = R.drawable.c_35;
                        break;
                    case 36:
                        ret = R.drawable.c_36;
                        break;
                    case 37:
                        ret = R.drawable.c_37;
                        break;
                    case 38:
                        ret = R.drawable.c_38;
                        break;
                    case 39:
                        ret = R.drawable.c_39;
                        break;
                    case 40:
                        ret = R.drawable.c_40;
                        break;
                    case 41:
                        ret = R.drawable.c_41;
                        break;
                    case 42:
                        ret = R.drawable.c_42;
                        break;
                    case 43:
                        ret = R.drawable.c_43;
                        break;
                    case 44:
                        ret = R.drawable.c_44;
                        break;
                    case 45:
                        ret = R.drawable.c_45;
                        break;
                    case 46:
                        ret = R.drawable.c_46;
                        break;
                    case 47:
                        ret = R.drawable.c_47;
                        break;
                    case 48:
                        ret = R.drawable.c_48;
                        break;
                    case 49:
                        ret = R.drawable.c_49;
                        break;
                    case 50:
                        ret = R.drawable.c_50;
                        break;
                    case 51:
                        ret = R.drawable.c_51;
                        break;
                    case 52:
                        ret = R.drawable.c_52;
                        break;
                    case 53:
                        ret = R.drawable.c_53;
                        break;
                    case 54:
                        ret = R.drawable.c_54;
                        break;
                    case 55:
                        ret = R.drawable.c_55;
                        break;
                    case 56:
                        ret = R.drawable.c_56;
                        break;
                    case 57:
                        ret = R.drawable.c_57;
                        break;
                    case 58:
                        ret = R.drawable.c_58;
                        break;
                    case 59:
                        ret = R.drawable.c_59;
                        break;
                    case 60:
                        ret = R.drawable.c_60;
                        break;
                    case 61:
                        ret = R.drawable.c_61;
                        break;
                    case 62:
                        ret = R.drawable.c_62;
                        break;
                    case 63:
                        ret = R.drawable.c_63;
                        break;
                    case 64:
                        ret = R.drawable.c_64;
                        break;
                    case 65:
                        ret = R.drawable.c_65;
                        break;
                    case 66:
                        ret = R.drawable.c_66;
                        break;
                    case 67:
                        ret = R.drawable.c_67;
                        break;
                    case 68:
                        ret = R.drawable.c_68;
                        break;
                    case 69:
                        ret = R.drawable.c_69;
                        break;
                    case 70:
                        ret = R.drawable.c_70;
                        break;
                    case 71:
                        ret = R.drawable.c_71;
                        break;
                    case 72:
                        ret = R.drawable.c_72;
                        break;
                    case 73:
                        ret = R.drawable.c_73;
                        break;
                    case 74:
                        ret = R.drawable.c_74;
                        break;
                    case 75:
                        ret = R.drawable.c_75;
                        break;
                    case 76:
                        ret = R.drawable.c_76;
                        break;
                    case 77:
                        ret = R.drawable.c_77;
                        break;
                    case 78:
                        ret = R.drawable.c_78;
                        break;
                    case 79:
                        ret = R.drawable.c_79;
                        break;
                    case 80:
                        ret = R.drawable.c_80;
                        break;
                    case 81:
                        ret = R.drawable.c_81;
                        break;
                    case 82:
                        ret = R.drawable.c_82;
                        break;
                    case 83:
                        ret = R.drawable.c_83;
                        break;
                    case 84:
                        ret = R.drawable.c_84;
                        break;
                    case 85:
                        ret = R.drawable.c_85;
                        break;
                    case 86:
                        ret = R.drawable.c_86;
                        break;
                    case 87:
                        ret = R.drawable.c_87;
                        break;
                    case 88:
                        ret = R.drawable.c_88;
                        break;
                    case 89:
                        ret = R.drawable.c_89;
                        break;
                    case 90:
                        ret = R.drawable.c_90;
                        break;
                    case 91:
                        ret = R.drawable.c_91;
                        break;
                    case 92:
                        ret = R.drawable.c_92;
                        break;
                    case 93:
                        ret = R.drawable.c_93;
                        break;
                    case 94:
                        ret = R.drawable.c_94;
                        break;
                    case 95:
                        ret = R.drawable.c_95;
                        break;
                    case 96:
                        ret = R.drawable.c_96;
                        break;
                    case 97:
                        ret = R.drawable.c_97;
                        break;
                    case 98:
                        ret = R.drawable.c_98;
                        break;
                    case 99:
                        ret = R.drawable.c_99;
                        break;
                    case 100:
                        ret = R.drawable.c_100;
                        break;
                    default:
                        ret = R.drawable.c_0;
                        break;
                }
            } else if (batteryStatus == 1) {
                // A status of 1 selects the n_ set, with n_0 for 0 and out-of-range values.
                switch (batteryPercent) {
                    case 1:
                        ret = R.drawable.n_1;
                        break;
                    case 2:
                        ret = R.drawable.n_2;
                        break;
                    case 3:
                        ret = R.drawable.n_3;
                        break;
                    case 4:
                        ret = R.drawable.n_4;
                        break;
                    case 5:
                        ret = R.drawable.n_5;
                        break;
                    case 6:
                        ret = R.drawable.n_6;
                        break;
                    case 7:
                        ret = R.drawable.n_7;
                        break;
                    case 8:
                        ret = R.drawable.n_8;
                        break;
                    case 9:
                        ret = R.drawable.n_9;
                        break;
                    case 10:
                        ret = R.drawable.n_10;
                        break;
                    case 11:
                        ret = R.drawable.n_11;
                        break;
                    case 12:
                        ret = R.drawable.n_12;
                        break;
                    case 13:
                        ret = R.drawable.n_13;
                        break;
                    case 14:
                        ret = R.drawable.n_14;
                        break;
                    case 15:
                        ret = R.drawable.n_15;
                        break;
                    case 16:
                        ret = R.drawable.n_16;
                        break;
                    case 17:
                        ret = R.drawable.n_17;
                        break;
                    case 18:
                        ret = R.drawable.n_18;
                        break;
                    case 19:
                        ret = R.drawable.n_19;
                        break;
                    case 20:
                        ret = R.drawable.n_20;
                        break;
                    case 21:
                        ret = R.drawable.n_21;
                        break;
                    case 22:
                        ret = R.drawable.n_22;
                        break;
                    case 23:
                        ret = R.drawable.n_23;
                        break;
                    case 24:
                        ret = R.drawable.n_24;
                        break;
                    case 25:
                        ret = R.drawable.n_25;
                        break;
                    case 26:
                        ret = R.drawable.n_26;
                        break;
                    case 27:
                        ret = R.drawable.n_27;
                        break;
                    case 28:
                        ret = R.drawable.n_28;
                        break;
                    case 29:
                        ret = R.drawable.n_29;
                        break;
                    case 30:
                        ret = R.drawable.n_30;
                        break;
                    case 31:
                        ret = R.drawable.n_31;
                        break;
                    case 32:
                        ret = R.drawable.n_32;
                        break;
                    case 33:
                        ret = R.drawable.n_33;
                        break;
                    case 34:
                        ret = R.drawable.n_34;
                        break;
                    case 35:
                        ret = R.drawable.n_35;
                        break;
                    case 36:
                        ret = R.drawable.n_36;
                        break;
                    case 37:
                        ret = R.drawable.n_37;
                        break;
                    case 38:
                        ret = R.drawable.n_38;
                        break;
                    case 39:
                        ret = R.drawable.n_39;
                        break;
                    case 40:
                        ret = R.drawable.n_40;
                        break;
                    case 41:
                        ret = R.drawable.n_41;
                        break;
                    case 42:
                        ret = R.drawable.n_42;
                        break;
                    case 43:
                        ret = R.drawable.n_43;
                        break;
                    case 44:
                        ret = R.drawable.n_44;
                        break;
                    case 45:
                        ret = R.drawable.n_45;
                        break;
                    case 46:
                        ret = R.drawable.n_46;
                        break;
                    case 47:
                        ret = R.drawable.n_47;
                        break;
                    case 48:
                        ret = R.drawable.n_48;
                        break;
                    case 49:
                        ret = R.drawable.n_49;
                        break;
                    case 50:
                        ret = R.drawable.n_50;
                        break;
                    case 51:
                        ret = R.drawable.n_51;
                        break;
                    case 52:
                        ret = R.drawable.n_52;
                        break;
                    case 53:
                        ret = R.drawable.n_53;
                        break;
                    case 54:
                        ret = R.drawable.n_54;
                        break;
                    case 55:
                        ret = R.drawable.n_55;
                        break;
                    case 56:
                        ret = R.drawable.n_56;
                        break;
                    case 57:
                        ret = R.drawable.n_57;
                        break;
                    case 58:
                        ret = R.drawable.n_58;
                        break;
                    case 59:
                        ret = R.drawable.n_59;
                        break;
                    case 60:
                        ret = R.drawable.n_60;
                        break;
                    case 61:
                        ret = R.drawable.n_61;
                        break;
                    case 62:
                        ret = R.drawable.n_62;
                        break;
                    case 63:
                        ret = R.drawable.n_63;
                        break;
                    case 64:
                        ret = R.drawable.n_64;
                        break;
                    case 65:
                        ret = R.drawable.n_65;
                        break;
                    case 66:
                        ret = R.drawable.n_66;
                        break;
                    case 67:
                        ret = R.drawable.n_67;
                        break;
                    case 68:
                        ret = R.drawable.n_68;
                        break;
                    case 69:
                        ret = R.drawable.n_69;
                        break;
                    case 70:
                        ret = R.drawable.n_70;
                        break;
                    case 71:
                        ret = R.drawable.n_71;
                        break;
                    case 72:
                        ret = R.drawable.n_72;
                        break;
                    case 73:
                        ret = R.drawable.n_73;
                        break;
                    case 74:
                        ret = R.drawable.n_74;
                        break;
                    case 75:
                        ret = R.drawable.n_75;
                        break;
                    case 76:
                        ret = R.drawable.n_76;
                        break;
                    case 77:
                        ret = R.drawable.n_77;
                        break;
                    case 78:
                        ret = R.drawable.n_78;
                        break;
                    case 79:
                        ret = R.drawable.n_79;
                        break;
                    case 80:
                        ret = R.drawable.n_80;
                        break;
                    case 81:
                        ret = R.drawable.n_81;
                        break;
                    case 82:
                        ret = R.drawable.n_82;
                        break;
                    case 83:
                        ret = R.drawable.n_83;
                        break;
                    case 84:
                        ret = R.drawable.n_84;
                        break;
                    case 85:
                        ret = R.drawable.n_85;
                        break;
                    case 86:
                        ret = R.drawable.n_86;
                        break;
                    case 87:
                        ret = R.drawable.n_87;
                        break;
                    case 88:
                        ret = R.drawable.n_88;
                        break;
                    case 89:
                        ret = R.drawable.n_89;
                        break;
                    case 90:
                        ret = R.drawable.n_90;
                        break;
                    case 91:
                        ret = R.drawable.n_91;
                        break;
                    case 92:
                        ret = R.drawable.n_92;
                        break;
                    case 93:
                        ret = R.drawable.n_93;
                        break;
                    case 94:
                        ret = R.drawable.n_94;
                        break;
                    case 95:
                        ret = R.drawable.n_95;
                        break;
                    case 96:
                        ret = R.drawable.n_96;
                        break;
                    case 97:
                        ret = R.drawable.n_97;
                        break;
                    case 98:
                        ret = R.drawable.n_98;
                        break;
                    case 99:
                        ret = R.drawable.n_99;
                        break;
                    case 100:
                        ret = R.drawable.n_100;
                        break;
                    default:
                        ret = R.drawable.n_0;
                        break;
                }
            } else if (batteryStatus == 0) ret = getNuBatteryIcon(batteryPercent);
            else ret = getNuBatteryIcon(batteryPercent);
        } catch (NullPointerException e) {
            // A NullPointerException while reading preferences falls back to the nu_ or b_
            // mapping.
            ret = getNuBatteryIcon(batteryPercent);
        }

        return ret;
    }

    /**
     * Decides whether a fixed-threshold low-battery alert goes out, and then sends it. Each
     * threshold needs its category switch on and its own fired marker not already equal to the
     * threshold. The markers are: 30 uses nTtsModeInt8, 25 Int7, 20 Int4, 15 Int3, 10 Int2, 7
     * Int1, 5 Int5, and 2 Int6. This method only reads the markers; updateBatteryState resets each
     * one once the level climbs above its threshold.
     */
    public final void showLowBatteryTts(Context context, String type, int percent) {
        boolean isShowPush = false;
        String sType = "";

        SharedPreferences preference = context.getSharedPreferences("PNK_PREF", MODE_PRIVATE);
        boolean nTtsModeFirstBattery = preference.getBoolean("nTTSModeFirstBattery", false);
        boolean nTtsModeLowBattery = preference.getBoolean("nTTSModeLowBattery", false);
        boolean nTtsModeVeryLowBattery = preference.getBoolean("nTTSModeVeryLowBattery", false);
        boolean nTtsModeVeryVeryLowBattery = preference.getBoolean("nTTSModeVeryVeryLowBattery", false);

        // At most one branch matches, because the receiver passes type and percent as a fixed
        // pair. Example: LOW at 15 with nTTSModeLowBattery on and nTtsModeInt3 at 0 sends an alert
        // with sType LOW. With nTtsModeInt3 at 15 it stays silent.
        if ("FIRST_LOW".equals(type) && percent == 30 && nTtsModeFirstBattery && preference.getInt("nTtsModeInt8", 0) != 30) {
            isShowPush = true;
            sType = "FIRST_LOW";
        } else if ("FIRST_LOW".equals(type) && percent == 25 && nTtsModeFirstBattery && preference.getInt("nTtsModeInt7", 0) != 25) {
            isShowPush = true;
            sType = "FIRST_LOW";
        } else if ("LOW".equals(type) && percent == 20 && nTtsModeLowBattery && preference.getInt("nTtsModeInt4", 0) != 20) {
            isShowPush = true;
            sType = "LOW";
        } else if ("LOW".equals(type) && percent == 15 && nTtsModeLowBattery && preference.getInt("nTtsModeInt3", 0) != 15) {
            isShowPush = true;
            sType = "LOW";
        } else if ("VERY_LOW".equals(type) && percent == 10 && nTtsModeVeryLowBattery && preference.getInt("nTtsModeInt2", 0) != 10) {
            isShowPush = true;
            sType = "VERY_LOW";
        } else if ("VERY_LOW".equals(type) && percent == 7 && nTtsModeVeryLowBattery && preference.getInt("nTtsModeInt1", 0) != 7) {
            isShowPush = true;
            sType = "VERY_LOW";
        } else if ("VERY_VERY_LOW".equals(type) && percent == 5 && nTtsModeVeryVeryLowBattery && preference.getInt("nTtsModeInt5", 0) != 5) {
            isShowPush = true;
            sType = "VERY_VERY_LOW";
        } else if ("VERY_VERY_LOW".equals(type) && percent == 2 && nTtsModeVeryVeryLowBattery && preference.getInt("nTtsModeInt6", 0) != 2) {
            isShowPush = true;
            sType = "VERY_VERY_LOW";
        }

        // A disabled category, a threshold already marked, or an unpaired type and percent leaves
        // isShowPush false, and nothing is sent.
        if (isShowPush) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                int id = (int) (System.currentTimeMillis() % 10000);
                Intent intent = new Intent(context, PinkMainActivity.class);

                intent.putExtra("ratio", percent);
                // The ratio, the tts action and sType go with the tap to PinkMainActivity.
                intent.putExtra("action", "tts");
                intent.putExtra("sType", sType);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("NOTIFICATION_ID", id);

                PendingIntent contentIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                else contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                String channelId = "channel-battery-low";
                NotificationChannel notificationChannel = new NotificationChannel(
                        channelId,
                        context.getResources().getString(R.string.cont_44),
                        NotificationManager.IMPORTANCE_HIGH
                );

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
                // All four categories share one text resource. Only the sType extra tells them
                // apart.
                builder.setContentText(context.getResources().getString(R.string.content_txt_25));
                builder.setAutoCancel(true);
                builder.setPriority(Notification.PRIORITY_HIGH);
                builder.setCategory(Notification.CATEGORY_REMINDER);
                builder.setSmallIcon(R.drawable.push_icon);
                builder.setContentIntent(contentIntent);

                Notification notification = builder.build();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
                notificationManager.notify(id, notification);
            } else {
                // Below Android 10 the activity opens directly with the same extras, minus
                // NOTIFICATION_ID.
                Intent intent = new Intent(context, PinkMainActivity.class);
                intent.putExtra("ratio", percent);
                intent.putExtra("action", "tts");
                intent.putExtra("sType", sType);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Copies one battery broadcast into the fields and runs two follow-ups. First, it clears
     * low-alert markers once the level has risen above their thresholds. Second, it sends a danger
     * alert when the health value changes to overheat, over-voltage or cold. An intent whose
     * EXTRA_PRESENT is missing or false returns before any field changes, leaving the previous
     * snapshot in place.
     */
    public final void updateBatteryState(Context context, Intent intent) {
        boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);

        // The early return keeps every field from the last broadcast that passed this check,
        // batteryHealth included, so no danger alert can follow either.
        if (!present) return;

        plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        chargeStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // A missing scale defaults to 100, which makes the percent equal the level.
        batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

        temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        // Captured before the overwrite so the danger check can compare the two. The field starts
        // at 0, which matches none of the three alert values. The first broadcast therefore counts
        // as a change, and a battery that is already overheating alerts at once.
        int lastHealth = batteryHealth;
        batteryHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
        voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);

        // Integer percent, truncated. Level 57 of 100 gives 57, level 45 of 50 gives 90, and level
        // 199 of 200 gives 99.
        batteryPercent = batteryLevel * 100 / batteryScale;
        // Millivolts become volts only for positive readings. The -1 default stays -1.
        if (voltage > 0) voltage = voltage / 1000;

        SharedPreferences preference = context.getSharedPreferences("PNK_PREF", MODE_PRIVATE);

        boolean nTtsModeLowBattery = preference.getBoolean("nTTSModeLowBattery", false);
        boolean nTtsModeVeryLowBattery = preference.getBoolean("nTTSModeVeryLowBattery", false);
        boolean nTtsModeVeryVeryLowBattery = preference.getBoolean("nTTSModeVeryVeryLowBattery", false);
        boolean nTtsModeFirstBattery = preference.getBoolean("nTTSModeFirstBattery", false);
        // Resets are only considered while some low alert is enabled: either a category switch or
        // the custom lowsel mode.
        boolean isLowAlertOn = nTtsModeLowBattery || nTtsModeVeryLowBattery || nTtsModeVeryVeryLowBattery || nTtsModeFirstBattery || preference.getInt("lowsel", 0) > 0;

        if (isLowAlertOn) {
            if (preference.getInt("lowsel", 0) > 0) {
                // In custom mode, once the level is above nClvl (default 5 here) and nTCust is
                // set, nTCust gets "0", so the receiver's nTCust test passes again on a later
                // fall.
                if (batteryLevel > preference.getInt("nClvl", 5) && preference.getInt("nTCust", 0) > 0) {
                    resetPreferenceFlag(context, "nTCust");
                }
            } else {
                int nTtsModeInt4 = preference.getInt("nTtsModeInt4", 0);
                int nTtsModeInt3 = preference.getInt("nTtsModeInt3", 0);
                int nTtsModeInt2 = preference.getInt("nTtsModeInt2", 0);
                int nTtsModeInt1 = preference.getInt("nTtsModeInt1", 0);
                int nTtsModeInt5 = preference.getInt("nTtsModeInt5", 0);
                int nTtsModeInt6 = preference.getInt("nTtsModeInt6", 0);
                int nTtsModeInt7 = preference.getInt("nTtsModeInt7", 0);
                int nTtsModeInt8 = preference.getInt("nTtsModeInt8", 0);

                // The else-if chain resets at most one marker per broadcast: the one with the
                // highest threshold the level is above. Example at level 40 with Int8 and Int4
                // set: this broadcast resets Int8. Int4 is reset on a later broadcast, once Int8
                // reads 0.
                if (batteryLevel > 30 && nTtsModeInt8 > 0) resetPreferenceFlag(context, "nTtsModeInt8");
                else if (batteryLevel > 25 && nTtsModeInt7 > 0) resetPreferenceFlag(context, "nTtsModeInt7");
                else if (batteryLevel > 20 && nTtsModeInt4 > 0) resetPreferenceFlag(context, "nTtsModeInt4");
                else if (batteryLevel > 15 && nTtsModeInt3 > 0) resetPreferenceFlag(context, "nTtsModeInt3");
                else if (batteryLevel > 10 && nTtsModeInt2 > 0) resetPreferenceFlag(context, "nTtsModeInt2");
                else if (batteryLevel > 7 && nTtsModeInt1 > 0) resetPreferenceFlag(context, "nTtsModeInt1");
                else if (batteryLevel > 5 && nTtsModeInt5 > 0) resetPreferenceFlag(context, "nTtsModeInt5");
                else if (batteryLevel > 2 && nTtsModeInt6 > 0) resetPreferenceFlag(context, "nTtsModeInt6");
            }
        }

        // Values 0 and 1 of nBatteryStatusCautionAlert allow the check. Only a change of health
        // alerts, so broadcasts that arrive while health stays bad do not repeat it.
        if (context.getSharedPreferences("PNK_PREF", MODE_PRIVATE).getInt("nBatteryStatusCautionAlert", 0) < 2 && batteryHealth != lastHealth) {
            if (batteryHealth == BatteryManager.BATTERY_HEALTH_OVERHEAT) showBatteryDangerAlert(context, BatteryManager.BATTERY_HEALTH_OVERHEAT);
            else if (batteryHealth == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) showBatteryDangerAlert(context, BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE);
            else if (batteryHealth == BatteryManager.BATTERY_HEALTH_COLD) showBatteryDangerAlert(context, BatteryManager.BATTERY_HEALTH_COLD);
        }
    }

    /**
     * Marks the charge alarm as fired by passing "1" for nIsAlarm to PrefSaveTask. The receiver
     * reads nIsAlarm back with getBoolean.
     */
    public final void setAlarmFlag(Context context) {
        new PrefSaveTask(context, "nIsAlarm").execute(new String[]{"1"});
    }

    /**
     * Passes "0" for the given key. It is used for the nTCust and nTtsModeInt markers, which the
     * low-battery checks read with getInt.
     */
    public final void resetPreferenceFlag(Context context, String key) {
        new PrefSaveTask(context, key).execute(new String[]{"0"});
    }

    /**
     * Fills all ten bars in the notification gauge. Callers that want fewer then set the top bars
     * to empty.
     */
    public final void setAllBarsWhite(RemoteViews views) {
        views.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_white_xml);
        views.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_white_xml);
        views.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_white_xml);
        views.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_white_xml);
        views.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_white_xml);
        views.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_white_xml);
        views.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_white_xml);
        views.setImageViewResource(R.id.widet_bar3, R.drawable.battery_line_garo_gauge_white_xml);
        views.setImageViewResource(R.id.widet_bar2, R.drawable.battery_line_garo_gauge_white_xml);
        views.setImageViewResource(R.id.widet_bar1, R.drawable.battery_line_garo_gauge_white_xml);
    }

    /**
     * Fills all ten widget bars with the pink drawable. Callers then empty the top bars as needed.
     */
    public final void setAllBarsPink(RemoteViews views) {
        views.setImageViewResource(R.id.widet_bar10, R.drawable.battery_widget_pink_xml);
        views.setImageViewResource(R.id.widet_bar9, R.drawable.battery_widget_pink_xml);
        views.setImageViewResource(R.id.widet_bar8, R.drawable.battery_widget_pink_xml);
        views.setImageViewResource(R.id.widet_bar7, R.drawable.battery_widget_pink_xml);
        views.setImageViewResource(R.id.widet_bar6, R.drawable.battery_widget_pink_xml);
        views.setImageViewResource(R.id.widet_bar5, R.drawable.battery_widget_pink_xml);
        views.setImageViewResource(R.id.widet_bar4, R.drawable.battery_widget_pink_xml);
        views.setImageViewResource(R.id.widet_bar3, R.drawable.battery_widget_pink_xml);
        views.setImageViewResource(R.id.widet_bar2, R.drawable.battery_widget_pink_xml);
        views.setImageViewResource(R.id.widet_bar1, R.drawable.battery_widget_pink_xml);
    }

    /**
     * Starts a countdown of nTrickleTimes minutes (default 5) that logs every second. When it
     * ends, it sends an explicit TRICKLE_COUNTER broadcast to PinkCounterDownReceiver with the
     * percent at that moment. If creating or starting the timer throws, the broadcast is sent at
     * once instead. CountDownTimer posts its callbacks through a Handler, so it needs a thread
     * with a Looper; the receiver calls it on the main thread.
     */
    public final void startTrickleTimer(SharedPreferences preference) {
        try {
            // A restart replaces the running countdown, so only one timer is left to fire or cancel.
            if (trickleTimer != null) trickleTimer.cancel();
            int trickleTimesInitValue = preference.getInt("nTrickleTimes", 5);
            // Minutes to milliseconds. The default 5 gives 5 * 60 * 1000 = 300,000 ms.
            int time = (trickleTimesInitValue * 60) * 1000;

            // Ticks every 1000 ms, so for the default the log counts 299, 298 and so on down to
            // zero.
            trickleTimer = new CountDownTimer(time, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Log.i("TRICKLE", new StringBuilder("Trickle charge remaining timer(second) : ").append(millisUntilFinished / 1000).toString());
                }

                @Override
                public void onFinish() {
                    Log.i("TRICKLE", "Trickle charge remaining timer finished...");
                    Intent intentForTrickleCounter = new Intent("altelix.app.battery.charge.notification.TRICKLE_COUNTER");
                    // batteryPercent is read when the countdown ends, so the ratio sent is the
                    // latest snapshot, not the value at start.
                    intentForTrickleCounter.putExtra("ratio", batteryPercent);
                    // Naming the package and class makes the broadcast explicit. It reaches that
                    // receiver class even if the class is declared only in the manifest.
                    intentForTrickleCounter.setComponent(new ComponentName("altelix.app.battery.charge.notification", "altelix.app.battery.charge.notification.common.PinkCounterDownReceiver"));
                    sendBroadcast(intentForTrickleCounter);
                }
            }.start();
        } catch (Exception e) {
            // Cleared so that no later cancel targets a timer that never started. The broadcast is
            // then sent at once, as if the countdown had finished.
            trickleTimer = null;
            Intent intentForTrickleCounter = new Intent("altelix.app.battery.charge.notification.TRICKLE_COUNTER");
            intentForTrickleCounter.putExtra("ratio", batteryPercent);
            intentForTrickleCounter.setComponent(new ComponentName("altelix.app.battery.charge.notification", "altelix.app.battery.charge.notification.common.PinkCounterDownReceiver"));
            sendBroadcast(intentForTrickleCounter);
        }
    }

    /**
     * Paints bars 1 to 4 white in the notification gauge. It is used below 40%, and callers then
     * empty the bars above.
     */
    public final void setFirstFourBarsWhite(RemoteViews views) {
        views.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_white_xml);
        views.setImageViewResource(R.id.widet_bar3, R.drawable.battery_line_garo_gauge_white_xml);
        views.setImageViewResource(R.id.widet_bar2, R.drawable.battery_line_garo_gauge_white_xml);
        views.setImageViewResource(R.id.widet_bar1, R.drawable.battery_line_garo_gauge_white_xml);
    }

    /**
     * Paints bars 1 to 4 pink in the widget. It is used below 40%, and callers then empty the bars
     * above.
     */
    public final void setFirstFourBarsPink(RemoteViews views) {
        views.setImageViewResource(R.id.widet_bar4, R.drawable.battery_widget_pink_xml);
        views.setImageViewResource(R.id.widet_bar3, R.drawable.battery_widget_pink_xml);
        views.setImageViewResource(R.id.widet_bar2, R.drawable.battery_widget_pink_xml);
        views.setImageViewResource(R.id.widet_bar1, R.drawable.battery_widget_pink_xml);
    }

    /**
     * Paints bars 1 to 7 white. The notification gauge uses it from 40% to 69%.
     */
    public final void setFirstSevenBarsWhite(RemoteViews views) {
        views.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_white_xml);
        views.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_white_xml);
        views.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_white_xml);
        views.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_white_xml);
        views.setImageViewResource(R.id.widet_bar3, R.drawable.battery_line_garo_gauge_white_xml);
        views.setImageViewResource(R.id.widet_bar2, R.drawable.battery_line_garo_gauge_white_xml);
        views.setImageViewResource(R.id.widet_bar1, R.drawable.battery_line_garo_gauge_white_xml);
    }

    /**
     * Paints bars 1 to 7 pink. The widget uses it from 40% to 69%.
     */
    public final void setFirstSevenBarsPink(RemoteViews views) {
        views.setImageViewResource(R.id.widet_bar7, R.drawable.battery_widget_pink_xml);
        views.setImageViewResource(R.id.widet_bar6, R.drawable.battery_widget_pink_xml);
        views.setImageViewResource(R.id.widet_bar5, R.drawable.battery_widget_pink_xml);
        views.setImageViewResource(R.id.widet_bar4, R.drawable.battery_widget_pink_xml);
        views.setImageViewResource(R.id.widet_bar3, R.drawable.battery_widget_pink_xml);
        views.setImageViewResource(R.id.widet_bar2, R.drawable.battery_widget_pink_xml);
        views.setImageViewResource(R.id.widet_bar1, R.drawable.battery_widget_pink_xml);
    }

    /**
     * Subscribes batteryReceiver to battery-changed, power-connected, power-disconnected and
     * headset-plug broadcasts. Battery-changed is sticky, so registering delivers the current
     * battery state to onReceive right away. The notification and widget then refresh without
     * waiting for a change.
     */
    public final void registerBatteryReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Start commands and task removal call this again: the receiver is dropped first so it is
        // registered once.
        try { unregisterReceiver(batteryReceiver); } catch (IllegalArgumentException e) { }
        // Registered without a handler, so onReceive runs on the main thread.
        registerReceiver(batteryReceiver, intentFilter);
    }

    /**
     * Throws on any bind request, so the service can only be used as a started service.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * On Android 8 and later, goes to the foreground as soon as the service is created, with
     * percent 0 and show false, before any broadcast has filled the fields. The first battery
     * broadcast then refreshes the same notification under id 2020.
     */
    @Override
    public final void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundNotification(getApplicationContext(), 0, false);
    }

    /**
     * Unregisters the receiver and cancels notification 1007, ignoring any exception. It then
     * schedules the three-second alarm broadcast.
     */
    @Override
    public final void onDestroy() {
        try {
            unregisterReceiver(batteryReceiver);

            // Uses the context field last set by onReceive.
            notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) notificationManager.cancel(1007);
        } catch (Exception e) {
        }
        // Outside the try, so the alarm is scheduled even when unregistering or cancelling throws.
        scheduleAlarm(this);
        super.onDestroy();
    }

    @Override
    public final void onLowMemory() {
        // Only delegates to Service; nothing is released here.
        super.onLowMemory();
    }

    /**
     * Each start re-registers the receiver, which is why registerBatteryReceiver unregisters
     * first. The intent is never read, so the null intent the system passes when it restarts a
     * START_STICKY service needs no handling.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        registerBatteryReceiver();
        // START_STICKY asks the system to recreate the service after it is killed for memory.
        return START_STICKY;
    }

    /**
     * Runs when the user removes the app's task. It logs, re-registers the receiver and schedules
     * the same three-second alarm broadcast that onDestroy schedules.
     */
    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        Log.e("tester : ", "===================================");
        Log.e("tester : ", "call TASK REMOVED");
        registerBatteryReceiver();
        scheduleAlarm(this);
        super.onTaskRemoved(rootIntent);
    }
}
