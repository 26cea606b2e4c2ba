/*
 * Drives SettingActivity under Robolectric and checks what each control does. Every test builds a
 * fresh screen with open() and acts on it in one of three ways: real touch events through the
 * window (tap, tapBar), a click on the view whose text matches exactly (click), or performClick on
 * a view. It then reads back the shared preferences file, shadowed system services and the intents
 * the shadow application recorded. Preferences written before open() are the stored state the new
 * screen loads. started() consumes the next recorded launch, so checks on successive launches must
 * follow the order the screen issued them.
 */
package altelix.app.battery.charge.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;

import util.DateFormatter;

/** SettingActivity: each control from a tap, what it stores and what the screen and system show. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private Application app;
    /**
     * The screen must use the same file for these checks to see its writes; values put here before
     * open() are what it reads on creation.
     */
    private SharedPreferences prefs;
    private AudioManager audio;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE.
        prefs = app.getSharedPreferences("PNK_PREF", 0);
        audio = app.getSystemService(AudioManager.class);
        // The phone can play any sound it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /**
     * setup() takes the screen through create, start, resume and visible, so layout has run and
     * views have the widths that tapBar needs. Each call makes a new instance, so preferences
     * changed between calls are re-read.
     */
    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * A default of -1 tells a key that was never written apart from a stored 0, such as
     * nBatteryLevel after Lower.
     */
    private int num(String key) {
        return prefs.getInt(key, -1);
    }

    static String text(TextView v) {
        return v.getText().toString();
    }

    /** A finger down and up at x pixels from the view's left edge, through the window. */
    static void tap(View v, float x) {
        // The view is scrolled into the window first, and idle lets that scroll settle, so the
        // location read next is where the touch will land.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        // The y value is the view's vertical centre in window coordinates. For a view at (40, 300)
        // of height 60 with x = 1, both events hit (41, 330).
        float y = at[1] + v.getHeight() / 2f;
        // Dispatching from the root lets the normal hit test and any parent interception pick the
        // receiver, so a page-level touch listener sees this too, unlike a direct performClick.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, y, 0));
        // The up comes 80 ms after the down, well inside the long-press timeout, so it reads as a
        // plain click.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, at[0] + x, y, 0));
        // Runs the click and change callbacks the up event posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the slider's track where it means the given value. */
    static void tapBar(SeekBar bar, int value) {
        // Lets any pending layout run so getWidth is not still 0.
        shadowOf(Looper.getMainLooper()).idle();
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // Maps the value linearly over the track between paddings. With width 400, paddings 16,
        // max 15 and value 6, the track is 368 and x = 16 + 368 × 6 / 15 = 163.2. The float
        // division keeps the fraction.
        tap(bar, bar.getPaddingLeft() + track * value / (float) bar.getMax());
    }

    static void click(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view containing the text, ignoring case, so the loop below
        // keeps only an exact match.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (text((TextView) v).equals(text)) {
                v.performClick();
                return;
            }
        }
        // Fails with the text as the message when no view's text equals it exactly.
        fail(text);
    }

    /** A sound on the phone, as MediaStore lists it. */
    static Uri sound(Uri table, String title) {
        // Only the title is stored. The returned Uri is what the screen later resolves back to
        // that title.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.TITLE, title);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(table, row);
    }

    private void serviceRunning() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, BatteryManageService.class);
        // Makes ActivityManager list BatteryManageService as running, which decides whether the
        // screen starts it or stops and restarts it; setServices replaces any earlier list.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
    }

    private boolean flag(String key) {
        return prefs.getBoolean(key, false);
    }

    /** The screen or service started last is of this class; returns its intent. */
    static Intent started(Class<?> c) {
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        // Both getNext calls remove the intent they return from the shadow's queue. When nothing
        // was started, the null makes the next line throw.
        Intent i = Service.class.isAssignableFrom(c) ? shadow.getNextStartedService() : shadow.getNextStartedActivity();
        // Only the target class name is compared, not the action or the extras.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void volumeSliderSetsTheStreamAndPreviewsUntilThePageIsTouched() {
        SettingActivity a = open();
        // The music stream's top is 15, so 6 is a point part-way along the bar.
        tapBar(a.volumeSeekBar, 6);

        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(6, num("nVolume"));
        assertEquals("6", text(a.volumeText));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.mediaPlayer).getState());
        assertEquals(View.VISIBLE, a.motionImage.getVisibility());
        assertTrue(((AnimationDrawable) a.motionImage.getBackground()).isRunning());
        assertEquals(str(R.string.content_txt_24), ShadowToast.getTextOfLatestToast());

        // A touch 1 px inside the volume label counts as touching the page. It releases the player
        // (the field becomes null), hides the animation and cancels the vibrator.
        tap(a.volumeText, 1);
        assertNull(a.mediaPlayer);
        assertEquals(View.GONE, a.motionImage.getVisibility());
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isCancelled());
    }

    @Test
    public void volumeButtonsPreviewTheChosenSoundOnItsStreamWithinItsRange() {
        // Nothing chosen: the bundled sound on the music stream, whose top is 15.
        prefs.edit().putInt("nVolume", 15).commit();
        SettingActivity a = open();
        // Louder at the top leaves the stream at 15 and still starts the preview.
        click(a, "Louder");
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.mediaPlayer).getState());

        // A song chosen in the music screen.
        Uri song = sound(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Dawn");
        // Only the Uri's path is stored; the screen looks the song up from it.
        prefs.edit().putString("alarmSongPath", song.getPath()).putInt("nVolume", 0).commit();
        a = open();
        click(a, "Quieter");
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // At 0 on the music stream a player is still made with the song as its source, unlike the
        // ring stream below, where 0 leaves no player.
        assertEquals(DataSource.toDataSource(a, song), shadowOf(a.mediaPlayer).getDataSource());

        // A ringtone chosen there: the ring stream, whose top is 7; silent while that is at 0.
        Uri bell = sound(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "Bell");
        prefs.edit().putBoolean("isRingTone", true).putString("ringToneUri", bell.toString()).putInt("nVolume", 7).commit();
        a = open();
        click(a, "Louder");
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(DataSource.toDataSource(a, bell), shadowOf(a.mediaPlayer).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.mediaPlayer).getState());
        prefs.edit().putInt("nVolume", 1).commit();
        a = open();
        // 1 − 1 = 0 on the ring stream, so no preview is made.
        click(a, "Quieter");
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertNull(a.mediaPlayer);
    }

    @Test
    public void leavingPutsTheVolumeBack() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        SettingActivity a = open();
        click(a, "Louder");
        // 11 rather than 5 shows that Louder steps from the screen's own level, not from the
        // stream's 4.
        assertEquals(11, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Leaving restores the level the stream had before the screen opened.
        a.onBackPressed();
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void alarmSoundLabelNamesTheChosenSongOrRingtone() {
        String label = str(R.string.content_txt_49) + "\n";
        // With nothing chosen, the second line is the stored default text.
        assertEquals(label + str(R.string.content_txt_50), text(open().songText));

        Uri song = sound(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Dawn");
        prefs.edit().putString("alarmSongPath", song.getPath()).putString("asn", "Dawn - Kim").commit();
        // For a song, the name shown is the stored "asn" string, not the MediaStore title.
        assertEquals(label + "Dawn - Kim", text(open().songText));

        Uri bell = sound(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "Bell");
        prefs.edit().putBoolean("isRingTone", true).putString("ringToneUri", bell.toString()).commit();
        // isRingTone wins over the stored "asn": the name now comes from the ringtone's MediaStore
        // title.
        assertEquals(label + "Bell", text(open().songText));
    }

    @Test
    public void chooseAlarmMusicAsksForMediaThenOpensTheMusicScreen() {
        SettingActivity a = open();
        click(a, "Choose alarm song");
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // The request code must come back unchanged in onRequestPermissionsResult for the screen
        // to handle the answer.
        assertEquals(1008, asked.requestCode);
        assertArrayEquals(new String[]{"android.permission.READ_MEDIA_AUDIO"}, asked.requestedPermissions);

        // Granting first means the screen's own check agrees with the result code 0
        // (PERMISSION_GRANTED) passed next.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO");
        a.onRequestPermissionsResult(1008, asked.requestedPermissions, new int[]{0});
        assertEquals("SETTING", started(MusicPinkActivity.class).getStringExtra("parentview"));
        // The settings screen finishes once it hands off to the music screen.
        assertTrue(a.isFinishing());
        click(open(), "Choose alarm song"); // held already: opens at once
        started(MusicPinkActivity.class);
    }

    @Test
    public void refusedMediaShowsTheGuideOrTheSettingsDialog() {
        String[] media = {"android.permission.READ_MEDIA_AUDIO"};
        SettingActivity a = open();
        // With a rationale due, a refusal shows the guide dialog rather than the settings
        // question.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(media[0], true);
        click(a, "Choose alarm song");
        // Drops launches queued so far, so the later getNextStartedActivity can only see the
        // details-page intent.
        shadowOf(app).clearNextStartedActivities();
        // -1 is PERMISSION_DENIED.
        a.onRequestPermissionsResult(1008, media, new int[]{-1});
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        assertEquals(str(R.string.info_auth_text), text(guide.findViewById(R.id.txt_content)));
        guide.cancel(); // the user closes it before its own timer would

        // Asked not to be asked again: a dialog that leads to the app's settings page.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(media[0], false);
        a.onRequestPermissionsResult(1008, media, new int[]{-1});
        Dialog question = ShadowDialog.getLatestDialog();
        // Confirming both dismisses the question and opens the app's details page.
        question.findViewById(R.id.buttonConfirm).performClick();
        assertFalse(question.isShowing());
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());
    }

    @Test
    public void powerOffSoundPickerStoresThePickAndShowsItsTitle() {
        Uri bell = sound(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "Bell");
        SettingActivity a = open();
        click(a, "Unplug sound");
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // receiveResult sends the reply to onActivityResult with this same code, 777.
        assertEquals(777, picker.requestCode);

        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, bell));
        // The picked Uri is stored as a string under "pfrt".
        assertEquals(bell.toString(), prefs.getString("pfrt", null));
        assertEquals(str(R.string.content_txt_49) + "\nBell", text(a.ringtoneNameText));
    }

    @Test
    public void alertModeShowsVibrationChoicesAndEachChoicePreviewsItsPattern() {
        // The controller is kept so the lifecycle can be driven to destroy at the end.
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity a = c.get();
        View choices = a.findViewById(R.id.relativeLayout6);
        // radioBtn1 stores 1 and radioButton4 stores 2, and both show the vibration choices.
        // radioButton3 stores 0 and hides them.
        a.findViewById(R.id.radioBtn1).performClick();
        assertEquals(1, num("nAlertMode"));
        assertEquals(View.VISIBLE, choices.getVisibility());
        a.findViewById(R.id.radioButton3).performClick();
        assertEquals(0, num("nAlertMode"));
        assertEquals(View.GONE, choices.getVisibility());
        a.findViewById(R.id.radioButton4).performClick();
        assertEquals(2, num("nAlertMode"));
        assertEquals(View.VISIBLE, choices.getVisibility());

        int[] buttons = {R.id.radioButton, R.id.radioButton2, R.id.radioButton5, R.id.radioButton6, R.id.radioButton7};
        long[][] patterns = {DateFormatter.PATTERN_SHORT, DateFormatter.PATTERN_DOUBLE, DateFormatter.patternTriple(), null, DateFormatter.patternLong()};
        ShadowVibrator vibrator = shadowOf(app.getSystemService(Vibrator.class));
        // Going from last to first moves the check to a different button on every click, so index
        // 0 is reached only after leaving another choice.
        for (int i = buttons.length - 1; i >= 0; i--) {
            a.findViewById(buttons[i]).performClick();
            assertEquals(i, num("nVibrateVal"));
            if (patterns[i] == null) {
                // Choice 3 is a single 7000 ms vibration, not a pattern.
                assertEquals(7000, vibrator.getMilliseconds());
            } else {
                assertArrayEquals("choice " + i, patterns[i], vibrator.getPattern());
                // A repeat index of 0 loops the pattern from its start, which is why leaving must
                // stop it.
                assertEquals(0, vibrator.getRepeat());
            }
        }
        // The looping preview stops when another settings screen takes over.
        click(a, "Language");
        c.pause().stop().destroy();
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void targetLevelRealFullAndRepeat() {
        prefs.edit().putBoolean("nIsAlarm", true).commit();
        SettingActivity a = open();
        // Opening alone leaves the stored flag true; only a level change below clears it.
        assertTrue("opening does not re-arm", flag("nIsAlarm"));
        click(a, "Higher");
        // With no level stored, Higher ends at the 100 cap.
        assertEquals("stops at 100", 100, num("nBatteryLevel"));
        assertFalse(flag("nIsAlarm"));
        tapBar(a.batteryLevelSeekBar, 80);
        assertEquals(80, num("nBatteryLevel"));
        assertEquals("80%", text(a.batteryLevelText));
        tapBar(a.batteryLevelSeekBar, 0);
        // The flag is set again so the next check proves that Lower clears it even when the level
        // cannot move below 0.
        prefs.edit().putBoolean("nIsAlarm", true).commit();
        click(a, "Lower");
        assertEquals("stops at 0", 0, num("nBatteryLevel"));
        assertEquals("0%", text(a.batteryLevelText));
        assertFalse(flag("nIsAlarm"));

        a.realFullCheck.performClick();
        assertTrue(flag("nrelCharging"));
        a.repeatToggle.performClick();
        assertTrue(flag("nIsRepeat"));
    }

    private static void pickTime(View button, int hour, int minute) {
        // The click opens the dialog, and idle lets it show before it is read as the latest one.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // The positive button delivers the chosen time to the screen's listener; the idle after it
        // runs any posted updates.
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void togglesStoreTheirSettings() {
        int[] toggles = {R.id.toggle_2, R.id.toggle_3, R.id.toggle_4, R.id.toggle_7, R.id.toggle_8};
        String[] keys = {"nNotificationMode", "nPickupMode", "powOff", "nSndCnn", "iearcnn"};
        SettingActivity a = open();
        for (int i = 0; i < toggles.length; i++) {
            a.findViewById(toggles[i]).performClick();
            // The first four keys start false and must become true. For "iearcnn", i == 4 gives a
            // default of true and an expected false, so it must be stored as false and a missing
            // key would fail.
            assertEquals(keys[i], i < 4, prefs.getBoolean(keys[i], i == 4));
        }
    }

    @Test
    public void autoStartAndCableStartExcludeEachOther() {
        SettingActivity a = open();
        a.autoExecToggle.performClick();
        assertTrue(flag("autoExecMode"));
        a.cableToggle.performClick();
        assertTrue(flag("cableOn"));
        // Turning cable start on also turns auto start off, in both the stored flag and the
        // toggle.
        assertFalse(flag("autoExecMode"));
        assertFalse(a.autoExecToggle.isChecked());
        a.autoExecToggle.performClick();
        assertTrue(flag("autoExecMode"));
        assertFalse(flag("cableOn"));
        assertFalse(a.cableToggle.isChecked());
    }

    @Test
    public void batteryOptimisationOpensTheSystemPageAndOnReturnShowsStateAndStartsTheService() {
        SettingActivity a = open();
        // The shadow PowerManager starts with the app not exempt, so the toggle is off and the
        // c_12 guide is shown.
        assertFalse(a.batteryOptToggle.isChecked());
        assertEquals(str(R.string.c_12), text(a.batteryGuideText));
        a.batteryOptToggle.performClick();
        ShadowActivity.IntentForResult page = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, page.intent.getAction());
        assertEquals("package:" + app.getPackageName(), page.intent.getDataString());
        assertEquals(1119, page.requestCode);

        // The exemption is set before the result arrives, because the screen rereads it on return.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(a).receiveResult(page.intent, Activity.RESULT_OK, null);
        assertTrue(a.batteryOptToggle.isChecked());
        assertEquals(str(R.string.c_13), text(a.batteryGuideText));
        // The service is started on return because nothing reports it running yet.
        started(BatteryManageService.class);

        // Already exempt: the general list opens; the service, now running, is not started again.
        serviceRunning();
        a.batteryOptToggle.performClick();
        page = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, page.intent.getAction());
        shadowOf(a).receiveResult(page.intent, Activity.RESULT_OK, null);
        // Null means no service start was queued.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void darkThemeReopensTheScreenInItAndRestartsTheService() {
        // With the service reported running, the theme change must stop it before starting it
        // again.
        serviceRunning();
        SettingActivity a = open();
        // The light theme is used while "bcc" is unset.
        assertEquals(R.style.LightTheme, (int) shadowOf(a).callGetThemeResId());
        a.themeToggle.performClick();
        assertTrue(flag("bcc"));
        assertTrue(a.isFinishing());
        Intent reopen = started(SettingActivity.class);
        // The stop is recorded before the start checked on the next line.
        assertEquals(BatteryManageService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        started(BatteryManageService.class);

        // The screen is rebuilt from the very intent it launched, so any extras it carried reach
        // the new instance.
        SettingActivity dark = Robolectric.buildActivity(SettingActivity.class, reopen).setup().get();
        assertEquals(R.style.DarkTheme, (int) shadowOf(dark).callGetThemeResId());
        assertTrue(dark.themeToggle.isChecked());
    }

    @Test
    public void statusTextsShowWhatTheSubScreensStored() {
        prefs.edit().putInt("nBatteryStatusCautionAlert", 2).putInt("nTrickleTimes", 40)
                .putBoolean("nTTSModeVeryLowBattery", true).putInt("sLangRdo", 4).commit();
        SettingActivity a = open();
        assertEquals(str(R.string.btn_setting_text2), text(a.notificationStatusText));
        assertEquals(str(R.string.content_txt_33), text(a.cautionText));
        assertEquals(str(R.string.content_txt_73), text(a.ttsStatusText));
        // The trickle text is the stored count, a space and the unit string.
        assertEquals("40 " + str(R.string.cont_txt_16), text(a.trickleText));
        // Stored language index 4 shows this label.
        assertEquals("日本語", text(a.findViewById(R.id.txtView2)));
        assertEquals("Version 1.0", text(a.findViewById(R.id.versionTxt)));
    }

    @Test
    public void voiceAlertOffClearsTheSpokenLevelMarks() {
        // Caution mode 1 turns the voice alert off: opening the screen clears the spoken-level
        // marks nTCust and nTtsModeInt3 and shows content_txt_33 as the voice status.
        prefs.edit().putInt("nBatteryStatusCautionAlert", 1).putInt("nTCust", 1).putInt("nTtsModeInt3", 1).commit();
        SettingActivity a = open();
        assertEquals(str(R.string.content_txt_73), text(a.cautionText));
        assertEquals(str(R.string.content_txt_33), text(a.ttsStatusText));
        assertEquals(0, num("nTCust"));
        assertEquals(0, num("nTtsModeInt3"));

        // With "lowsel" set to 1, the voice status reads content_txt_73 and nTCust is kept.
        prefs.edit().putInt("lowsel", 1).putInt("nTCust", 1).commit();
        assertEquals(str(R.string.content_txt_73), text(open().ttsStatusText));
        assertEquals(1, num("nTCust"));
    }

    @Test
    public void buttonsLeadToTheirScreensAndBackToMain() {
        String[] buttons = {"Status bar notification", "Battery warnings", "Trickle charge", "Low battery voice", "Language", "Privacy policy", "Back"};
        Class<?>[] screens = {NotiPinkActivity.class, CautionPinkActivity.class, PinkForTrickleActivity.class,
                PinkSpeakActivity.class, LanguagePinkActivity.class, PinkWebActivity.class, PinkMainActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            SettingActivity a = open();
            click(a, buttons[i]);
            Intent next = started(screens[i]);
            // Every button finishes the screen except privacy policy, whose intent is marked
            // instead with ACTION "PRIVACY".
            assertTrue(buttons[i], a.isFinishing() || "PRIVACY".equals(next.getStringExtra("ACTION")));
        }
        SettingActivity a = open();
        // Back goes to the main screen and finishes this one.
        a.onBackPressed();
        started(PinkMainActivity.class);
        assertTrue(a.isFinishing());

        // App info opens the system details page for this package without using
        // startActivityForResult.
        click(open(), "App info");
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());
    }
}
