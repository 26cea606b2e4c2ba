/*
 * Shows an alert screen over the lock screen. Unless the current time falls in the user's quiet
 * window, it raises a stream volume and plays either the ringtone stored under "pfrt" or a bundled
 * sound while an animation runs. onCreate decides silentNow from the stored window, calls
 * adjustVolume to remember and replace the volume, then starts playback. onDestroy writes the
 * remembered volume back and releases both players. Both places pick the stream by the same test:
 * music when "pfrt" is empty, ring otherwise. When the bundled sound finishes, the animation
 * switches to its stop frames.
 */
package altelix.app.battery.charge.notification;

import util.DateFormatter;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import app.battery.support.PowerOffCompletionListener;
import app.battery.support.ThemedVibrateActivity;

public class PinkPowerOffActivity extends ThemedVibrateActivity {
    /**
     * Plays the stored ringtone. It is created in onCreate and freed by releaseRingPlayer, which
     * nulls it so a second release does nothing.
     */
    public MediaPlayer ringPlayer = null;
    /**
     * Plays the bundled sound; nulled when that sound completes or in onDestroy.
     */
    public MediaPlayer alarmPlayer = null;
    /**
     * Assigned only in adjustVolume, so onDestroy restores a volume only when adjustVolume ran,
     * which is on the paths where silentNow is false.
     */
    public AudioManager audioManager = null;
    /**
     * Level the chosen stream had before adjustVolume replaced it; onDestroy writes it back.
     */
    public int savedVolume = 0;
    public ImageView motionImage;
    /**
     * Static, so one value is shared by all instances; every branch of onCreate sets it before
     * playback is decided.
     */
    public static boolean silentNow;
    public SharedPreferences prefs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pink_power_off);
        // Notifications are cleared only on releases above Android 9 (API 28).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }

        motionImage = findViewById(R.id.imgMotionPo);
        this.prefs = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);

        String soundName = "";
        TextView txtContent = findViewById(R.id.txtContentPo);
        try {
            // A missing or unreadable ringtone throws here and leaves soundName empty, so the text
            // view shows nothing.
            Uri ringtoneUri = Uri.parse(getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE).getString("pfrt", ""));
            soundName = RingtoneManager.getRingtone(this, ringtoneUri).getTitle(this);
        } catch (Exception e) {
        }

        txtContent.setText(soundName);
        // Lets the alert appear and turn the screen on while the device is locked.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        TextView txtExit = findViewById(R.id.close_text);
        txtExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVibration();

                finish();
            }
        });
        findViewById(R.id.btnClosePo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btnClosePo) {
                    stopVibration();

                    finish();
                }
            }
        });

        Calendar cNow = Calendar.getInstance(); // 현재 날짜/시간 등의 각종 정보 얻기
        // The quiet window is compared in minutes since midnight.
        if (this.prefs.getBoolean("nSilentMode", false)) {
            int currentHour = cNow.get(Calendar.HOUR_OF_DAY);
            int currentMin = cNow.get(Calendar.MINUTE);
            // Ranges from 0 to 1439; for example 07:30 gives 7 * 60 + 30 = 450.
            int intCurrentTime = (currentHour * 60) + currentMin;
            String startClock = this.prefs.getString("nStartTime", "23:00");
            String endClock = this.prefs.getString("nEndTime", "08:00");
            // Both stored values look like "H:MM".
            String[] startParts = startClock.split(":");
            String[] endParts = endClock.split(":");
            int start_time_hour = Integer.parseInt(startParts[0]) * 60;
            int start_time_min = Integer.parseInt(startParts[1]);
            // The defaults 23:00 and 08:00 give a start of 1380 and an end of 480.
            int start_time = start_time_hour + start_time_min;
            int end_time_hour = Integer.parseInt(endParts[0]) * 60;
            int end_time_min = Integer.parseInt(endParts[1]);
            int end_time = end_time_hour + end_time_min;
            // A start later than the end means the window crosses midnight: silent from the start
            // to the end of the day, or from midnight up to the end. With 23:00–08:00, 07:30 (450
            // <= 480) is silent and 12:00 (720) is not.
            if (start_time > end_time) {
                if (start_time <= intCurrentTime && intCurrentTime <= 1440) {
                    silentNow = true;
                } else if (intCurrentTime <= end_time) {
                    silentNow = true;
                } else {
                    silentNow = false;
                    // Only the non-silent paths change the volume.
                    adjustVolume();
                }

            } else if (start_time >= end_time || start_time > intCurrentTime || intCurrentTime > end_time) {
                silentNow = false;
                adjustVolume();
            } else {
                silentNow = true;
            }
        } else {
            silentNow = false;
            adjustVolume();
        }
        // Drops any bundled-sound player still held so that playFrogSound can create a fresh one.
        if (this.alarmPlayer != null) {
            this.alarmPlayer.release();
            this.alarmPlayer = null;
        }
        // In the silent case nothing plays and the animation is not started.
        if (!silentNow) {
            this.motionImage.setBackgroundResource(R.drawable.music_motion_list);
            ((AnimationDrawable) this.motionImage.getBackground()).start();
            // With no stored ringtone the bundled sound is used, and the early return skips the
            // ring-stream setup.
            if (DateFormatter.isEmpty(this.prefs.getString("pfrt", ""))) {
                playFrogSound();
                return;
            }
            try {
                // Frees any earlier ringtone player before the reference is replaced.
                releaseRingPlayer();
                Uri mActualUri = Uri.parse(this.prefs.getString("pfrt", ""));
                this.ringPlayer = new MediaPlayer();
                this.ringPlayer.setDataSource(this, mActualUri);
                AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // Playback is skipped when the ring stream is at zero or the audio service is
                // unavailable. The player still stays allocated until onDestroy releases it.
                if (!(mAudioManager == null || mAudioManager.getStreamVolume(AudioManager.STREAM_RING) == 0)) {
                    this.ringPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                    this.ringPlayer.setLooping(false);
                    this.ringPlayer.prepare();
                    this.ringPlayer.start();
                }
                // The listener is attached whether or not the player was started.
                this.ringPlayer.setOnCompletionListener(new PowerOffCompletionListener(this));
            } catch (Exception e3) {
                releaseRingPlayer();
                playFrogSound();
            }
        }
    }

    /**
     * Undoes adjustVolume, then releases both players. super.onDestroy is called on every path.
     */
    @Override
    public final void onDestroy() {
        try {
            if (audioManager != null) {
                // Uses the same test adjustVolume used to pick the stream, so savedVolume goes
                // back to the stream it was read from.
                if (DateFormatter.isEmpty(prefs.getString("pfrt", ""))) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,savedVolume,AudioManager.FLAG_PLAY_SOUND);
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_RING,savedVolume,AudioManager.FLAG_PLAY_SOUND);
                }
            }
        } catch (Exception e0) {
            // If restoring fails, the ringer is silenced instead. If that throws too, teardown
            // returns right after super.onDestroy without the release step below.
            try {
                muteRinger();
            } catch (Exception e1) {
                e1.printStackTrace();
                super.onDestroy();
                return;
            }
        }
        try {
            if (this.alarmPlayer != null) {
                this.alarmPlayer.release();
                this.alarmPlayer = null;
            }
            releaseRingPlayer();
        }catch(Exception e3){
            e3.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Back only finishes, while the two close controls cancel vibration first.
     */
    @Override
    public final void onBackPressed() {
        finish();
    }

    /**
     * Static helper called from the bundled sound's completion listener; any exception is printed
     * and ignored.
     */
    public static void stopMotion(PinkPowerOffActivity pinkPowerOffActivity) {
        try {
            pinkPowerOffActivity.motionImage.setBackgroundResource(R.drawable.music_motion_stop_list);
            ((AnimationDrawable) pinkPowerOffActivity.motionImage.getBackground()).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without notification policy access the ringer mode is not changed; the settings screen where
     * the user can grant that access is opened instead. With access, the ringer is set to silent.
     * Nothing happens when the notification service is null.
     */
    public final void muteRinger() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            if (notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
            } else if (notificationManager != null && notificationManager.isNotificationPolicyAccessGranted()) {
                AudioManager mAudioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
                if (mAudioManager != null) {
                    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MediaPlayer.create returns null when the sound cannot be loaded, hence the null checks. On
     * completion the player is released, nulled, and the animation switches to its stop frames.
     */
    public final void playFrogSound() {
        this.alarmPlayer = MediaPlayer.create(this, R.raw.frog_hongnanpa);
        if (this.alarmPlayer != null) {
            this.alarmPlayer.start();
        }
        if (this.alarmPlayer != null) {
            this.alarmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    PinkPowerOffActivity.this.alarmPlayer.release();
                    PinkPowerOffActivity.this.alarmPlayer = null;
                    PinkPowerOffActivity.stopMotion(PinkPowerOffActivity.this);
                }
            });
            this.alarmPlayer.setOnErrorListener(new PlaybackErrorListener());
        }
    }

    /**
     * Any exception from the vibrator service is swallowed.
     */
    public final void stopVibration() {
        try {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).cancel();
        } catch (Exception e) {
        }
    }

    public final void releaseRingPlayer() {
        if (this.ringPlayer != null) {
            this.ringPlayer.release();
            this.ringPlayer = null;
        }
    }


    /**
     * Uses the music stream when no ringtone is stored and the ring stream otherwise. The level
     * comes from "nVolume", default 5. Any failure falls back to muteRinger.
     */
    public final void adjustVolume() { // 현재 볼륨을 저장하고 설정된 vol값으로 변경
        try {
            this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int vol = this.prefs.getInt("nVolume", 5);
            if (DateFormatter.isEmpty(this.prefs.getString("pfrt", ""))) {
                this.savedVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol,AudioManager.FLAG_PLAY_SOUND);
            } else {
                this.savedVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_RING);
                this.audioManager.setStreamVolume(AudioManager.STREAM_RING, vol,AudioManager.FLAG_PLAY_SOUND);
            }
        } catch (Exception e) {
            muteRinger();
        }
    }
}
