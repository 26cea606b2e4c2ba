/*
 * Shows a full-screen battery alert whose behaviour depends on the intent's action extra. For
 * "fulled" or "TRICKLE_FULL" it animates the charge bars and works out quiet mode from stored
 * quiet hours and Do Not Disturb. It then raises the alert volume and plays a ringtone, chosen
 * song or bundled sound, vibrates, or does both, as the stored alert mode says, and can stop on a
 * gyroscope pickup. For "tts" it draws the low-battery gauge and either speaks a warning or plays
 * a sound. Playback state is held in the player fields, audioManager, savedVolume and the static
 * isSilentOrDnd, and in the PNK_PREF preferences, whose isc flag is cleared when an alert ends.
 * applySilentAndVolume must run before startAlarm, because startAlarm reads isSilentOrDnd.
 */
package altelix.app.battery.charge.notification;

import util.DateFormatter;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;

import app.battery.support.ThemedVibrateActivity;
import app.battery.support.FinishStatusTask;
import app.battery.support.BatteryStatusAdInitListener;
import app.battery.support.BatteryStatusBannerLoader;

import app.battery.charge.FileUtils;
import app.battery.charge.NotificationHelper;
import app.battery.charge.SpeechPlayer;

public class BatteryPinkStatusActivity extends ThemedVibrateActivity {

    public ImageView batteryLine, batteryLinePlus, motionImage;
    public TextView ratioText, musicText, ttsStateText;

