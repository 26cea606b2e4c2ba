/*
 * Robolectric tests for the screens reached from the settings screen: notification style, danger
 * alert, trickle time, voice alerts and language. Each test opens a screen with open, drives its
 * views through choose, click or tapBar, then checks the ints, booleans and strings in the
 * PNK_PREF preferences, what the views show, and which services and activities were stopped or
 * started. Helpers such as started, click, text and str come from SettingsScreenTest. Tests that
 * expect a service restart pull the stop and then the start from the application shadow's queues.
 */
package altelix.app.battery.charge.notification;

import static altelix.app.battery.charge.notification.SettingsScreenTest.click;
import static altelix.app.battery.charge.notification.SettingsScreenTest.sound;
import static altelix.app.battery.charge.notification.SettingsScreenTest.started;
import static altelix.app.battery.charge.notification.SettingsScreenTest.str;
import static altelix.app.battery.charge.notification.SettingsScreenTest.tapBar;
import static altelix.app.battery.charge.notification.SettingsScreenTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The screens the settings screen opens: notification, danger alert, trickle, voice and language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSubScreensTest {
    /**
     * Real application from Robolectric, whose shadow records started and stopped services and
     * activities.
     */
    private Application app;
    /**
     * The same preferences file the screens write; tests read it back and seed it before opening a
     * screen.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE.
        prefs = app.getSharedPreferences("PNK_PREF", 0);
        // Every media source reports a 3000 ms duration and no preparation delay, so any sound a
        // screen prepares has known media info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /**
     * Returns -1 for an absent key, so an assertion of -1 means the screen never stored that key.
     */
    private int num(String key) {
        return prefs.getInt(key, -1);
    }

    /**
     * setup drives the activity through create, start and resume, so views and listeners exist
     * before the test touches them.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * The index is the child's position in the group's layout order, not a view id. For example,
     * index 2 is the third option.
     */
    private static void choose(Activity a, int group, int index) {
        ((ViewGroup) a.findViewById(group)).getChildAt(index).performClick();
    }

    /** The service was stopped and started again; returns the start. */
    private Intent assertRestarted() {
        // The stop must come before the start. A start on its own, without a stop, fails this
        // check.
        assertEquals(BatteryManageService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        return started(BatteryManageService.class);
    }

    @Test
    public void iconSetAndDetailViewRestartTheServiceWhoseNotificationUsesThem() {
        NotiPinkActivity a = open(NotiPinkActivity.class);
        // Picking the third icon set stores 2 and restarts the service so its notification uses
        // the new set.
        choose(a, R.id.radioGroup, 2);
        assertEquals(2, num("sBatteryStatus"));
        assertRestarted();
        choose(a, R.id.radioGroup2, 0);
        assertEquals(0, num("bsd"));
        Intent start = assertRestarted();

        // Sticky broadcast of level 57, charging on AC, with temperature, voltage and health
        // values, which the freshly built service reads on start.
        app.sendStickyBroadcast(BatteryIntents.changed(57, BatteryManager.BATTERY_STATUS_CHARGING,
                BatteryManager.BATTERY_PLUGGED_AC, 310, 4200, BatteryManager.BATTERY_HEALTH_GOOD));
        // The service is built from the restart intent, so it runs with the settings just chosen.
        BatteryManageService service = Robolectric.buildService(BatteryManageService.class, start).create().startCommand(0, 1).get();
        // Runs work the service posted to the main thread before its foreground notification is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(service).getLastForegroundNotification();
        // The small icon is the drawable for level 57, the level in the broadcast.
        assertEquals(R.drawable.c_57, n.getSmallIcon().getResId());
        assertEquals(R.layout.noti_battery, n.contentView.getLayoutId());
    }

    @Test
    public void colourDialogStoresTheSwatchAndShowsIt() {
        NotiPinkActivity a = open(NotiPinkActivity.class);
        click(a, "Colour");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View swatch = dialog.findViewById(R.id.color5);
        swatch.performClick();
        // linearLayout4 confirms: after a swatch pick it stores the swatch's index, 5 for color5,
        // and closes the dialog.
        dialog.findViewById(R.id.linearLayout4).performClick();
        assertEquals(5, num("sbi"));
        assertFalse(dialog.isShowing());
        // Reads the swatch's fill colour so the preview can be compared with it, now and after a
        // reopen that loads the stored index.
        int colour = ((GradientDrawable) swatch.getBackground()).getColor().getDefaultColor();
        assertEquals(colour, ((GradientDrawable) a.colorPreview.getBackground()).getColor().getDefaultColor());
        assertRestarted();
        a = open(NotiPinkActivity.class);
        assertEquals(colour, ((GradientDrawable) a.colorPreview.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void colourDialogKeepsTheOldSwatchWithoutAPickOrOnCancel() {
        NotiPinkActivity a = open(NotiPinkActivity.class);
        click(a, "Colour");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with no swatch picked leaves the dialog open.
        dialog.findViewById(R.id.linearLayout4).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.color9).performClick();
        // linearLayout3 closes the dialog and drops the color9 pick.
        dialog.findViewById(R.id.linearLayout3).performClick();
        assertFalse(dialog.isShowing());
        // -1 shows nothing was stored.
        assertEquals(-1, num("sbi"));
        // No restart either, since the service queue is empty.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void channelSettingsButtonOpensTheSystemPageAndOnReturnStartsTheService() {
        NotiPinkActivity a = open(NotiPinkActivity.class);
        // Opens the system page for the channel_bar channel for a result, so the screen learns
        // when the user returns.
        a.findViewById(R.id.setting_btn).performClick();
        ShadowActivity.IntentForResult page = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, page.intent.getAction());
        assertEquals(app.getPackageName(), page.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertEquals("channel_bar", page.intent.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        // Robolectric's notification manager reports notifications as enabled by default, so on
        // return the flag is set and the service starts.
        shadowOf(a).receiveResult(page.intent, Activity.RESULT_OK, null);
        assertTrue(prefs.getBoolean("enableNoti", false));
        started(BatteryManageService.class);

        // Came back with notifications still blocked: a dialog leads to the app's notification page.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // The same return with notifications blocked takes the other branch: nothing starts, and a
        // dialog appears instead.
        shadowOf(a).receiveResult(page.intent, Activity.RESULT_OK, null);
        assertNull(shadowOf(app).getNextStartedService());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.cont_45), text(dialog.findViewById(R.id.txtContent)));
        dialog.findViewById(R.id.buttonConfirm).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        // The action is compared as a literal string.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void dangerAlertModeIsStoredAndShownInSettings() {
        CautionPinkActivity a = open(CautionPinkActivity.class);
        // The third mode is stored as 2, and a fresh settings screen then shows the matching text.
        choose(a, R.id.radioGroup, 2);
        assertEquals(2, num("nBatteryStatusCautionAlert"));
        click(a, "Back");
        started(SettingActivity.class);
        assertEquals(str(R.string.content_txt_33), text(open(SettingActivity.class).cautionText));
        // A reopened alert screen checks the third radio button from the stored value.
        assertTrue(((RadioButton) ((ViewGroup) open(CautionPinkActivity.class).findViewById(R.id.radioGroup)).getChildAt(2)).isChecked());
    }

    @Test
    public void trickleMinutesBySliderInTensFromTen() {
        PinkForTrickleActivity a = open(PinkForTrickleActivity.class);
        // The slider value is stored rounded down to whole tens. 37 becomes 30, and 4 becomes 10
        // because ten is the floor.
        tapBar(a.levelBar, 37);
        assertEquals(30, num("nTrickleTimes"));
        assertEquals("30 " + str(R.string.cont_txt_16), text(a.levelText));
        tapBar(a.levelBar, 4);
        assertEquals(10, num("nTrickleTimes"));
        assertEquals("10 " + str(R.string.cont_txt_16), text(a.levelText));
    }

    @Test
    public void trickleButtonsStepTenWithinTenAndHundredTwenty() {
        PinkForTrickleActivity a = open(PinkForTrickleActivity.class);
        // Less cannot go below 10.
        click(a, "Less");
        assertEquals(10, num("nTrickleTimes"));
        click(a, "More");
        assertEquals(20, num("nTrickleTimes"));
        assertEquals("20 " + str(R.string.cont_txt_16), text(a.levelText));
        // Buttons step from the stored 30, not the raw 37. More gives 40 and Less gives 30 again.
        tapBar(a.levelBar, 37); // shown as 30
        click(a, "More");
        assertEquals(40, num("nTrickleTimes"));
        click(a, "Less");
        assertEquals(30, num("nTrickleTimes"));
        // commit writes synchronously, so the reopened screen loads 115.
        prefs.edit().putInt("nTrickleTimes", 115).commit();
        a = open(PinkForTrickleActivity.class);
        click(a, "More");
        // 115 plus ten is capped at 120, and the slider is moved to match the stored value.
        assertEquals(120, num("nTrickleTimes"));
        assertEquals(120, a.levelBar.getProgress());
    }

    @Test
    public void voiceThresholdBoxesStoreTheirFlags() {
        PinkSpeakActivity a = open(PinkSpeakActivity.class);
        // Boxes and keys pair by index. Each click must set its own flag.
        int[] boxes = {R.id.checkBox3, R.id.checkBox5, R.id.checkBox6, R.id.checkBox4};
        String[] keys = {"nTTSModeLowBattery", "nTTSModeVeryLowBattery", "nTTSModeVeryVeryLowBattery", "nTTSModeFirstBattery"};
        for (int i = 0; i < boxes.length; i++) {
            a.findViewById(boxes[i]).performClick();
            assertTrue(keys[i], prefs.getBoolean(keys[i], false));
        }
        // A second click on the same box clears its flag. The default of true would pass only if
        // the key were missing, but the key was set in the loop.
        a.findViewById(R.id.checkBox5).performClick();
        assertFalse(prefs.getBoolean("nTTSModeVeryLowBattery", true));
    }

    @Test
    public void voiceCustomLevelBySliderAndButtonsShownThroughItsText() {
        // nTCust is seeded as 1 so the test can show that moving the slider resets it to 0.
        prefs.edit().putInt("nTCust", 1).commit();
        PinkSpeakActivity a = open(PinkSpeakActivity.class);
        a.findViewById(R.id.rbcust).performClick();
        assertEquals(1, num("lowsel"));
        assertEquals(View.GONE, a.firstLineLayout.getVisibility());
        assertEquals(View.VISIBLE, a.gaugeLayout.getVisibility());
        // In custom mode the slider stores the raw level with no rounding, and the label formats
        // it with a percent sign.
        tapBar(a.levelSeekBar, 20);
        assertEquals(20, num("nClvl"));
        assertEquals(0, num("nTCust"));
        assertEquals(String.format(str(R.string.cont_35), "20%"), text(a.levelLabel));
        // Higher adds one to the stored level.
        click(a, "Higher");
        assertEquals(21, num("nClvl"));
        assertEquals(String.format(str(R.string.cont_35), "21%"), text(a.levelLabel));

        // A reopened screen still shows the gauge because lowsel stays 1.
        a = open(PinkSpeakActivity.class);
        assertEquals(View.VISIBLE, a.gaugeLayout.getVisibility());
        // Switching to the basic option stores 0, shows the fourth line and hides the gauge.
        a.findViewById(R.id.rbbas).performClick();
        assertEquals(0, num("lowsel"));
        assertEquals(View.VISIBLE, a.fourthLineLayout.getVisibility());
        assertEquals(View.GONE, a.gaugeLayout.getVisibility());
    }

    @Test
    public void voiceLevelButtonsStayWithinOneAndFifty() {
        // Starting at the top level of 50, Higher leaves it unchanged.
        prefs.edit().putInt("lowsel", 1).putInt("nClvl", 50).commit();
        PinkSpeakActivity a = open(PinkSpeakActivity.class);
        click(a, "Higher");
        assertEquals(50, num("nClvl"));
        // After the slider is dragged to 0, Lower yields 1, the bottom limit, and the slider is
        // moved up to 1.
        tapBar(a.levelSeekBar, 0);
        click(a, "Lower");
        assertEquals(1, num("nClvl"));
        assertEquals(1, a.levelSeekBar.getProgress());
    }

    @Test
    public void voiceRingtoneModeShowsThePickerWhichStoresThePick() {
        // A content Uri under internal audio, built by the shared sound helper. The label later
        // resolves its name, Bell.
        Uri bell = sound(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "Bell");
        PinkSpeakActivity a = open(PinkSpeakActivity.class);
        a.findViewById(R.id.rbringtone).performClick();
        assertEquals(1, num("lowbMode"));
        assertEquals(View.VISIBLE, a.ringtoneOptionsLayout.getVisibility());
        assertEquals(View.VISIBLE, a.ringtoneExtraLayout.getVisibility());
        a.findViewById(R.id.lowbtn).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // The picked Uri comes back in the result extra and is stored as a string.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, bell));
        assertEquals(bell.toString(), prefs.getString("lbru", null));
        assertEquals(str(R.string.content_txt_49) + "\nBell", text(a.ringtoneNameLabel));

        // The other mode button stores 0 and hides the ringtone options.
        a.findViewById(R.id.rbttl).performClick();
        assertEquals(0, num("lowbMode"));
        assertEquals(View.GONE, a.ringtoneOptionsLayout.getVisibility());
    }

    @Test
    public void choosingALanguageStoresItAndTheSettingsScreenShowsItsName() {
        // The language screen is then built from the intent the settings screen started, so any
        // extras it passes are kept.
        click(open(SettingActivity.class), "Language");
        Intent language = shadowOf(app).getNextStartedActivity();
        LanguagePinkActivity a = Robolectric.buildActivity(LanguagePinkActivity.class, language).setup().get();
        click(a, "日本語");
        // Japanese is stored both as its radio position, 4, and as the language code ja. Choosing
        // it also finishes the screen.
        assertEquals(4, num("sLangRdo"));
        assertEquals("ja", prefs.getString("sLanguage", null));
        assertTrue(a.isFinishing());
        // The settings screen started on return must show the language's native name.
        Intent back = shadowOf(app).getNextStartedActivity();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, back).setup().get();
        assertEquals("日本語", text(settings.findViewById(R.id.txtView2)));
        RadioGroup list = open(LanguagePinkActivity.class).findViewById(R.id.langGroup);
        assertEquals("日本語", text(list.findViewById(list.getCheckedRadioButtonId())));
    }

    @Test
    public void mainScreenAppliesTheChosenLanguageAndSystemDefaultGoesBack() {
        // The main screen opens with the notification permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        click(open(LanguagePinkActivity.class), "Deutsch");
        assertEquals("de", mainScreenLanguage());
        click(open(LanguagePinkActivity.class), str(R.string.cont_txt_6));
        assertEquals(0, num("sLangRdo"));
        // System default stores position 0 and an empty code, and the main screen then falls back
        // to Robolectric's default locale, English.
        assertEquals("", prefs.getString("sLanguage", null));
        assertEquals("en", mainScreenLanguage());
    }

    /**
     * Reads the first locale of the configuration that a freshly opened main screen applies to its
     * resources.
     */
    private static String mainScreenLanguage() {
        return open(PinkMainActivity.class).getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void backFromEverySubScreenReturnsToSettings() {
        // Every sub-screen must go back to settings both through its Back control and through the
        // system back action.
        Class<?>[] screens = {NotiPinkActivity.class, CautionPinkActivity.class, PinkForTrickleActivity.class,
                PinkSpeakActivity.class, LanguagePinkActivity.class};
        for (Class<?> screen : screens) {
            Activity a = open(screen.asSubclass(Activity.class));
            click(a, "Back");
            started(SettingActivity.class);
            assertTrue(a.isFinishing());
            a = open(screen.asSubclass(Activity.class));
            // The system back path must also start settings and finish the screen.
            a.onBackPressed();
            started(SettingActivity.class);
            assertTrue(a.isFinishing());
        }
    }
}
