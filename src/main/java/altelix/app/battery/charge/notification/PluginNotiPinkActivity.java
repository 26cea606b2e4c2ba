/*
 * Full-screen charge alert that shows over the lock screen and animates a five-segment battery bar
 * for the ratio passed in the intent. It then vibrates and plays the default notification sound
 * unless the PNK_PREF flag nSndCnn is set. When the action extra is start, onCreate drives the
 * whole sequence: the bars and a 100 ms vibration at once, the sound step 500 ms later on the main
 * thread, and a FinishPluginNotiTask given this activity 2 s after that on a Timer thread. On API
 * 29+ the app's notifications are cancelled at launch and again 7 s later. muteRinger runs when a
 * result with request code 2019 returns.
 */
package altelix.app.battery.charge.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import app.battery.support.FinishPluginNotiTask;
import app.battery.support.ThemedVibrateActivity;

public class PluginNotiPinkActivity extends ThemedVibrateActivity {
    public RelativeLayout mainLayout;

    /**
     * bar1 is the lowest segment and bar5 the highest; updateBars clears backgrounds from the top
     * down.
     */
    public Button bar1, bar2, bar3, bar4, bar5;
    public SharedPreferences prefs;
    public Vibrator vibrator;

    @Override
    public final void onDestroy() {
        try{
            // Stops any vibration still running when the activity goes away; failures are ignored
            // so that super.onDestroy always runs.
            if( (vibrator != null) && (this.vibrator.hasVibrator()) )
            { this.vibrator.cancel(); }
        }catch(Exception e)
        {}
        super.onDestroy();
    }

