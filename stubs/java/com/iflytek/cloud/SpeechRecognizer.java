/*
 * Replacement for iFlytek MSC's SpeechRecognizer, written from the app's calls, not the SDK's code.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Dictation. The microphone plus cloud service cannot exist here: a session hears the words a test
 * gave through {@link #setTestWords(String)} and nothing otherwise (then it ends with the
 * no-speech error). All callbacks run later on the main thread.
 */
public class SpeechRecognizer {
    private static String sTestWords = null;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final HashMap<String, String> mParams = new HashMap<String, String>();

    /**
     * Test hook: the words every following session hears, until set to null.
     */
    public static synchronized void setTestWords(String words) {
        sTestWords = words;
    }

    private static synchronized String getTestWords() {
        return sTestWords;
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Always reports 0 (success) to onInit; the iFlytek SDK passes its own error
                    // code here when start-up fails.
                    listener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    /**
     * Sets one parameter; SpeechConstant.PARAMS with null clears them all.
     */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            mParams.clear();
        } else {
            // Parameters are stored but never read, so language, accent, VAD timeouts and
            // ASR_AUDIO_PATH change nothing here, and no audio file is written, unlike in the SDK.
            mParams.put(key, value);
        }
        return true;
    }

    /**
     * Starts a session: begin of speech, volume, end of speech, then the last result or the
     * no-speech error.
     *
     * @return 0 (started)
     */
    public int startListening(final RecognizerListener listener) {
        final String words = getTestWords();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
                listener.onVolumeChanged(words == null ? 0 : 15, new byte[0]);
                listener.onEndOfSpeech();
                if (words == null || words.length() == 0) {
                    listener.onError(new SpeechError(SpeechError.ERROR_NO_SPEECH, "No speech heard"));
                } else {
                    listener.onResult(new RecognizerResult(toResultJson(words)), true);
                }
            }
        });
        return 0;
    }

    /**
     * Ends the session without results.
     */
    public void cancel() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    /**
     * Dictation result format: {"sn":1,"ls":true,"ws":[{"cw":[{"w":words}]}]}.
     */
    private static String toResultJson(String words) {
        try {
            JSONObject cw = new JSONObject().put("w", words);
            JSONObject ws = new JSONObject().put("cw", new JSONArray().put(cw));
            return new JSONObject().put("sn", 1).put("ls", true)
                    .put("ws", new JSONArray().put(ws)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
