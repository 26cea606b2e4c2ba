/*
 * Runs a settings screen that loads many values from the "PNK_PREF" shared preferences into
 * toggles, radio groups, seek bars and texts in onCreate, then attaches listeners that write each
 * change back under the same keys. Volume edits go to the system stream that "isRingTone" selects
 * (music or ring), and the levels read at startup are kept so restoreVolume can put them back when
 * the screen is left through openMainActivity, openMusicPinkActivity or onDestroy. One shared
 * MediaPlayer field plays previews: playAlarmSound creates it only while it is null, and
 * releaseMediaPlayer releases it and sets it back to null, so exits and scroll touches all go
 * through releaseMediaPlayer. Choosing music needs a storage or audio permission: btnUpdateClicked
 * asks for it, onRequestPermissionsResult routes the answer, and checkStoragePermission shows a
 * guide or settings dialog after a refusal. The other buttons start sibling activities and finish
 * this one.
 */
package altelix.app.battery.charge.notification;

import util.DateFormatter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.battery.charge.FileUtils;
import app.battery.support.AdInitListenerOne;
import app.battery.support.SettingBannerLoader;
import app.battery.support.ThemedVibrateActivity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Overrides vibrate() from ThemedVibrateActivity with a 10 ms tick, which the plus, minus and app
 * detail buttons call before doing anything else.
 */
public class SettingActivity extends ThemedVibrateActivity {

    /**
     * Null means no preview is playing. playAlarmSound creates a player only while this is null,
     * and releaseMediaPlayer releases it and clears the field, so a second preview never overlaps
     * the first.
     */
    public MediaPlayer mediaPlayer = null;
    /**
     * Set once in onCreate from AUDIO_SERVICE. restoreVolume checks it for null before using it.
     */
    public AudioManager audioManager = null;
    /**
     * Not assigned by the code shown here; onPause, onResume and onDestroy forward to it only when
     * it is non-null.
     */
    public AdView adView;
    public ScrollView scrollView;
    public SeekBar volumeSeekBar;
    public ToggleButton silentToggle, notificationToggle, pickupToggle, powerOffToggle, autoExecToggle, cableToggle;
    public ToggleButton earphoneToggle, repeatToggle;
    public ToggleButton soundConnectToggle;
    public ToggleButton batteryOptToggle;
    public ToggleButton themeToggle;
    public SeekBar batteryLevelSeekBar;
    public CheckBox realFullCheck;
    public RadioGroup alertModeGroup, vibrateGroup;
    public LinearLayout alertLayout;
    public Vibrator vibrator;
    public ImageView motionImage;
    public AnimationDrawable motionAnimation;
    /**
     * The four stream levels are read once in onCreate, before the user changes anything.
     * restoreVolume writes savedMusicVolume or savedRingVolume back, and the max values bound the
     * volume seek bar and onPlusBtnClicked.
     */
    public int savedMusicVolume = 0;
    public int maxMusicVolume = 0;
    public int savedRingVolume = 0;
    public int maxRingVolume = 0;
    public FrameLayout adContainer;
    public Button ringtoneButton, silentStartButton, silentEndButton;
    public TextView startLabelText, endLabelText, notificationStatusText, trickleText;
    public TextView ringtoneNameText, startTimeText, endTimeText, volumeText, songText, ttsStatusText, cautionText, batteryLevelText;
    public TextView batteryGuideText;
    /**
     * The same "PNK_PREF" file that many methods open again by name with getSharedPreferences. It
     * is assigned in onCreate, so any method that reads it must run after that point.
     */
    public SharedPreferences prefs;

