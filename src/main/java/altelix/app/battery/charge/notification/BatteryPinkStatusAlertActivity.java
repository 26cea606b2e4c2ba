/*
 * Shows a full-screen alert over the lock screen when a battery-health value arrives in the
 * starting intent, then plays a siren or a looping vibration, depending on stored preferences.
 * onCreate decides the path. If the quiet-hours window in PNK_PREF covers the current time, or the
 * caution setting is 0, it posts a notification through NotificationHelper and finishes. Otherwise
 * applyAlertVolume saves the music-stream volume before raising it, and appFinish or onDestroy
 * later restore that volume, stop the vibration and release the player. Timer tasks fade the
 * images and schedule the hide step.
 */
package altelix.app.battery.charge.notification;

import util.DateFormatter;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Timer;

import app.battery.charge.NotificationHelper;
import app.battery.support.AlertRedImageFadeTask;
import app.battery.support.AlertBatteryFadeTask;
import app.battery.support.AlertHideTask;
import app.battery.support.ThemedVibrateActivity;

@SuppressWarnings("deprecation")
public class BatteryPinkStatusAlertActivity extends ThemedVibrateActivity
{
    /**
     * Static, so the value set by the latest onCreate is shared by every instance of this class.
     */
    public static boolean isSilent = false;
    public Vibrator vibrator;
    public MediaPlayer sirenPlayer = null;
    public AudioManager audioManager = null;
    /**
     * Music-stream volume read in applyAlertVolume before the alert level replaces it, and written
     * back on exit.
     */
    public int savedVolume = 0;
    public ImageView blueImage, redImage;
    public LinearLayout batteryLayout;
    public TextView contextText;

    /**
     * Volume is restored only when applyAlertVolume ran, which is when audioManager is non-null.
     */
    public final void appFinish() {
        if(audioManager != null) audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
        vibrator.cancel();
        if(sirenPlayer != null){
            sirenPlayer.release();
            sirenPlayer = null;
        }
        finish();
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pink_status_alert);
        // The same flags serve as mask and values: they turn the screen on, show the activity
        // above the keyguard, dismiss the keyguard and go full screen, so the alert is visible on
        // a locked phone.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        blueImage = findViewById(R.id.blueImage);
        redImage = findViewById(R.id.redImage);
        batteryLayout = findViewById(R.id.batteryRelayout);
        contextText = findViewById(R.id.contextTxt);

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.bar_fade);
        blueImage.setAnimation(anim);

        // The red image starts fading at 500 ms and the battery layout at 800 ms. Each uses its own
        // Timer thread.
        new Timer().schedule(new AlertRedImageFadeTask(this), 500);
        new Timer().schedule(new AlertBatteryFadeTask(this), 800);

        vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);

        Intent intent = getIntent();
        // On API 29 and later this cancels the notification whose id came in the intent, or id 0
        // when the extra is absent, and then every notification this app posted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            NotificationManager notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
            int notificationId = intent.getIntExtra("NOTIFICATION_ID", 0);
            notificationManager.cancel(notificationId);
            notificationManager.cancelAll();
        }
        SharedPreferences pref = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
        boolean silentMode = pref.getBoolean("nSilentMode", false);
        if(silentMode){
            Calendar c = Calendar.getInstance();
            int nowtimemins = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
            String startClock = pref.getString("nStartTime", "23:00");
            String endClock = pref.getString("nEndTime", "08:00");
            // Both stored times are "H:mm".
            String[] startClockArr = startClock.split(":");
            String[] endClockArr = endClock.split(":");
            int startTimes = Integer.parseInt(startClockArr[0]) * 60 + Integer.parseInt(startClockArr[1]);
            int endTimes = Integer.parseInt(endClockArr[0]) * 60 + Integer.parseInt(endClockArr[1]);
            // A start later than the end means the window crosses midnight. With 23:00 to 08:00
            // (1380 and 480), 01:30 is 90, which is at most 480, so the alert is silent. 12:00 is
            // 720 and matches neither side. A start earlier than the end is a same-day range, so
            // 09:00 to 17:00 silences 600. Equal start and end match neither case, so the alert is
            // never silent.
            if(startTimes > endTimes &&
                    (startTimes <= nowtimemins && nowtimemins <= 1440 || nowtimemins <= endTimes) ||
                    startTimes < endTimes && (startTimes <= nowtimemins && nowtimemins <= endTimes)) isSilent = true;
            else {
                // Only the non-silent paths call applyAlertVolume. The silent path leaves
                // audioManager null, so appFinish and onDestroy do not touch the volume.
                isSilent = false;
                applyAlertVolume();
            }
        } else {
            isSilent = false;
            applyAlertVolume();
        }

        // The extra defaults to 0. Only 3, 5 and 7 choose a message, and any other value keeps the
        // text the layout provides.
        int batteryHealth = intent.getIntExtra("sHealth", 0);
        if(batteryHealth == 3)
            contextText.setText(getResources().getString(R.string.content_txt_64));
        else if(batteryHealth == 5)
            contextText.setText(getResources().getString(R.string.content_txt_65));
        else if(batteryHealth == 7)
            contextText.setText(getResources().getString(R.string.content_txt_66));
        SharedPreferences ph = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
        int watchSetting = ph.getInt("nBatteryStatusCautionAlert", 0);
        // The caution setting is the radio index stored by CautionPinkActivity. A value of 0, or a
        // silent time, sends the alert as a notification instead and closes this screen.
        if(!isSilent && watchSetting > 0) {
            int alertMode = ph.getInt("nAlertMode", 0);
            // Mode 0 plays the siren once and schedules the hide task after 9 s. Any other mode
            // vibrates and schedules it after 7 s.
            if(alertMode == 0) {
                try {	// 재생할 음원을 등록한다.
                    sirenPlayer = MediaPlayer.create(this, R.raw.koreanpolicesiren);
                    sirenPlayer.setLooping(false); // 반복하지 않음
                    sirenPlayer.start(); //음원을 재생한다.
                } catch (Exception e) { }
                Timer timer = new Timer();
                timer.schedule(new AlertHideTask(this),9000);
            } else {
                // Repeat index 0 loops the pattern until vibrator.cancel() in appFinish or onDestroy.
                vibrator.vibrate(DateFormatter.getVibrationPattern(),0);
                Timer timer = new Timer();
                timer.schedule(new AlertHideTask(this),7000);
            }
        } else {
            NotificationHelper.showDangerAlert(getApplicationContext(), batteryHealth);
            // The fade timers were scheduled earlier in onCreate, so they still run after this
            // finish.
            finish();
        }
    }
    @Override
    public final void onDestroy() {
        // Same cleanup as appFinish but without finish. Both methods null the player after
        // release, so a second pass does not release it again.
        if(sirenPlayer != null){
            sirenPlayer.release();
            sirenPlayer = null;
        }
        if(audioManager != null) audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
        vibrator.cancel(); 	// 진동 종료
        super.onDestroy();
    }
    @Override
    public final void onPause() {
        super.onPause();

        // Handler() binds to this thread's looper. The posted EmptyRunnable does nothing when it
        // runs.
        Handler handler = new Handler();
        handler.postDelayed(new EmptyRunnable(), 500);
    }

    /**
     * Reads the current music volume into savedVolume before overwriting it, so the exit paths can
     * put it back. The stored nVolume level defaults to 5.
     */
    public final void applyAlertVolume(){
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        SharedPreferences ph = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
        int volume = ph.getInt("nVolume",5); //5단계
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
    }

    @Override
    public final void onBackPressed() {
        appFinish();
    }
    @Override
    public final void onResume() {
        super.onResume();
    }
}
