/*
 * Robolectric tests that drive the alert screens with the intent extras and PNK_PREF values their
 * callers use. They check the views, MediaPlayers, vibrator, stream volumes, latched preferences
 * and notifications, feeding sounds, speech and sensor events by hand through the shadows. The
 * screens' delayed closes and fades run on java.util.Timer, so a background watcher started in
 * setUp cancels the app's queued TimerTasks and keeps them. timerTask then checks each kept task's
 * scheduled delay, and the test runs it itself. Each test relies on setUp's music volume 3 and
 * ring volume 4 to see a volume put back.
 */
package altelix.app.battery.charge.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import app.battery.charge.NotificationHelper;
import app.battery.support.AlertRedImageFadeTask;
import app.battery.support.AlertBatteryFadeTask;
import app.battery.support.AlertHideTask;
import app.battery.support.FinishPluginNotiTask;
import app.battery.support.FinishStatusTask;
import sun.misc.Unsafe;
import util.DateFormatter;

/** The full-charge and low-battery screen, the health alert, the plug-in popup and the unplug screen. */
@RunWith(RobolectricTestRunner.class)
public class AlertScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    /**
     * The shadow of the app's vibrator, read for the pattern, the repeat index, the one-shot
     * length and whether it was cancelled.
     */
    private final ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
    /**
     * Every MediaPlayer made during a test, in creation order, filled by the create listener in
     * setUp. It catches players the screens don't expose as fields, such as the popup's
     * notification sound.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Every data source gets a 3000 ms duration and no preparation delay, so the screens'
        // players can prepare and start without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Baseline volumes: music 3 and ring 4 are the values the tests expect back after a screen
        // raises a stream and then restores it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        audio.setStreamVolume(AudioManager.STREAM_RING, 4, 0);
        catchTimerTasks(); // left by earlier tests
        // Emptied after the sweep, so timerTask only finds tasks queued by this test.
        caught.clear();
        // Started only after the list is emptied, so from here on every caught task belongs to
        // this test.
        watchTimers();
    }

    @After
    public void tearDown() {
        // Interrupting ends the watcher's loop, because parkNanos returns early on interrupt and
        // the loop condition then sees the flag.
        watcher.interrupt();
    }

    // 1. Low battery, spoken: level, gauge, the warning at "nVolume" and the volume put back, the latch, close.
    @Test
    public void lowBatteryWarningIsSpokenAtTheSetVolumeThenTheScreenCloses() {
        // Music starts at 3 from setUp; "isc" is preset so the close can be seen clearing it.
        prefs("nVolume", 9, "isc", true);
        // Marks the default locale as available on the TTS shadow before the screen makes its
        // TextToSpeech.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        BatteryPinkStatusActivity screen = start(BatteryPinkStatusActivity.class, "action", "tts", "ratio", 15, "sType", "LOW").get();

        assertEquals("15%", screen.ratioText.getText().toString());
        // At 15 % only the first of the five bars is filled.
        assertEquals(Arrays.asList(true, false, false, false, false), gauge(screen));
        TextView warning = screen.findViewById(R.id.ttsTextView);
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals("Low battery", warning.getText().toString());
        // The volume is already raised to "nVolume" 9 before the test calls onInit.
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow doesn't call onInit itself, so the test does, and that makes the screen
        // speak.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Low battery", shadowOf(tts).getLastSpokenText());
        // Finishing the utterance id the screen uses puts the music volume back to 3 and shuts the
        // engine down.
        shadowOf(tts).getUtteranceProgressListener().onDone("MessageId");
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(shadowOf(tts).isShutdown());
        // A LOW warning at this level latches under "nTtsModeInt3", holding the level.
        assertEquals(15, pref().getInt("nTtsModeInt3", 0));

        click(screen, "Close");
        assertTrue(screen.isFinishing());
        assertFalse(pref().getBoolean("isc", true));
    }

    // 1. Low battery with "lowbMode" 1: the bundled sound once, or the "lbru" ringtone once with its title.
    @Test
    public void lowBatterySoundPlaysTheBundledSoundOnceOrTheChosenRingtone() {
        // "isc" starts true so the end of the bundled sound can be seen clearing it.
        prefs("lowbMode", 1, "isc", true);
        BatteryPinkStatusActivity screen = start(BatteryPinkStatusActivity.class, "action", "tts", "ratio", 7, "sType", "VERY_LOW").get();
        MediaPlayer bundled = screen.alarmPlayer;
        assertEquals(STARTED, shadowOf(bundled).getState());
        assertEquals("Very low battery", text(screen, R.id.ttsTextView));
        // VERY_LOW at 7 latches under "nTtsModeInt1", as the loop in the next test checks for the
        // other levels.
        assertEquals(7, pref().getInt("nTtsModeInt1", 0));
        // The bundled low-battery sound is not looped: on completion it is released (END) and the
        // screen stays open.
        shadowOf(bundled).invokeCompletionListener();
        assertEquals(END, shadowOf(bundled).getState());
        assertFalse(pref().getBoolean("isc", true));
        assertFalse(screen.isFinishing());

        Uri bell = ringtone("Bell");
        // prefs adds to the stored values, so "lowbMode" 1 still holds for this second screen.
        prefs("lbru", bell.toString());
        screen = start(BatteryPinkStatusActivity.class, "action", "tts", "ratio", 20, "sType", "LOW").get();
        MediaPlayer ring = screen.ringtonePlayer;
        assertEquals(STARTED, shadowOf(ring).getState());
        // The ringtone plays once and is not looped, unlike the full-charge sound.
        assertFalse(ring.isLooping());
        assertEquals(DataSource.toDataSource(app, bell), shadowOf(ring).getDataSource());
        assertEquals("Bell", screen.musicText.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.musicLayout).getVisibility());
    }

    // The latch keys per warning type and level, the gauge, and the custom level that alone speaks.
    @Test
    public void eachLowLevelIsLatchedUnderItsOwnKeyAndShowsItsGauge() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        Object[][] rows = { // sType, ratio, stored key (null: none), spoken text, filled bars
                {"VERY_VERY_LOW", 2, "nTtsModeInt6", "Very low battery", 1},
                {"VERY_VERY_LOW", 5, "nTtsModeInt5", "Very low battery", 1},
                {"VERY_LOW", 10, "nTtsModeInt2", "Very low battery", 1},
                {"LOW", 20, "nTtsModeInt4", "Low battery", 2},
                {"LOW", 17, null, "Low battery", 1},
                {"FIRST_LOW", 25, "nTtsModeInt7", "Low battery", 2},
                {"FIRST_LOW", 30, "nTtsModeInt8", "Low battery", 3},
        };
        for (Object[] row : rows) {
            // Clearing on each row makes getAll below show exactly what this screen wrote.
            pref().edit().clear().commit();
            BatteryPinkStatusActivity screen = start(BatteryPinkStatusActivity.class, "action", "tts", "ratio", row[1], "sType", row[0]).get();
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            String at = Arrays.toString(row);
            assertEquals(at, row[3], shadowOf(tts).getLastSpokenText());
            // The latch value is the ratio; LOW at 17 stores nothing at all.
            assertEquals(at, row[2] == null ? Collections.emptyMap() : Collections.singletonMap(row[2], row[1]), pref().getAll());
            // Filled bars counted: 25 and 20 fill two, 30 fills three, and 17 and lower fill one.
            assertEquals(at, row[4], (int) gauge(screen).stream().filter(b -> b).count());
        }
        // A custom level ("lowsel" > 0, "nClvl") speaks at that level only and latches "nTCust".
        for (int ratio : new int[] {12, 13}) {
            pref().edit().clear().commit();
            // Level 12 is set as the custom level with "lowsel" 1; ratio 12 matches it and 13 does
            // not.
            prefs("lowsel", 1, "nClvl", 12);
            TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
            BatteryPinkStatusActivity screen = start(BatteryPinkStatusActivity.class, "action", "tts", "ratio", ratio, "sType", "LOW").get();
            boolean match = ratio == 12;
            assertEquals(match ? 12 : 0, pref().getInt("nTCust", 0));
            assertEquals(match ? "Low battery" : "", text(screen, R.id.ttsTextView));
            // A screen that stays silent makes no new TextToSpeech, so the last instance is
            // unchanged.
            assertEquals(match, ShadowTextToSpeech.getLastTextToSpeechInstance() != before);
        }
    }

    // 2. Full charge: sound (bundled, looping) and vibration; picking the phone up stops them and closes 3 s later.
    @Test
    public void fullChargeAlarmSoundsAndVibratesUntilThePhoneIsPickedUp() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's SensorManager lists no gyroscope until one is added here.
        Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(gyro);
        // Sound and vibration both on, pickup detection on, and pattern index 1 (PATTERN_DOUBLE).
        prefs("nAlertMode", 2, "nPickupMode", true, "nVibrateVal", 1);
        // Taken before the screen starts, as the lower bound for the delays that timerTask checks.
        long since = now();
        BatteryPinkStatusActivity screen = start(BatteryPinkStatusActivity.class, "action", "fulled", "ratio", 100).get();

        assertEquals("100%", screen.ratioText.getText().toString());
        MediaPlayer alarm = screen.alarmPlayer;
        assertEquals(STARTED, shadowOf(alarm).getState());
        assertEquals("Alarm sound\nDefault sound", screen.musicText.getText().toString());
        // Completion leaves the bundled full-charge sound STARTED, so it loops.
        shadowOf(alarm).invokeCompletionListener();
        assertEquals(STARTED, shadowOf(alarm).getState());
        assertTrue(vibrator.isVibrating());
        assertTrue(Arrays.equals(DateFormatter.PATTERN_DOUBLE, vibrator.getPattern()));
        // Repeat index 0 replays the whole pattern until it is cancelled.
        assertEquals(0, vibrator.getRepeat());

        // Rotation about x is summed over time: 0.05 rad (2.9°) is not a pickup, 0.06 rad (3.4°) is.
        long second = 1_000_000_000L;
        // Timestamps are one second apart: rates of 0, then 0.05 and 0.01 rad/s, add up to 0.05
        // and then 0.06 rad in total.
        float[][] turns = {{0f, 0f, 0f}, {0.05f, 0f, 0f}, {0.01f, 0f, 0f}};
        for (int i = 0; i < turns.length; i++) {
            // Checked before each event, so vibration must still be running after the 0.05 rad
            // event.
            assertTrue(vibrator.isVibrating());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(gyro).setTimestamp((i + 1) * second).setValues(turns[i]).build());
        }
        // The pickup drops and ends the player, cancels the vibration and unregisters the sensor
        // listener, but the screen stays open until FinishStatusTask runs.
        assertNull(screen.alarmPlayer);
        assertEquals(END, shadowOf(alarm).getState());
        assertTrue(vibrator.isCancelled());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertFalse(screen.isFinishing());
        // The task is due 3000 ms after the pickup; running it by hand is what closes the screen.
        timerTask(FinishStatusTask.class, 3000, since).run();
        assertTrue(screen.isFinishing());
    }

    // A second full-charge intent before the pickup keeps one gyroscope listener, gone with the screen.
    @Test
    public void secondFullChargeIntentKeepsOneGyroscopeListener() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        prefs("nPickupMode", true);
        ActivityController<BatteryPinkStatusActivity> controller = start(BatteryPinkStatusActivity.class, "action", "fulled", "ratio", 100);
        // The second intent reaches the live screen as a new intent, without a new create.
        controller.newIntent(new Intent(app, BatteryPinkStatusActivity.class).putExtra("action", "fulled").putExtra("ratio", 100));
        // Only one registration survives the second intent.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // Destroying the screen removes that registration.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    // 2. Full charge ("TRICKLE_FULL"): unplugging stops the sound and vibration and puts the volume back.
    @Test
    public void unplugStopsTheFullChargeAlarmAndPutsTheVolumeBack() {
        prefs("nVolume", 12, "nAlertMode", 2);
        BatteryPinkStatusActivity screen = start(BatteryPinkStatusActivity.class, "action", "TRICKLE_FULL", "ratio", 100).get();
        MediaPlayer alarm = screen.alarmPlayer;
        // Music is raised from 3 to "nVolume" 12 while the alarm sounds.
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(vibrator.isVibrating());

        // Robolectric queues the broadcast; idling the main looper delivers it to the screen's
        // receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        ShadowLooper.idleMainLooper();
        assertEquals(END, shadowOf(alarm).getState());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(vibrator.isCancelled());
        // Unplugging silences the alarm without closing the screen.
        assertFalse(screen.isFinishing());
    }

    // "nAlertMode" 0 sound / 1 vibration / 2 both, "nVibrateVal" picks the pattern, quiet hours and the
    // chosen ringtone ("isRingTone").
    @Test
    public void alertModeVibrationPatternQuietHoursAndRingtoneChooseWhatTheFullAlarmDoes() {
        Object[][] rows = { // nAlertMode, nVibrateVal, sound plays, pattern (null: none, long[0]: one 7 s buzz)
                {0, 1, true, null},
                {1, 0, false, DateFormatter.PATTERN_SHORT},
                {1, 2, false, DateFormatter.patternTriple()},
                {1, 3, false, new long[0]},
                {1, 4, false, DateFormatter.patternLong()},
        };
        for (Object[] row : rows) {
            // The vibrator and the player list are reset on each row, so one row's buzz or player
            // can't satisfy the next.
            ShadowVibrator.reset();
            players.clear();
            // Values from earlier rows stay stored, but each row overwrites both keys it depends
            // on.
            prefs("nAlertMode", row[0], "nVibrateVal", row[1]);
            BatteryPinkStatusActivity screen = start(BatteryPinkStatusActivity.class, "action", "fulled", "ratio", 100).get();
            assertEquals(Arrays.toString(row), row[2], screen.alarmPlayer != null);
            long[] pattern = (long[]) row[3];
            assertEquals(Arrays.toString(row), pattern != null, vibrator.isVibrating());
            if (pattern != null && pattern.length == 0) assertEquals(7000, vibrator.getMilliseconds());
            else if (pattern != null) assertTrue(Arrays.toString(row), Arrays.equals(pattern, vibrator.getPattern()));
        }
        // Quiet hours (here all day): nothing sounds or buzzes and the volume stays; the title still shows.
        ShadowVibrator.reset();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        prefs("nAlertMode", 2, "nSilentMode", true, "nStartTime", "00:00", "nEndTime", "23:59", "nVolume", 12);
        BatteryPinkStatusActivity quiet = start(BatteryPinkStatusActivity.class, "action", "fulled", "ratio", 100).get();
        assertNull(quiet.alarmPlayer);
        assertFalse(vibrator.isVibrating());
        // The music volume stays at 3 even though "nVolume" is 12.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("Alarm sound\nDefault sound", quiet.musicText.getText().toString());
        // A chosen ringtone plays once on the ring stream at "nVolume", with its title.
        Uri bell = ringtone("Bell");
        // "nSilentMode" false turns quiet hours off again, and "nAlertMode" 0 keeps vibration out.
        prefs("nAlertMode", 0, "nSilentMode", false, "isRingTone", true, "ringToneUri", bell.toString(), "nVolume", 6);
        BatteryPinkStatusActivity ringing = start(BatteryPinkStatusActivity.class, "action", "fulled", "ratio", 100).get();
        assertEquals(STARTED, shadowOf(ringing.ringtonePlayer).getState());
        // The ring stream is raised from setUp's 4 to 6.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals("Bell", ringing.musicText.getText().toString());
        // A chosen song plays with its name; played through without repeat below a 100 % target, it closes.
        Uri song = ringtone("Song");
        // The song path is the path part of a media-store uri, "asn" is the text shown, and
        // "nBatteryLevel" 90 is the target that a ratio of 90 reaches.
        prefs("isRingTone", false, "alarmSongPath", song.getPath(), "asn", "Song - Band", "nBatteryLevel", 90);
        BatteryPinkStatusActivity singing = start(BatteryPinkStatusActivity.class, "action", "fulled", "ratio", 90).get();
        MediaPlayer player = singing.alarmPlayer;
        assertEquals(DataSource.toDataSource(app, song), shadowOf(player).getDataSource());
        assertEquals(STARTED, shadowOf(player).getState());
        assertEquals("Alarm sound\nSong - Band", singing.musicText.getText().toString());
        shadowOf(player).invokeCompletionListener();
        assertEquals(END, shadowOf(player).getState());
        assertTrue(singing.isFinishing());
    }

    // 3. Health alert, siren mode: the text, the siren at "nVolume", the fading images, closed after 9 s.
    @Test
    public void healthAlertShowsItsTextSoundsTheSirenFadesAndClosesAfter9s() throws Exception {
        // "nBatteryStatusCautionAlert" 1 turns the on-screen alert on; with "nAlertMode" unset,
        // the alert uses the siren.
        prefs("nBatteryStatusCautionAlert", 1, "nVolume", 10);
        long since = now();
        // sHealth 3 is the overheating code.
        BatteryPinkStatusAlertActivity alert = start(BatteryPinkStatusAlertActivity.class, "sHealth", 3).get();

        assertEquals("Battery overheating", alert.contextText.getText().toString());
        assertEquals(STARTED, shadowOf(alert.sirenPlayer).getState());
        assertFalse(alert.sirenPlayer.isLooping());
        // Music is raised from 3 to 10 while the siren plays.
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The blue image animates from the start; the red image and the battery layout wait for
        // their timer tasks.
        assertNotNull(alert.blueImage.getAnimation());
        // The fades come on the timer's thread and change the views on the main thread.
        onOwnThread(timerTask(AlertRedImageFadeTask.class, 500, since));
        onOwnThread(timerTask(AlertBatteryFadeTask.class, 800, since));
        assertNull(alert.redImage.getAnimation());
        assertNull(alert.batteryLayout.getAnimation());
        ShadowLooper.idleMainLooper();
        assertNotNull(alert.redImage.getAnimation());
        assertNotNull(alert.batteryLayout.getAnimation());
        MediaPlayer siren = alert.sirenPlayer;
        assertFalse(alert.isFinishing());
        // Running the 9000 ms hide task finishes the screen, releases the siren and restores the
        // music volume to 3.
        timerTask(AlertHideTask.class, 9000, since).run();
        assertTrue(alert.isFinishing());
        assertEquals(END, shadowOf(siren).getState());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    // 3. Health alert, vibration mode: the pattern loops and the screen closes after 7 s, the buzz cancelled.
    @Test
    public void healthAlertVibratesAndClosesAfter7s() throws Exception {
        // "nAlertMode" 1 switches the alert to vibration only, so no siren player is made.
        prefs("nBatteryStatusCautionAlert", 1, "nAlertMode", 1);
        long since = now();
        BatteryPinkStatusAlertActivity alert = start(BatteryPinkStatusAlertActivity.class, "sHealth", 5).get();
        assertEquals("Battery over voltage", alert.contextText.getText().toString());
        assertNull(alert.sirenPlayer);
        // The alert loops getVibrationPattern, repeating from index 0.
        assertTrue(Arrays.equals(DateFormatter.getVibrationPattern(), vibrator.getPattern()));
        assertEquals(0, vibrator.getRepeat());
        // The hide task is due 7000 ms in here, against 9000 ms for the siren.
        timerTask(AlertHideTask.class, 7000, since).run();
        assertTrue(alert.isFinishing());
        assertTrue(vibrator.isCancelled());
    }

    // 3. With the alert setting off, or in quiet hours, a notification 5 s later instead, per health code.
    @Test
    public void healthAlertOffOrInQuietHoursPostsANotificationInstead() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Object[][] rows = { // sHealth, quiet hours, text
                {3, false, "Battery overheating"}, {5, false, "Battery over voltage"},
                {7, false, "Battery too cold"}, {7, true, "Battery too cold"}, {2, false, ""}};
        for (Object[] row : rows) {
            notifications.cancelAll();
            // Rows without quiet hours turn the alert off (0), while the quiet row turns it on (1)
            // but sets an all-day window, so both routes to a notification are covered.
            prefs("nBatteryStatusCautionAlert", (boolean) row[1] ? 1 : 0, "nSilentMode", row[1], "nStartTime", "00:00", "nEndTime", "23:59");
            long since = now();
            BatteryPinkStatusAlertActivity alert = start(BatteryPinkStatusAlertActivity.class, "sHealth", row[0]).get();
            // The screen finishes at once without sound, after setting its text.
            assertTrue(alert.isFinishing());
            assertNull(alert.sirenPlayer);
            // Code 2 has no health text: the screen falls back to "Battery warning", while the
            // notification line after the title stays empty.
            assertEquals(row[2].equals("") ? "Battery warning" : row[2], alert.contextText.getText().toString());
            // Nothing is posted until the 5000 ms task runs.
            assertEquals(0, notifications.getActiveNotifications().length);
            // The task is anonymous inside NotificationHelper and is found by its enclosing class.
            timerTask(NotificationHelper.class, 5000, since).run();
            CharSequence text = notifications.getActiveNotifications()[0].getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
            // The notification text is content_txt_67, a newline, then the health text, for
            // example "Battery too cold".
            assertEquals(Arrays.toString(row), app.getString(R.string.content_txt_67) + "\n" + row[2], String.valueOf(text));
        }
    }

    // 4. Plug-in popup: the bars for "ratio", a 100 ms buzz, the notification sound, closed about 2.5 s after.
    @Test
    public void plugInPopupShowsTheBarsBuzzesRingsAndClosesAbout2500msLater() throws Exception {
        Uri chime = ringtone("Chime");
        // The popup's sound is the system notification sound, set here to a media-store entry.
        Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, chime.toString());
        long since = now();
        // Built with create, start and resume only, without setup's postCreate and visible steps.
        ActivityController<PluginNotiPinkActivity> controller = Robolectric.buildActivity(PluginNotiPinkActivity.class,
                new Intent(app, PluginNotiPinkActivity.class).putExtra("action", "start").putExtra("ratio", 45)).create().start().resume();
        PluginNotiPinkActivity popup = controller.get();
        // At ratio 45, bars 4 and 5 are empty, bar 3 is the animated top bar, and bars 1 and 2 are
        // filled.
        assertNull(popup.bar5.getBackground());
        assertNull(popup.bar4.getBackground());
        assertNotNull(popup.bar3.getAnimation());
        assertNotNull(popup.bar2.getBackground());
        // A 100 ms one-shot buzz happens at once, but no player exists yet.
        assertEquals(100, vibrator.getMilliseconds());
        assertTrue(players.isEmpty());

        // The sound is posted 500 ms after start; advancing the main looper's clock by 500 ms
        // makes it play.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        MediaPlayer sound = players.get(0);
        assertEquals(DataSource.toDataSource(app, chime), shadowOf(sound).getDataSource());
        assertEquals(STARTED, shadowOf(sound).getState());
        TimerTask close = timerTask(FinishPluginNotiTask.class, 2000, since); // 2000 ms after the 500 ms post
        assertFalse(popup.isFinishing());
        close.run();
        assertTrue(popup.isFinishing());
    }

    // The popup's bars per level; "nSndCnn" keeps it silent.
    @Test
    public void plugInPopupBarsFollowTheLevelAndTheSoundCanBeTurnedOff() throws Exception {
        Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, ringtone("Chime").toString());
        // "nSndCnn" true means the popup makes no player for any row.
        prefs("nSndCnn", true);
        int[][] rows = {{100, 5, -1}, {85, 5, 5}, {65, 4, 4}, {45, 3, 3}, {25, 2, 2}, {5, 1, 1}}; // ratio, bars kept, bar animated
        // Example: 100 keeps all five bars with none animated, because -1 never matches, while 85
        // keeps five and animates the fifth.
        for (int[] row : rows) {
            PluginNotiPinkActivity popup = start(PluginNotiPinkActivity.class, "action", "start", "ratio", row[0]).get();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Button[] bars = {popup.bar1, popup.bar2, popup.bar3, popup.bar4, popup.bar5};
            for (int i = 0; i < 5; i++) {
                // A bar counts as filled when its background is set.
                assertEquals(row[0] + " bar" + (i + 1), i < row[1], bars[i].getBackground() != null);
                assertEquals(row[0] + " bar" + (i + 1), i + 1 == row[2], bars[i].getAnimation() != null);
            }
        }
        assertTrue(players.isEmpty());
    }

    // 5. Unplug screen: the "pfrt" title, the sound on the ring stream at "nVolume", either close control stops
    // the vibration and closes, and the volume is set back when it goes.
    @Test
    public void powerOffScreenPlaysTheChosenSoundAndBothCloseControlsCloseIt() {
        Uri bell = ringtone("Bell");
        // The power-off screen reads "pfrt" as its sound uri and "nVolume" as the ring volume.
        prefs("pfrt", bell.toString(), "nVolume", 6);
        // Runs once for each close control, each time on a fresh screen.
        for (int id : new int[] {R.id.close_text, R.id.btnClosePo}) {
            ActivityController<PinkPowerOffActivity> controller = start(PinkPowerOffActivity.class);
            PinkPowerOffActivity screen = controller.get();
            assertEquals("Bell", text(screen, R.id.txtContentPo));
            assertEquals(DataSource.toDataSource(app, bell), shadowOf(screen.ringPlayer).getDataSource());
            assertEquals(STARTED, shadowOf(screen.ringPlayer).getState());
            assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_RING));
            ((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(5000);
            screen.findViewById(id).performClick();
            assertFalse(vibrator.isVibrating());
            assertTrue(screen.isFinishing());
            // Destroying the screen, not the click, is when the ring volume goes back to setUp's
            // 4.
            controller.pause().stop().destroy();
            assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));
        }
    }

    // 5. No "pfrt": the framework's unknown title and the bundled sound on the music stream; quiet hours: no sound, volume kept.
    @Test
    public void powerOffScreenPlaysTheBundledSoundUnlessInQuietHours() {
        prefs("nVolume", 11);
        ActivityController<PinkPowerOffActivity> controller = start(PinkPowerOffActivity.class);
        PinkPowerOffActivity screen = controller.get();
        assertEquals("Unknown", text(screen, R.id.txtContentPo));
        // Without "pfrt" the bundled sound plays on the music stream, raised to 11.
        assertEquals(STARTED, shadowOf(screen.alarmPlayer).getState());
        assertEquals(11, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        controller.pause().stop().destroy();
        // The music volume is restored to 3 on destroy.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Prefs accumulate, so "nVolume" 11 is still stored; the volume staying at 3 shows it was
        // not applied.
        prefs("nSilentMode", true, "nStartTime", "00:00", "nEndTime", "23:59");
        PinkPowerOffActivity quiet = start(PinkPowerOffActivity.class).get();
        assertNull(quiet.alarmPlayer);
        assertNull(quiet.ringPlayer);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * The store the screens read; mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences pref() {
        return app.getSharedPreferences("PNK_PREF", 0);
    }

    /** "PNK_PREF" with the types the settings screens write. */
    private void prefs(Object... keyValues) {
        // Takes key/value pairs: an Integer is stored as int, a Boolean as boolean, and anything
        // else is cast to String. A Long or other type throws ClassCastException, and an odd count
        // throws ArrayIndexOutOfBoundsException. Nothing already stored is cleared.
        SharedPreferences.Editor editor = pref().edit();
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            if (value instanceof Integer) editor.putInt(key, (Integer) value);
            else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
            else editor.putString(key, (String) value);
        }
        // commit returns after writing, so no write is pending when the next screen starts.
        editor.commit();
    }

    /** The screen started from an explicit intent with the extras its callers put. */
    private <T extends Activity> ActivityController<T> start(Class<T> screen, Object... extras) {
        // Integer values go in as int extras; every other value is cast to String.
        Intent intent = new Intent(app, screen);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        // setup() runs create, start, postCreate, resume and visible, so the screen is fully shown
        // on return.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static void onOwnThread(Runnable task) throws InterruptedException {
        // join makes sure the task's post has reached the main looper queue before the caller
        // asserts.
        Thread thread = new Thread(task);
        thread.start();
        thread.join();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<Boolean> gauge(BatteryPinkStatusActivity screen) {
        // A bar counts as filled when its background drawable is set; bar1 comes first.
        return Arrays.asList(screen.bar1.getBackground() != null, screen.bar2.getBackground() != null,
                screen.bar3.getBackground() != null, screen.bar4.getBackground() != null, screen.bar5.getBackground() != null);
    }

    private static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window for views showing the text and clicks the first; with none
        // found, get(0) throws IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** A sound in the phone's media store, as the ringtone pickers return it. */
    private Uri ringtone(String title) {
        // Only the title is set; the returned content uri is what the screens are given, and the
        // title is what they display.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        return app.getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values);
    }

    // java.util.Timer waits in real time on its own thread. While a test runs, a watcher takes the app's
    // tasks off the Timer threads as soon as they are queued; the test checks each one's delay and runs it.
    private final List<TimerTask> caught = new CopyOnWriteArrayList<>();
    /**
     * Started in setUp and interrupted in tearDown; as a daemon it cannot keep the JVM alive.
     */
    private Thread watcher;

    /**
     * Wall-clock ms, the same base as TimerTask.scheduledExecutionTime, so the two can be
     * subtracted.
     */
    private static long now() {
        return Clock.systemUTC().millis();
    }

    private void watchTimers() {
        // Sweeps the timer queues about once a millisecond, far sooner than the shortest delay
        // used here (500 ms), so tasks are cancelled before they fire.
        watcher = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                catchTimerTasks();
                LockSupport.parkNanos(1_000_000);
            }
        });
        watcher.setDaemon(true);
        watcher.start();
    }

    /**
     * Reads private fields of java.util.TimerThread and TaskQueue by offset, which needs no
     * setAccessible on those classes.
     */
    private static final Unsafe UNSAFE;
    private static final Class<?> TIMER_THREAD;
    private static final long QUEUE, TASKS; // TimerThread.queue, TaskQueue.queue

    static {
        // If the JDK lacks these classes or fields, the class fails to load, so every test here
        // errors out.
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            UNSAFE = (Unsafe) field.get(null);
            TIMER_THREAD = Class.forName("java.util.TimerThread");
            QUEUE = UNSAFE.objectFieldOffset(TIMER_THREAD.getDeclaredField("queue"));
            TASKS = UNSAFE.objectFieldOffset(Class.forName("java.util.TaskQueue").getDeclaredField("queue"));
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private synchronized void catchTimerTasks() {
        // Climbs to the root thread group so that Timer threads in any group are seen.
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        while (root.getParent() != null) root = root.getParent();
        // enumerate fills at most the array's length, so a full array may have missed threads and
        // is doubled until a slot is left over; unused slots stay null and fail isInstance.
        Thread[] threads = new Thread[64];
        while (root.enumerate(threads) == threads.length) threads = new Thread[threads.length * 2];
        for (Thread thread : threads) {
            if (!TIMER_THREAD.isInstance(thread)) continue;
            Object queue = UNSAFE.getObject(thread, QUEUE);
            // Locks the same queue object that Timer synchronizes on, so the array isn't reordered
            // while it is read.
            synchronized (queue) {
                for (Object task : (Object[]) UNSAFE.getObject(queue, TASKS)) {
                    // The heap array has null slots, both unused ones and those past its size;
                    // these get an empty name and are skipped.
                    String name = task == null ? "" : task.getClass().getName();
                    // Only classes in packages starting with altelix. or app. are taken. cancel()
                    // is true only for a task not yet run or cancelled, so each task is caught
                    // once, and the Timer then discards it instead of running it.
                    if (name.matches("(altelix|app)\\..*") && ((TimerTask) task).cancel()) {
                        caught.add((TimerTask) task);
                    }
                }
            }
        }
    }

    /** The caught task of the class (or anonymous in it), checked due delay ms after it was queued. */
    private TimerTask timerTask(Class<?> owner, long delay, long since) {
        // A last sweep first, in case the watcher has not reached the task yet.
        catchTimerTasks();
        long until = now();
        // The CopyOnWriteArrayList lets the match be removed while iterating.
        for (TimerTask task : caught) {
            // Anonymous tasks are matched by their enclosing class, for example the one in
            // NotificationHelper.
            if (owner.isInstance(task) || task.getClass().getEnclosingClass() == owner) {
                caught.remove(task);
                long due = task.scheduledExecutionTime() - since;
                // The task must be due between since + delay and until + delay, allowing for the
                // time the screen took to queue it. Example: since 1000, queued at 1040 with 3000
                // ms, until 1100 gives due 3040, inside 3000..3100.
                assertTrue(owner.getSimpleName() + " due after " + due + " ms", due >= delay && due <= delay + until - since);
                return task;
            }
        }
        // Reached when no caught task matches, meaning the screen never scheduled one.
        throw new AssertionError("no " + owner.getSimpleName() + " on a timer");
    }
}