    /**
     * Runs after a storage request was not granted. Above API 28 it checks audioPermission();
     * on 28 and below, WRITE_EXTERNAL_STORAGE.
     * Denied with a rationale available shows a guide dialog for 7000 ms. Denied without one shows
     * a dialog leading to app settings, since the system no longer asks once the user chose not to
     * be asked again. Only a grant opens MusicPinkActivity.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void checkStoragePermission() {
        // Both branches test the same three cases, each against a different permission. A result
        // that is neither denied nor granted returns without opening anything.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after the user chose not to be asked again, which is why a false value together with
            // a denial leads to the settings dialog.
            boolean showRationale = shouldShowRequestPermissionRationale(audioPermission());
            int permission = ContextCompat.checkSelfPermission(this, audioPermission());
            if (permission == PackageManager.PERMISSION_DENIED && showRationale) {
                showGuideDialog(getResources().getString(R.string.info_info_text), getResources().getString(R.string.info_auth_text), 7000);
                return;
            }
            if (permission == PackageManager.PERMISSION_DENIED && !showRationale) {
                showPermissionDialog();
                return;
            }
            if (permission != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        } else {
            boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission == PackageManager.PERMISSION_DENIED && showRationale) {
                showGuideDialog(getResources().getString(R.string.info_info_text), getResources().getString(R.string.info_auth_text), 7000);
                return;
            }
            if (permission == PackageManager.PERMISSION_DENIED && !showRationale) {
                showPermissionDialog();
                return;
            }
            if (permission != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        openMusicPinkActivity();
    }

    /**
     * Writes progress to the music or ring stream, as "isRingTone" selects, and stores it as
     * "nVolume" so onCreate can restore the seek bar later. Flag 0 shows no system volume UI and
     * plays no sound.
     */
    public final void setMusicVolume(int progress) {
        try {
            if (!prefs.getBoolean("isRingTone", false)) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

            } else {
                audioManager.setStreamVolume(AudioManager.STREAM_RING, progress, 0);
            }
            SharedPreferences.Editor editor = getSharedPreferences("PNK_PREF", MODE_PRIVATE).edit();
            editor.putInt("nVolume", progress);
            editor.apply();
        } catch (SecurityException e) {

            // The SecurityException skips the editor, so "nVolume" stays unchanged. The user is
            // sent to the Do Not Disturb access screen, because Android raises this exception for
            // volume changes that would toggle Do Not Disturb when that access is missing.
            openNotificationPolicySettings();
        }
    }

    /**
     * The order of steps matters. Views are looked up first. audioManager and the max volumes are
     * read before the volume seek bar max is set. prefs is assigned before any restore code reads
     * it. Most values are restored before their listeners are attached, so restoring writes
     * nothing back; the volume seek bar is the exception.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // cancelVibration relies on this field, and the listeners, scroll touch and onDestroy all
        // call it.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        startTimeText = findViewById(R.id.textView8);
        endTimeText = findViewById(R.id.textView10);
        silentStartButton = findViewById(R.id.button10);
        silentEndButton =  findViewById(R.id.button11);
        startLabelText = findViewById(R.id.textView7);
        endLabelText = findViewById(R.id.textView9);
        cautionText = findViewById(R.id.textView34);
        ttsStatusText = findViewById(R.id.textOnOff2);
        notificationStatusText = findViewById(R.id.textOnOff);
        trickleText = findViewById(R.id.textMinute);
        Button chargeAlarmButton = (Button) findViewById(R.id.textChgArm);
        scrollView = findViewById(R.id.scrollView3);
        volumeText = findViewById(R.id.textView5);
        songText = (TextView) findViewById(R.id.textSong);
        volumeSeekBar = (SeekBar) findViewById(R.id.seekBar2);

        ringtoneButton = findViewById(R.id.selringtone);
        ringtoneNameText = findViewById(R.id.ringtoneName);
        ringtoneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences sp = getSharedPreferences("PNK_PREF", MODE_PRIVATE);

                try {
                    // The picker starts with the "ringToneUri" value preselected. The Uri it
                    // returns is stored by onActivityResult under "pfrt".
                    Uri ringtoneUri = Uri.parse(sp.getString("ringToneUri", ""));
                    Intent setTone = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    setTone.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.cont_22));
                    setTone.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                    setTone.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                    setTone.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
                    setTone.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtoneUri);
                    // Request code 777 routes the picked Uri to onActivityResult.
                    startActivityForResult(setTone, 777);

                } catch (Exception e) {
                    // Any failure here, such as no activity handling the picker action, shows a
                    // guide dialog for 2000 ms instead.
                    showGuideDialog(getResources().getString(R.string.info_info_text), getResources().getString(R.string.cont_24), 2000);
                }
            }
        });


        silentToggle = (ToggleButton) findViewById(R.id.toggle_1);
        notificationToggle = (ToggleButton) findViewById(R.id.toggle_2);
        pickupToggle = (ToggleButton) findViewById(R.id.toggle_3);
        powerOffToggle = (ToggleButton) findViewById(R.id.toggle_4);
        autoExecToggle = (ToggleButton) findViewById(R.id.toggle_5);
        cableToggle = (ToggleButton) findViewById(R.id.toggle_6);
        soundConnectToggle = (ToggleButton) findViewById(R.id.toggle_7);
        earphoneToggle = (ToggleButton) findViewById(R.id.toggle_8);
        themeToggle = (ToggleButton) findViewById(R.id.toggle_theme);
        batteryOptToggle = (ToggleButton) findViewById(R.id.toggle_b);
        batteryGuideText = findViewById(R.id.battery_guide_text);
        alertModeGroup = (RadioGroup) findViewById(R.id.radioGroup);
        vibrateGroup = (RadioGroup) findViewById(R.id.radioGroup2);

        alertLayout = (LinearLayout) findViewById(R.id.relativeLayout6);
        batteryLevelSeekBar = (SeekBar) findViewById(R.id.batteryLvlSeekBar);
        batteryLevelText = (TextView) findViewById(R.id.textView58);
        realFullCheck = (CheckBox) findViewById(R.id.checkRealFul);
        repeatToggle = findViewById(R.id.repeat_toggle);

        // The battery level range is 0 to 100 percent. onBLPlusBtnClicked clamps to the same 100
        // and onBLMinusBtnClicked to 0.
        batteryLevelSeekBar.setMax(100);


        // Both streams are read even though only one is used at a time, because "isRingTone"
        // decides later which one the seek bar, playAlarmSound and restoreVolume work on.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager != null) {

            maxMusicVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            savedMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            maxRingVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            savedRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        }

        TextView shareTextView = (TextView) findViewById(R.id.textView17);

        this.motionImage = (ImageView) findViewById(R.id.imgViewMotion);
        prefs = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
        // In ringtone mode the title comes from the "ringToneUri" ringtone. Any exception on the
        // way, for example from a null Ringtone, falls back to getAlarmSongStatus.
        try {
            SharedPreferences sp = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
            if (!sp.getBoolean("isRingTone", false)) {
                songText.setText(getAlarmSongStatus());
            } else {
                Uri ringUri = Uri.parse(sp.getString("ringToneUri", ""));
                RingtoneManager rManager = new RingtoneManager(this);
                Ringtone ringtone = rManager.getRingtone(this, ringUri);
                String status = getResources().getString(R.string.content_txt_49) + "\n" + ringtone.getTitle(this);
                songText.setText(status);
            }

        } catch (Exception e) {
            songText.setText(getAlarmSongStatus());
        }

        // The seek bar max must match the stream it drives so that progress maps directly onto
        // that stream's volume steps. For example, a music max of 15 gives progress 0 to 15.
        if (!prefs.getBoolean("isRingTone", false)) {
            volumeSeekBar.setMax(maxMusicVolume);
        } else {
            volumeSeekBar.setMax(maxRingVolume);
        }

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                // Touching the bar starts a preview so the user hears the level. playAlarmSound
                // does not start a second player while one exists, but it shows the animation and
                // toast again.
                playAlarmSound();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                try {

                    // This also fires for programmatic setProgress calls, so the plus and minus
                    // buttons and the restore further down in onCreate write the stream and
                    // "nVolume" through here as well.
                    volumeText.setText(String.valueOf(seekBar.getProgress()));

                    if (!prefs.getBoolean("isRingTone", false)) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    } else {
                        audioManager.setStreamVolume(AudioManager.STREAM_RING, progress, 0);
                    }
                    SharedPreferences.Editor editor = getSharedPreferences("PNK_PREF", MODE_PRIVATE).edit();
                    editor.putInt("nVolume", seekBar.getProgress());
                    editor.apply();
                } catch (Exception e) {
                    // Unlike setMusicVolume, which catches only SecurityException, any exception
                    // here opens the notification policy screen.
                    openNotificationPolicySettings();
                }
            }
        });


        // 알람 모드 세팅
        int nAlertMode = prefs.getInt("nAlertMode", 0);
        // The stored value is used as a child position, so the order of alertModeGroup's children
        // in the layout must match the indices its listener stores through indexOfChild.
        RadioButton alertModeRadio = (RadioButton) alertModeGroup.getChildAt(nAlertMode);
        alertModeRadio.setChecked(true);
        // At index 0 alertLayout keeps its layout default visibility; any higher index shows it.
        if (nAlertMode > 0) {
            alertLayout.setVisibility(View.VISIBLE);
        }

        // 진동 세기 세팅
        int nVibVal = prefs.getInt("nVibrateVal", 0);
        // The button is checked before the vibration listener is attached further down, so opening
        // the screen starts no preview vibration.
        RadioButton vibrateRadio = (RadioButton) vibrateGroup.getChildAt(nVibVal);
        vibrateRadio.setChecked(true);

        // 배터리레벨 값 세팅
        int nReadLevel = prefs.getInt("nBatteryLevel", 100);
        // This runs before the seek bar listener exists, so restoring does not rewrite
        // "nBatteryLevel" or clear "nIsAlarm".
        batteryLevelSeekBar.setProgress(nReadLevel);
        batteryLevelText.setText(String.valueOf(nReadLevel) + "%");

        // real full 세팅
        realFullCheck.setChecked(prefs.getBoolean("nrelCharging", false));

        // repeat 세팅
        repeatToggle.setChecked(prefs.getBoolean("nIsRepeat", false));

        // 볼륨 세팅
        int nReadVolume = prefs.getInt("nVolume", 10);
        // The volume listener is already attached here, so a restored value that differs from the
        // current progress fires onProgressChanged and sets the stream. For example, the default
        // 10 with a music max of 15 sets the music stream to 10 when the screen opens; a value
        // above the max is clamped by the seek bar.
        volumeSeekBar.setProgress(nReadVolume);
        volumeText.setText(String.valueOf(nReadVolume));

        // 자동소리끄기 세팅
        boolean isAutoSilent = prefs.getBoolean("nSilentMode", false);
        silentToggle.setChecked(isAutoSilent);
        // enableSilentTimeViews only colours the texts and shows the time buttons; it saves
        // nothing, because the stored flag is already on.
        if (isAutoSilent) {
            enableSilentTimeViews();
        }
        // The defaults "23:00" and "08:00" are only displayed. They are stored once
        // saveSilentModeTimes runs, when silent mode is turned on or a time is picked.
        startTimeText.setText(prefs.getString("nStartTime", "23:00"));
        endTimeText.setText(prefs.getString("nEndTime", "08:00"));

        notificationToggle.setChecked(prefs.getBoolean("nNotificationMode", false));

        // 픽업알림 세팅
        pickupToggle.setChecked(prefs.getBoolean("nPickupMode", false));

        // 알림 사용여부 체크
        boolean isEnableNoti = prefs.getBoolean("enableNoti", false);

        // Below API 26 the label follows "enableNoti". From API 26 on it always shows the
        // btn_setting_text2 text, whatever is stored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (isEnableNoti) {
                notificationStatusText.setText(getResources().getString(R.string.content_txt_73));
            } else {
                notificationStatusText.setText(getResources().getString(R.string.content_txt_33));
            }
        } else {
            notificationStatusText.setText(getResources().getString(R.string.btn_setting_text2));
        }

        // 주의문자 설정 체크
        int nCautionAlert = prefs.getInt("nBatteryStatusCautionAlert", 0);
        // The values 0 and 1 show the content_txt_73 text; 2 and above show content_txt_33.
        if (nCautionAlert < 2) {
            cautionText.setText(getResources().getString(R.string.content_txt_73));
        } else {
            cautionText.setText(getResources().getString(R.string.content_txt_33));
        }

        // 음성설정 체크
        boolean ttsLow = prefs.getBoolean("nTTSModeLowBattery", false);
        boolean ttsVeryLow = prefs.getBoolean("nTTSModeVeryLowBattery", false);
        boolean ttsVeryVeryLow = prefs.getBoolean("nTTSModeVeryVeryLowBattery", false);
        boolean ttsFirst = prefs.getBoolean("nTTSModeFirstBattery", false);
        int nTtsPreset = prefs.getInt("lowsel", 0);
        // When all four TTS flags are off and "lowsel" is 0, the eight numbered nTtsModeInt keys
        // and "nTCust" are all reset to 0.
        if ((ttsLow == true) || (ttsVeryLow == true) || (ttsVeryVeryLow == true) || (ttsFirst == true) || nTtsPreset > 0) {
            ttsStatusText.setText(getResources().getString(R.string.content_txt_73));
        } else {
            ttsStatusText.setText(getResources().getString(R.string.content_txt_33));
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("nTCust", 0);
            editor.putInt("nTtsModeInt8", 0);
            editor.putInt("nTtsModeInt7", 0);
            editor.putInt("nTtsModeInt6", 0);
            editor.putInt("nTtsModeInt5", 0);
            editor.putInt("nTtsModeInt4", 0);
            editor.putInt("nTtsModeInt3", 0);
            editor.putInt("nTtsModeInt2", 0);
            editor.putInt("nTtsModeInt1", 0);
            editor.apply();
        }

        // 트리클 설정 체크
        int nTrickleTerm = prefs.getInt("nTrickleTimes", 5);
        trickleText.setText(String.valueOf(nTrickleTerm) + " " + getResources().getString(R.string.cont_txt_16));

        // 전원off 설정 세팅
        powerOffToggle.setChecked(prefs.getBoolean("powOff", false));

        // 알람음 가져와서 세팅하기
        ringtoneNameText.setText(getRingtoneTitle());

        // 충전시작자동실행 세팅
        autoExecToggle.setChecked(prefs.getBoolean("autoExecMode", false));
        cableToggle.setChecked(prefs.getBoolean("cableOn", false));

        soundConnectToggle.setChecked(prefs.getBoolean("nSndCnn", false));

        // 이어폰 세팅
        earphoneToggle.setChecked(prefs.getBoolean("iearcnn", true));

        // 테마 세팅
        SharedPreferences mPrefs = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
        // "bcc" drives themeToggle. Its listener writes the value with commit and then recreates
        // this activity.
        boolean isDarkTheme = mPrefs.getBoolean("bcc", false);
        themeToggle.setChecked(isDarkTheme);

        // 배터리 최적화 해제 표시
        findViewById(R.id.battery_opti_layout).setVisibility(View.VISIBLE);
        refreshBatteryOptimizationState();

        // 언어 표시
        int nLangNo = prefs.getInt("sLangRdo", 0);
        TextView langNameText = (TextView) findViewById(R.id.txtView2);
        String sLangStr = null;
        if (nLangNo == 0) {
            sLangStr = getResources().getString(R.string.cont_txt_6);
        } else if (nLangNo == 2) {
            sLangStr = "English(US)";
        } else if (nLangNo == 3) {
            sLangStr = "한국어";
        } else if (nLangNo == 4) {
            sLangStr = "日本語";
        } else if (nLangNo == 5) {
            sLangStr = "Italiano";
        } else if (nLangNo == 6) {
            sLangStr = "Deutsch";
        } else if (nLangNo == 7) {
            sLangStr = "Français";
        } else if (nLangNo == 8) {
            sLangStr = "中文 (简体)";
        } else if (nLangNo == 9) {
            sLangStr = "中文 (繁體)";
        } else if (nLangNo == 10) {
            sLangStr = "Tiếng Việt";
        } else if (nLangNo == 11) {
            sLangStr = "ภาษาไทย";
        } else if (nLangNo == 12) {
            sLangStr = "Bahasa Indonesia";
        } else if (nLangNo == 13) {
            sLangStr = "Español";
        } else if (nLangNo == 14) {
            sLangStr = "Português (Brasil)";
        } else if (nLangNo == 15) {
            sLangStr = "Português (Portugal)";
        } else if (nLangNo == 16) {
            sLangStr = "ພາສາລາວ";
        } else if (nLangNo == 17) {
            sLangStr = "ភាសាខ្មែរ";
        } else if (nLangNo == 18) {
            sLangStr = "Af-Soomaali";
        } else if (nLangNo == 19) {
            sLangStr = "Afrikaans";
        } else if (nLangNo == 20) {
            sLangStr = "Azərbaycan dili";
        } else if (nLangNo == 21) {
            sLangStr = "Bahasa Melayu";
        } else if (nLangNo == 22) {
            sLangStr = "Basa Jawa";
        } else if (nLangNo == 23) {
            sLangStr = "Bosanski";
        } else if (nLangNo == 24) {
            sLangStr = "Català";
        } else if (nLangNo == 25) {
            sLangStr = "Čeština";
        } else if (nLangNo == 26) {
            sLangStr = "Dansk";
        } else if (nLangNo == 27) {
            sLangStr = "Eesti";
        } else if (nLangNo == 28) {
            sLangStr = "Euskara";
        } else if (nLangNo == 29) {
            sLangStr = "Frysk";
        } else if (nLangNo == 30) {
            sLangStr = "Gaeilge";
        } else if (nLangNo == 31) {
            sLangStr = "Galego";
        } else if (nLangNo == 32) {
            sLangStr = "Hausa";
        } else if (nLangNo == 33) {
            sLangStr = "Hrvatski";
        } else if (nLangNo == 34) {
            sLangStr = "Íslenska";
        } else if (nLangNo == 35) {
            sLangStr = "Kiswahili";
        } else if (nLangNo == 36) {
            sLangStr = "Kreyòl Ayisyen";
        } else if (nLangNo == 37) {
            sLangStr = "Latviešu";
        } else if (nLangNo == 38) {
            sLangStr = "Lietuvių";
        } else if (nLangNo == 39) {
            sLangStr = "Magyar";
        } else if (nLangNo == 40) {
            sLangStr = "Malagasy";
        } else if (nLangNo == 41) {
            sLangStr = "Malti";
        } else if (nLangNo == 42) {
            sLangStr = "Nederlands";
        } else if (nLangNo == 43) {
            sLangStr = "Norsk (bokmål)";
        } else if (nLangNo == 44) {
            sLangStr = "O'zbek";
        } else if (nLangNo == 45) {
            sLangStr = "Polski";
        } else if (nLangNo == 46) {
            sLangStr = "Română";
        } else if (nLangNo == 47) {
            sLangStr = "Shqip";
        } else if (nLangNo == 48) {
            sLangStr = "Slovenčina";
        } else if (nLangNo == 49) {
            sLangStr = "Slovenščina";
        } else if (nLangNo == 50) {
            sLangStr = "Suomi";
        } else if (nLangNo == 51) {
            sLangStr = "Svenska";
        } else if (nLangNo == 52) {
            sLangStr = "Türkçe";
        } else if (nLangNo == 53) {
            sLangStr = "Ελληνικά";
        } else if (nLangNo == 54) {
            sLangStr = "Беларуская";
        } else if (nLangNo == 55) {
            sLangStr = "Български";
        } else if (nLangNo == 56) {
            sLangStr = "кыргызча";
        } else if (nLangNo == 57) {
            sLangStr = "Қазақша";
        } else if (nLangNo == 58) {
            sLangStr = "Македонски";
        } else if (nLangNo == 59) {
            sLangStr = "Монгол";
        } else if (nLangNo == 60) {
            sLangStr = "Русский";
        } else if (nLangNo == 61) {
            sLangStr = "Српски";
        } else if (nLangNo == 62) {
            sLangStr = "Українська";
        } else if (nLangNo == 63) {
            sLangStr = "ქართული";
        } else if (nLangNo == 64) {
            sLangStr = "Հայերեն";
        } else if (nLangNo == 65) {
            sLangStr = "‏עברית‏";
        } else if (nLangNo == 66) {
            sLangStr = "‏اردو‏";
        } else if (nLangNo == 67) {
            sLangStr = "‏العربية‏";
        } else if (nLangNo == 68) {
            sLangStr = "‏پښتو‏";
        } else if (nLangNo == 69) {
            sLangStr = "‏فارسی‏";
        } else if (nLangNo == 70) {
            sLangStr = "አማርኛ";
        } else if (nLangNo == 71) {
            sLangStr = "नेपाली";
        } else if (nLangNo == 72) {
            sLangStr = "मराठी";
        } else if (nLangNo == 73) {
            sLangStr = "हिन्दी";
        } else if (nLangNo == 74) {
            sLangStr = "বাংলা";
        } else if (nLangNo == 75) {
            sLangStr = "ગુજરાતી";
        } else if (nLangNo == 76) {
            sLangStr = "தமிழ்";
        } else if (nLangNo == 77) {
            sLangStr = "తెలుగు";
        } else if (nLangNo == 78) {
            sLangStr = "മലയാളം";
        }
        // 알 수 없는 언어 번호이면 기존 텍스트를 그대로 둔다
        if (sLangStr != null) {
            langNameText.setText(sLangStr);
        }

        // The toggles use click listeners, not check-change listeners. Because of that, the
        // setChecked calls above, and the ones in the autoExec and cable pair, do not write prefs
        // again.
        repeatToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor editor;
                if (repeatToggle.isChecked()) {
                    editor = getSharedPreferences("PNK_PREF", MODE_PRIVATE).edit();
                    editor.putBoolean("nIsRepeat", true);
                } else {
                    editor = getSharedPreferences("PNK_PREF", MODE_PRIVATE).edit();
                    editor.putBoolean("nIsRepeat", false);
                }
                editor.apply();
            }
        });

        // The check-change listener is attached after setChecked restored the value, so restoring
        // does not fire it.
        realFullCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor;
                if (isChecked) {
                    editor = getSharedPreferences("PNK_PREF", MODE_PRIVATE).edit();
                    editor.putBoolean("nrelCharging", true);
                } else {
                    editor = getSharedPreferences("PNK_PREF", MODE_PRIVATE).edit();
                    editor.putBoolean("nrelCharging", false);
                }
                editor.apply();
            }
        });

        batteryLevelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each level change stores the new level and sets "nIsAlarm" to false, whether it
                // comes from dragging or from the plus and minus buttons through setProgress.
                batteryLevelText.setText(String.valueOf(progress) + "%");
                saveInt("nBatteryLevel", seekBar.getProgress());
                saveBoolean("nIsAlarm", false);
            }
        });

        // 라디오버튼 리스너
        alertModeGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        RadioButton rb = (RadioButton) group.findViewById(checkedId);
                        // The child position is stored, not the view id, because onCreate reads it
                        // back through getChildAt.
                        int selectedIndex = group.indexOfChild(rb);
                        SharedPreferences.Editor editor = getSharedPreferences("PNK_PREF", MODE_PRIVATE).edit();
                        editor.putInt("nAlertMode", selectedIndex);
                        editor.apply();

                        // Every listed case stops a running preview vibration. radioButton3 hides
                        // alertLayout, while radioBtn1 and radioButton4 show it; any other id only
                        // saves the index.
                        switch (checkedId) {
                            case (R.id.radioButton3): {
                                cancelVibration();
                                alertLayout.setVisibility(View.GONE);
                                break;
                            }
                            case (R.id.radioBtn1):
                            case (R.id.radioButton4): {
                                cancelVibration();
                                alertLayout.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }
                });

        // 진동세기 라디오버튼 설정
        vibrateGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        RadioButton rb = (RadioButton) group.findViewById(checkedId);
                        int selectedIndex = group.indexOfChild(rb);
                        SharedPreferences.Editor editor = getSharedPreferences("PNK_PREF", MODE_PRIVATE).edit();
                        editor.putInt("nVibrateVal", selectedIndex);
                        editor.apply();

                        // Each choice cancels the running vibration first, then previews the new
                        // one. Repeat index 0 loops the pattern until cancelVibration runs: scroll
                        // touch, alert mode change, or leaving this screen. radioButton6 is a
                        // single 7000 ms vibration.
                        switch (checkedId) {
                            case R.id.radioButton:
                                cancelVibration();
                                vibrator.vibrate(DateFormatter.PATTERN_SHORT, 0);
                                break;
                            case R.id.radioButton2:
                                cancelVibration();
                                vibrator.vibrate(DateFormatter.PATTERN_DOUBLE, 0);
                                break;
                            case R.id.radioButton5:
                                cancelVibration();
                                vibrator.vibrate(DateFormatter.patternTriple(), 0);
                                break;
                            case R.id.radioButton6:
                                cancelVibration();
                                vibrator.vibrate(7000);
                                break;
                            case R.id.radioButton7:
                                cancelVibration();
                                vibrator.vibrate(DateFormatter.patternLong(), 0);
                                break;
                        }
                    }
                });

        // 버튼 리스너
        silentToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean isSilent = false;
                if (silentToggle.isChecked()) {
                    isSilent = true;
                }
                // Turning the toggle on also saves the times currently shown, so the displayed
                // defaults become stored values if nothing else was picked.
                setSilentMode(SettingActivity.this, isSilent);
            }
        });

        notificationToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean isChecked = false;
                if (notificationToggle.isChecked()) {
                    isChecked = true;
                }
                setNotificationMode(SettingActivity.this, isChecked);
            }
        });

        pickupToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor editor;
                if (pickupToggle.isChecked()) {
                    editor = getSharedPreferences("PNK_PREF", MODE_PRIVATE).edit();
                    editor.putBoolean("nPickupMode", true);

                } else {
                    editor = getSharedPreferences("PNK_PREF", MODE_PRIVATE).edit();
                    editor.putBoolean("nPickupMode", false);
                }
                editor.apply();
            }
        });

        powerOffToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor editor;
                if (powerOffToggle.isChecked()) {
                    editor = getSharedPreferences("PNK_PREF", MODE_PRIVATE).edit();
                    editor.putBoolean("powOff", true);

                } else {
                    editor = getSharedPreferences("PNK_PREF", MODE_PRIVATE).edit();
                    editor.putBoolean("powOff", false);
                }
                editor.apply();
            }
        });

        // Auto-exec and cable are mutually exclusive. Turning one on stores the other as false and
        // unchecks its toggle, while turning one off leaves the other as it is.
        autoExecToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (autoExecToggle.isChecked()) {
                    setAutoExecMode(SettingActivity.this, true);
                    setCableOn(SettingActivity.this, false);
                    cableToggle.setChecked(false);
                } else {
                    setAutoExecMode(SettingActivity.this, false);
                }
            }
        });

        cableToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This mirrors the autoExecToggle listener with the roles swapped.
                if (cableToggle.isChecked()) {
                    setCableOn(SettingActivity.this, true);
                    setAutoExecMode(SettingActivity.this, false);
                    autoExecToggle.setChecked(false);
                } else {
                    setCableOn(SettingActivity.this, false);
                }
            }
        });

        soundConnectToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor editor;
                if (soundConnectToggle.isChecked()) {
                    editor = getSharedPreferences("PNK_PREF", MODE_PRIVATE).edit();
                    editor.putBoolean("nSndCnn", true);

                } else {
                    editor = getSharedPreferences("PNK_PREF", MODE_PRIVATE).edit();
                    editor.putBoolean("nSndCnn", false);
                }
                editor.apply();
            }
        });

        earphoneToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor editor;
                if (earphoneToggle.isChecked()) {
                    editor = getSharedPreferences("PNK_PREF", MODE_PRIVATE).edit();
                    editor.putBoolean("iearcnn", true);

                } else {
                    editor = getSharedPreferences("PNK_PREF", MODE_PRIVATE).edit();
                    editor.putBoolean("iearcnn", false);
                }
                editor.apply();
            }
        });

        batteryOptToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    String packageName = getPackageName();
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    // An app that is already exempt opens the general optimization list, where the
                    // exemption can be removed; otherwise the app asks directly for its own
                    // package to be exempted.
                    if (pm.isIgnoringBatteryOptimizations(packageName)) {
                        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    } else {
                        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + packageName));
                    }
                    // The checked state that the click produces is not saved. On return, request
                    // 1119 makes onActivityResult reset it from PowerManager.
                    startActivityForResult(intent, 1119);

                } catch (Exception ex) {
                    // A failure here, such as no activity handling the action, only shows a toast.
                    Toast.makeText(SettingActivity.this, getResources().getString(R.string.cont_24), Toast.LENGTH_LONG).show();
                }
            }
        });
        themeToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor editor = getSharedPreferences("PNK_PREF", MODE_PRIVATE).edit();
                editor.putBoolean("bcc", themeToggle.isChecked());
                // commit writes to disk synchronously, before the restart below reads "bcc" again.
                editor.commit();

                if (themeToggle.isChecked()) {
                    SettingActivity.this.setTheme(R.style.DarkTheme);
                } else {
                    SettingActivity.this.setTheme(R.style.LightTheme);
                }

                // finish and then startActivity with the same class reopens the screen, so the new
                // theme is applied when the activity is created.
                finish();
                startActivity(new Intent(SettingActivity.this, SettingActivity.this.getClass()));

                Intent serviceIntent = new Intent(SettingActivity.this, BatteryManageService.class);

                // A running battery service is stopped and then started again, in foreground form
                // from API 26 on.
                if (isBatteryServiceRunning()) {
                    stopService(serviceIntent);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent);
                } else {
                    startService(serviceIntent);
                }
            }
        });
        // ACTION_DOWN or ACTION_UP anywhere in the scroll area stops the preview sound,
        // animation and vibration. Returning false lets the ScrollView still scroll.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                    releaseMediaPlayer();
                    stopMotionAnimation();
                    cancelVibration();
                }
                return false;
            }
        });

        // The ads SDK is initialized on each creation. The banner load is posted to the container,
        // so it runs on the UI thread after the current onCreate work has finished.
        MobileAds.initialize(getApplicationContext(), new AdInitListenerOne());
        adContainer = (FrameLayout)findViewById(R.id.ad_view_container);
        adContainer.post(new SettingBannerLoader(this));

        TextView versionText = (TextView) findViewById(R.id.versionTxt);
        String version = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing entry for this app's own package is treated as fatal.
            throw new RuntimeException("Could not get package name: " + e);
        }
        versionText.setText("Version " + version);

    }

/**
 * Opens this app's detail settings. Devices without that screen get the general app list instead.
 */