    /**
     * Five gauge segments, with bar1 the lowest and bar5 the highest. updateBatteryBars animates
     * one of them by level, and updateBatteryGauge fills them for the low-battery screen.
     */
    public Button bar1, bar2, bar3, bar4, bar5;
    public FrameLayout adContainer;
    public AdView adView;
    public RelativeLayout mainLayout;
    public Vibrator vibrator;
    /**
     * Assigned in handleIntent and read only there. Other methods open the same PNK_PREF file
     * through local variables.
     */
    public SharedPreferences pref;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pink_battery_status);

        ratioText = findViewById(R.id.ratioTxt);
        musicText = findViewById(R.id.musicTxt);
        // Used for alert modes 1 and 2, and stopped through cancelVibration.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        ttsStateText = findViewById(R.id.tv_playState);
        motionImage = findViewById(R.id.imgViewMotion);
        mainLayout = findViewById(R.id.relLayout1);

        batteryLine = findViewById(R.id.imageView2);
        batteryLinePlus = findViewById(R.id.imageView9);

        bar1 = findViewById(R.id.bar1);
        bar2 = findViewById(R.id.bar2);
        bar3 = findViewById(R.id.bar3);
        bar4 = findViewById(R.id.bar4);
        bar5 = findViewById(R.id.bar5);

        // Initializes the ads SDK before the banner loader is queued. The listener receives the
        // completion callback.
        MobileAds.initialize(this,
                new BatteryStatusAdInitListener());


        adContainer = findViewById(R.id.ad_view_container);
        // post queues the banner loader on the UI thread after the container is attached, instead
        // of running it during onCreate.
        adContainer.post(new BatteryStatusBannerLoader(this));

        // Only the launching intent is handled here. Later intents to this instance arrive through
        // onNewIntent, which calls the same handler.
        handleIntent(getIntent());

    }

    @Override
    public final void onDestroy() {
        // Every ad lifecycle call is guarded, because adView may still be null.
        if (adView != null) {
            adView.destroy();
        }
        stopAlarm();
        stopRingtone();

        // Clears isc with commit, which writes synchronously before teardown continues.
        // stopAndFinish and resetState clear the flag the same way.
        SharedPreferences pref = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("isc", false);
        edit.commit();

        // A Handler on the current (main) looper repeats both stops two seconds after destruction.
        // At that point each stop only acts if its player field was set again in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopAlarm();
                stopRingtone();
            }
        }, 2000);
        // unregisterReceiver throws for a receiver that was never registered, so the flag set in
        // handleIntent guards the call.
        if(isReceiverRegistered) {
            unregisterReceiver(powerReceiver);
        }

        if(sensorManager != null){
            sensorManager.unregisterListener(gyroListener);
        }
        // Only restores anything if applySilentAndVolume fetched audioManager, which means a
        // non-quiet full-charge alert ran.
        restoreVolume();
        cancelVibration();
        // The stops run again after the volume and vibration cleanup. Each is a no-op once its
        // player field is null.
        stopAlarm();
        stopRingtone();
        super.onDestroy();
    }

    /**
     * Static, so the value outlives any one instance of this activity. applySilentAndVolume writes
     * it, and startAlarm and handleIntent read it.
     */
    public static boolean isSilentOrDnd = false;

    public final void showMusicTitle() {
        LinearLayout musicLayout1 = (LinearLayout) findViewById(R.id.musicLayout);
        musicLayout1.setVisibility(View.VISIBLE);
        // Default two-line title, used when no stored song can be found.
        String title = getResources().getString(R.string.content_txt_49) + "\n" + getResources().getString(R.string.content_txt_50);
        SharedPreferences pref = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
        try {
            String path = "content://media" + pref.getString("alarmSongPath", "");
            if (FileUtils.hasRows(getApplicationContext(), Uri.parse(path))) {
                title = getResources().getString(R.string.content_txt_49) + "\n" + pref.getString("asn", "");
            }
        } catch (Exception e) {

        }
        musicText.setText(title);

        // Switches the icon to the playing animation list. stopMotionAnimation later swaps in the
        // stop list.
        motionImage.setBackgroundResource(R.drawable.music_motion_list);
        AnimationDrawable motionAni = (AnimationDrawable) motionImage.getBackground();
        motionAni.start();

    }


    /**
     * Decides quiet mode into isSilentOrDnd, then, only when not quiet, saves the current volume
     * and sets the stored alert volume.
     */
    public final void applySilentAndVolume() {

        SharedPreferences pref = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);

        if (pref.getBoolean("nSilentMode", false)) {
            Calendar c = Calendar.getInstance();
            // Current time in minutes since midnight; for example, 13:45 becomes 825.
            int nowTime = (c.get(Calendar.HOUR_OF_DAY) * 60) + (c.get(Calendar.MINUTE));
            // Times are stored as H:mm strings. A value without a colon or with non-digits makes
            // split or parseInt throw, and handleIntent's RuntimeException catch then resets
            // state.
            String fullStart = pref.getString("nStartTime", "23:00");
            String fullEnd = pref.getString("nEndTime", "08:00");
            String[] splitFullStart = fullStart.split(":");
            String[] splitFullEnd = fullEnd.split(":");

            int convertStartMin = (Integer.parseInt(splitFullStart[0]) * 60) + Integer.parseInt(splitFullStart[1]);
            int convertEndMin = (Integer.parseInt(splitFullEnd[0]) * 60) + Integer.parseInt(splitFullEnd[1]);

            // the quiet period may wrap past midnight
            if ((convertStartMin > convertEndMin) && (((convertStartMin <= nowTime) && (nowTime <= (24 * 60))) || (nowTime
                    <= convertEndMin)) || ((convertStartMin < convertEndMin) && (convertStartMin <= nowTime) && (nowTime <= convertEndMin))) {
                // Example with the defaults 23:00–08:00: start is 1380 and end is 480. At 01:30
                // (90) now ≤ end, so the period is quiet; at 12:00 (720) neither part holds. When
                // start equals end, neither branch matches, so the period is never quiet.
                isSilentOrDnd = true;
            } else {
                isSilentOrDnd = false;
            }
        } else {
            isSilentOrDnd = false;
        }

        int zenMode = 0;
        try {
            // If zen_mode is missing, zenMode stays 0 and only the quiet-hours result counts. The
            // switch below only logs the value.
            zenMode = Settings.Global.getInt(BatteryPinkStatusActivity.this.getContentResolver(), "zen_mode");
            switch (zenMode) {
                case 1:
                    Log.e("TAG", "DnD : ON - Priority Only");
                    break;
                case 2:
                    Log.e("TAG", "DnD : ON - Total Silence");
                    break;
                case 3:
                    Log.e("TAG", "DnD : ON - Alarms Only");
                    break;
                case 0:
                    Log.e("TAG", "DnD : OFF");
                    break;
                default:
                    Log.e("TAG", String.format(Locale.getDefault(),
                            "DnD : Some other value in the future? Or obscure mfctr implementation? [%d]", zenMode));
                    break;
            }
        } catch (Settings.SettingNotFoundException e) {
        }

        // any Do Not Disturb mode counts as silent
        if (zenMode > 0)
            isSilentOrDnd = true;

        if (!isSilentOrDnd) {
            try {
                // The AudioManager is fetched only here, and restoreVolume depends on it. In quiet
                // mode it stays null unless an earlier call set it, so the volume is neither
                // changed nor restored. A later run through onNewIntent finds the alert volume
                // already applied, so only the first run saves the volume.
                boolean volumeSaved = audioManager != null;
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                SharedPreferences pref2 = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
                // The target volume defaults to 5 when nVolume is unset, and is applied as an
                // absolute index on the chosen stream.
                int volume = pref2.getInt("nVolume", 5);
                // Songs use the music stream and ringtones the ring stream. restoreVolume picks
                // the stream from the same isRingTone preference.
                int streamAlarm = AudioManager.STREAM_MUSIC;

                if (!pref2.getBoolean("isRingTone", false)) {
                    streamAlarm = AudioManager.STREAM_MUSIC;
                    if (!volumeSaved) savedVolume = audioManager.getStreamVolume(streamAlarm);
                } else {
                    streamAlarm = AudioManager.STREAM_RING;
                    if (!volumeSaved) savedVolume = audioManager.getStreamVolume(streamAlarm);
                }
                audioManager.setStreamVolume(streamAlarm, volume, AudioManager.FLAG_PLAY_SOUND);
            } catch (Exception e) {
                // Any failure to read or set the volume goes to handleRingerPolicy.
                handleRingerPolicy();
            }
        }
    }

    /**
     * Picks and starts the full-charge sound. In quiet mode it only shows the title; otherwise it
     * plays a ringtone, the chosen song, or the bundled sound. Any exception ends in a looping
     * bundled sound.
     */
    public final void startAlarm() {
        try {
            // Releases any earlier song player first, so a repeated alert through onNewIntent
            // doesn't leave two players running.
            stopAlarm();

            SharedPreferences pf = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
            String songPath = pf.getString("alarmSongPath", "");

            // alarmSongUri is only replaced when a path is stored. With an empty path it keeps its
            // earlier value, but the song branch checks songPath and falls back to the bundled
            // sound.
            if (!DateFormatter.isEmpty(songPath)) {
                alarmSongUri = Uri.parse("content://media" + songPath);
            }

            if (isSilentOrDnd) {
                // silent: only show what would play
                boolean useRingtone = pf.getBoolean("isRingTone", false);
                if (!useRingtone) {
                    showMusicTitle();
                    // showMusicTitle starts the playing animation, so the stop animation is set
                    // right after it.
                    stopMotionAnimation();
                } else {
                    stopMotionAnimation();
                    LinearLayout musicLayout1 = findViewById(R.id.musicLayout);
                    musicLayout1.setVisibility(View.VISIBLE);

                    String rt = pf.getString("ringToneUri", "");
                    Uri ringToneUri = Uri.parse(rt);

                    // If this lookup or getTitle throws, the outer catch starts the looping
                    // bundled sound, even in quiet mode.
                    ringtone = RingtoneManager.getRingtone(BatteryPinkStatusActivity.this, ringToneUri);

                    String title = ringtone.getTitle(BatteryPinkStatusActivity.this);
                    musicText.setText(title);
                }

            } else {
                if (pf.getBoolean("isRingTone", false) == true) {
                    try {
                        // Any earlier ringtone player is released before a new one is created.
                        stopRingtone();

                        String rt = pf.getString("ringToneUri", "");
                        Uri ringToneUri = Uri.parse(rt);

                        // The Ringtone object is kept only for its title; playback uses a separate
                        // MediaPlayer on the same URI.
                        ringtone = RingtoneManager.getRingtone(BatteryPinkStatusActivity.this, ringToneUri);

                        ringtonePlayer = new MediaPlayer();
                        ringtonePlayer.setDataSource(BatteryPinkStatusActivity.this, ringToneUri);

                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                        // Plays only when the ring stream volume is above zero. At zero the player
                        // is never prepared or started, but the title and animation below still
                        // appear.
                        if (audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                            ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
                            ringtonePlayer.setLooping(false);
                            ringtonePlayer.prepare();
                            ringtonePlayer.start();
                        }

                        String title = ringtone.getTitle(BatteryPinkStatusActivity.this);


                        LinearLayout ringtonelinearLayout = findViewById(R.id.musicLayout);
                        ringtonelinearLayout.setVisibility(View.VISIBLE);
                        musicText.setText(title);
                        motionImage.setBackgroundResource(R.drawable.music_motion_list);
                        AnimationDrawable motionAni = (AnimationDrawable) motionImage.getBackground();
                        motionAni.start();

                        ringtonePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // With nIsRepeat the finished ringtone restarts. Otherwise pickup
                                // detection, the player and the animation stop, and the screen
                                // closes only if nBatteryLevel is below 100; the default of 100
                                // keeps it open.
                                if (pf.getBoolean("nIsRepeat",false)) {
                                    if (mp != null) mp.start();
                                } else {
                                    unregisterSensor(BatteryPinkStatusActivity.this);
                                    stopRingtone();
                                    stopMotionAnimation();
                                    if (pf.getInt("nBatteryLevel",100) < 100){
                                        stopAndFinish();
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        // A ringtone that cannot be opened or played goes to the bundled fallback
                        // below.
                        stopRingtone();
                        throw e;
                    }
                } else {
                    // play the chosen song if it still exists, else the bundled sound
                    if (!DateFormatter.isEmpty(songPath) && FileUtils.hasRows(getApplicationContext(), alarmSongUri)) {

                        // A stored song whose media row still exists is prepared synchronously. A
                        // prepare error throws to the outer catch.
                        alarmPlayer = new MediaPlayer();
                        alarmPlayer.setDataSource(BatteryPinkStatusActivity.this, alarmSongUri);
                        alarmPlayer.prepare();
                    } else {
                        // MediaPlayer.create returns a prepared player, or null on failure, which
                        // is why start is null-checked.
                        alarmPlayer = MediaPlayer.create(BatteryPinkStatusActivity.this,
                                R.raw.frog_hongnanpa);
                    }
                    if (alarmPlayer != null && !alarmPlayer.isPlaying()) {
                        alarmPlayer.start();
                    }
                    // The listener checks again whether the song still exists. A real song without
                    // nIsRepeat is released and may close the screen. A song with nIsRepeat, or
                    // the bundled sound, restarts, so the bundled sound loops until something
                    // stops it.
                    alarmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (!DateFormatter.isEmpty(songPath) && FileUtils.hasRows(getApplicationContext(), alarmSongUri)) {
                                if (!pf.getBoolean("nIsRepeat", false)) {
                                    unregisterSensor(BatteryPinkStatusActivity.this);
                                    alarmPlayer.stop();
                                    alarmPlayer.release();
                                    alarmPlayer = null;
                                    stopMotionAnimation();
                                    if (pf.getInt("nBatteryLevel",100) < 100){
                                        stopAndFinish();
                                    }

                                } else {
                                    if(mp==null) return;
                                    mp.start();
                                }
                            }else{
                                if(mp==null) return;
                                mp.start();
                            }
                        }
                    });
                    // Returning false from the error listener makes MediaPlayer call the
                    // completion listener above, which restarts or stops by the same rules.
                    alarmPlayer.setOnErrorListener(new ErrorIgnoreListener());
                    // The title is shown only after playback has been started.
                    showMusicTitle();
                }

            }

        } catch (Exception e) {
            // Fallback for every exception above, including the rethrown ringtone failure. The
            // bundled sound loops through LoopCompletionListener, and the music title is shown.
            alarmPlayer = MediaPlayer.create(BatteryPinkStatusActivity.this,
                    R.raw.frog_hongnanpa);
            if (alarmPlayer != null && !alarmPlayer.isPlaying()) {
                alarmPlayer.start();
            }
            alarmPlayer.setOnCompletionListener(new LoopCompletionListener());
            alarmPlayer.setOnErrorListener(new ErrorIgnoreListener());
            showMusicTitle();
        }
    }

    /**
     * Without notification-policy access it opens the system screen for granting it. With access
     * it silences the ringer through audioManager, which stays null unless applySilentAndVolume
     * fetched it.
     */
    public final void handleRingerPolicy() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            if (notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                startActivity(intent);
            } else if (notificationManager != null && notificationManager.isNotificationPolicyAccessGranted()) {
                if(audioManager != null) audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public final void updateBatteryBars(int ratio) {
        try {
            // The fade-in is applied before the 100% check, so a full battery still fades in, but
            // no bar animates.
            Animation animFade = AnimationUtils.loadAnimation(BatteryPinkStatusActivity.this, R.anim.fade_in);
            mainLayout.setAnimation(animFade);
        } catch (Exception e) {
        }

        if (ratio == 100) return;

        // Each band animates one bar and clears the backgrounds of the bars above it, leaving
        // lower bars as they are. For example, 65 clears bar5 and animates bar4.
        if (ratio >= 80) {
            animateBar(bar5);
        } else if (ratio >= 60) {
            bar5.setBackground(null);
            animateBar(bar4);
        } else if (ratio >= 40) {
            bar5.setBackground(null);
            bar4.setBackground(null);
            animateBar(bar3);
        } else if (ratio >= 20) {
            bar5.setBackground(null);
            bar4.setBackground(null);
            bar3.setBackground(null);
            animateBar(bar2);
        } else if (ratio < 20) {
            bar5.setBackground(null);
            bar4.setBackground(null);
            bar3.setBackground(null);
            bar2.setBackground(null);
            animateBar(bar1);
        }
    }

    /**
     * On unplug it stops and releases both players, restoring the saved volume after each one, and
     * stops vibration and animation. The screen stays open, and the receiver stays registered
     * until onDestroy.
     */
    public BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                        if (alarmPlayer != null) {
                            alarmPlayer.stop();
                            alarmPlayer.release();
                            alarmPlayer = null;
                            restoreVolume();
                        }
                        if (ringtonePlayer != null) {
                            ringtonePlayer.stop();
                            ringtonePlayer.release();
                            ringtonePlayer = null;
                            restoreVolume();
                        }
                        cancelVibration();
                        stopMotionAnimation();

                    }
                }
            }
        }
    };

    /**
     * Set by registerSensor and read by unregisterSensor and onDestroy. It is null until pickup
     * mode registers a listener.
     */
    public SensorManager sensorManager = null;
    /**
     * registerSensor unregisters the previous listener before replacing it, so only the newest one
     * is ever registered.
     */
    public GyroscopeListener gyroListener;

    /**
     * Each call removes the earlier listener and creates a new one, so the integrated angle
     * restarts from zero. A failure is only logged and leaves pickup detection off.
     */
    public final void registerSensor() {
        try {
            unregisterSensor(this);
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            Sensor rotationSensor = null;
            if (sensorManager != null) {
                rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            }
            gyroListener = new GyroscopeListener();
            sensorManager.registerListener(gyroListener, rotationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Integrates the gyroscope's x-axis rate into an angle and treats more than 3 degrees of
     * rotation as the phone being picked up.
     */
    public final class GyroscopeListener implements SensorEventListener {
        /**
         * Signed radians accumulated since this listener was created; rotation the other way
         * lowers it.
         */
        public double angle = 0.0;
        /**
         * Nanosecond timestamp of the previous event, held as a double; it is 0 before the first
         * event.
         */
        public double lastTimestamp = 0.0;

        @Override
        public void onSensorChanged(SensorEvent event) {
            double x = event.values[0];
            double y = event.values[1];
            double z = event.values[2];

            // Converts nanoseconds to seconds. The factor is a float literal widened to double.
            double diffSeconds = 1.0E-9f * (event.timestamp - lastTimestamp);
            lastTimestamp = event.timestamp;

            // After the assignment above, this is non-zero only when the old timestamp was
            // non-zero. On the first event the old value is 0 and the difference is zero, so the
            // whole uptime is not integrated.
            if (diffSeconds - (lastTimestamp * 1.0E-9f) != 0.0) {
                // Example: a rate of 0.1 rad/s over 0.6 s adds 0.06 rad, about 3.4 degrees.
                angle += x * diffSeconds;
                double degree = 0.0;

                try {
                    // Rounded to one decimal. Locale.US keeps a dot as the separator, which
                    // parseDouble accepts.
                    degree = Double.parseDouble(String.format(Locale.US, "%.1f", angle * (180 / Math.PI)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // the phone was picked up
                if (degree > 3.0) {
                    // Unregisters first, so later events don't repeat the stop.
                    unregisterSensor(BatteryPinkStatusActivity.this);
                    // Pickup acts only on alarmPlayer; if it is null, only the vibration is
                    // cancelled. When it is stopped, FinishStatusTask is scheduled on a new Timer
                    // for 3000 ms.
                    if (alarmPlayer != null) {
                        alarmPlayer.stop();
                        alarmPlayer.release();
                        alarmPlayer = null;
                        restoreVolume();
                        stopMotionAnimation();
                        new Timer().schedule(new FinishStatusTask(BatteryPinkStatusActivity.this), 3000);
                    }
                    cancelVibration();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }


    /**
     * Dispatches on the action extra: full-charge alerts, low-battery warnings, or finish for
     * anything else. The shown percentage comes from the ratio extra, which defaults to 0.
     */
    public final void handleIntent(Intent intent) {
        int lowBatteryMode;
        int ratio;
        String action;
        String sTypeOriginal;

        pref = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);

        try {
            if (intent == null) {
                finish();
                return;
            }
            // On Android 10 and above, the posted notification named by NOTIFICATION_ID (default
            // 0) and then all others are cancelled. On 9 and below, a charge-complete notification
            // is posted instead when nNotificationMode is on.
            int api = Build.VERSION.SDK_INT;
            if (api > Build.VERSION_CODES.P) {
                NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(intent.getIntExtra("NOTIFICATION_ID",0));
                nm.cancelAll();
            }
            action = intent.getStringExtra("action");
            ratio = intent.getIntExtra("ratio", 0);
            ratioText.setText(String.valueOf(ratio)+"%");

            if (action != null && (action.equals("fulled") || action.equals("TRICKLE_FULL"))) {
                updateBatteryBars(ratio);
                // Must come before startAlarm and the vibration checks, because both read
                // isSilentOrDnd.
                applySilentAndVolume();
                if (api <= Build.VERSION_CODES.P) {
                    if (pref.getBoolean("nNotificationMode", false)) {
                        if(!BatteryPinkStatusActivity.this.isFinishing()){
                            NotificationHelper.showChargeComplete(getApplicationContext());
                        }
                    }
                }

                // nAlertMode 0 means sound only, 1 vibration only, and any other value both.
                // Pickup detection is registered only in the modes that play sound.
                int mode = pref.getInt("nAlertMode", 0);
                boolean isPickup = pref.getBoolean("nPickupMode", false);

                if (mode == 0) {
                    if (isPickup == true) {
                        registerSensor();
                    }
                    startAlarm();
                } else if (mode == 1) {
                    if (!isSilentOrDnd) {
                        int vibrateVal = pref.getInt("nVibrateVal", 0);
                        if (vibrateVal == 0) {
                            // A repeat index of 0 loops the pattern from its start until
                            // cancelVibration. vibrateVal 3 gives one 7000 ms pulse, and values
                            // outside 0–4 give no vibration.
                            vibrator.vibrate(DateFormatter.PATTERN_SHORT, 0);
                        } else if (vibrateVal == 1) {
                            vibrator.vibrate(DateFormatter.PATTERN_DOUBLE, 0);
                        } else if (vibrateVal == 2) {
                            vibrator.vibrate(DateFormatter.patternTriple(), 0);
                        } else if (vibrateVal == 3) {
                            vibrator.vibrate(7000);
                        } else if (vibrateVal == 4) {
                            vibrator.vibrate(DateFormatter.patternLong(), 0);
                        }
                    }
                } else {
                    if (isPickup == true) {
                        registerSensor();
                    }
                    // In the combined mode, sound starts before vibration.
                    startAlarm();
                    if (!isSilentOrDnd) {
                        int vibrateVal = pref.getInt("nVibrateVal", 0);
                        if (vibrateVal == 0) {
                            vibrator.vibrate(DateFormatter.PATTERN_SHORT, 0);
                        } else if (vibrateVal == 1) {
                            vibrator.vibrate(DateFormatter.PATTERN_DOUBLE, 0);
                        } else if (vibrateVal == 2) {
                            vibrator.vibrate(DateFormatter.patternTriple(), 0);
                        } else if (vibrateVal == 3) {
                            vibrator.vibrate(7000);
                        } else if (vibrateVal == 4) {
                            vibrator.vibrate(DateFormatter.patternLong(), 0);
                        }
                    }
                }

                // Registered on each full-charge intent; the flag lets onDestroy unregister it.
                IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_DISCONNECTED);
                registerReceiver(this.powerReceiver, filter);
                isReceiverRegistered = true;

            } else if (action != null && action.equals("tts")) {
                // low battery: speak the warning (lowbMode 0) or play a sound
                if (pref.getInt("lowbMode",0) == 0) {
                    // Any non-zero lowbMode selects the sound branch.
                    lowBatteryMode = 0;
                } else {
                    lowBatteryMode = 1;
                }
                TextView textTV = findViewById(R.id.ttsTextView);
                textTV.setVisibility(View.VISIBLE);

                ttsStateText.setVisibility(View.INVISIBLE);
                // sType selects the message band. A missing extra makes the equals calls throw,
                // and the inner catch blocks handle that.
                sTypeOriginal = intent.getStringExtra("sType");

                // Low-battery gauge drawables replace the charging bars here.
                updateBatteryGauge(ratio);

                // A lowsel above 0 means a single custom level, nClvl (default 10), is used
                // instead of the fixed bands.
                int lowSelection = pref.getInt("lowsel",0);
                if (lowBatteryMode == 0) {
                    LinearLayout musicLayout1 = findViewById(R.id.musicLayout);
                    musicLayout1.setVisibility(View.INVISIBLE);

                    SpeechPlayer speechPlayer = new SpeechPlayer(BatteryPinkStatusActivity.this);

                    try {
                        if (lowSelection > 0) {
                            // custom low-battery level
                            int customLevel = pref.getInt("nClvl",10);
                            // If the custom level differs from the current ratio, the method
                            // returns before speaking or setting text; for example, nClvl 10 at
                            // ratio 12.
                            if(customLevel==ratio){
                                saveInt("nTCust",ratio);
                            }else{
                                return;
                            }

                            speechPlayer.speak(getResources().getString(R.string.content_txt_25));

                            textTV.setText(getResources().getString(R.string.content_txt_25));

                        } else {
                            if (sTypeOriginal.equals("VERY_VERY_LOW")) {
                                if (ratio == 2) {
                                    // Each band stores the ratio under its own key only at its two
                                    // exact levels, such as 2 or 5 here. Other ratios are still
                                    // spoken but nothing is stored.
                                    saveInt("nTtsModeInt6",ratio);
                                } else if (ratio == 5) {
                                    saveInt("nTtsModeInt5",ratio);
                                }

                                speechPlayer.speak(getResources().getString(R.string.content_txt_26));
                                textTV.setText(getResources().getString(R.string.content_txt_26));

                            } else if (sTypeOriginal.equals("VERY_LOW")) {
                                if (ratio == 7) {
                                    saveInt("nTtsModeInt1",ratio);
                                } else if (ratio == 10) {
                                    saveInt("nTtsModeInt2",ratio);
                                }

                                speechPlayer.speak(getResources().getString(R.string.content_txt_26));
                                textTV.setText(getResources().getString(R.string.content_txt_26));
                            } else if (sTypeOriginal.equals("LOW")) {
                                if (ratio == 15) {
                                    saveInt("nTtsModeInt3",ratio);
                                } else if (ratio == 20) {
                                    saveInt("nTtsModeInt4",ratio);
                                }

                                speechPlayer.speak(getResources().getString(R.string.content_txt_25));
                                textTV.setText(getResources().getString(R.string.content_txt_25));
                            } else if (sTypeOriginal.equals("FIRST_LOW")) {
                                if (ratio == 25) {
                                    saveInt("nTtsModeInt7",ratio);
                                } else if (ratio == 30) {
                                    saveInt("nTtsModeInt8",ratio);
                                }
                                speechPlayer.speak(getResources().getString(R.string.content_txt_25));
                                textTV.setText(getResources().getString(R.string.content_txt_25));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while speaking, including a missing sType, leads to
                        // installTtsData.
                        SpeechPlayer.installTtsData(getApplicationContext());
                    }


                } else {
                    try {
                        // Uses the same band rules as the speech branch but only sets the text.
                        // For a custom level that doesn't match, the text stays empty and the
                        // sound below still plays.
                        if (lowSelection > 0) {
                            if (pref.getInt("nClvl",10) == ratio) {
                                saveInt("nTCust",ratio);
                                textTV.setText(getResources().getString(R.string.content_txt_25));
                            }
                        } else if (sTypeOriginal.equals("VERY_VERY_LOW")) {
                            if (ratio == 2) {
                                saveInt("nTtsModeInt6",ratio);
                            } else if (ratio == 5) {
                                saveInt("nTtsModeInt5",ratio);
                            }
                            textTV.setText(getResources().getString(R.string.content_txt_26));
                        } else if (sTypeOriginal.equals("VERY_LOW")) {
                            if (ratio == 7) {
                                saveInt("nTtsModeInt1",ratio);
                            } else if (ratio == 10) {
                                saveInt("nTtsModeInt2",ratio);
                            }
                            textTV.setText(getResources().getString(R.string.content_txt_26));
                        } else if (sTypeOriginal.equals("LOW")) {
                            if (ratio == 15) {
                                saveInt("nTtsModeInt3",ratio);
                            } else if (ratio == 20) {
                                saveInt("nTtsModeInt4",ratio);
                            }
                            textTV.setText(getResources().getString(R.string.content_txt_25));
                        } else if (sTypeOriginal.equals("FIRST_LOW")) {
                            if (ratio == 25) {
                                saveInt("nTtsModeInt7",ratio);
                            } else if (ratio == 30) {
                                saveInt("nTtsModeInt8",ratio);
                            }
                            textTV.setText(getResources().getString(R.string.content_txt_25));
                        }

                        motionImage.setBackgroundResource(R.drawable.music_motion_list);
                        AnimationDrawable motionAni = (AnimationDrawable) motionImage.getBackground();
                        motionAni.start();

                        String rt = pref.getString("lbru","");
                        // lbru holds the low-battery ringtone URI. When it is empty, the bundled
                        // sound plays once, because its completion listener releases the player
                        // and calls resetState.
                        if(DateFormatter.isEmpty(rt)){
                            stopAlarm();
                            alarmPlayer = MediaPlayer.create(BatteryPinkStatusActivity.this,
                                    R.raw.frog_hongnanpa);

                            if (alarmPlayer != null) {
                                alarmPlayer.start();
                            }

                            if (alarmPlayer != null) {
                                alarmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        alarmPlayer.stop();
                                        alarmPlayer.release();
                                        alarmPlayer = null;
                                        stopMotionAnimation();
                                        resetState();
                                    }
                                });
                                // PlaybackErrorListener returns false, so an error also runs the
                                // completion listener and its cleanup.
                                alarmPlayer.setOnErrorListener(new PlaybackErrorListener());
                            }
                        }else{
                            stopRingtone();

                            Uri ringToneUri = Uri.parse(rt);

                            ringtone = RingtoneManager.getRingtone(BatteryPinkStatusActivity.this, ringToneUri);

                            ringtonePlayer = new MediaPlayer();
                            ringtonePlayer.setDataSource(BatteryPinkStatusActivity.this, ringToneUri);

                            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                            // Same ring-volume gate as startAlarm. At zero volume nothing plays,
                            // so the completion listener never fires.
                            if (audioManager != null && audioManager
                                    .getStreamVolume(AudioManager.STREAM_RING) != 0) {
                                ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
                                ringtonePlayer.setLooping(false);
                                ringtonePlayer.prepare();
                                ringtonePlayer.start();
                            }

                            String title = ringtone.getTitle(BatteryPinkStatusActivity.this);
                            LinearLayout ringtonelinearLayout = findViewById(R.id.musicLayout);
                            ringtonelinearLayout.setVisibility(View.VISIBLE);

                            musicText.setText(title);

                            ringtonePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                // When the ringtone ends, playback stops and resetState clears
                                // isc, but the screen stays open.
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    unregisterSensor(BatteryPinkStatusActivity.this);

                                    stopRingtone();
                                    stopMotionAnimation();
                                    resetState();
                                }

                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {
                // An unknown or missing action closes the screen.
                finish();
            }
        } catch (RuntimeException e) {
            // A RuntimeException anywhere above, such as a malformed quiet-hours time, stops both
            // players and clears isc without closing the screen.
            resetState();

        } catch (Exception e) {
            // Any other exception only shows a toast.
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.content_txt_100),Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Fetched only by applySilentAndVolume. While it is null, restoreVolume does nothing and
     * handleRingerPolicy cannot change the ringer mode.
     */
    public AudioManager audioManager = null;
    /**
     * Plays the chosen song or the bundled sound. Every stop path releases it and sets it to null,
     * and the null checks elsewhere rely on that.
     */
    public MediaPlayer alarmPlayer = null;
    /**
     * A separate player for ringtone URIs, so stopAlarm and stopRingtone can stop each sound
     * independently.
     */
    public MediaPlayer ringtonePlayer = null;
    public Ringtone ringtone;
    /**
     * The alert stream volume before the first raise; restoreVolume writes it back.
     */
    public int savedVolume = 0;
    public boolean isReceiverRegistered = false;
    public Uri alarmSongUri = null;

    public final void stopAlarm() {
        // Stop, release, then null, so repeated calls are no-ops.
        if (alarmPlayer != null) {
            alarmPlayer.stop();
            alarmPlayer.release();
            alarmPlayer = null;
        }
    }

    public final void stopRingtone() {
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    public final void animateBar(Button bar) {
        // Each call loads a fresh bar_fade animation and attaches it to the given bar.
        Animation animFade = AnimationUtils.loadAnimation(BatteryPinkStatusActivity.this, R.anim.bar_fade);
        bar.setAnimation(animFade);
    }


    /**
     * Used by back, the close button and completion listeners. Even if cleanup throws, the
     * activity still finishes.
     */
    public final void stopAndFinish() {
        try {
            stopAlarm();
            stopRingtone();
            SharedPreferences pref= getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("isc",false);
            edit.commit();
            finish();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Writes savedVolume back to the stream chosen by isRingTone. It does nothing before
     * applySilentAndVolume has fetched audioManager, so quiet-mode alerts leave the volume
     * untouched.
     */
    public final void restoreVolume() {
        try {
            if (audioManager == null) return;
            SharedPreferences pref2 = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
            int streamAlarm = AudioManager.STREAM_MUSIC;
            if (!pref2.getBoolean("isRingTone", false)) {
                streamAlarm = AudioManager.STREAM_MUSIC;
                audioManager.setStreamVolume(streamAlarm, savedVolume, AudioManager.FLAG_PLAY_SOUND);
            } else {
                streamAlarm = AudioManager.STREAM_RING;
                audioManager.setStreamVolume(streamAlarm, savedVolume, AudioManager.FLAG_PLAY_SOUND);
            }
        } catch (Exception e) {
            handleRingerPolicy();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 2019 re-runs handleRingerPolicy; other codes are ignored.
        if (requestCode == 2019) {
            handleRingerPolicy();
        }
    }

    @Override
    public final void onBackPressed() {
        // Back stops playback and clears isc before finishing, instead of the default behaviour.
        stopAndFinish();
    }


    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new alert reuses this instance. handleIntent runs again, replacing the players and
        // registering the receiver again.
        handleIntent(intent);
    }

    /**
     * A static helper that takes the activity, so listeners and anonymous callbacks can call it.
     * It does nothing before registerSensor has run.
     */
    public static void unregisterSensor(BatteryPinkStatusActivity activity) {
        if(activity.sensorManager != null){
            activity.sensorManager.unregisterListener(activity.gyroListener);
        }
    }

    @Override
    public final void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    public final void stopMotionAnimation() {
        try {
            // Swaps in the stop animation list and starts it. Failures, such as a background that
            // isn't an AnimationDrawable, are only logged.
            motionImage.setBackgroundResource(R.drawable.music_motion_stop_list);
            AnimationDrawable motionAni = (AnimationDrawable) motionImage.getBackground();
            motionAni.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same cleanup as stopAndFinish, but the activity stays open.
     */
    public final void resetState() {
        stopAlarm();
        stopRingtone();
        SharedPreferences pref= getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("isc",false);
        edit.commit();
    }

    public final void cancelVibration() {
        try {
            // Any exception from the vibrator is swallowed, so cleanup continues.
            if (vibrator.hasVibrator()) {
                vibrator.cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Example: 25 fills bar1 and bar2, 35 fills bar1–bar3, and 15 fills only bar1. bar4 and bar5
     * are always cleared.
     */
    public final void updateBatteryGauge(int ratio) {
        batteryLinePlus.setBackgroundResource(R.drawable.battery_line_sero_plus_xml);
        batteryLine.setBackgroundResource(R.drawable.battery_line_sero_xml);

        if (ratio >= 30) {
            bar5.setBackground(null);
            bar4.setBackground(null);
            bar3.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
            bar2.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
        } else if (ratio < 20) {
            bar5.setBackground(null);
            bar4.setBackground(null);
            bar3.setBackground(null);
            bar2.setBackground(null);
        } else {
            bar5.setBackground(null);
            bar4.setBackground(null);
            bar3.setBackground(null);
            bar2.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
        }
        bar1.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
    }
    public void onCloseBtnClicked(View v) {
        // Close button handler: stops playback, clears isc and finishes.
        stopAndFinish();
    }
}