    /**
     * Silencing the ringer needs notification-policy access, so without it this call only opens
     * the access settings screen. Once access is granted, a later call sets the ringer to silent.
     */
    public final void muteRinger(){
        NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try{
            if (notiManager != null && !notiManager.isNotificationPolicyAccessGranted()){
                Intent rSetIntent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                startActivity(rSetIntent); }
            else if (notiManager != null && notiManager.isNotificationPolicyAccessGranted()) {
                Context context = getApplicationContext();
                AudioManager audioManager;
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }
            }
        }catch(Exception err){
            err.printStackTrace();
        }
    }

    /**
     * Maps a charge percentage onto the five bars: every bar above the current level loses its
     * background, and the bar at that level blinks with bar_fade. For example, ratio 65 reaches
     * the >= 60 branch, which clears bar5 and fades bar4; ratio 10 clears bar5 to bar2 and fades
     * bar1.
     */
    public final void updateBars(int ratio){
        try{
            // The whole layout fades in for every ratio, 100 included, before any branch is
            // chosen; a failed animation load is ignored.
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            mainLayout.setAnimation(anim);
        }catch(Exception err)
        {}
        // At 100 percent every bar keeps its background and none blinks.
        if (ratio == 100)
        {
            return;
        }
        if (ratio >= 80)
        {
            fadeButton(bar5);
        }
        else if (ratio >= 60)
        {
            bar5.setBackground(null);
            fadeButton(bar4);
        }
        else if (ratio >= 40)
        {
            bar5.setBackground(null);
            bar4.setBackground(null);
            fadeButton(bar3);
        }
        else if (ratio >= 20)
        {
            bar5.setBackground(null);
            bar4.setBackground(null);
            bar3.setBackground(null);
            fadeButton(bar2);
        }
        else if (ratio < 20)
        {
            // Every ratio below 20 lands here, negative values included, because all higher ratios
            // took an earlier branch.
            bar5.setBackground(null);
            bar4.setBackground(null);
            bar3.setBackground(null);
            bar2.setBackground(null);
            fadeButton(bar1);
        }
    }

    public final void fadeButton(Button bar){
        Animation fadeAnim = AnimationUtils.loadAnimation(this, R.anim.bar_fade);
        bar.setAnimation(fadeAnim);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result for request code 2019 triggers muteRinger; all other results are ignored.
        if (requestCode == 2019) {
            muteRinger();
        }
    }

    @Override
    public final void onBackPressed(){
        try{
            this.finish();
        }catch(SecurityException ssEx){
            ssEx.printStackTrace();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void onCloseBtnClicked(View view){
        try{
            this.finish();
        }catch(SecurityException ssEx){
            ssEx.printStackTrace();
        }catch (Exception err){
            err.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti_pink_plugin);
        Window window = this.getWindow();
        // These flags wake the screen, show the window over the lock screen and ask to dismiss the
        // keyguard, so the alert is visible on a locked device.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);


        final int sdkInt = Build.VERSION.SDK_INT;
        // On API 29 and later, the app's notifications are cleared before the alert content is set
        // up.
        if( sdkInt > Build.VERSION_CODES.P )
        {
            NotificationManager notimanager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notimanager.cancelAll();
        }

        this.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mainLayout = findViewById(R.id.relLayout1);
        bar1 = findViewById(R.id.bar1); bar2 = findViewById(R.id.bar2);
        bar3 = findViewById(R.id.bar3); bar4 = findViewById(R.id.bar4);
        bar5 = findViewById(R.id.bar5);
        // Shares the PNK_PREF file with the game-mode overlay and the counter receiver; only
        // nSndCnn is read from it here.
        this.prefs = this.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
        try{
            Intent intent = this.getIntent();

            if(intent == null){
                // Without an intent there is nothing to show, so the screen closes at once.
                finish();
            }
            else {
                String action = intent.getStringExtra("action");
                // A missing ratio defaults to 0, which updateBars treats as the lowest level.
                int ratio = intent.getIntExtra("ratio", 0);
                // Any action other than start leaves the screen open with the bars untouched, and
                // it starts no sound or timers.
                if (action != null && action.equals("start")) {
                    updateBars(ratio);
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        vibrator.vibrate(100);
                    }
                    // Handler() binds to the main looper here because onCreate runs on the UI
                    // thread, so this runnable runs there 500 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            boolean muted = false;
                            SharedPreferences prefs = PluginNotiPinkActivity.this.prefs;
                            // When nSndCnn is true the sound is skipped, but the finish task is
                            // still scheduled.
                            muted = prefs.getBoolean("nSndCnn", false);
                            //* ********************************************************************** 2.벨소리 재생
                            if (!muted) {
                                try {
                                    Context context = PluginNotiPinkActivity.this;
                                    Uri soundUri;
                                    Context appContext = context.getApplicationContext();
                                    soundUri = RingtoneManager.getActualDefaultRingtoneUri(
                                            appContext,
                                            RingtoneManager.TYPE_NOTIFICATION
                                    );
                                    if (soundUri != null) {
                                        Ringtone ringtone;
                                        ringtone = RingtoneManager.getRingtone(context.getApplicationContext(), soundUri);
                                        // If the notification sound URI does not resolve to a
                                        // Ringtone, the default ringtone URI is tried instead.
                                        if (ringtone == null) {
                                            ringtone = RingtoneManager.getRingtone
                                                    (
                                                            context.getApplicationContext(),
                                                            Settings.System.DEFAULT_RINGTONE_URI
                                                    );
                                        }
                                        ringtone.play();
                                    }
                                } catch (Exception e) {
                                    // When sound playback throws, a 110 ms vibration stands in as
                                    // the cue.
                                    Vibrator vibrator = (Vibrator) PluginNotiPinkActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
                                    if (vibrator != null) {
                                        vibrator.vibrate(110);
                                    }
                                }
                            }

                            // The finish task runs on the Timer's own thread 2 s after the sound
                            // step, which is about 2.5 s after onCreate.
                            Timer timer = new Timer();
                            timer.schedule(new FinishPluginNotiTask(PluginNotiPinkActivity.this), 2000);
                        }
                    }, 500);
                    // A second cancelAll runs on a Timer thread 7 s after launch, clearing
                    // notifications posted in the meantime.
                    if( sdkInt > Build.VERSION_CODES.P )
                    {
                        Timer clearTimer = new Timer();
                        TimerTask clearTask = new TimerTask() {
                            @Override
                            public void run() {
                                NotificationManager notimanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                notimanager.cancelAll();
                            }
                        };
                        clearTimer.schedule(clearTask, 7000);
                    }
                }
            }
        }catch (Exception err){}
    }
}
