/*
 * Exercises the battery service under Robolectric through the same broadcasts the system sends.
 * Each test writes settings into the shared preference file, starts the service with a sticky
 * battery state, and feeds further intents. It then checks posted notifications, the screens their
 * taps open, preference flags, rows in the charge-history database, alarms and widget views. Tests
 * read notifications with take, which also cancels them, so each check sees only what was posted
 * since the last one. Alerts posted from Timer threads are polled with await instead.
 */
package altelix.app.battery.charge.notification;

import static android.os.BatteryManager.BATTERY_HEALTH_COLD;
import static android.os.BatteryManager.BATTERY_HEALTH_GOOD;
import static android.os.BatteryManager.BATTERY_HEALTH_OVERHEAT;
import static android.os.BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE;
import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_FULL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.battery.charge.ChargeHistory;

/** BatteryManageService: its ongoing notification, alerts, charge log, keep-alive and the widget it fills. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BatteryManageServiceTest.WidgetHost.class)
public class BatteryManageServiceTest {
    /**
     * Notification channel ids the assertions filter on.
     */
    private static final String COMPLETE = "channel-complete", LOW = "channel-battery-low";
    /**
     * Widget bar ids from bottom to top; bars() relies on this order to build its "1"/"0" strings.
     */
    private static final int[] BARS = {R.id.widet_bar1, R.id.widet_bar2, R.id.widet_bar3, R.id.widet_bar4, R.id.widet_bar5,
            R.id.widet_bar6, R.id.widet_bar7, R.id.widet_bar8, R.id.widet_bar9, R.id.widet_bar10};

    /**
     * The launcher side of widgets as Android keeps it: each widget keeps the views last given to it; an update for
     * the provider replaces them in every widget, a partial update merges into them (none kept: dropped).
     */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        /**
         * The views last given to each widget id. Partial updates merge into these, so an id never
         * fully updated has no entry.
         */
        private final Map<Integer, RemoteViews> kept = new HashMap<>();

        @Implementation
        @Override
        protected void updateAppWidget(int id, RemoteViews views) {
            // Recorded before delegating, so a later partial update merges into exactly these
            // views.
            kept.put(id, views);
            super.updateAppWidget(id, views);
        }

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Expands a provider-wide update to every id bound to that provider, so each bound
            // widget gets the same views.
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            for (int id : ids) {
                // A partial update for an id that has never had full views is dropped rather than
                // applied to nothing.
                if (kept.get(id) == null) continue;
                kept.get(id).mergeRemoteViews(views);
                // Re-applies the merged views through the per-id update, which also stores them
                // again under the same id.
                updateAppWidget(id, kept.get(id));
            }
        }
    }

    private Application app;
    private SharedPreferences prefs;
    private NotificationManager nm;
    private ServiceController<BatteryManageService> controller;

    @Before
    public void setUp() {
        // AsyncTasks now run synchronously on the calling thread, so their effects are in place
        // once the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The preference file the tests write the service's settings into and read its flags back
        // from.
        prefs = app.getSharedPreferences("PNK_PREF", 0);
        nm = app.getSystemService(NotificationManager.class);
    }

    /**
     * Temperature 310, voltage 4200 and good health are fixed, so only level, status and plug
     * source vary.
     */
    private static Intent battery(int level, int status, int plugged) {
        return BatteryIntents.changed(level, status, plugged, 310, 4200, BATTERY_HEALTH_GOOD);
    }

    /** Starts the service as startForegroundService does, with this battery state current. */
    private void start(Intent state) {
        // The state is sent sticky before the service is built. A receiver for the battery
        // broadcast registered during onCreate receives it straight away.
        app.sendStickyBroadcast(state);
        controller = Robolectric.buildService(BatteryManageService.class, new Intent(app, BatteryManageService.class)).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    private void send(Intent intent) {
        // Battery states stay sticky so the latest one is what any new registration sees; other
        // intents are plain broadcasts. Idling afterwards runs the receivers before the caller
        // asserts.
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) app.sendStickyBroadcast(intent);
        else app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /** Notifications on the channel, then dismissed. */
    private List<Notification> take(String channel) {
        List<Notification> found = new ArrayList<>();
        for (StatusBarNotification s : nm.getActiveNotifications()) {
            if (channel.equals(s.getNotification().getChannelId())) {
                found.add(s.getNotification());
                // Cancelling what was found keeps a second take on the same channel empty until
                // something new is posted.
                nm.cancel(s.getId());
            }
        }
        return found;
    }

    /** The code posts some alerts from a java.util.Timer 1 or 3 real seconds later. */
    private Notification await(String channel) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about ten real seconds, before failing.
        for (int i = 0; i < 100; i++) {
            List<Notification> found = take(channel);
            if (!found.isEmpty()) return found.get(0);
            Thread.sleep(100);
        }
        throw new AssertionError("nothing posted on " + channel);
    }

    private Intent tap(Notification n) throws Exception {
        // Sends the notification's content PendingIntent; opened() then consumes the activity
        // start it caused.
        n.contentIntent.send();
        return opened();
    }

    private Intent opened() {
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen opened", screen);
        return screen;
    }

    private String startedService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", started);
        return started.getComponent().getClassName();
    }

    private static String text(Notification n) {
        // String.valueOf turns a missing text into "null", so the comparison fails instead of
        // throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private View ongoingView() {
        // 2020 is the id the service uses for its foreground notification, as the first test
        // asserts.
        Notification n = shadowOf(nm).getNotification(2020);
        // Inflates the notification's RemoteViews under a throwaway parent so their TextViews and
        // ImageViews can be inspected like a normal layout.
        return n.contentView.apply(app, new FrameLayout(app));
    }

    /** "1" for each bar showing the lit drawable, from bar 1 up. */
    private static String bars(View root, int lit) {
        StringBuilder s = new StringBuilder();
        // A bar counts as lit when its drawable was created from the given resource id.
        for (int id : BARS) s.append(shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId() == lit ? '1' : '0');
        return s.toString();
    }

    private static String minutesAgo(int minutes) {
        // Same pattern the service's logStartDt uses. The long literal keeps minutes times 60000
        // from overflowing int.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - minutes * 60_000L));
    }

    private SQLiteDatabase history() {
        // Opens the service's history file by its path, and createTable makes sure the table
        // exists, so queries on a fresh database return no rows instead of failing.
        SQLiteDatabase db = app.openOrCreateDatabase(app.getFilesDir().getPath() + "/batteryChargeLog.db", 0, null);
        ChargeHistory.createTable(db);
        return db;
    }

    private List<String> loggedTypes() {
        List<String> types = new ArrayList<>();
        // Ordered by _id, so types come back in the order they were logged.
        try (SQLiteDatabase db = history(); Cursor c = db.rawQuery("SELECT _type FROM TB_CHARGE_HISTORY ORDER BY _id", null)) {
            while (c.moveToNext()) types.add(c.getString(0));
        }
        return types;
    }

    // 1
    @Test
    public void ongoingNotificationFollowsEveryBatteryBroadcast() {
        // Icon set 3 is the "w" set, per the table in iconSetAndIconPerPercent, so level 57 shows
        // w_57.
        prefs.edit().putInt("sBatteryStatus", 3).apply();
        start(battery(57, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC));

        assertEquals(2020, shadowOf(controller.get()).getLastForegroundNotificationId());
        Notification n = shadowOf(nm).getNotification(2020);
        assertEquals("channel_bar", n.getChannelId());
        assertEquals(R.drawable.w_57, n.getSmallIcon().getResId());
        View gauge = ongoingView();
        assertEquals("57%", text(gauge, R.id.widget_ratioTxt));
        // The plug image is visible while plugged to AC and becomes INVISIBLE, not GONE, once
        // plugged is 0.
        assertEquals(View.VISIBLE, gauge.findViewById(R.id.pluginImage).getVisibility());

        send(battery(58, BATTERY_STATUS_DISCHARGING, 0));
        assertEquals(R.drawable.w_58, shadowOf(nm).getNotification(2020).getSmallIcon().getResId());
        gauge = ongoingView();
        assertEquals("58%", text(gauge, R.id.widget_ratioTxt));
        assertEquals(View.INVISIBLE, gauge.findViewById(R.id.pluginImage).getVisibility());

        // With "bsd" at 0 the notification uses a layout whose ids include batterylevel,
        // topAreatemTxt and txt_volt, checked below.
        prefs.edit().putInt("bsd", 0).apply();
        send(BatteryIntents.changed(59, BATTERY_STATUS_DISCHARGING, 0, 273, 4123, BATTERY_HEALTH_GOOD));
        View detail = ongoingView();
        assertEquals("59%", text(detail, R.id.batterylevel));
        // The temperature extra is in tenths of a degree: 273 shows as 27℃, the fraction dropped.
        // Voltage 4123 mV shows as 4.1V.
        assertEquals("27℃", text(detail, R.id.topAreatemTxt));
        assertEquals("4.1V", text(detail, R.id.txt_volt));
    }

    @Test
    public void iconSetAndIconPerPercent() {
        start(battery(50, BATTERY_STATUS_DISCHARGING, 0));
        // Index i is the value of "sBatteryStatus"; values 0 and 4 both select the "nu" set. 5
        // sets times 101 levels gives 505 broadcasts, each checked by resource entry name such as
        // "c_42".
        String[] sets = {"nu", "n", "c", "w", "nu"};
        for (int set = 0; set < sets.length; set++) {
            prefs.edit().putInt("sBatteryStatus", set).apply();
            for (int p = 0; p <= 100; p++) {
                send(battery(p, BATTERY_STATUS_DISCHARGING, 0));
                int icon = shadowOf(nm).getNotification(2020).getSmallIcon().getResId();
                assertEquals("set " + set, sets[set] + "_" + p, app.getResources().getResourceEntryName(icon));
            }
        }
    }

    @Test
    public void litBarsPerPercentInNotificationAndWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ComponentName widget = new ComponentName(app, BatteryWidget.class);
        shadowOf(manager).bindAppWidgetId(3, widget);
        // The widget is bound and sent an update before the service starts, so the service has a
        // widget to fill.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(widget).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{3}));
        start(battery(50, BATTERY_STATUS_DISCHARGING, 0));
        for (int p : new int[]{0, 9, 10, 19, 20, 29, 30, 39, 40, 49, 50, 59, 60, 69, 70, 79, 80, 89, 90, 94, 95, 100}) {
            send(battery(p, BATTERY_STATUS_DISCHARGING, 0));
            // Below 90% the notification lights p/10 bars and the widget one more. From 90% both
            // light all ten. For p = 89 that is 8 and 9 bars, for p = 0 it is 0 and 1, and for p =
            // 95 it is 10 and 10.
            int inNotification = p < 90 ? p / 10 : 10, inWidget = p < 90 ? p / 10 + 1 : 10;
            assertEquals("notification at " + p, "1".repeat(inNotification) + "0".repeat(10 - inNotification),
                    bars(ongoingView(), R.drawable.battery_line_garo_gauge_white_xml));
            View w = shadowOf(manager).getViewFor(3);
            assertEquals(p + "%", text(w, R.id.widget_ratioTxt));
            assertEquals("widget at " + p, "1".repeat(inWidget) + "0".repeat(10 - inWidget), bars(w, R.drawable.battery_widget_pink_xml));
        }
    }

    // 2
    @Test
    public void chargeTargetPostsCompleteNotificationOpeningMainScreen() throws Exception {
        // "nBatteryLevel" is the charge target; at 79% while charging nothing is posted yet.
        prefs.edit().putInt("nBatteryLevel", 80).apply();
        start(battery(79, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC));
        assertTrue(take(COMPLETE).isEmpty());

        send(battery(80, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC));
        // "nIsAlarm" is the latch that the completion alert sets once the target is reached.
        assertTrue(prefs.getBoolean("nIsAlarm", false));
        List<Notification> posted = take(COMPLETE);
        assertEquals(1, posted.size());
        assertEquals(app.getString(R.string.info_contents_txt_5), text(posted.get(0)));
        Intent open = tap(posted.get(0));
        assertEquals(PinkMainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("fulled", open.getStringExtra("action"));
        assertEquals(80, open.getIntExtra("ratio", 0));
    }

    @Test
    public void completeLatchHoldsUntilLevelLeavesTargetOrChargingStops() {
        prefs.edit().putInt("nBatteryLevel", 80).apply();
        start(battery(80, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC));
        assertEquals(1, take(COMPLETE).size());
        send(battery(80, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC));
        assertEquals(0, take(COMPLETE).size());
        // Rising past the target clears the latch without posting, so the same session can alert
        // again at the next trigger.
        send(battery(81, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC));
        assertFalse(prefs.getBoolean("nIsAlarm", true));
        assertEquals(0, take(COMPLETE).size());

        // Reaching full alerts even though the target was 80, once per latch: a second full
        // broadcast posts nothing, and discharging at 99% clears the latch.
        send(battery(100, BATTERY_STATUS_FULL, BATTERY_PLUGGED_AC));
        assertEquals(1, take(COMPLETE).size());
        send(battery(100, BATTERY_STATUS_FULL, BATTERY_PLUGGED_AC));
        assertEquals(0, take(COMPLETE).size());
        send(battery(99, BATTERY_STATUS_DISCHARGING, 0));
        assertFalse(prefs.getBoolean("nIsAlarm", true));

        // While the alarm screen plays ("isc"), reaching full latches without a notification.
        prefs.edit().putBoolean("isc", true).apply();
        send(battery(100, BATTERY_STATUS_FULL, BATTERY_PLUGGED_AC));
        assertTrue(prefs.getBoolean("nIsAlarm", false));
        assertEquals(0, take(COMPLETE).size());
    }

    // 3 (and PinkCounterDownReceiver's notification)
    @Test
    public void fastModeAtFullCountsDownThenTrickleNotification() throws Exception {
        // With "bfcm" on and "nTrickleTimes" at 10, reaching full starts a countdown that is
        // measured in simulated main-looper minutes. "fullStartDt" records its start.
        prefs.edit().putBoolean("bfcm", true).putInt("nTrickleTimes", 10).apply();
        start(battery(99, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC));
        send(battery(100, BATTERY_STATUS_FULL, BATTERY_PLUGGED_AC));
        assertFalse(prefs.getString("fullStartDt", "").isEmpty());

        ShadowLooper.idleMainLooper(9, TimeUnit.MINUTES);
        assertTrue(take(COMPLETE).isEmpty());
        // The tenth minute is crossed here; the extra idle runs anything queued exactly at that
        // moment.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        ShadowLooper.idleMainLooper();
        List<Notification> posted = take(COMPLETE);
        assertEquals(1, posted.size());
        assertEquals(app.getString(R.string.info_contents_txt_5), text(posted.get(0)));
        assertEquals(R.drawable.push_icon, posted.get(0).getSmallIcon().getResId());
        Intent open = tap(posted.get(0));
        assertEquals(PinkMainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("TRICKLE_FULL", open.getStringExtra("action"));
        assertEquals(100, open.getIntExtra("ratio", 0));
        assertTrue(prefs.getBoolean("nIsAlarm", false));
        // After the countdown the latch is set and "fullStartDt" is reset to an empty string, not
        // removed.
        assertEquals("", prefs.getString("fullStartDt", null));
    }

    @Test
    public void restartAskedByIstReplacesTheRunningCountdown() {
        prefs.edit().putBoolean("bfcm", true).putInt("nTrickleTimes", 10).apply();
        start(battery(100, BATTERY_STATUS_FULL, BATTERY_PLUGGED_AC));
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        // With "ist" set, a new full broadcast at minute 5 starts the countdown over. At minute
        // 11, 6 minutes after the restart, nothing has fired, so the first countdown due at 10 was
        // cancelled. At minute 16, 11 minutes after the restart, exactly one alert is posted.
        prefs.edit().putBoolean("ist", true).apply();
        send(battery(100, BATTERY_STATUS_FULL, BATTERY_PLUGGED_AC));
        ShadowLooper.idleMainLooper(6, TimeUnit.MINUTES);
        assertEquals(0, take(COMPLETE).size());
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertEquals(1, take(COMPLETE).size());
    }

    @Test
    public void unplugEndsFastModeAndCancelsCountdownTellingOnlyWhenLocked() throws Exception {
        KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        // Runs twice, unlocked then locked. Settings are re-primed and a fresh service started
        // each round, and the service is destroyed at the end so the next round does not see its
        // state.
        for (boolean locked : new boolean[]{false, true}) {
            prefs.edit().putBoolean("bfcm", true).putString("fullStartDt", "").apply();
            start(battery(100, BATTERY_STATUS_FULL, BATTERY_PLUGGED_AC));
            assertFalse(prefs.getString("fullStartDt", "").isEmpty());
            shadowOf(keyguard).setIsDeviceLocked(locked);
            shadowOf(keyguard).setKeyguardLocked(locked);

            send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
            send(battery(100, BATTERY_STATUS_DISCHARGING, 0));
            assertFalse(prefs.getBoolean("bfcm", true));
            assertEquals("", prefs.getString("fullStartDt", null));
            List<Notification> told = take(COMPLETE);
            // Only with the device locked is a notification posted, with content_txt_38 and
            // FLAG_NO_CLEAR, and tapping it opens with action "fastMode".
            assertEquals(locked ? 1 : 0, told.size());
            if (locked) {
                assertEquals(app.getString(R.string.content_txt_38), text(told.get(0)));
                assertTrue((told.get(0).flags & Notification.FLAG_NO_CLEAR) != 0);
                assertEquals("fastMode", tap(told.get(0)).getStringExtra("action"));
            }
            // Fifteen more minutes pass without a trickle alert, confirming the countdown was
            // cancelled, not just paused.
            ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES);
            assertEquals(0, take(COMPLETE).size());
            controller.destroy();
        }
    }

    // 4
    @Test
    public void plugInWithCableOnPostsPluginNotificationAndStoresSessionStart() throws Exception {
        // With "cableOn" the plug-in stores the session's start level as a string and the start
        // time, and posts the plug-in alert from a timer, hence await.
        prefs.edit().putBoolean("cableOn", true).apply();
        start(battery(40, BATTERY_STATUS_DISCHARGING, 0));
        send(battery(40, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC));
        send(new Intent(Intent.ACTION_POWER_CONNECTED));

        assertEquals("40", prefs.getString("logStartRate", null));
        long started = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(prefs.getString("logStartDt", "")).getTime();
        // The stored time must be within five real seconds of now.
        assertTrue(Math.abs(System.currentTimeMillis() - started) < 5000);
        Notification n = await("channel-plugin");
        assertEquals(app.getString(R.string.info_contents_txt_3), text(n));
        Intent open = tap(n);
        assertEquals(PluginNotiPinkActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("start", open.getStringExtra("action"));
        assertEquals(40, open.getIntExtra("ratio", 0));
    }

    @Test
    public void plugInAutoModeOpensMainScreenAndAtTargetGoesStraightToComplete() throws Exception {
        // With "autoExecMode" the plug-in alert opens the main screen with no action extra.
        prefs.edit().putBoolean("autoExecMode", true).apply();
        start(battery(40, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC));
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        Intent open = tap(await("channel-plugin"));
        assertEquals(PinkMainActivity.class.getName(), open.getComponent().getClassName());
        assertNull(open.getStringExtra("action"));
        controller.destroy();

        // At the target level already, plugging in skips the plug-in screen and posts the
        // completion alert directly.
        prefs.edit().putBoolean("autoExecMode", false).putBoolean("cableOn", true).putInt("nBatteryLevel", 60).apply();
        start(battery(60, BATTERY_STATUS_DISCHARGING, 0));
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        List<Notification> posted = take(COMPLETE);
        assertEquals(1, posted.size());
        assertEquals("fulled", tap(posted.get(0)).getStringExtra("action"));
        assertTrue(prefs.getBoolean("nIsAlarm", false));
    }

    // 5
    @Test
    public void unplugLogsChargeSessionResetsLatchesAndPostsPowerOff() throws Exception {
        String began = minutesAgo(2);
        // Primes a session started two minutes ago at 40%, with both latches set, so unplugging
        // has something to log and reset.
        prefs.edit().putBoolean("powOff", true).putString("logStartDt", began).putString("logStartRate", "40")
                .putBoolean("nIsAlarm", true).putBoolean("isc", true).apply();
        start(battery(85, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC));

        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        send(battery(85, BATTERY_STATUS_DISCHARGING, 0));
        // One simulated second lets delayed work after the unplug finish before the database is
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Sessions begun today are read from "tab1", otherwise "tab2", so a run just after
        // midnight still finds the row.
        try (SQLiteDatabase db = history(); Cursor c = ChargeHistory.queryDailySummary(db, began.startsWith(today) ? "tab1" : "tab2")) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(began, c.getString(c.getColumnIndexOrThrow("_start_date")));
            // Start and end levels 40 and 85 give "40%  →  85%" and "+45%", counted as one normal
            // session.
            assertEquals("40%  \u2192  85%", c.getString(c.getColumnIndexOrThrow("_note_column1")));
            assertEquals("+45%", c.getString(c.getColumnIndexOrThrow("_note_column2")));
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("normal_cnt")));
        }
        assertFalse(prefs.getBoolean("nIsAlarm", true));
        assertFalse(prefs.getBoolean("isc", true));
        Notification off = take("channel-poweroff").get(0);
        assertEquals(app.getString(R.string.cont_29), text(off));
        assertEquals("poweroff", tap(off).getStringExtra("action"));
    }

    @Test
    public void unplugAtFullLogsFullSession() {
        prefs.edit().putString("logStartDt", minutesAgo(2)).putString("logStartRate", "60").apply();
        start(battery(100, BATTERY_STATUS_FULL, BATTERY_PLUGGED_AC));
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A session that ends at full is logged with type "FU".
        assertEquals(Collections.singletonList("FU"), loggedTypes());
    }

    // 6
    @Test
    public void headsetPlugAndUnplugSetFlag() {
        start(battery(50, BATTERY_STATUS_DISCHARGING, 0));
        // The headset broadcast's "state" extra, 1 or 0, sets "nHeadSetPlug" to true or false.
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(prefs.getBoolean("nHeadSetPlug", false));
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertFalse(prefs.getBoolean("nHeadSetPlug", true));
    }

    // 7
    @Test
    public void lowBatteryPostsNotificationOpeningMainScreenWithKind() throws Exception {
        prefs.edit().putBoolean("nTTSModeLowBattery", true).apply();
        // 21% is above the low threshold, so only the drop to 20% alerts.
        start(battery(21, BATTERY_STATUS_DISCHARGING, 0));
        assertTrue(take(LOW).isEmpty());
        send(battery(20, BATTERY_STATUS_DISCHARGING, 0));
        List<Notification> posted = take(LOW);
        assertEquals(1, posted.size());
        assertEquals(app.getString(R.string.content_txt_25), text(posted.get(0)));
        Intent open = tap(posted.get(0));
        assertEquals(PinkMainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("tts", open.getStringExtra("action"));
        assertEquals("LOW", open.getStringExtra("sType"));
        assertEquals(20, open.getIntExtra("ratio", 0));
    }

    @Test
    public void lowBatteryThresholdsTogglesSpokenKeysAndRearm() throws Exception {
        // Each row holds the toggle, a threshold level, the expected "sType" and the preference
        // key that records a spoken alert. Rows run against the one service started at 50%.
        Object[][] table = {
                {"nTTSModeFirstBattery", 30, "FIRST_LOW", "nTtsModeInt8"}, {"nTTSModeFirstBattery", 25, "FIRST_LOW", "nTtsModeInt7"},
                {"nTTSModeLowBattery", 20, "LOW", "nTtsModeInt4"}, {"nTTSModeLowBattery", 15, "LOW", "nTtsModeInt3"},
                {"nTTSModeVeryLowBattery", 10, "VERY_LOW", "nTtsModeInt2"}, {"nTTSModeVeryLowBattery", 7, "VERY_LOW", "nTtsModeInt1"},
                {"nTTSModeVeryVeryLowBattery", 5, "VERY_VERY_LOW", "nTtsModeInt5"}, {"nTTSModeVeryVeryLowBattery", 2, "VERY_VERY_LOW", "nTtsModeInt6"}};
        start(battery(50, BATTERY_STATUS_DISCHARGING, 0));
        for (Object[] row : table) {
            String toggle = (String) row[0], spoken = (String) row[3];
            int level = (Integer) row[1];
            // Clearing all settings switches every toggle off, so the first broadcast at the
            // threshold must stay silent.
            prefs.edit().clear().apply();
            send(battery(level, BATTERY_STATUS_DISCHARGING, 0));
            assertEquals(toggle + " off", 0, take(LOW).size());
            prefs.edit().putBoolean(toggle, true).apply();
            send(battery(level, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC));
            assertEquals("charging at " + level, 0, take(LOW).size());
            // One below the threshold does not alert: a 30% threshold does not fire at 29%.
            send(battery(level - 1, BATTERY_STATUS_DISCHARGING, 0));
            assertEquals("at " + (level - 1), 0, take(LOW).size());
            send(battery(level, BATTERY_STATUS_DISCHARGING, 0));
            assertEquals(row[2], tap(take(LOW).get(0)).getStringExtra("sType"));
            // The alert screen stores the threshold it has spoken: no second alert until the level rises above it.
            prefs.edit().putInt(spoken, level).apply();
            send(battery(level, BATTERY_STATUS_DISCHARGING, 0));
            assertEquals("spoken " + level, 0, take(LOW).size());
            send(battery(level + 1, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC));
            // Charging above the threshold resets the spoken key to 0, which re-arms the alert.
            assertEquals(0, prefs.getInt(spoken, -1));
        }

        // The custom level replaces the presets.
        prefs.edit().clear().putBoolean("nTTSModeLowBattery", true).putInt("lowsel", 1).putInt("nClvl", 12).apply();
        send(battery(20, BATTERY_STATUS_DISCHARGING, 0));
        assertEquals(0, take(LOW).size());
        send(battery(12, BATTERY_STATUS_DISCHARGING, 0));
        Intent open = tap(take(LOW).get(0));
        assertEquals("LOW", open.getStringExtra("sType"));
        assertEquals(12, open.getIntExtra("ratio", 0));
        prefs.edit().putInt("nTCust", 12).apply();
        send(battery(12, BATTERY_STATUS_DISCHARGING, 0));
        assertEquals(0, take(LOW).size());
        send(battery(13, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC));
        assertEquals(0, prefs.getInt("nTCust", -1));
    }

    // 8
    @Test
    public void overheatLogsEventAndPostsDangerAlert() throws Exception {
        // A stored session start lets the overheat event be logged into today's summary.
        prefs.edit().putString("logStartDt", minutesAgo(2)).apply();
        // Temperature 520 is 52.0 degrees with health OVERHEAT. The event is counted in "tab1" and
        // its description lands in _etc.
        start(BatteryIntents.changed(60, BATTERY_STATUS_DISCHARGING, 0, 520, 4200, BATTERY_HEALTH_OVERHEAT));
        try (SQLiteDatabase db = history(); Cursor c = ChargeHistory.queryDailySummary(db, "tab1")) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("overheat_cnt")));
            assertEquals(app.getString(R.string.content_txt_64), c.getString(c.getColumnIndexOrThrow("_etc")));
        }
        Notification n = await("channel-danger-alert");
        // The alert text is content_txt_67 and content_txt_64 joined by " | ". Tapping it passes
        // the health code as "batteryhs".
        assertEquals(app.getString(R.string.content_txt_67) + " | " + app.getString(R.string.content_txt_64), text(n));
        Intent open = tap(n);
        assertEquals(PinkMainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("dangerAlert", open.getStringExtra("action"));
        assertEquals(BATTERY_HEALTH_OVERHEAT, open.getIntExtra("batteryhs", 0));
    }

    @Test
    public void dangerKindsAndCautionSetting() throws Exception {
        prefs.edit().putInt("nBatteryStatusCautionAlert", 2).apply(); // unplugged: no charge start
        start(BatteryIntents.changed(60, BATTERY_STATUS_DISCHARGING, 0, 520, 4200, BATTERY_HEALTH_OVERHEAT));
        assertEquals(Collections.emptyList(), loggedTypes());
        prefs.edit().putInt("nBatteryStatusCautionAlert", 1).apply();
        // Caution setting 1 logs over-voltage as "OV" and cold as "CO". The following good-health
        // broadcast adds no row.
        send(BatteryIntents.changed(60, BATTERY_STATUS_DISCHARGING, 0, 300, 4900, BATTERY_HEALTH_OVER_VOLTAGE));
        send(BatteryIntents.changed(60, BATTERY_STATUS_DISCHARGING, 0, -50, 4200, BATTERY_HEALTH_COLD));
        send(BatteryIntents.changed(60, BATTERY_STATUS_DISCHARGING, 0, 300, 4200, BATTERY_HEALTH_GOOD));
        assertEquals(List.of("OV", "CO"), loggedTypes());
        try (SQLiteDatabase db = history(); Cursor c = ChargeHistory.queryDailySummary(db, "tab1")) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("cold_cnt")));
        }
        // Their alerts post from Timer threads 3 s later: let them land here, not in a later test.
        Thread.sleep(3500);
        assertFalse(take("channel-danger-alert").isEmpty());
    }

    // 9
    @Test
    public void destroyAndTaskRemovedArmRestartAlarmThatStartsService() throws Exception {
        // Both onTaskRemoved and destroy schedule a restart alarm, and each is taken from the
        // shadow queue right after the call so the two can be told apart.
        start(battery(50, BATTERY_STATUS_DISCHARGING, 0));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        controller.get().onTaskRemoved(new Intent());
        ShadowAlarmManager.ScheduledAlarm removed = alarms.getNextScheduledAlarm();
        controller.destroy();
        ShadowAlarmManager.ScheduledAlarm destroyed = alarms.getNextScheduledAlarm();
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ShadowAlarmManager.ScheduledAlarm[]{removed, destroyed}) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertTrue(alarm.isAllowWhileIdle());
            long in = alarm.getTriggerAtMs() - System.currentTimeMillis();
            // Each alarm must be RTC_WAKEUP, allowed while idle, and fire more than one and at
            // most three seconds from now.
            assertTrue("fires in " + in, in > 1000 && in <= 3000);
        }

        shadowOf(app).clearStartedServices();
        // Firing the alarm's operation starts the service while the activity manager lists nothing
        // running.
        destroyed.operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals(BatteryManageService.class.getName(), startedService());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BatteryManageService.class);
        // Once the service is listed as running, firing the same alarm starts nothing.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(running));
        destroyed.operation.send();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());
    }

    // 11
    @Test
    public void widgetTapAndRefreshStillWorkAfterServiceFillsIt() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // The launcher builds the widget anew from the views it keeps, as after a restart.
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
        ComponentName widget = new ComponentName(app, BatteryWidget.class);
        shadowOf(manager).bindAppWidgetId(4, widget);
        // The widget update broadcast sets "ibw" and starts the service before the service has
        // filled anything.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(widget).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{4}));
        assertTrue(prefs.getBoolean("ibw", false));
        assertEquals(BatteryManageService.class.getName(), startedService());

        start(battery(45, BATTERY_STATUS_DISCHARGING, 0));
        View w = shadowOf(manager).getViewFor(4);
        assertEquals("45%", text(w, R.id.widget_ratioTxt));
        // At 45% the widget lights 45/10 + 1 = 5 bars.
        assertEquals("1111100000", bars(w, R.drawable.battery_widget_pink_xml));

        w.findViewById(R.id.battery_widget_layout).performClick();
        assertEquals(PinkMainActivity.class.getName(), opened().getComponent().getClassName());
        shadowOf(app).clearStartedServices();
        w.findViewById(R.id.btn_refresh_widget).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(BatteryManageService.class.getName(), startedService());
        // After refresh the widget's text reads "0%", and the service is started again.
        assertEquals("0%", text(shadowOf(manager).getViewFor(4), R.id.widget_ratioTxt));

        // Deleting the widget clears "ibw".
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(widget).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 4));
        assertFalse(prefs.getBoolean("ibw", true));
    }
}
