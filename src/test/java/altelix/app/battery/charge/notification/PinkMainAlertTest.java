package altelix.app.battery.charge.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVibrator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import util.DateFormatter;

@RunWith(RobolectricTestRunner.class)
public class PinkMainAlertTest {
    private Application app;
    private SharedPreferences prefs;

    /** The media store: one song or ringtone, titled "Bell". */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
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

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("PNK_PREF", 0);
        PinkMainActivity.silentMode = false; // as in a fresh process
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        app.sendStickyBroadcast(BatteryIntents.changed(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 300, 4300, BatteryManager.BATTERY_HEALTH_GOOD));
    }

    private static Intent service(String action) {
        return new Intent(RuntimeEnvironment.getApplication(), PinkMainActivity.class).putExtra("action", action)
                .putExtra("ratio", 100).putExtra("NOTIFICATION_ID", 7)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private PinkMainActivity launch(Intent intent) {
        PinkMainActivity a = Robolectric.buildActivity(PinkMainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static View snack(PinkMainActivity a, int id) {
        return a.findViewById(android.R.id.content).findViewById(id);
    }

    private static int bg(View v) {
        return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static String hhmm(int minutesFromNow) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutesFromNow);
        return new SimpleDateFormat("HH:mm", Locale.US).format(c.getTime());
    }

    private static boolean playing(PinkMainActivity a) {
        return a.alarmPlayer != null && a.alarmPlayer.isPlaying();
    }

    @Test
    public void fulledShowsSnackbarWithTimeAndBundledSoundAndTapStopsIt() {
        PinkMainActivity a = launch(service("fulled"));
        String now = new SimpleDateFormat("hh:mm a").format(new Date());
        assertEquals(now, ((TextView) snack(a, R.id.complete_time)).getText().toString());
        assertEquals(app.getString(R.string.content_txt_50), a.musicText.getText().toString());
        assertTrue(playing(a));
        snack(a, R.id.linearLayout4).performClick();
        assertNull(snack(a, R.id.complete_time));
        assertNull(a.alarmPlayer);
    }

    @Test
    public void chosenSongPlaysAndRepeatsOnlyWhenAsked() {
        Robolectric.setupContentProvider(Media.class, "media");
        prefs.edit().putString("alarmSongPath", "/external/audio/media/5").putString("asn", "My song").apply();
        PinkMainActivity a = launch(service("fulled"));
        assertEquals("My song", a.musicText.getText().toString());
        assertTrue(playing(a));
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
        prefs.edit().putBoolean("isRingTone", true).putString("ringToneUri", "content://media/internal/audio/media/9").apply();
        PinkMainActivity a = launch(service("fulled"));
        assertTrue(a.ringPlayer.isPlaying());
        assertNull(a.alarmPlayer);
        assertEquals("Bell", a.musicText.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.musicLayout).getVisibility());
    }

    @Test
    public void vibrationPatternsFollowTheSetting() {
        prefs.edit().putInt("nAlertMode", 1).apply();
        long[][] patterns = {DateFormatter.PATTERN_SHORT, DateFormatter.PATTERN_DOUBLE, DateFormatter.patternTriple(), null, DateFormatter.patternLong()};
        ActivityController<PinkMainActivity> c = Robolectric.buildActivity(PinkMainActivity.class, new Intent(app, PinkMainActivity.class)).setup();
        PinkMainActivity a = c.get();
        for (int v = 0; v < patterns.length; v++) {
            prefs.edit().putInt("nVibrateVal", v).apply();
            c.newIntent(service("fulled"));
            ShadowVibrator vib = shadowOf(a.vibrator);
            assertTrue(vib.isVibrating());
            if (patterns[v] != null) {
                assertArrayEquals(patterns[v], vib.getPattern());
                assertEquals(0, vib.getRepeat());
            } else assertEquals(7000, vib.getMilliseconds());
            assertNull(a.alarmPlayer);
            assertEquals(app.getString(R.string.content_txt_59), a.musicText.getText().toString());
            snack(a, R.id.linearLayout4).performClick();
            assertFalse(vib.isVibrating());
        }
    }

    @Test
    public void quietHoursAndDoNotDisturbSilenceTheAlert() {
        prefs.edit().putInt("nAlertMode", 2).apply();
        ActivityController<PinkMainActivity> c = Robolectric.buildActivity(PinkMainActivity.class, new Intent(app, PinkMainActivity.class)).setup();
        PinkMainActivity a = c.get();
        // quiet hours on, start and end in minutes from now, zen_mode -> silent
        Object[][] table = {{false, -30, 30, 0, false}, {true, -30, 30, 0, true}, {true, 30, 90, 0, false}, {true, -90, -30, 0, false},
                {true, 0, 0, 0, false}, {false, 0, 0, 1, true}};
        for (Object[] row : table) {
            prefs.edit().putBoolean("nSilentMode", (Boolean) row[0]).putString("nStartTime", hhmm((Integer) row[1]))
                    .putString("nEndTime", hhmm((Integer) row[2])).apply();
            Settings.Global.putInt(app.getContentResolver(), "zen_mode", (Integer) row[3]);
            c.newIntent(service("fulled"));
            String at = java.util.Arrays.toString(row);
            boolean silent = (Boolean) row[4];
            assertEquals(at, !silent, playing(a));
            assertEquals(at, !silent, shadowOf(a.vibrator).isVibrating());
            assertEquals(at, silent, bg(a.motionImage) == R.drawable.ic_notifications_off_white_24dp);
            snack(a, R.id.linearLayout4).performClick();
        }
    }

    @Test
    public void liftingThePhoneStopsTheAlert() {
        SensorManager sm = app.getSystemService(SensorManager.class);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        prefs.edit().putBoolean("nPickupMode", true).apply();
        PinkMainActivity a = launch(service("fulled"));
        Sensor gyro = sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // x rotation in rad/s at 40 ms steps: 0.5 turns 1.1 degrees, 1.0 another 2.3, past the 3-degree mark
        float[] speeds = {0f, 0.5f, 1.0f};
        for (int i = 0; i < speeds.length; i++) {
            assertTrue(playing(a));
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyro)
                    .setTimestamp(1_000_000_000L + i * 40_000_000L).setValues(new float[]{speeds[i], 0, 0}).build());
        }
        assertNull(a.alarmPlayer);
        assertEquals(R.drawable.music_motion_stop_list, bg(a.motionImage));
        assertFalse(shadowOf(sm).hasListener(a.gyroListener));
    }

    @Test
    public void unplugStopsEveryAlert() {
        prefs.edit().putInt("nAlertMode", 2).apply();
        PinkMainActivity a = launch(service("fulled"));
        assertTrue(playing(a));
        assertTrue(shadowOf(a.vibrator).isVibrating());
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        ShadowLooper.idleMainLooper();
        assertNull(a.alarmPlayer);
        assertFalse(shadowOf(a.vibrator).isVibrating());
        assertEquals(R.drawable.music_motion_stop_list, bg(a.motionImage));
    }

    @Test
    public void headsetGetsANotificationInsteadOfTheAlert() {
        prefs.edit().putBoolean("nHeadSetPlug", true).apply();
        PinkMainActivity a = launch(service("fulled"));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("channel-complete", n.getChannelId());
        assertEquals(app.getString(R.string.info_contents_txt_5), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.push_icon, n.getSmallIcon().getResId());
        assertEquals(PinkMainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(prefs.getBoolean("nIsAlarm", false));
        assertTrue(a.isFinishing());
        assertNull(snack(a, R.id.complete_time));

        prefs.edit().putBoolean("iearcnn", false).apply();
        PinkMainActivity b = launch(service("fulled"));
        assertNotNull(snack(b, R.id.complete_time));
        assertTrue(playing(b));
    }

    @Test
    public void trickleFullAlsoEndsFastCharging() {
        prefs.edit().putBoolean("bfcm", true).apply();
        PinkMainActivity a = launch(service("TRICKLE_FULL"));
        assertNotNull(snack(a, R.id.complete_time));
        assertFalse(prefs.getBoolean("bfcm", true));
        assertEquals(app.getString(R.string.cont_29), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_content)).getText().toString());
        assertEquals(R.drawable.baseline_offline_bolt_white_48, bg(a.findViewById(R.id.start_btn)));
    }

    @Test
    public void dangerAlertOpensTheAlertScreenWhenChosen() {
        launch(service("dangerAlert").putExtra("batteryhs", BatteryManager.BATTERY_HEALTH_OVERHEAT));
        assertNull(shadowOf(app).getNextStartedActivity());
        prefs.edit().putInt("nBatteryStatusCautionAlert", 1).apply();
        launch(service("dangerAlert").putExtra("batteryhs", BatteryManager.BATTERY_HEALTH_OVERHEAT));
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(BatteryPinkStatusAlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals(BatteryManager.BATTERY_HEALTH_OVERHEAT, alert.getIntExtra("sHealth", 0));
    }

    @Test
    public void fastModeResetsFastChargingWithItsGuide() {
        prefs.edit().putBoolean("bfcm", true).apply();
        PinkMainActivity a = launch(service("fastMode"));
        assertFalse(prefs.getBoolean("bfcm", true));
        assertEquals(app.getString(R.string.cont_29), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_content)).getText().toString());
        assertEquals(R.drawable.baseline_offline_bolt_white_48, bg(a.findViewById(R.id.start_btn)));
    }

    @Test
    public void powerOffShowsItsSnackbarWithBundledOrChosenSound() {
        PinkMainActivity a = launch(service("poweroff"));
        assertNotNull(snack(a, R.id.txtContentPo));
        assertTrue(playing(a));
        snack(a, R.id.btnClosePo).performClick();
        assertNull(snack(a, R.id.txtContentPo));
        assertNull(a.alarmPlayer);

        Robolectric.setupContentProvider(Media.class, "media");
        prefs.edit().putString("pfrt", "content://media/internal/audio/media/9").apply();
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        PinkMainActivity b = launch(service("poweroff"));
        assertEquals("Bell", ((TextView) snack(b, R.id.txtContentPo)).getText().toString());
        assertTrue(b.ringPlayer.isPlaying());
        assertNull(b.alarmPlayer);
    }

    @Test
    public void ttsOpensTheStatusScreen() {
        launch(service("tts").putExtra("ratio", 15).putExtra("sType", "LOW"));
        Intent status = shadowOf(app).getNextStartedActivity();
        assertEquals(BatteryPinkStatusActivity.class.getName(), status.getComponent().getClassName());
        assertEquals("tts", status.getStringExtra("action"));
        assertEquals(15, status.getIntExtra("ratio", 0));
        assertEquals("LOW", status.getStringExtra("sType"));
    }
}