public void btnAppDtlSetting(View v) {
    vibrate();
    try {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    } catch (ActivityNotFoundException err) {
        startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
    }

}

    /**
     * Looks for BatteryManageService by its full class name in getRunningServices, and any
     * exception counts as not running. From API 26, this call returns the caller's own services,
     * which still covers a service of this app.
     */
    public final boolean isBatteryServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // 실행중인 서비스 목록을 얻어옵니다.
            List<ActivityManager.RunningServiceInfo> info = manager.getRunningServices(Integer.MAX_VALUE);
            for (Iterator<ActivityManager.RunningServiceInfo> iter = info.iterator(); iter.hasNext(); ) {
                ActivityManager.RunningServiceInfo element = iter.next();
                if ("altelix.app.battery.charge.notification.BatteryManageService".equals(element.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * What the main screen asks to read music: READ_MEDIA_AUDIO on API 33+, READ_EXTERNAL_STORAGE
     * on 29-32.
     */
    public static String audioPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /**
     * Above API 28 audioPermission() must be granted to go on, else it is requested with 1008.
     * On 28 and below both storage permissions must be, else both are requested with 1004, and
     * onRequestPermissionsResult then expects two granted entries.
     */
    public void btnUpdateClicked(View v) {

        // An ActivityNotFoundException thrown from this block opens MusicPinkActivity directly,
        // without a permission check.
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(), audioPermission()) == PackageManager.PERMISSION_GRANTED)
                    openMusicPinkActivity();
                else
                    ActivityCompat.requestPermissions(this, new String[]{audioPermission()}, 1008);
            } else if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openMusicPinkActivity();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1004);
            }
        } catch (ActivityNotFoundException ex) {
            openMusicPinkActivity();

        }
    }

    /**
     * This is static and takes the activity as a parameter. Turning silent mode off greys the
     * texts with colorxml_color_42, hides both time buttons and stores only "nSilentMode" as
     * false, so the stored times stay for the next time it is turned on.
     */
    public static void setSilentMode(SettingActivity activity, boolean selected) {
        if (selected) {
            activity.enableSilentTimeViews();
            activity.saveSilentModeTimes();

        } else {
            SharedPreferences prefs = activity.getSharedPreferences("PNK_PREF", MODE_PRIVATE);
            activity.startTimeText.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorxml_color_42));
            activity.endTimeText.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorxml_color_42));
            activity.startLabelText.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorxml_color_42));
            activity.endLabelText.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorxml_color_42));
            activity.silentStartButton.setVisibility(View.INVISIBLE);
            activity.silentEndButton.setVisibility(View.INVISIBLE);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("nSilentMode", false);
            editor.apply();
        }
    }

    /**
     * This is the display half of turning silent mode on and stores nothing, so onCreate can call
     * it for a state that is already saved.
     */
    public final void enableSilentTimeViews() {
        startTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        endTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        startLabelText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_41));
        endLabelText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_41));
        silentStartButton.setVisibility(View.VISIBLE);
        silentEndButton.setVisibility(View.VISIBLE);
    }

    public final void cancelVibration() {
        vibrator.cancel();
    }

    /**
     * The only write is "autoExecMode"; the listeners above keep it exclusive with "cableOn".
     */
    public static void setAutoExecMode(SettingActivity activity, boolean enabled) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("PNK_PREF", MODE_PRIVATE).edit();
        editor.putBoolean("autoExecMode", enabled);
        editor.apply();
    }

    public static void setCableOn(SettingActivity activity, boolean enabled) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("PNK_PREF", MODE_PRIVATE).edit();
        editor.putBoolean("cableOn", enabled);
        editor.apply();

    }

    /**
     * commit writes synchronously. A StringIndexOutOfBoundsException thrown in the block shows a
     * fixed toast.
     */
    public static void setNotificationMode(SettingActivity activity, boolean enabled) {
        try {

            SharedPreferences.Editor editor = activity.getSharedPreferences("PNK_PREF", MODE_PRIVATE).edit();
            editor.putBoolean("nNotificationMode", enabled);
            editor.commit();
        } catch (StringIndexOutOfBoundsException e) {
            Toast.makeText(activity.getApplicationContext(), "You didn't enter a valid input!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the page in an external viewer with no fallback when none exists.
     */
    public void bak_callPrivacyPolicy(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://blog.example/169"));

        startActivity(intent);
    }
    public void callPrivacyPolicy(View view) {
            // Below API 26 it tries an external viewer first and falls back to PinkWebActivity
            // with "ACTION" set to "PRIVACY". From API 26 on it always uses PinkWebActivity.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://blog.example/169"));
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Intent intent = new Intent(this, PinkWebActivity.class);
                    intent.putExtra("ACTION", "PRIVACY");
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(this, PinkWebActivity.class);
                intent.putExtra("ACTION", "PRIVACY");
                startActivity(intent);
            }
    }

    /**
     * A 10 ms vibration that gives touch feedback for button handlers.
     */
    @Override
    public final void vibrate() {
        Vibrator vib = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(10);
    }

    /**
     * Stops the preview and restores the startup volume before leaving, because the seek bar may
     * have changed the system stream. MusicPinkActivity gets "parentview" set to "SETTING".
     */
    public final void openMusicPinkActivity() {
        releaseMediaPlayer();
        restoreVolume();

        Intent sIntent = new Intent(getApplicationContext(), MusicPinkActivity.class);
        sIntent.putExtra("parentview", "SETTING");
        startActivity(sIntent);
        finish();
        overridePendingTransition(R.anim.anim_slide_in_from_left, R.anim.anim_slide_out_from_left);
    }

    /**
     * Does the same cleanup as openMusicPinkActivity and also cancels vibration, so a looping
     * preview pattern does not outlive the screen. Back and close both come through here.
     */
    public final void openMainActivity() {
        releaseMediaPlayer();
        restoreVolume();
        cancelVibration();
        startActivity(new Intent(SettingActivity.this, PinkMainActivity.class));
        finish();
        overridePendingTransition(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_from_right);
    }

    /**
     * Opens the Do Not Disturb access screen only when access is not yet granted. Any exception is
     * only printed.
     */
    public final void openNotificationPolicySettings() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            try {
                if (!notificationManager.isNotificationPolicyAccessGranted()) {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back always goes to PinkMainActivity, with the cleanup in openMainActivity, rather than just
     * closing this screen.
     */
    @Override
    public final void onBackPressed() {
        openMainActivity();
    }

    /**
     * These sibling-screen handlers finish without the cleanup in openMainActivity, so a playing
     * preview, a vibration and a changed volume are left for onDestroy to handle.
     */
    public void onBtnCautionNotificationSetClicked(View view) {
        startActivity(new Intent(getApplicationContext(), CautionPinkActivity.class));
        finish();
    }

    public void onBtnClose(View view) {
        openMainActivity();
    }

    public void onBtnLangSetClicked(View view) {
        startActivity(new Intent(getApplicationContext(), LanguagePinkActivity.class));
        finish();
    }

    public void onBtnNotiSetClicked(View view) {
        startActivity(new Intent(getApplicationContext(), NotiPinkActivity.class));
        finish();
    }

    public void onBtnTrickleClicked(View view) {
        startActivity(new Intent(getApplicationContext(), PinkForTrickleActivity.class));
        finish();
    }

    public void onBtnVoiceSetClicked(View view) {
        startActivity(new Intent(getApplicationContext(), PinkSpeakActivity.class));
        finish();
    }

    /**
     * adView may still be null here. The player is released, a looping preview vibration
     * cancelled and volume restored before super.onDestroy.
     */
    @Override
    public final void onDestroy() {
        // The order matters: the player is released and vibration cancelled before the volume goes
        // back to the saved level.
        if (adView != null) {
            adView.destroy();
        }
        releaseMediaPlayer();
        cancelVibration();
        restoreVolume();
        super.onDestroy();
    }

    public void onEndClicked(View view) {
        // Any mode other than "S" edits the end time.
        showTimePicker("E");
    }

    public void onMinusBtnClicked(View view) {
        vibrate();

        try {
            // One step down, clamped at 0. For example, progress 0 gives -1, which becomes 0.
            int progress = volumeSeekBar.getProgress() - 1;
            if (progress < 0) {
                progress = 0;
            }
            volumeSeekBar.setProgress(progress);
            volumeText.setText(String.valueOf(progress));
            // setMusicVolume stores "nVolume" as well; any exception in this block is dropped
            // without notice.
            setMusicVolume(progress);
            playAlarmSound();
        } catch (Exception e) {
        }
    }

    @Override
    public final void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    public void onPlusBtnClicked(View view) {
        vibrate();

        // The clamp uses the max of the stream that "isRingTone" selects. For example, a ring max
        // of 7 turns progress 8 into 7.
        int progress = volumeSeekBar.getProgress() + 1;
        if (!prefs.getBoolean("isRingTone", false)) {
            if (progress > maxMusicVolume) {
                progress = maxMusicVolume;
            }
        } else if (progress > maxRingVolume) {
            progress = maxRingVolume;
        }
        volumeSeekBar.setProgress(progress);
        volumeText.setText(String.valueOf(progress));
        setMusicVolume(progress);
        playAlarmSound();
    }

    /**
     * 1004 comes from btnUpdateClicked and needs both entries granted; 1008 needs only the
     * first. Any other outcome for these codes falls to checkStoragePermission for the guide or
     * settings dialog. Unknown codes go to super, and -1 is ignored.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode != -1) {
            if (requestCode != 1004) {
                if (requestCode != 1008) {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    return;
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openMusicPinkActivity();
                    return;
                }
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                openMusicPinkActivity();
                return;
            }
            // Reached for request 1004 or 1008 when the permission was not fully granted;
            // checkStoragePermission then picks the guide dialog or the settings dialog.
            checkStoragePermission();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    public void onStartClicked(View view) {
        showTimePicker("S");
    }

    /**
     * The transparent window shows only the layout's own background. The dialog closes itself
     * after duration ms through a Timer. Nothing shows while finishing, and any exception is
     * swallowed.
     */
    public final void showGuideDialog(String title, String message, int duration) {

        try {
            if (!isFinishing()) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_guide);
                // The transparent window background leaves only the dialog_guide layout's own
                // drawing visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                TextView contentView = (TextView) dialog.findViewById(R.id.txt_content);
                contentView.setText(message);
                ((TextView) dialog.findViewById(R.id.txtTitle)).setText(title);
                dialog.show();

                final Timer timer = new Timer();
                // TimerTask runs on the Timer's background thread after duration ms. It checks
                // isFinishing again because the activity may have closed in the meantime.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (!isFinishing() && dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Cancelling inside the task ends the Timer thread after its one run,
                        // whether or not the dialog was still showing.
                        timer.cancel();
                    }
                }, duration);
            }

        } catch (Exception ignored) {

        }
    }

    /**
     * "S" edits the start time; any other mode edits the end. Ignored unless the silent toggle is
     * on. Starts at the current time in 24-hour form.
     */
    public final void showTimePicker(final String mode) {
        // Nothing opens while silent mode is off, which matches the hidden time buttons.
        if (!this.silentToggle.isChecked()) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker tp, int hour, int minute) {

                String hourStr = Integer.toString(hour);
                String minuteStr = Integer.toString(minute);

                // Single digits are zero-padded, so hour 7 and minute 5 become "07:05", the same
                // shape as the "23:00" default.
                if (hour < 10) {
                    hourStr = "0" + hourStr;
                }
                if (minute < 10) {
                    minuteStr = "0" + minuteStr;
                }
                if (mode.equals("S")) {
                    SettingActivity.this.startTimeText.setText(hourStr + ":" + minuteStr);
                } else {
                    SettingActivity.this.endTimeText.setText(hourStr + ":" + minuteStr);
                }
                // The pick is saved at once, together with the other time still shown and the on
                // flag.
                saveSilentModeTimes();

            }
        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();

    }


    /**
     * Returns the content_txt_49 label plus the stored "asn" name when FileUtils.hasRows is true
     * for the song Uri, and that label plus content_txt_50 otherwise or on any exception.
     */
    public final String getAlarmSongStatus() {

        String defaultStatus = getResources().getString(R.string.content_txt_49) + "\n" + getResources().getString(R.string.content_txt_50);

        SharedPreferences sp = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
        String status;
        try {
            String songPath = "content://media" + sp.getString("alarmSongPath", "");
            Uri songUri = Uri.parse(songPath);

            boolean result = FileUtils.hasRows(getApplicationContext(), songUri);

            if (result) {
                status = getResources().getString(R.string.content_txt_49) + "\n" + sp.getString("asn", "");
            } else {
                status = defaultStatus;
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = defaultStatus;
        }

        return status;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker gives null data or no picked Uri and changes nothing. The picked Uri
        // is stored as "pfrt", which getRingtoneTitle reads.
        if (requestCode == 777 && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                String uriPath = uri.toString();
                SharedPreferences.Editor editor = getSharedPreferences("PNK_PREF", MODE_PRIVATE).edit();
                editor.putString("pfrt", uriPath);
                editor.commit();
                ringtoneNameText.setText(getRingtoneTitle());
            }
        } else if (requestCode == 1119) {
            refreshBatteryOptimizationState();
            try {
                Intent serviceIntent = new Intent(SettingActivity.this, BatteryManageService.class);

                if (!isBatteryServiceRunning()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(serviceIntent);
                    } else {
                        startService(serviceIntent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onBLMinusBtnClicked(View view) {
        int progress;
        vibrate();

        // One step down, clamped at 0. setProgress also fires the seek bar listener, which writes
        // the same two values.
        progress = batteryLevelSeekBar.getProgress() - 1;
        if (progress < 0) {
            progress = 0;
        }
        batteryLevelSeekBar.setProgress(progress);
        batteryLevelText.setText(String.valueOf(progress) + "%");

        saveInt("nBatteryLevel", progress);
        saveBoolean("nIsAlarm", false);
    }

    public void onBLPlusBtnClicked(View view) {
        vibrate();

        // One step up, clamped at 100. For example, 100 gives 101, which becomes 100.
        int progress = batteryLevelSeekBar.getProgress() + 1;
        if (progress > 100) {
            progress = 100;
        }
        batteryLevelSeekBar.setProgress(progress);
        batteryLevelText.setText(String.valueOf(progress) + "%");

        saveInt("nBatteryLevel", progress);
        saveBoolean("nIsAlarm", false);
    }

    /**
     * Reads "pfrt" and uses the system default ringtone when it is unset. It returns the
     * content_txt_49 label and the title on two lines, or the initial text when anything fails,
     * for example when getRingtone gives null.
     */
    public final String getRingtoneTitle() {
        String extra = "";
        try {
            SharedPreferences sp = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
            Uri ringUri = Uri.parse(sp.getString("pfrt", ""));
            RingtoneManager rManager = new RingtoneManager(this);
            Ringtone ringtone = null;
            if (sp.getString("pfrt", "").equals("")) {

                Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

                ringtone = rManager.getRingtone(this, defaultUri);
            } else {
                ringtone = rManager.getRingtone(this, ringUri);
            }
            extra =
                    getResources().getString(R.string.content_txt_49) + "\n" + ringtone.getTitle(this);
        } catch (Exception ex) {

        }
        return extra;
    }

    /**
     * A player is created only when none exists, so repeated calls while one plays neither restart
     * nor overlap the sound. Song mode plays the stored track when the media query finds rows,
     * else the bundled raw sound. Ringtone mode uses STREAM_RING and starts only when ring volume
     * is not 0; at 0 the player is released so a later preview can start. The animation and toast appear even if playback failed.
     */
    public final void playAlarmSound() {


        boolean isRingtoneMode = prefs.getBoolean("isRingTone", false);
        try {
            if (!isRingtoneMode) {
                SharedPreferences sp = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
                Uri songUri = Uri.parse("content://media" + sp.getString("alarmSongPath", ""));

                if (FileUtils.hasRows(getApplicationContext(), songUri)) {
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(this, songUri);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    }
                } else {
                    if (mediaPlayer == null) {
                        // This bundled raw sound is used when the stored song cannot be found.
                        mediaPlayer = MediaPlayer.create(this, R.raw.frog_hongnanpa);
                        mediaPlayer.start();
                    }
                }
            } else {
                Uri ringUri = Uri.parse(prefs.getString("ringToneUri", ""));
                RingtoneManager rManager = new RingtoneManager(this);
                Ringtone ringtone = rManager.getRingtone(this, ringUri);
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    // The player gets its data source before the volume check. On the 0 branch
                    // releaseMediaPlayer clears it again.
                    mediaPlayer.setDataSource(this, ringUri);

                    AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    if (audioManager != null) {
                        if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        } else {
                            releaseMediaPlayer();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The motion animation starts on every call; stopMotionAnimation ends it on completion or
        // on a scroll touch.
        this.motionImage.setVisibility(View.VISIBLE);
        this.motionImage.setBackgroundResource(R.drawable.music_motion_list);
        this.motionAnimation = (AnimationDrawable) this.motionImage.getBackground();
        this.motionAnimation.start();

        Toast.makeText(this, getResources().getString(R.string.content_txt_24), Toast.LENGTH_SHORT).show();
        // The listeners are attached again on every call, even to a player that is already
        // running.
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {

                    // On completion the player is released, so the next preview creates a new one.
                    releaseMediaPlayer();
                    stopMotionAnimation();
                }
            });

            mediaPlayer.setOnErrorListener(new MediaErrorListener());
        }

    }

    /**
     * Uses the current "isRingTone" value, so only the stream selected now goes back to its
     * onCreate level. FLAG_PLAY_SOUND plays the system tone for the change, and a failure opens
     * the notification policy screen.
     */
    public final void restoreVolume() {
        try {
            if (audioManager != null) {
                if (!prefs.getBoolean("isRingTone", false)) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedMusicVolume, AudioManager.FLAG_PLAY_SOUND);
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, savedRingVolume, AudioManager.FLAG_PLAY_SOUND);
                }
            }
        } catch (Exception e) {
            openNotificationPolicySettings();
        }
    }

    /**
     * Stores whatever text the two time views show, together with "nSilentMode" set to true.
     * Callers either turn silent mode on or edit a time while it is on.
     */
    public final void saveSilentModeTimes() {

        SharedPreferences.Editor editor = getSharedPreferences("PNK_PREF", MODE_PRIVATE).edit();
        editor.putBoolean("nSilentMode", true);
        editor.putString("nStartTime", startTimeText.getText().toString());
        editor.putString("nEndTime", endTimeText.getText().toString());
        editor.apply();

    }

    /**
     * If PowerManager is null, the toggle and text stay as they were. Otherwise the toggle is on
     * with text c_13 when this package is exempt, and off with text c_12 when it is not.
     */
    public final void refreshBatteryOptimizationState() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            if (pm.isIgnoringBatteryOptimizations(getPackageName())) {
                batteryOptToggle.setChecked(true);
                batteryGuideText.setText(getResources().getString(R.string.c_13));
            } else {
                batteryOptToggle.setChecked(false);
                batteryGuideText.setText(getResources().getString(R.string.c_12));
            }
        }
    }

    /**
     * A two-button question dialog. Cancel only closes it; confirm closes it and opens this app's
     * detail settings in a new task, where the permission can be granted by hand. Exceptions are
     * swallowed.
     */
    public final void showPermissionDialog() {
        try {
            if (!isFinishing()) {

                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_question);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ((TextView) dialog.findViewById(R.id.txtContent)).setText(getResources().getString(R.string.info_auth_text));

                Button btnCancel = (Button) dialog.findViewById(R.id.buttonCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.buttonCancel) {
                            if (!isFinishing() && dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                });

                ((Button) dialog.findViewById(R.id.buttonConfirm)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (view.getId() == R.id.buttonConfirm) {
                            if (!isFinishing() && dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            try {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    }
                });

                // isFinishing is checked again right before show, after the listeners have been
                // set up.
                if (!isFinishing()) {
                    dialog.show();
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * The null check lets this run before any preview has started; motionImage is hidden in every
     * case.
     */
    public final void stopMotionAnimation() {
        if (this.motionAnimation != null) {
            this.motionAnimation.stop();
        }
        this.motionImage.setVisibility(View.GONE);
    }

    /**
     * Setting the field to null is what lets playAlarmSound create a new player; calling release
     * alone would leave the released instance in the field and block new previews.
     */
    public final void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
