/*
 * Speaks one text through the platform TextToSpeech engine at a volume taken from preferences,
 * then restores the music volume it replaced. The constructor saves the current STREAM_MUSIC level
 * and sets the stream to nVolume from PNK_PREF, which defaults to 5. speak only creates the engine
 * and stores the text. The onInit callback then sets the device locale and speaks, and
 * onUtteranceCompleted restores the volume and shuts the engine down so a later speak can start
 * again. While an engine exists, speak returns false and drops the new text.
 */
package app.battery.charge;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Locale;

public final class SpeechPlayer extends PrefsActivity implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {
    public AudioManager audioManager;
    public Context context;
    public String pendingText;
    public TextToSpeech tts = null;
    public int originalVolume = 0;

    public SpeechPlayer(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The level is saved so onUtteranceCompleted can restore it.
        this.originalVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int nVolume = this.context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE).getInt("nVolume", 5);
        // The volume changes as soon as the object is built, before anything is spoken.
        this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nVolume, AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * Opens the system screen for installing voice data. NEW_TASK lets this start from a context
     * that is not an Activity.
     */
    public static void installTtsData(Context context) {
        Intent installIntent = new Intent();
        installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(installIntent);
    }

    /**
     * Returns true only when it creates a new engine. The text is spoken later, from onInit, and
     * not in this call.
     */
    public final boolean speak(String text) {
        if (this.tts == null) {
            this.pendingText = text;
            this.tts = new TextToSpeech(this.context, this);
            return true;
        }
        return false;
    }

    @Override
    public final void onInit(int status) {
        try {
            // LANG_MISSING_DATA and LANG_NOT_SUPPORTED, like a failed init, put the volume back
            // and shut down and reset tts so the next speak starts over.
            if (status == TextToSpeech.SUCCESS) {
                Locale deviceLocale = Locale.getDefault();
                int result = this.tts.setLanguage(deviceLocale);
                if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                    // A rate of 0.9 is slightly slower than the normal rate of 1.0.
                    this.tts.setSpeechRate(0.9f);
                    this.tts.setOnUtteranceCompletedListener(this);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("utteranceId", "MessageId");
                    StringBuilder sb = new StringBuilder();
                    sb.append("");
                    // The utterance id is this object's hashCode, so it stays the same for every
                    // utterance of one player.
                    sb.append(hashCode());
                    String uniqueUtteranceId = sb.toString();
                    // QUEUE_FLUSH drops anything already queued.
                    this.tts.speak(this.pendingText, TextToSpeech.QUEUE_FLUSH, null, uniqueUtteranceId);
                    return;
                }
            }
            // As after an utterance: the volume goes back and the engine is shut down and cleared.
            onUtteranceCompleted(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onUtteranceCompleted(String utteranceId) {
        AudioManager audioManager = this.audioManager;
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.originalVolume, AudioManager.FLAG_PLAY_SOUND);
        }
        this.tts.shutdown();
        this.tts = null;
    }
}
