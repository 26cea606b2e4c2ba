/*
 * Exercises the main battery screen under Robolectric. The tests cover what it shows from the
 * sticky battery broadcast, its buttons, menu and dialogs, and its fast-charge mode that lowers
 * device settings and later restores them. They also cover the charge alerts it raises when
 * started with an action extra, the way the service's notifications start it. Each test sets the
 * PNK_PREF preferences and the battery state first, because the screen reads both while it is set
 * up; battery() replaces the sticky broadcast, which the screen's registered receiver gets when
 * the looper idles. Alerts are checked through the screen's player, ring player and vibrator
 * fields, through the snackbar views attached to the content view, and through the activities and
 * services the application was asked to start.
 */
package altelix.app.battery.charge.notification;

import static android.os.BatteryManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.battery.charge.BluetoothHelper;
import app.battery.charge.FileUtils;
import util.DateFormatter;

/** The main screen: from the launcher, its controls, its battery receiver and the alerts the service's intents raise. */
@RunWith(RobolectricTestRunner.class)
public class PinkMainActivityTest {
    /**
     * Short names for the BatteryManager status and plug constants that the tables use.
     */
    private static final int CHARGING = BATTERY_STATUS_CHARGING, FULL = BATTERY_STATUS_FULL,
            DISCHARGING = BATTERY_STATUS_DISCHARGING, AC = BATTERY_PLUGGED_AC;
    private static final String STORE = "details?id=altelix.app.battery.charge.notification";
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("PNK_PREF", 0);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every source reports 3000 ms, so a non-repeating alarm sound is over after 3 s of
        // idling.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // silentMode is static, so a value left by an earlier test in the same process would
        // otherwise carry over.
        PinkMainActivity.silentMode = false; // as in a fresh process
        // Every test begins at 50%, discharging and unplugged, unless it sends another state.
        battery(50, DISCHARGING, 0);
    }

    private void battery(int level, int status, int plugged) {
        // The details dialog shows the 312 and 4213 passed here as 31.2℃ (31.2 × 1.8 + 32 ≈ 88.2℉)
        // and 4.2V. The broadcast is sticky, so a receiver registered later still gets it, and the
        // idle delivers it to receivers already registered.
        app.sendStickyBroadcast(BatteryIntents.changed(level, status, plugged, 312, 4213, BATTERY_HEALTH_GOOD));
        ShadowLooper.idleMainLooper();
    }

    private PinkMainActivity launch(int level, int status, int plugged) {
        battery(level, status, plugged);
        // Starts the screen with the launcher intent, so no action extra is present.
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private PinkMainActivity launch(Intent intent) {
        PinkMainActivity a = Robolectric.buildActivity(PinkMainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static View withText(View v, String text) {
        // Depth-first search for the first TextView whose whole text equals the label; returns
        // null when none does.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the control that carries the label (the label itself or the layout around it). */
    private static void click(PinkMainActivity a, String label) {
        View v = withText(a.getWindow().getDecorView(), label);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private String s(int id) { return app.getString(id); }

    private static Dialog dialog() { return ShadowDialog.getLatestDialog(); }

    private static String text(Dialog d, int id) {
        return txt(d.findViewById(id));
    }

    private static String txt(View v) {
        return ((TextView) v).getText().toString();
    }

    private Intent next() { return shadowOf(app).getNextStartedActivity(); }

    private Intent nextService() { return shadowOf(app).getNextStartedService(); }

    private static void opens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static int bg(View v) {
        // 0 means no background; otherwise the value is the drawable resource id the background
        // came from, which tells lit bars from unlit ones and one button icon from another.
        return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private void resolves(Intent intent) {
        // Makes the intent resolve to a made-up activity, because the package manager otherwise
        // knows no handler for it; the feedback test reads this package name back.
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.example.target";
        ri.activityInfo.name = "com.example.target.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, ri);
    }

    /** The media store: one song or ringtone, titled "Bell". */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers every URI with the same row, id 5 titled Bell, so any song or ringtone lookup
         * finds that title.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "title"});
            c.addRow(new Object[]{5, "Bell"});
            return c;
        }
        @Override public String getType(Uri u) { return "audio/mpeg"; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The screen as the service's notifications start it: the intent with its "action" extra. */
    private Intent service(String action) {
        return new Intent(app, PinkMainActivity.class).putExtra("action", action).putExtra("ratio", 100).putExtra("NOTIFICATION_ID", 7);
    }

    private static View snack(PinkMainActivity a, int id) {
        // Snackbars are attached under the content view, so the lookup starts there; it returns
        // null once the snackbar is dismissed.
        return a.findViewById(android.R.id.content).findViewById(id);
    }

    private static boolean playing(PinkMainActivity a) {
        // Counts only the song player; the ringtone player is checked through its own field.
        return a.alarmPlayer != null && a.alarmPlayer.isPlaying();
    }

    private static String hhmm(int minutesFromNow) {
        // Local wall-clock time shifted by the given minutes, formatted as HH:mm; at 10:15, -30
        // gives 09:45.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutesFromNow);
        return new SimpleDateFormat("HH:mm", Locale.US).format(c.getTime());
    }

    @Test
    public void startShowsLevelChargerAndStartsServiceAndAlarm() {
        // USB power shows as content_txt_4, and the percentage comes straight from the level.
        PinkMainActivity a = launch(47, CHARGING, BATTERY_PLUGGED_USB);
        assertEquals("47%", txt(a.findViewById(R.id.ratioTxt2)));
        assertEquals(s(R.string.content_txt_4), txt(a.findViewById(R.id.cTypeTxtView)));
        opens(BatteryManageService.class, nextService());
        AlarmManager am = app.getSystemService(AlarmManager.class);
        // No alarm is set at once. After a minute of looper time, one is due about 30 minutes
        // after launch and aimed at ServiceAlarmReceiver. The 60 s tolerance covers the minute of
        // clock that passes while idling.
        assertNull(shadowOf(am).getNextScheduledAlarm());
        long now = System.currentTimeMillis();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(30 * 60_000, alarm.getTriggerAtMs() - now, 60_000);
        assertEquals(app.getPackageName() + ".common.ServiceAlarmReceiver",
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void startWithNotificationsBlockedAsksAndGoesOnWhenGranted() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // With notifications off, the service is held back until the POST_NOTIFICATIONS request
        // (code 1010) is answered with a grant.
        shadowOf(nm).setNotificationsEnabled(false);
        PinkMainActivity a = launch(50, CHARGING, AC);
        Dialog d = dialog();
        assertEquals(s(R.string.c_14), text(d, R.id.contentTextView2));
        assertNull(nextService());
        d.findViewById(R.id.bunConfirm).performClick();
        assertFalse(d.isShowing());
        String[] asked = {Manifest.permission.POST_NOTIFICATIONS};
        assertEquals(1010, shadowOf(a).getLastRequestedPermission().requestCode);
        assertArrayEquals(asked, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(asked);
        shadowOf(nm).setNotificationsEnabled(true);
        // The result is passed by hand with 0, which is PackageManager.PERMISSION_GRANTED.
        a.onRequestPermissionsResult(1010, asked, new int[]{0});
        opens(BatteryManageService.class, nextService());
    }

    @Test
    public void gaugeBarsAndChargerTypeFollowTheBroadcast() {
        int[] bars = {R.id.bar1, R.id.bar2, R.id.bar3, R.id.bar4, R.id.bar5, R.id.bar6, R.id.bar7, R.id.bar8, R.id.bar9, R.id.bar10};
        // level, status -> bars lit, bar blinking (0 none)
        int[][] table = {{5, CHARGING, 1, 1}, {15, CHARGING, 2, 2}, {47, DISCHARGING, 4, 0}, {47, CHARGING, 5, 5},
                {94, CHARGING, 10, 10}, {95, CHARGING, 10, 0}, {100, FULL, 10, 0}};
        // Starts at 1% and then walks the table on the same screen, so each row also checks that
        // bars lit by the row before were turned off.
        PinkMainActivity a = launch(1, CHARGING, AC);
        // The two 47% rows show that charging adds bar 5 and makes it blink. At 94% the blinking
        // bar is bar 10, and from 95% all ten bars stay lit without blinking.
        for (int[] row : table) {
            battery(row[0], row[1], AC);
            for (int i = 0; i < 10; i++)
                assertEquals(row[0] + "% bar" + (i + 1), i < row[2] ? R.drawable.battery_line_sero_gauge_xml : 0, bg(a.findViewById(bars[i])));
            // When no bar blinks, the topmost lit bar is checked instead, and it must carry no
            // animation.
            View top = a.findViewById(bars[row[3] == 0 ? row[2] - 1 : row[3] - 1]);
            assertEquals(row[0] + "%", row[3] != 0, top.getAnimation() != null);
        }
        // plugged -> charger text (0 none)
        Object[][] plugs = {{AC, s(R.string.content_txt_5)}, {BATTERY_PLUGGED_WIRELESS, s(R.string.content_txt_6)},
                {BATTERY_PLUGGED_DOCK, "DOCK"}, {0, ""}};
        for (Object[] p : plugs) {
            // Dock power shows the text DOCK; unplugged (0) shows an empty text and hides
            // imageView6.
            battery(50, CHARGING, (Integer) p[0]);
            assertEquals(p[1], txt(a.findViewById(R.id.cTypeTxtView)));
            assertEquals(p[0].equals(0) ? View.INVISIBLE : View.VISIBLE, a.findViewById(R.id.imageView6).getVisibility());
        }
    }

    @Test
    public void batteryDetailsShowTheBroadcastValuesAndHealth() {
        PinkMainActivity a = launch(50, CHARGING, AC);
        click(a, "Battery details");
        Dialog d = dialog();
        assertEquals("31.2\u2103", text(d, R.id.battery_temper));
        assertEquals("88.2\u2109", text(d, R.id.battery_temper2));
        assertEquals("4.2V", text(d, R.id.battery_volt));
        // Good health shows content_txt_9, and the type line reads Li-ion.
        assertEquals(s(R.string.content_txt_9), text(d, R.id.battery_status));
        assertEquals("Li-ion", text(d, R.id.battery_type));
        d.findViewById(R.id.btn_close).performClick();
        assertFalse(d.isShowing());
        // health -> text, red
        int[][] table = {{BATTERY_HEALTH_OVERHEAT, R.string.content_txt_10, 1}, {BATTERY_HEALTH_DEAD, R.string.content_txt_11, 1},
                {BATTERY_HEALTH_OVER_VOLTAGE, R.string.content_txt_12, 1}, {BATTERY_HEALTH_UNSPECIFIED_FAILURE, R.string.content_txt_13, 1},
                {BATTERY_HEALTH_COLD, R.string.content_txt_14, 0}, {BATTERY_HEALTH_UNKNOWN, R.string.content_txt_8, 0}};
        // Each health value is sent as a new sticky broadcast and the dialog is opened again.
        // Overheat, dead, over-voltage and unspecified failure are painted red; cold and unknown
        // are not.
        for (int[] row : table) {
            app.sendStickyBroadcast(BatteryIntents.changed(50, CHARGING, AC, 312, 4213, row[0]));
            ShadowLooper.idleMainLooper();
            click(a, "Battery details");
            TextView health = dialog().findViewById(R.id.battery_status);
            assertEquals(s(row[1]), health.getText().toString());
            assertEquals(row[2] == 1, health.getCurrentTextColor() == Color.RED);
        }
    }

    @Test
    public void batteryUsageOpensTheSystemScreenWhenOneResolves() {
        PinkMainActivity a = launch(50, CHARGING, AC);
        click(a, "Battery usage");
        // With no activity for ACTION_POWER_USAGE_SUMMARY the tap starts nothing; once one
        // resolves, all three controls open it.
        assertNull(next());
        resolves(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
        for (String control : new String[]{"Tap for battery usage", "Battery usage", "Battery settings"}) {
            click(a, control);
            assertEquals(control, Intent.ACTION_POWER_USAGE_SUMMARY, next().getAction());
        }
    }

    @Test
    public void backOpensExitDialogWithRateCancelExit() {
        PinkMainActivity a = launch(50, CHARGING, AC);
        a.onBackPressed();
        Dialog d = a.exitDialog;
        // exitDialog is kept on the screen, so the second back press shows the same dialog again.
        assertTrue(d.isShowing());
        d.findViewById(R.id.review_layout).performClick();
        // Rating sets irnd and opens the store app link.
        assertTrue(prefs.getBoolean("irnd", false));
        assertEquals("market://" + STORE, next().getDataString());
        d.findViewById(R.id.linearLayout3).performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        d.findViewById(R.id.linearLayout4).performClick();
        assertFalse(d.isShowing());
        assertTrue(a.isFinishing());
    }

    @Test
    public void rateFallsBackToWebThenToast() {
        PinkMainActivity a = launch(50, CHARGING, AC);
        // checkActivities makes startActivity throw when no activity resolves. The market link
        // fails, the web link fails too, and the toast cont_24 is shown; once the web link
        // resolves, it is opened instead.
        shadowOf(app).checkActivities(true);
        a.onBackPressed();
        a.exitDialog.findViewById(R.id.review_layout).performClick();
        assertEquals(s(R.string.cont_24), ShadowToast.getTextOfLatestToast());
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + STORE));
        resolves(web);
        a.exitDialog.findViewById(R.id.review_layout).performClick();
        assertEquals(web.getData(), next().getData());
    }

    @Test
    public void settingsButtonAndMenuItemOpenSettings() {
        PinkMainActivity a = launch(50, CHARGING, AC);
        // Both the button and the options item open SettingActivity and finish this screen.
        click(a, "Settings");
        opens(SettingActivity.class, next());
        assertTrue(a.isFinishing());
        PinkMainActivity b = launch(50, CHARGING, AC);
        shadowOf(b).clickMenuItem(R.id.menu01);
        opens(SettingActivity.class, next());
        assertTrue(b.isFinishing());
    }

    private static final String[] SCREEN = {"screen_brightness", "screen_brightness_mode", "screen_off_timeout"};

    /** Screen settings; Wi-Fi (as the active network), Bluetooth and sync on or off. */
    private void deviceSettings(boolean on, int... screen) {
        // Screen brightness, brightness mode and off timeout are written in the order of SCREEN.
        for (int i = 0; i < 3; i++) Settings.System.putInt(app.getContentResolver(), SCREEN[i], screen[i]);
        ContentResolver.setMasterSyncAutomatically(on);
        shadowOf(BluetoothHelper.bluetoothAdapter).setEnabled(on);
        app.getSystemService(WifiManager.class).setWifiEnabled(on);
        // When on is true, Wi-Fi is also the active network; when it is false, mobile data is.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void assertDeviceSettings(boolean on, int... screen) throws Exception {
        for (int i = 0; i < 3; i++) assertEquals(SCREEN[i], screen[i], Settings.System.getInt(app.getContentResolver(), SCREEN[i]));
        assertEquals(on, ContentResolver.getMasterSyncAutomatically());
        assertEquals(on, BluetoothHelper.bluetoothAdapter.isEnabled());
        assertEquals(on, app.getSystemService(WifiManager.class).isWifiEnabled());
    }

    @Test
    public void fastChargeRefusedWithoutChargerWhenFullAndWithoutWriteSettings() {
        // Three refusals in turn. No charger gives content_txt_41. A full battery gives
        // info_contents_txt_5. A denied WRITE_SETTINGS op gives a dialog whose confirm opens the
        // write-settings page for this package. bfcm stays off throughout.
        PinkMainActivity a = launch(40, DISCHARGING, 0);
        click(a, "Fast charging");
        assertEquals(s(R.string.content_txt_41), text(dialog(), R.id.txt_content));
        battery(100, FULL, AC);
        click(a, "Fast charging");
        assertEquals(s(R.string.info_contents_txt_5), text(dialog(), R.id.txt_content));
        battery(60, CHARGING, AC);
        // MODE_ERRORED on the op is how the write-settings permission shows as refused.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        click(a, "Fast charging");
        Dialog d = dialog();
        assertEquals(s(R.string.content_txt_42), text(d, R.id.txtContent));
        d.findViewById(R.id.buttonConfirm).performClick();
        assertFalse(d.isShowing());
        Intent page = next();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, page.getAction());
        assertEquals("package:" + app.getPackageName(), page.getDataString());
        assertFalse(prefs.getBoolean("bfcm", false));
    }

    @Test
    public void fastChargeTurnsDeviceSettingsDownAndBack() throws Exception {
        // Brightness 200, automatic mode 1 and a 60 s timeout, with Wi-Fi, Bluetooth and sync on,
        // are the values fast charging must lower and later restore.
        deviceSettings(true, 200, 1, 60000);
        PinkMainActivity a = launch(60, CHARGING, AC);
        click(a, "Fast charging");
        assertTrue(prefs.getBoolean("bfcm", false));
        assertEquals(R.drawable.baseline_stop_white_48, bg(a.findViewById(R.id.start_btn)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.healthChargeLayout).getVisibility());
        // Android hands the sticky battery state to the receiver the tap registered again; Robolectric did it inside the tap.
        battery(61, CHARGING, AC);
        // Fast charging lowers brightness to 10, switches to manual mode and a 15 s timeout, and
        // turns Wi-Fi, Bluetooth and sync off. It keeps the old brightness in fcmSBV as a float
        // and the old timeout in fcmSOT.
        assertDeviceSettings(false, 10, 0, 15000);
        assertEquals(200f, prefs.getFloat("fcmSBV", 0), 0);
        assertEquals(60000, prefs.getInt("fcmSOT", 0));
        battery(91, CHARGING, AC); // past 90 the trickle stage sets them back
        assertDeviceSettings(true, 200, 1, 60000);
        // Once the settings are restored, fcfLayout shows the health_charge_progress background.
        assertEquals(R.drawable.health_charge_progress, bg(a.findViewById(R.id.fcfLayout)));
        battery(62, CHARGING, AC);
        // A second tap at 62% ends fast charging: the message is content_txt_38, bfcm is off, the
        // bolt icon is back, and the settings stay restored.
        click(a, "Fast charging");
        assertEquals(s(R.string.content_txt_38), text(dialog(), R.id.txt_content));
        assertFalse(prefs.getBoolean("bfcm", true));
        assertEquals(R.drawable.baseline_offline_bolt_white_48, bg(a.findViewById(R.id.start_btn)));
        assertDeviceSettings(true, 200, 1, 60000);
    }

    @Test
    public void unplugEndsFastCharge() throws Exception {
        // Brightness 120, manual mode and a 30 s timeout.
        deviceSettings(true, 120, 0, 30000);
        // Wi-Fi on, though mobile data is the active network: it is switched back on too.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        PinkMainActivity a = launch(60, CHARGING, AC);
        click(a, "Fast charging");
        battery(61, CHARGING, AC);
        assertDeviceSettings(false, 10, 0, 15000);
        battery(61, DISCHARGING, 0);
        // A POWER_DISCONNECTED broadcast, after the unplugged sticky state, ends fast charging
        // with cont_29 and restores every setting.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.getBoolean("bfcm", true));
        assertEquals(s(R.string.cont_29), text(dialog(), R.id.txt_content));
        assertDeviceSettings(true, 120, 0, 30000);
    }

    @Test
    public void fastChargeResetWithoutASnapshotLeavesTheBrightness() throws Exception {
        deviceSettings(true, 120, 0, 30000);
        // A leftover IsFastChargingTaskStart with no saved fcmSBV or fcmSOT is cleared at launch,
        // and brightness stays at 120 rather than being written from a missing snapshot.
        prefs.edit().putBoolean("IsFastChargingTaskStart", true).apply();
        launch(60, CHARGING, AC);
        assertFalse(prefs.getBoolean("IsFastChargingTaskStart", true));
        assertEquals(120, Settings.System.getInt(app.getContentResolver(), "screen_brightness"));
    }

    @Test
    public void alarmSongOpensMusicScreenWhenMediaMayBeRead() {
        PinkMainActivity a = launch(50, CHARGING, AC);
        // With READ_MEDIA_AUDIO granted, the tap opens the music screen at once, tagged MAIN so
        // that closing it does not open SettingActivity. The loading overlay is hidden again and
        // the window accepts touches again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        click(a, "Alarm song");
        Intent music = next();
        opens(MusicPinkActivity.class, music);
        assertEquals("MAIN", music.getStringExtra("parentview"));
        assertEquals(View.GONE, a.loadingProgress.getVisibility());
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void alarmSongAsksForMediaAndARefusalShowsTheGuide() {
        PinkMainActivity a = launch(50, CHARGING, AC);
        click(a, "Alarm song");
        Dialog d = dialog();
        assertEquals(s(R.string.c_16), text(d, R.id.contentTextView2));
        d.findViewById(R.id.bunConfirm).performClick();
        String[] asked = {Manifest.permission.READ_MEDIA_AUDIO};
        assertEquals(1036, shadowOf(a).getLastRequestedPermission().requestCode);
        assertArrayEquals(asked, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).clearNextStartedActivities();
        // The denial is delivered by hand as -1 (PERMISSION_DENIED). The guide is a second dialog
        // whose confirm opens this app's details page, and earlier starts are cleared so next()
        // returns that page.
        a.onRequestPermissionsResult(1036, asked, new int[]{-1});
        Dialog guide = dialog();
        assertNotSame(d, guide);
        assertEquals(s(R.string.c_16), text(guide, R.id.txtContent));
        guide.findViewById(R.id.buttonConfirm).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next().getAction());
    }

    @Test
    public void menuOpensHistoryRateFeedbackShareHelpAndCloses() {
        PinkMainActivity a = launch(50, CHARGING, AC);
        resolves(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        int[] items = {R.id.historyTxt, R.id.rateTxt, R.id.feedbackTxt, R.id.shareAppTxt, R.id.fixnotWorking, R.id.btnClose};
        Intent[] started = new Intent[items.length];
        // Even k opens the menu with the Menu button and odd k with the menu02 options item, so
        // both paths are covered. Each item must close the dialog, and Close starts nothing.
        for (int k = 0; k < items.length; k++) {
            if (k % 2 == 0) click(a, "Menu"); else shadowOf(a).clickMenuItem(R.id.menu02);
            Dialog d = dialog();
            assertTrue(d.isShowing());
            d.findViewById(items[k]).performClick();
            assertFalse(d.isShowing());
            started[k] = next();
        }
        opens(ChargePinkLogActivity.class, started[0]);
        assertEquals("market://" + STORE, started[1].getDataString());
        // Feedback goes through a chooser. The wrapped mail intent targets the activity resolves()
        // registered for ACTION_SEND text/plain and carries the support address.
        Intent mail = started[2].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, started[2].getAction());
        assertEquals("com.example.target", mail.getComponent().getPackageName());
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Intent share = started[3].getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text quotes the app name and appends the web store link.
        assertEquals("'" + s(R.string.app_name) + "' - https://play.google.com/store/apps/" + STORE, share.getStringExtra(Intent.EXTRA_TEXT));
        opens(PinkWebActivity.class, started[4]);
        // The help item opens PinkWebActivity with ACTION set to HELP.
        assertEquals("HELP", started[4].getStringExtra("ACTION"));
        assertNull(started[5]);
    }

    @Test
    public void pushClickThroughOpensStoreOrLinkOrMainScreen() {
        // Both update pushes send the user to the web store page.
        for (String action : new String[]{"FCM_UPDATE", "FCM_NOT_UPDATE"}) {
            launch(new Intent(app, PinkMainActivity.class).putExtra("action", action));
            assertEquals("https://play.google.com/store/apps/" + STORE, next().getDataString());
        }
        launch(new Intent(app, PinkMainActivity.class).putExtra("action", "FCM_CUSTOM_LINK_AD").putExtra("link", "https://example.com/x"));
        Intent link = next();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/x", link.getDataString());
        // A custom-link push without a link reopens the main screen with no extras, so the push
        // action is not replayed.
        launch(new Intent(app, PinkMainActivity.class).putExtra("action", "FCM_CUSTOM_LINK_AD"));
        Intent main = next();
        opens(PinkMainActivity.class, main);
        assertNull(main.getExtras());
    }

    @Test
    public void screenRaisesTheTargetAlertWhileTheServiceIsNotRunning() {
        // Target 80 is reached while charging and the service is not running, so the screen raises
        // the alert itself: it starts itself with action fulled and the level, and sets nIsAlarm.
        prefs.edit().putInt("nBatteryLevel", 80).apply();
        battery(80, CHARGING, AC);
        ActivityController<PinkMainActivity> c = Robolectric.buildActivity(PinkMainActivity.class).setup();
        Intent fulled = next();
        opens(PinkMainActivity.class, fulled);
        assertEquals("fulled", fulled.getStringExtra("action"));
        assertEquals(80, fulled.getIntExtra("ratio", 0));
        assertTrue(prefs.getBoolean("nIsAlarm", false));
        c.newIntent(fulled); // CLEAR_TOP | SINGLE_TOP hands it to this screen
        // The relaunch reaches the live screen, which then shows the completion snackbar.
        assertNotNull(c.get().findViewById(android.R.id.content).findViewById(R.id.complete_time));
    }

    @Test
    public void targetAlertRules() {
        // bfcm, target, level, status, plugged, nIsAlarm before, service running -> relaunch action, nIsAlarm after
        Object[][] table = {{false, 80, 81, CHARGING, AC, true, false, null, false}, {false, 80, 79, CHARGING, AC, false, false, null, false},
                {false, 100, 100, FULL, AC, false, false, "fulled", true}, {true, 80, 80, CHARGING, AC, false, false, "TRICKLE_FULL", true},
                {true, 80, 100, FULL, AC, false, false, null, false}, {false, 80, 60, DISCHARGING, 0, true, false, null, false},
                {false, 80, 80, CHARGING, AC, false, true, null, false}};
        // Reading the rows: 81% with nIsAlarm already set raises nothing and clears the flag, and
        // 79% is below target. 100% full with target 100 gives fulled, and in fast-charge mode 80%
        // gives TRICKLE_FULL, while a full battery in fast-charge mode gives nothing. Unplugged
        // clears the flag, and with the service running the screen raises nothing.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BatteryManageService.class);
        for (Object[] row : table) {
            String at = Arrays.toString(row);
            // Preferences are cleared and rewritten with commit, so each row starts only from its
            // own values.
            prefs.edit().clear().putBoolean("bfcm", (Boolean) row[0]).putInt("nBatteryLevel", (Integer) row[1]).putBoolean("nIsAlarm", (Boolean) row[5]).commit();
            shadowOf(app.getSystemService(ActivityManager.class)).setServices((Boolean) row[6] ? Collections.singletonList(running) : Collections.emptyList());
            shadowOf(app).clearNextStartedActivities();
            launch((Integer) row[2], (Integer) row[3], (Integer) row[4]);
            String relaunch = null;
            // Drains every started activity and keeps the action of the last one aimed at
            // PinkMainActivity, ignoring any other screen started on the way.
            for (Intent i; (i = next()) != null; )
                if (PinkMainActivity.class.getName().equals(i.getComponent().getClassName())) relaunch = i.getStringExtra("action");
            assertEquals(at, row[7], relaunch);
            assertEquals(at, row[8], prefs.getBoolean("nIsAlarm", false));
        }
    }

    @Test
    public void songFolderShowsTheSavedMusicPath() {
        PinkMainActivity a = launch(50, CHARGING, AC);
        // The path is saved after launch, so the toast reflects FileUtils' value at the time of
        // the tap.
        FileUtils.saveMusicPath("/storage/emulated/0/Music");
        click(a, "Song folder");
        assertEquals("/storage/emulated/0/Music", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fulledShowsSnackbarWithTimeAndBundledSoundAndTapStopsIt() {
        // Uses the device locale's 12-hour clock, read before and after launch so that a minute
        // turning over between the two readings still passes.
        SimpleDateFormat clock = new SimpleDateFormat("hh:mm a");
        String before = clock.format(new Date());
        ActivityController<PinkMainActivity> c = Robolectric.buildActivity(PinkMainActivity.class, service("fulled")).setup();
        PinkMainActivity a = c.get();
        String time = txt(snack(a, R.id.complete_time));
        assertTrue(time, time.equals(before) || time.equals(clock.format(new Date())));
        // With no chosen song the bundled sound plays and musicText shows content_txt_50; isc is
        // true while the sound plays.
        assertEquals(s(R.string.content_txt_50), txt(a.musicText));
        assertTrue(playing(a));
        assertTrue(prefs.getBoolean("isc", false));
        MediaPlayer sounding = a.alarmPlayer;
        c.newIntent(service("fulled")); // while the snackbar is up a second relaunch starts nothing
        assertSame(sounding, a.alarmPlayer);
        // The snackbar's linearLayout4 dismisses it, releases the player to null and clears isc.
        snack(a, R.id.linearLayout4).performClick();
        assertNull(snack(a, R.id.complete_time));
        assertNull(a.alarmPlayer);
        assertFalse(prefs.getBoolean("isc", true));
    }

    @Test
    public void chosenSongPlaysAndRepeatsOnlyWhenAsked() {
        Robolectric.setupContentProvider(Media.class, "media");
        // Media answers the saved song's URI, and musicText shows asn.
        prefs.edit().putString("alarmSongPath", "/external/audio/media/5").putString("asn", "My song").apply();
        PinkMainActivity a = launch(service("fulled"));
        assertEquals("My song", txt(a.musicText));
        assertTrue(playing(a));
        // At the 3000 ms length set in setUp the song has ended. Without nIsRepeat the player is
        // released and the motion image shows the stopped state; with nIsRepeat the second screen
        // is still playing after the same 3 s.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(a.alarmPlayer);
        assertEquals(R.drawable.music_motion_stop_list, bg(a.motionImage));

        prefs.edit().putBoolean("nIsRepeat", true).apply();
        PinkMainActivity b = launch(service("fulled"));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(playing(b));
    }

    @Test
    public void ringtonePlaysOnTheRingStream() {
        Robolectric.setupContentProvider(Media.class, "media");
        // isRingTone with a saved ringtone URI plays through ringPlayer instead of alarmPlayer.
        // The label is Bell, the title Media returns, and musicLayout is shown.
        prefs.edit().putBoolean("isRingTone", true).putString("ringToneUri", "content://media/internal/audio/media/9").apply();
        PinkMainActivity a = launch(service("fulled"));
        assertTrue(a.ringPlayer.isPlaying());
        assertNull(a.alarmPlayer);
        assertEquals("Bell", txt(a.musicText));
        assertEquals(View.VISIBLE, a.findViewById(R.id.musicLayout).getVisibility());
    }

    @Test
    public void vibrationPatternsFollowTheSetting() {
        // nAlertMode 1 vibrates with no sound: alarmPlayer stays null and musicText shows
        // content_txt_59.
        prefs.edit().putInt("nAlertMode", 1).apply();
        // The array index is the stored nVibrateVal: values 0 to 2 and 4 are patterns repeated
        // from index 0, and 3 is a single 7000 ms vibration.
        long[][] patterns = {DateFormatter.PATTERN_SHORT, DateFormatter.PATTERN_DOUBLE, DateFormatter.patternTriple(), null, DateFormatter.patternLong()};
        ActivityController<PinkMainActivity> c = Robolectric.buildActivity(PinkMainActivity.class).setup();
        PinkMainActivity a = c.get();
        for (int v = 0; v < patterns.length; v++) {
            prefs.edit().putInt("nVibrateVal", v).apply();
            // Each alert reaches the same screen through newIntent, and the snackbar tap must stop
            // the vibration before the next value is tried.
            c.newIntent(service("fulled"));
            ShadowVibrator vib = shadowOf(a.vibrator);
            assertTrue(vib.isVibrating());
            if (patterns[v] != null) {
                assertArrayEquals(patterns[v], vib.getPattern());
                assertEquals(0, vib.getRepeat());
            } else assertEquals(7000, vib.getMilliseconds());
            assertNull(a.alarmPlayer);
            assertEquals(s(R.string.content_txt_59), txt(a.musicText));
            snack(a, R.id.linearLayout4).performClick();
            assertFalse(vib.isVibrating());
        }
    }

    @Test
    public void quietHoursAndDoNotDisturbSilenceTheAlert() {
        // nAlertMode 2 gives both sound and vibration, so silencing must stop both.
        prefs.edit().putInt("nAlertMode", 2).apply();
        ActivityController<PinkMainActivity> c = Robolectric.buildActivity(PinkMainActivity.class).setup();
        PinkMainActivity a = c.get();
        // quiet hours on, start and end in minutes from now, zen_mode -> silent
        Object[][] table = {{false, -30, 30, 0, false}, {true, -30, 30, 0, true}, {true, 30, 90, 0, false}, {true, -90, -30, 0, false},
                {true, 0, 0, 0, false}, {false, 0, 0, 1, true}};
        // A quiet window spanning now silences the alert; one starting in 30 minutes or one that
        // ended 30 minutes ago does not. Equal start and end (0, 0) silences nothing, and zen_mode
        // 1 silences the alert even with quiet hours off. A silenced alert shows the
        // notifications-off icon.
        for (Object[] row : table) {
            prefs.edit().putBoolean("nSilentMode", (Boolean) row[0]).putString("nStartTime", hhmm((Integer) row[1]))
                    .putString("nEndTime", hhmm((Integer) row[2])).apply();
            Settings.Global.putInt(app.getContentResolver(), "zen_mode", (Integer) row[3]);
            c.newIntent(service("fulled"));
            String at = Arrays.toString(row);
            boolean silent = (Boolean) row[4];
            assertEquals(at, !silent, playing(a));
            assertEquals(at, !silent, shadowOf(a.vibrator).isVibrating());
            assertEquals(at, silent, bg(a.motionImage) == R.drawable.ic_notifications_off_white_24dp);
            // Dismissing between rows lets each row raise a fresh alert.
            snack(a, R.id.linearLayout4).performClick();
        }
    }

    @Test
    public void liftingThePhoneStopsTheAlert() {
        SensorManager sm = app.getSystemService(SensorManager.class);
        // A gyroscope must exist for pickup mode to register its listener.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        Robolectric.setupContentProvider(Media.class, "media");
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Ring volume 2 is set up front; the alert must leave it at 2 after stopping.
        audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
        Sensor gyro = sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        for (boolean ringtone : new boolean[]{false, true}) {
            prefs.edit().putBoolean("nPickupMode", true).putBoolean("isRingTone", ringtone)
                    .putString("ringToneUri", "content://media/internal/audio/media/9").apply();
            PinkMainActivity a = launch(service("fulled"));
            // x rotation in rad/s at 40 ms steps: 0.5 turns 1.1 degrees, 1.0 another 2.3, past the 3-degree mark
            float[] speeds = {0f, 0.5f, 1.0f};
            for (int i = 0; i < speeds.length; i++) {
                // The alert must still sound before each sample, so it is the third sample that
                // stops it.
                assertTrue(ringtone ? a.ringPlayer.isPlaying() : playing(a));
                shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyro)
                        .setTimestamp(1_000_000_000L + i * 40_000_000L).setValues(new float[]{speeds[i], 0, 0}).build());
            }
            assertNull(a.alarmPlayer);
            assertNull(a.ringPlayer);
            assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
            assertFalse(prefs.getBoolean("isc", true));
            assertEquals(R.drawable.music_motion_stop_list, bg(a.motionImage));
            // After stopping, the gyro listener is unregistered, isc is cleared and both players
            // are released.
            assertFalse(shadowOf(sm).hasListener(a.gyroListener));
        }
    }

    @Test
    public void unplugStopsEveryAlert() {
        prefs.edit().putInt("nAlertMode", 2).apply();
        PinkMainActivity a = launch(service("fulled"));
        assertTrue(playing(a));
        assertTrue(shadowOf(a.vibrator).isVibrating());
        // A POWER_DISCONNECTED broadcast stops the sound and the vibration and shows the stopped
        // image.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        ShadowLooper.idleMainLooper();
        assertNull(a.alarmPlayer);
        assertFalse(shadowOf(a.vibrator).isVibrating());
        assertEquals(R.drawable.music_motion_stop_list, bg(a.motionImage));
    }

    @Test
    public void headsetGetsANotificationInsteadOfTheAlert() {
        // With nHeadSetPlug set, the alert becomes one notification on channel-complete with text
        // info_contents_txt_5 and the push_icon. Tapping it reopens the main screen; nIsAlarm is
        // set and the screen finishes.
        prefs.edit().putBoolean("nHeadSetPlug", true).apply();
        PinkMainActivity a = launch(service("fulled"));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("channel-complete", n.getChannelId());
        assertEquals(s(R.string.info_contents_txt_5), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.push_icon, n.getSmallIcon().getResId());
        opens(PinkMainActivity.class, shadowOf(n.contentIntent).getSavedIntent());
        assertTrue(prefs.getBoolean("nIsAlarm", false));
        assertTrue(a.isFinishing());

        // With iearcnn false, the same launch shows the snackbar and plays the sound.
        prefs.edit().putBoolean("iearcnn", false).apply();
        PinkMainActivity b = launch(service("fulled"));
        assertNotNull(snack(b, R.id.complete_time));
        assertTrue(playing(b));
    }

    @Test
    public void trickleFullAlsoEndsFastCharging() {
        prefs.edit().putBoolean("bfcm", true).apply();
        // TRICKLE_FULL shows the completion snackbar and also ends fast-charge mode.
        PinkMainActivity a = launch(service("TRICKLE_FULL"));
        assertNotNull(snack(a, R.id.complete_time));
        assertFastChargeReset(a);
    }

    @Test
    public void dangerAlertOpensTheAlertScreenWhenChosen() {
        // By default the danger alert starts no screen. With nBatteryStatusCautionAlert set to 1,
        // it opens BatteryPinkStatusAlertActivity and passes batteryhs on as sHealth.
        launch(service("dangerAlert").putExtra("batteryhs", BATTERY_HEALTH_OVERHEAT));
        assertNull(next());
        prefs.edit().putInt("nBatteryStatusCautionAlert", 1).apply();
        launch(service("dangerAlert").putExtra("batteryhs", BATTERY_HEALTH_OVERHEAT));
        Intent alert = next();
        opens(BatteryPinkStatusAlertActivity.class, alert);
        assertEquals(BATTERY_HEALTH_OVERHEAT, alert.getIntExtra("sHealth", 0));
    }

    @Test
    public void fastModeResetsFastChargingWithItsGuide() {
        prefs.edit().putBoolean("bfcm", true).apply();
        // fastMode ends fast charging and shows cont_29, as unplugging does.
        PinkMainActivity a = launch(service("fastMode"));
        assertFastChargeReset(a);
    }

    /**
     * Fast-charge end as the user sees it: bfcm off, the cont_29 message, and the bolt icon on
     * start_btn.
     */
    private void assertFastChargeReset(PinkMainActivity a) {
        assertFalse(prefs.getBoolean("bfcm", true));
        assertEquals(s(R.string.cont_29), text(dialog(), R.id.txt_content));
        assertEquals(R.drawable.baseline_offline_bolt_white_48, bg(a.findViewById(R.id.start_btn)));
    }

    @Test
    public void powerOffShowsItsSnackbarWithBundledOrChosenSound() {
        // Without pfrt, the power-off snackbar plays the bundled sound through alarmPlayer;
        // btnClosePo dismisses it and releases the player.
        PinkMainActivity a = launch(service("poweroff"));
        assertNotNull(snack(a, R.id.txtContentPo));
        assertTrue(playing(a));
        snack(a, R.id.btnClosePo).performClick();
        assertNull(snack(a, R.id.txtContentPo));
        assertNull(a.alarmPlayer);

        Robolectric.setupContentProvider(Media.class, "media");
        // A pfrt ringtone URI plays through ringPlayer, and the snackbar shows its title from
        // Media, Bell.
        prefs.edit().putString("pfrt", "content://media/internal/audio/media/9").apply();
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        PinkMainActivity b = launch(service("poweroff"));
        assertEquals("Bell", txt(snack(b, R.id.txtContentPo)));
        assertTrue(b.ringPlayer.isPlaying());
        assertNull(b.alarmPlayer);

        // Quiet hours silence it with no charge alert before; after a silenced charge alert it
        // plays again once they are off.
        prefs.edit().putString("pfrt", "").putBoolean("nSilentMode", true).putString("nStartTime", hhmm(-30))
                .putString("nEndTime", hhmm(30)).apply();
        assertFalse(playing(launch(service("poweroff"))));
        assertFalse(playing(launch(service("fulled"))));
        prefs.edit().putBoolean("nSilentMode", false).apply();
        assertTrue(playing(launch(service("poweroff"))));
    }

    @Test
    public void ttsOpensTheStatusScreen() {
        // The tts action starts BatteryPinkStatusActivity and passes on action, ratio and sType
        // unchanged.
        launch(service("tts").putExtra("ratio", 15).putExtra("sType", "LOW"));
        Intent status = next();
        opens(BatteryPinkStatusActivity.class, status);
        assertEquals("tts", status.getStringExtra("action"));
        assertEquals(15, status.getIntExtra("ratio", 0));
        assertEquals("LOW", status.getStringExtra("sType"));
    }
}
