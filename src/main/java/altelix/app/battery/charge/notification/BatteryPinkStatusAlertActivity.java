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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Timer;

import app.battery.charge.NotificationHelper;
import app.battery.support.AlertFadeInTask;
import app.battery.support.AlertFadeTask;
import app.battery.support.AlertHideTask;
import app.battery.support.ThemedVibrateActivity;

@SuppressWarnings("deprecation")
public class BatteryPinkStatusAlertActivity extends ThemedVibrateActivity
{
    /**
     * This is static, so every instance shares it. Each onCreate sets it again before the alert
     * mode is chosen.
     */
    public static boolean isSilent = false;
    public Vibrator v;
    public MediaPlayer mp = null;
    public AudioManager aManager = null;
    public int savedVolume = 0;
    public ImageView blueImage, redImage;
    public LinearLayout battery_layout;
    public TextView contextText;

    /**
     * Volume is restored only when applyAlertVolume ran, which is when aManager is non-null. Flag
     * 4 is AudioManager.FLAG_PLAY_SOUND.
     */
    public final void appFinish() {
        if(aManager != null) aManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 4);
        v.cancel();
        if(mp != null){
            mp.release();
            mp = null;
        }
        finish();
    }
    @Override
    public final void onCreate(Bundle s) {
        super.onCreate(s);
        setContentView(R.layout.activity_pink_status_alert);
        // These flags let the alert show over the lock screen and wake the display.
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
        battery_layout = findViewById(R.id.batteryRelayout);
        Button imageButton = findViewById(R.id.bar1);
        contextText = findViewById(R.id.contextTxt);

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.bar_fade);
        blueImage.setAnimation(anim);

        // The fade-in starts at 500 ms and the fade at 800 ms. Each uses its own Timer thread.
        new Timer().schedule(new AlertFadeInTask(this), 500);
        new Timer().schedule(new AlertFadeTask(this), 800);

        v = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);

        Intent intent = getIntent();
        // On API 29 and above, this cancels the id passed in the intent (default 0) and then every
        // notification of the app.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            NotificationManager notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
            int clearNoti = intent.getIntExtra("NOTIFICATION_ID", 0);
            notificationManager.cancel(clearNoti);
            notificationManager.cancelAll();
        }
        SharedPreferences pref = getSharedPreferences("PNK_PREF", 0);
        boolean isTimeSet = pref.getBoolean("nSilentMode", false);
        if(isTimeSet){
            Calendar c = Calendar.getInstance();
            // Minutes since midnight, 0..1439. For example, 23:30 gives 1410.
            int nowtimemins = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
            String startClock = pref.getString("nStartTime", "23:00");
            String endClock = pref.getString("nEndTime", "08:00");
            // Both stored times must be "H:mm". A value without a colon, or with non-numbers,
            // throws here.
            String[] startClockArr = startClock.split(":");
            String[] endClockArr = endClock.split(":");
            int startTimes = Integer.parseInt(startClockArr[0]) * 60 + Integer.parseInt(startClockArr[1]);
            int endTimes = Integer.parseInt(endClockArr[0]) * 60 + Integer.parseInt(endClockArr[1]);
            // If start > end, the window crosses midnight. With 23:00–08:00 (1380, 480), 1410 and
            // 300 are silent and 600 is not. Otherwise both ends are inclusive. Equal start and
            // end is never silent.
            if(startTimes > endTimes &&
                    (startTimes <= nowtimemins && nowtimemins <= 1440 || nowtimemins <= endTimes) ||
                    startTimes < endTimes && (startTimes <= nowtimemins && nowtimemins <= endTimes)) isSilent = true;
            else {
                isSilent = false;
                // Volume is raised only outside silent hours.
                applyAlertVolume();
            }
        } else {
            isSilent = false;
            applyAlertVolume();
        }

        int batteryHealth = intent.getIntExtra("sHealth", 0);
        // Codes other than 3, 5 or 7 leave the layout's default text.
        if(batteryHealth == 3)
            contextText.setText(getResources().getString(R.string.content_txt_64));
        else if(batteryHealth == 5)
            contextText.setText(getResources().getString(R.string.content_txt_65));
        else if(batteryHealth == 7)
            contextText.setText(getResources().getString(R.string.content_txt_66));
        SharedPreferences ph = getSharedPreferences("PNK_PREF", 0);
        int watchSetting = ph.getInt("nBatteryStatusCautionAlert", 0);
        // The setting is the radio index chosen in CautionPinkActivity, and 0 means off. When off
        // or silent, only a notification is shown and the screen closes at once.
        if(!isSilent && watchSetting > 0) {
            int alertMode = ph.getInt("nAlertMode", 0);
            if(alertMode == 0) {
                try {	// 재생할 음원을 등록한다.
                    // MediaPlayer.create returns null on failure. The catch then skips playback,
                    // but the screen still hides after 9 s.
                    mp = MediaPlayer.create(this, R.raw.koreanpolicesiren);
                    mp.setLooping(false); // 반복하지 않음
                    mp.start(); //음원을 재생한다.
                } catch (Exception e) { }
                Timer timer = new Timer();
                timer.schedule(new AlertHideTask(this),9000);
            } else {
                // Repeat index 0 loops the pattern until v.cancel() in appFinish or onDestroy.
                v.vibrate(DateFormatter.getVibrationPattern(),0);
                Timer timer = new Timer();
                timer.schedule(new AlertHideTask(this),7000);
            }
        } else {
            NotificationHelper.showDangerAlert(getApplicationContext(), batteryHealth);
            finish();
        }
    }
    @Override
    public final void onDestroy() {
        if(mp != null){
            mp.release();
            mp = null;
        }
        if(aManager != null) aManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 4);
        v.cancel(); 	// 진동 종료
        super.onDestroy();
    }
    @Override
    public final void onPause() {
        super.onPause();

        Handler handler = new Handler();
        handler.postDelayed(new EmptyRunnable(), 500);
    }

    /**
     * Saves the current music volume before overriding it so that it can be restored later. Uses 5
     * when nothing is stored.
     */
    public final void applyAlertVolume(){
        aManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        savedVolume = aManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        SharedPreferences ph = getSharedPreferences("PNK_PREF", 0);
        int vSetting = ph.getInt("nVolume",5); //5단계
        aManager.setStreamVolume(AudioManager.STREAM_MUSIC, vSetting, 4);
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
