/*
 * Manages one text-to-speech engine, created in onStart and shut down in onStop. Each speak call
 * requests transient audio focus on the music stream. Focus is returned when an utterance
 * completes, when the engine rejects the text, when speech is stopped, or when the engine is
 * released. The engine and the AudioManager sit in one holder object that also serves as the lock,
 * because the engine's init and progress callbacks may run on other threads. Between start and
 * stop, a broadcast listener lets named intents trigger speak or stop.
 */
package com.ralrevio.support.audio;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import androidx.annotation.NonNull;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.log.ToString;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;

import java.util.HashMap;

public class StdTextToSpeechManager extends StdManager {

    private static final String TAG = "StdTextToSpeechManager";

    private static final Logger L = new Logger(TAG);

    /**
     * Both fields are read and written only while holding the ML lock, and both are null before
     * onStart and after onStop.
     */
    private static class MustLock {
        TextToSpeech tts;
        AudioManager audioManager;
    }

    private final MustLock ML = new MustLock();

    /**
     * Focus changes are only logged, so speech is not paused or ducked when focus is lost.
     */
    private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    L.i("<< OnAudioFocusChangeListener onAudioFocusChange AUDIOFOCUS_LOSS");
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    L.i("<< OnAudioFocusChangeListener onAudioFocusChange AUDIOFOCUS_GAIN");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    L.i("<< OnAudioFocusChangeListener onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    L.i("<< OnAudioFocusChangeListener onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;
            }
        }
    };

    private final UtteranceProgressListener mUtteranceProgressListener = new UtteranceProgressListener() {

        @Override
        public void onStart(String utteranceId) {
            L.i("<< UtteranceProgressListener onStart", utteranceId);
        }

        @Override
        public void onDone(String utteranceId) {
            L.i("<< UtteranceProgressListener onDone", utteranceId);
            // Completion is one of the points where focus is returned, alongside a rejected speak,
            // stopSpeaking and releaseTts.
            releaseAudioFocus();
        }

        @Override
        public void onError(String utteranceId) {
            L.e("<< UtteranceProgressListener onError", utteranceId);
        }
    };

    /**
     * Action names are this class's qualified name plus a suffix. SPEAK_HI flushes the queue and
     * SPEAK appends to it, and both ignore an intent that has no "msg" extra. The listener is
     * started in onStart and stopped in onStop.
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        static final String PREFIX = "com.ralrevio.support.audio.StdTextToSpeechManager.";

        private final static String SPEAK =
                PREFIX + "SPEAK";

        private final static String SPEAK_HI =
                PREFIX + "SPEAK_HI";

        private final static String STOP_SPEAKING =
                PREFIX + "STOP_SPEAKING";

        @Override
        protected void onReceive(String intentName, Intent intent) {
            L.w("onReceive", intentName);
            switch (intentName) {
                case SPEAK_HI: {
                    String msg = intent.getStringExtra("msg");
                    if (msg != null) {
                        speak(msg, true);
                    }
                    break;
                }

                case SPEAK: {
                    String msg = intent.getStringExtra("msg");
                    if (msg != null) {
                        speak(msg, false);
                    }
                    break;
                }

                case STOP_SPEAKING:
                    stopSpeaking();
                    break;
            }
        }

        @Override
        protected void populateFilter(IntentFilter intentFilter) {
            intentFilter.addAction(SPEAK);
            intentFilter.addAction(SPEAK_HI);
            intentFilter.addAction(STOP_SPEAKING);
        }
    };

    public StdTextToSpeechManager(@NonNull Context context) {
        super(context);
    }

    /**
     * msg is converted to text by ToString.fromStrOrId. When clear is true the engine drops queued
     * utterances (QUEUE_FLUSH); when false the text is queued after them (QUEUE_ADD).
     */
    public void speak(@NonNull Object msg, boolean clear) {
        String text = ToString.fromStrOrId(getContext(), msg);

        TextToSpeech tts;
        // Only the reference is copied under the lock, and the engine itself is used after the
        // lock is released.
        synchronized (ML) {
            tts = ML.tts;
        }

        // ML.tts is set as soon as the engine is constructed, before onInit reports, so this check
        // catches only the not-started and already-stopped states.
        if (tts == null) {
            L.e("speak not initialised", text, clear);
            return;
        }

        L.i("speak", text, clear);
        requestAudioFocus();
        // Appending the current time in milliseconds gives each call its own id for the progress
        // listener logs, although two calls in the same millisecond get the same id.
        String utteranceId = "Wahoo" + TimeInstant.nowMs();
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);

        // The id goes into the params map under KEY_PARAM_UTTERANCE_ID so that the progress
        // listener receives it.
        @SuppressWarnings("deprecation")
        boolean ok = tts.speak(text, clear ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, params) == TextToSpeech.SUCCESS;
        L.ie(ok, "speak", ToString.ok(ok), text, clear);
        // The utterance was not queued when speak fails, so focus is returned here rather than in
        // onDone.
        if (!ok) {
            releaseAudioFocus();
        }
    }

    /**
     * Stopping and releasing focus happen under one lock, so releaseTts cannot clear ML.tts
     * partway through.
     */
    public void stopSpeaking() {
        synchronized (ML) {
            if (ML.tts == null) {
                L.e("stopSpeaking not initialised");
                return;
            }

            L.i("stopSpeaking");

            ML.tts.stop();

            // releaseAudioFocus locks ML again, and because Java monitors are reentrant this does
            // not block.
            releaseAudioFocus();
        }
    }

    @Override
    protected void onStart() {
        L.i("onStart");
        requestTts();
        mTestReceiver.start(getContext());
    }

    @Override
    protected void onStop() {
        L.i("onStop");
        releaseTts();
        mTestReceiver.stop();
    }

    /**
     * Abandons focus for this manager's listener and does nothing once audioManager has been
     * cleared. Any exception is logged and does not propagate.
     */
    private void releaseAudioFocus() {
        L.i("releaseAudioFocus");
        try {
            synchronized (ML) {
                if (ML.audioManager != null) {
                    ML.audioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
                }
            }
        } catch (Exception e) {
            L.e("releaseAudioFocus Exception", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The order matters: stop, shut down, then release focus while audioManager is still set, and
     * only then clear both fields. Clearing them first would skip the focus release.
     */
    private void releaseTts() {
        synchronized (ML) {
            if (ML.tts == null) {
                L.e("releaseTts already released");
                return;
            }

            L.i("releaseTts");
            ML.tts.stop();
            ML.tts.shutdown();
            releaseAudioFocus();

            ML.audioManager = null;
            ML.tts = null;
        }
    }

    private void requestAudioFocus() {
        L.i("requestAudioFocus");
        try {
            synchronized (ML) {
                // The result of the focus request is not checked, so speech goes ahead even if
                // focus is denied.
                if (ML.audioManager != null) {
                    ML.audioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                }
            }
        } catch (Exception e) {
            L.e("requestAudioFocus Exception", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * A second onStart while the engine exists only logs an error and leaves the running engine in
     * place.
     */
    private void requestTts() {
        synchronized (ML) {
            if (ML.tts != null) {
                L.e("requestTts already initialised");
                return;
            }

            L.i("requestTts");
            Context context = getContext();
            ML.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            ML.tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {

                @Override
                public void onInit(int status) {
                    boolean ok = status == TextToSpeech.SUCCESS;
                    L.ie(ok, "<< OnInitListener onInit", ToString.ok(ok));
                    synchronized (ML) {
                        // onInit can arrive after releaseTts has cleared the field, and this check
                        // stops the listener from being set on a null engine.
                        if (ML.tts == null) {
                            return;
                        }
                        // The progress listener is attached whatever the init status is.
                        ML.tts.setOnUtteranceProgressListener(mUtteranceProgressListener);
                    }
                }
            });
        }
    }

    //
    // Manager stuff
    //

    @NonNull
    @Override
    protected String TAG() {
        return TAG;
    }

    private static StdTextToSpeechManager sInstance;

    /**
     * Caches the first non-null result of StdApp.getManager, so a null result is looked up again
     * on the next call.
     */
    public static StdTextToSpeechManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdTextToSpeechManager.class);
        }
        return sInstance;
    }

}
