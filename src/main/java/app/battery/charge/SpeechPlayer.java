package app.battery.charge;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Locale;

/**
 * Speaks one text at a time on the music stream, then restores the volume.
 */
public final class SpeechPlayer extends PrefsActivity implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {
    public AudioManager audioManager;
    public Context context;
    public String pendingText;
    public TextToSpeech tts = null;
    public int originalVolume = 0;

    public SpeechPlayer(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService("audio");
        // Stream 3 is STREAM_MUSIC. The level is saved so onUtteranceCompleted can restore it.
        // Flag 4 is FLAG_PLAY_SOUND.
        this.originalVolume = this.audioManager.getStreamVolume(3);
        // Defaults to 5 when nVolume is unset. The value is passed through without clamping.
        int nVolume = this.context.getSharedPreferences("PNK_PREF", 0).getInt("nVolume", 5);
        this.audioManager.setStreamVolume(3, nVolume, 4);
    }

    public static void installTtsData(Context context) {
        Intent installIntent = new Intent();
        installIntent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(installIntent);
    }

    /**
     * While an engine exists, the text is dropped and false is returned. Otherwise the text is
     * kept and spoken from onInit.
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
            // 0 is SUCCESS. -1 and -2 are LANG_MISSING_DATA and LANG_NOT_SUPPORTED, which put the
            // volume back and shut down and reset tts so the next speak starts over.
            if (status == 0) {
                Locale deviceLocale = Locale.getDefault();
                int result = this.tts.setLanguage(deviceLocale);
                if (result != -1 && result != -2) {
                    this.tts.setSpeechRate(0.9f);
                    this.tts.setOnUtteranceCompletedListener(this);
                    HashMap<String, String> textToSpeech = new HashMap<>();
                    textToSpeech.put("utteranceId", "MessageId");
                    StringBuilder sb = new StringBuilder();
                    sb.append("");
                    // The same id for every utterance of this instance.
                    sb.append(hashCode());
                    String uniqueUtteranceId = sb.toString();
                    // 0 is QUEUE_FLUSH, which drops anything already queued.
                    this.tts.speak(this.pendingText, 0, null, uniqueUtteranceId);
                    return;
                }
            }
            // As after an utterance: the volume goes back and the engine is shut down and cleared.
            onUtteranceCompleted(null);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public final void onUtteranceCompleted(String s) {
        AudioManager audioManager = this.audioManager;
        if (audioManager != null) {
            audioManager.setStreamVolume(3, this.originalVolume, 4);
        }
        // Shut down and cleared so the next speak builds a new engine.
        this.tts.shutdown();
        this.tts = null;
    }
}
