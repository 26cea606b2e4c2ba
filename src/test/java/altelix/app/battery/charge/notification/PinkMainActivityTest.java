package altelix.app.battery.charge.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import org.robolectric.android.controller.ActivityController;
import android.app.AppOpsManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import org.robolectric.shadows.ShadowNetworkInfo;
import app.battery.charge.BluetoothHelper;
import android.net.wifi.WifiManager;
import android.os.Process;
import app.battery.charge.FileUtils;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PinkMainActivityTest {
    private static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING, AC = BatteryManager.BATTERY_PLUGGED_AC;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("PNK_PREF", 0);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private PinkMainActivity launch(int level, int status, int plugged) {
        app.sendStickyBroadcast(BatteryIntents.changed(level, status, plugged, 312, 4213, BatteryManager.BATTERY_HEALTH_GOOD));
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private PinkMainActivity launch(Intent intent) {
        PinkMainActivity a = Robolectric.buildActivity(PinkMainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    private static void click(PinkMainActivity a, String label) {
        View v = withText(a.getWindow().getDecorView(), label);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    private int bg(View v) {
        return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private void resolves(Intent intent) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.example.target";
        ri.activityInfo.name = "com.example.target.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, ri);
    }

    @Test
    public void startShowsLevelChargerAndStartsServiceAndAlarm() {
        PinkMainActivity a = launch(47, CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals("47%", ((TextView) a.findViewById(R.id.ratioTxt2)).getText().toString());
        assertEquals(app.getString(R.string.content_txt_4), ((TextView) a.findViewById(R.id.cTypeTxtView)).getText().toString());
        assertEquals(BatteryManageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        AlarmManager am = app.getSystemService(AlarmManager.class);
        assertNull(shadowOf(am).getNextScheduledAlarm());
        long now = System.currentTimeMillis();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(30 * 60_000, alarm.getTriggerAtMs() - now, 60_000);
        assertEquals("altelix.app.battery.charge.notification.common.ServiceAlarmReceiver",
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void startWithNotificationsBlockedAsksAndGoesOnWhenGranted() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        shadowOf(nm).setNotificationsEnabled(false);
        PinkMainActivity a = launch(50, CHARGING, AC);
        Dialog d = dialog();
        assertTrue(d.isShowing());
        assertEquals(app.getString(R.string.c_14), text(d, R.id.contentTextView2));
        assertNull(shadowOf(app).getNextStartedService());
        d.findViewById(R.id.bunConfirm).performClick();
        assertFalse(d.isShowing());
        assertEquals(1010, shadowOf(a).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(nm).setNotificationsEnabled(true);
        a.onRequestPermissionsResult(1010, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(BatteryManageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void gaugeBarsFollowTheLevel() {
        int[] bars = {R.id.bar1, R.id.bar2, R.id.bar3, R.id.bar4, R.id.bar5, R.id.bar6, R.id.bar7, R.id.bar8, R.id.bar9, R.id.bar10};
        // level, status -> lit bars, blinking bar (0 = none)
        int[][] table = {{5, CHARGING, 1, 1}, {15, CHARGING, 2, 2}, {47, CHARGING, 5, 5}, {47, BatteryManager.BATTERY_STATUS_DISCHARGING, 4, 0},
                {94, CHARGING, 10, 10}, {95, CHARGING, 10, 0}, {100, BatteryManager.BATTERY_STATUS_FULL, 10, 0}};
        PinkMainActivity a = launch(1, CHARGING, AC);
        for (int[] row : table) {
            battery(row[0], row[1], AC);
            for (int i = 0; i < 10; i++) {
                View bar = a.findViewById(bars[i]);
                String at = "level " + row[0] + " bar" + (i + 1);
                assertEquals(at, i < row[2] ? R.drawable.battery_line_sero_gauge_xml : 0, bg(bar));
                if (i + 1 == row[3]) assertNotNull(at, bar.getAnimation());
            }
            if (row[3] == 0) assertNull(a.findViewById(bars[row[2] - 1]).getAnimation());
        }
    }

    @Test
    public void chargerTypes() {
        int[][] plugs = {{AC, R.string.content_txt_5}, {BatteryManager.BATTERY_PLUGGED_USB, R.string.content_txt_4},
                {BatteryManager.BATTERY_PLUGGED_WIRELESS, R.string.content_txt_6}, {BatteryManager.BATTERY_PLUGGED_DOCK, 0}, {0, -1}};
        PinkMainActivity a = launch(50, CHARGING, AC);
        for (int[] p : plugs) {
            battery(50, p[0] == 0 ? BatteryManager.BATTERY_STATUS_DISCHARGING : CHARGING, p[0]);
            String expected = p[1] > 0 ? app.getString(p[1]) : p[1] == 0 ? "DOCK" : "";
            assertEquals(expected, ((TextView) a.findViewById(R.id.cTypeTxtView)).getText().toString());
            assertEquals(p[0] == 0 ? View.INVISIBLE : View.VISIBLE, a.findViewById(R.id.imageView6).getVisibility());
        }
    }

    @Test
    public void batteryDetailsShowTheBroadcastValues() {
        PinkMainActivity a = launch(50, CHARGING, AC);
        click(a, "Battery details");
        Dialog d = dialog();
        assertTrue(d.isShowing());
        assertEquals("31.2\u2103", text(d, R.id.battery_temper));
        assertEquals("88.2\u2109", text(d, R.id.battery_temper2));
        assertEquals("4.2V", text(d, R.id.battery_volt));
        assertEquals(app.getString(R.string.content_txt_9), text(d, R.id.battery_status));
        assertEquals("Li-ion", text(d, R.id.battery_type));
        d.findViewById(R.id.btn_close).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void healthTextsAndWarningColour() {
        PinkMainActivity a = launch(50, CHARGING, AC);
        int[][] table = {{BatteryManager.BATTERY_HEALTH_OVERHEAT, R.string.content_txt_10, 1}, {BatteryManager.BATTERY_HEALTH_DEAD, R.string.content_txt_11, 1},
                {BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE, R.string.content_txt_12, 1}, {BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE, R.string.content_txt_13, 1},
                {BatteryManager.BATTERY_HEALTH_COLD, R.string.content_txt_14, 0}, {BatteryManager.BATTERY_HEALTH_UNKNOWN, R.string.content_txt_8, 0}};
        for (int[] row : table) {
            app.sendStickyBroadcast(BatteryIntents.changed(50, CHARGING, AC, 312, 4213, row[0]));
            ShadowLooper.idleMainLooper();
            click(a, "Battery details");
            TextView health = dialog().findViewById(R.id.battery_status);
            assertEquals(app.getString(row[1]), health.getText().toString());
            assertEquals(row[2] == 1, health.getCurrentTextColor() == Color.RED);
        }
    }

    @Test
    public void batteryUsageOpensTheSystemScreenWhenOneResolves() {
        PinkMainActivity a = launch(50, CHARGING, AC);
        String[] controls = {"Tap for battery usage", "Battery usage", "Battery settings"};
        click(a, "Battery usage");
        assertNull(nextActivity());
        resolves(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
        for (String c : controls) {
            click(a, c);
            assertEquals(c, Intent.ACTION_POWER_USAGE_SUMMARY, nextActivity().getAction());
        }
    }

    @Test
    public void backOpensExitDialogWithRateCancelExit() {
        PinkMainActivity a = launch(50, CHARGING, AC);
        a.onBackPressed();
        Dialog d = a.exitDialog;
        assertTrue(d.isShowing());
        d.findViewById(R.id.review_layout).performClick();
        assertTrue(prefs.getBoolean("irnd", false));
        assertEquals("market://details?id=" + app.getPackageName(), nextActivity().getDataString());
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
        shadowOf(app).checkActivities(true);
        a.onBackPressed();
        a.exitDialog.findViewById(R.id.review_layout).performClick();
        assertEquals(app.getString(R.string.cont_24), ShadowToast.getTextOfLatestToast());
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName()));
        resolves(web);
        a.exitDialog.findViewById(R.id.review_layout).performClick();
        assertEquals(web.getData(), nextActivity().getData());
    }

    @Test
    public void settingsButtonAndMenuItemOpenSettings() {
        PinkMainActivity a = launch(50, CHARGING, AC);
        click(a, "Settings");
        assertEquals(SettingActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        PinkMainActivity b = launch(50, CHARGING, AC);
        shadowOf(b).clickMenuItem(R.id.menu01);
        assertEquals(SettingActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(b.isFinishing());
    }

    private void deviceSettings(int brightness, int mode, int timeout, boolean on) {
        ContentResolver r = app.getContentResolver();
        Settings.System.putInt(r, "screen_brightness", brightness);
        Settings.System.putInt(r, "screen_brightness_mode", mode);
        Settings.System.putInt(r, "screen_off_timeout", timeout);
        ContentResolver.setMasterSyncAutomatically(on);
        shadowOf(BluetoothHelper.bluetoothAdapter).setEnabled(on);
        app.getSystemService(WifiManager.class).setWifiEnabled(on);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void assertDeviceSettings(int brightness, int mode, int timeout, boolean on) throws Exception {
        ContentResolver r = app.getContentResolver();
        assertEquals(brightness, Settings.System.getInt(r, "screen_brightness"));
        assertEquals(mode, Settings.System.getInt(r, "screen_brightness_mode"));
        assertEquals(timeout, Settings.System.getInt(r, "screen_off_timeout"));
        assertEquals(on, ContentResolver.getMasterSyncAutomatically());
        assertEquals(on, BluetoothHelper.bluetoothAdapter.isEnabled());
        assertEquals(on, app.getSystemService(WifiManager.class).isWifiEnabled());
    }

    private void battery(int level, int status, int plugged) {
        app.sendStickyBroadcast(BatteryIntents.changed(level, status, plugged, 312, 4213, BatteryManager.BATTERY_HEALTH_GOOD));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void fastChargeRefusedWithoutChargerWhenFullAndWithoutWriteSettings() {
        PinkMainActivity a = launch(40, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        click(a, "Fast charging");
        assertEquals(app.getString(R.string.content_txt_41), text(dialog(), R.id.txt_content));
        battery(100, BatteryManager.BATTERY_STATUS_FULL, AC);
        click(a, "Fast charging");
        assertEquals(app.getString(R.string.info_contents_txt_5), text(dialog(), R.id.txt_content));
        battery(60, CHARGING, AC);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        click(a, "Fast charging");
        Dialog d = dialog();
        assertEquals(app.getString(R.string.content_txt_42), text(d, R.id.txtContent));
        d.findViewById(R.id.buttonConfirm).performClick();
        assertFalse(d.isShowing());
        Intent page = nextActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, page.getAction());
        assertEquals("package:" + app.getPackageName(), page.getDataString());
        assertFalse(prefs.getBoolean("bfcm", false));
    }

    @Test
    public void fastChargeTurnsDeviceSettingsDownAndBack() throws Exception {
        deviceSettings(200, 1, 60000, true);
        PinkMainActivity a = launch(60, CHARGING, AC);
        click(a, "Fast charging");
        assertTrue(prefs.getBoolean("bfcm", false));
        assertEquals(R.drawable.baseline_stop_white_48, bg(a.findViewById(R.id.start_btn)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.healthChargeLayout).getVisibility());
        battery(61, CHARGING, AC); // Android hands the sticky battery state to the re-registered receiver after the tap
        assertDeviceSettings(10, 0, 15000, false);
        assertEquals(200f, prefs.getFloat("fcmSBV", 0), 0);
        assertEquals(60000, prefs.getInt("fcmSOT", 0));
        click(a, "Fast charging");
        assertEquals(app.getString(R.string.content_txt_38), text(dialog(), R.id.txt_content));
        assertFalse(prefs.getBoolean("bfcm", true));
        assertEquals(R.drawable.baseline_offline_bolt_white_48, bg(a.findViewById(R.id.start_btn)));
        assertDeviceSettings(200, 1, 60000, true);
    }

    @Test
    public void unplugEndsFastCharge() throws Exception {
        deviceSettings(120, 0, 30000, true);
        PinkMainActivity a = launch(60, CHARGING, AC);
        click(a, "Fast charging");
        battery(61, CHARGING, AC);
        assertDeviceSettings(10, 0, 15000, false);
        battery(61, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.getBoolean("bfcm", true));
        assertEquals(app.getString(R.string.cont_29), text(dialog(), R.id.txt_content));
        assertDeviceSettings(120, 0, 30000, true);
    }

    @Test
    public void alarmSongOpensMusicScreenWhenMediaMayBeRead() {
        PinkMainActivity a = launch(50, CHARGING, AC);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        click(a, "Alarm song");
        Intent music = nextActivity();
        assertEquals(MusicPinkActivity.class.getName(), music.getComponent().getClassName());
        assertEquals("MAIN", music.getStringExtra("parentview"));
        assertEquals(View.GONE, a.loadingProgress.getVisibility());
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void alarmSongAsksForMediaAndARefusalShowsTheGuide() {
        PinkMainActivity a = launch(50, CHARGING, AC);
        click(a, "Alarm song");
        Dialog d = dialog();
        assertEquals(app.getString(R.string.c_16), text(d, R.id.contentTextView2));
        d.findViewById(R.id.bunConfirm).performClick();
        assertEquals(1036, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(app).clearNextStartedActivities();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_AUDIO}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        a.onRequestPermissionsResult(1036, new String[]{Manifest.permission.READ_MEDIA_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog guide = dialog();
        assertNotSame(d, guide);
        assertEquals(app.getString(R.string.c_16), text(guide, R.id.txtContent));
        guide.findViewById(R.id.buttonConfirm).performClick();
        Intent settings = nextActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }

    @Test
    public void menuOpensHistoryRateFeedbackShareHelpAndCloses() {
        PinkMainActivity a = launch(50, CHARGING, AC);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        resolves(send);
        Object[][] items = {{R.id.historyTxt, ChargePinkLogActivity.class.getName()}, {R.id.rateTxt, "market"},
                {R.id.feedbackTxt, "feedback"}, {R.id.shareAppTxt, "share"}, {R.id.fixnotWorking, PinkWebActivity.class.getName()}, {R.id.btnClose, null}};
        for (int k = 0; k < items.length; k++) {
            if (k % 2 == 0) click(a, "Menu"); else shadowOf(a).clickMenuItem(R.id.menu02);
            Dialog d = dialog();
            assertTrue(d.isShowing());
            d.findViewById((Integer) items[k][0]).performClick();
            assertFalse(d.isShowing());
            Intent started = nextActivity();
            String what = (String) items[k][1];
            if (what == null) assertNull(started);
            else if (what.equals("market")) assertEquals("market://details?id=" + app.getPackageName(), started.getDataString());
            else if (what.equals("feedback")) {
                Intent mail = started.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_CHOOSER, started.getAction());
                assertEquals("com.example.target", mail.getComponent().getPackageName());
                assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            } else if (what.equals("share")) {
                Intent share = started.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals("'" + app.getString(R.string.app_name) + "' - https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                        share.getStringExtra(Intent.EXTRA_TEXT));
            } else {
                assertEquals(what, started.getComponent().getClassName());
                if (what.equals(PinkWebActivity.class.getName())) assertEquals("HELP", started.getStringExtra("ACTION"));
            }
        }
    }

    @Test
    public void pushClickThroughOpensStoreOrLinkOrMainScreen() {
        for (String action : new String[]{"FCM_UPDATE", "FCM_NOT_UPDATE"}) {
            launch(new Intent(app, PinkMainActivity.class).putExtra("action", action));
            assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), nextActivity().getDataString());
        }
        launch(new Intent(app, PinkMainActivity.class).putExtra("action", "FCM_CUSTOM_LINK_AD").putExtra("title", "t").putExtra("link", "https://example.com/x"));
        Intent link = nextActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/x", link.getDataString());
        launch(new Intent(app, PinkMainActivity.class).putExtra("action", "FCM_CUSTOM_LINK_AD").putExtra("message", "m"));
        Intent main = nextActivity();
        assertEquals(PinkMainActivity.class.getName(), main.getComponent().getClassName());
        assertNull(main.getExtras());
    }

    @Test
    public void screenRaisesTheTargetAlertWhileTheServiceIsNotRunning() {
        prefs.edit().putInt("nBatteryLevel", 80).apply();
        app.sendStickyBroadcast(BatteryIntents.changed(80, CHARGING, AC, 312, 4213, BatteryManager.BATTERY_HEALTH_GOOD));
        ActivityController<PinkMainActivity> c = Robolectric.buildActivity(PinkMainActivity.class, new Intent(app, PinkMainActivity.class)).setup();
        Intent fulled = nextActivity();
        assertEquals(PinkMainActivity.class.getName(), fulled.getComponent().getClassName());
        assertEquals("fulled", fulled.getStringExtra("action"));
        assertEquals(80, fulled.getIntExtra("ratio", 0));
        assertTrue(prefs.getBoolean("nIsAlarm", false));
        c.newIntent(fulled); // CLEAR_TOP | SINGLE_TOP brings it back to this screen
        assertNotNull(c.get().findViewById(android.R.id.content).findViewById(R.id.complete_time));
    }

    @Test
    public void targetAlertRules() {
        int full = BatteryManager.BATTERY_STATUS_FULL, dis = BatteryManager.BATTERY_STATUS_DISCHARGING;
        // bfcm, target, level, status, plugged, nIsAlarm before, service running -> relaunch action, nIsAlarm after
        Object[][] table = {{false, 80, 81, CHARGING, AC, true, false, null, false}, {false, 80, 79, CHARGING, AC, false, false, null, false},
                {false, 100, 100, full, AC, false, false, "fulled", true}, {true, 80, 80, CHARGING, AC, false, false, "TRICKLE_FULL", true},
                {true, 80, 100, full, AC, false, false, null, false}, {false, 80, 60, dis, 0, true, false, null, false},
                {false, 80, 80, CHARGING, AC, false, true, null, false}};
        ActivityManager am = app.getSystemService(ActivityManager.class);
        for (Object[] row : table) {
            String at = java.util.Arrays.toString(row);
            prefs.edit().clear().putBoolean("bfcm", (Boolean) row[0]).putInt("nBatteryLevel", (Integer) row[1]).putBoolean("nIsAlarm", (Boolean) row[5]).commit();
            ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
            running.service = new ComponentName(app, BatteryManageService.class);
            shadowOf(am).setServices((Boolean) row[6] ? java.util.Collections.singletonList(running) : java.util.Collections.emptyList());
            shadowOf(app).clearNextStartedActivities();
            launch((Integer) row[2], (Integer) row[3], (Integer) row[4]);
            Intent started;
            String relaunch = null;
            while ((started = nextActivity()) != null)
                if (PinkMainActivity.class.getName().equals(started.getComponent().getClassName())) relaunch = started.getStringExtra("action");
            assertEquals(at, row[7], relaunch);
            assertEquals(at, row[8], prefs.getBoolean("nIsAlarm", false));
            if (row[0].equals(true) && row[2].equals(100)) assertFalse(at, prefs.getString("fullStartDt", "").isEmpty());
        }
    }

    @Test
    public void songFolderShowsTheSavedMusicPath() {
        PinkMainActivity a = launch(50, CHARGING, AC);
        FileUtils.saveMusicPath("/storage/emulated/0/Music");
        click(a, "Song folder");
        assertEquals("/storage/emulated/0/Music", ShadowToast.getTextOfLatestToast());
    }
}
