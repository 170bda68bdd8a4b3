// Stand-in for iFlytek's cloud speech SpeechSynthesizer: speaks text through Android's TextToSpeech,
// with "speed" and "volume" (0-100, 50 = normal speed) applied; text handed over before the engine
// is ready is spoken once it is. The listener hears onSpeakBegin and onCompleted on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

public class SpeechSynthesizer {
    private static final int ERROR_ENGINE = 20999;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final TextToSpeech mTts;
    private final Bundle mSpeakParams = new Bundle();
    private boolean mReady;
    private String mLastText;
    private SynthesizerListener mListener;

    private SpeechSynthesizer(Context context, final InitListener initListener) {
        mTts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                mReady = status == TextToSpeech.SUCCESS;
                if (initListener != null) {
                    initListener.onInit(mReady ? 0 : ERROR_ENGINE);
                }
                if (mReady && mLastText != null) {
                    speak(mLastText);
                }
            }
        });
        mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onSpeakBegin();
                        }
                    }
                });
            }

            @Override
            public void onDone(String utteranceId) {
                completed(null);
            }

            @Override
            public void onError(String utteranceId) {
                completed(new SpeechError(ERROR_ENGINE, "TextToSpeech error"));
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(context, listener);
    }

    /**
     * Only "speed" and "volume" are applied, each parsed as an integer, and true is returned for
     * every key; iFlytek's synthesizer also takes other parameters, such as the voice name.
     */
    public boolean setParameter(String key, String value) {
        if ("speed".equals(key)) {
            mTts.setSpeechRate(Integer.parseInt(value) / 50f);
        } else if ("volume".equals(key)) {
            mSpeakParams.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, Integer.parseInt(value) / 100f);
        }
        return true;
    }

    /** Speaks text (replacing what is being spoken); returns 0 when handed on. */
    public int startSpeaking(String text, SynthesizerListener listener) {
        mLastText = text;
        mListener = listener;
        if (!mReady) {
            return 0;
        }
        return speak(text) == TextToSpeech.SUCCESS ? 0 : ERROR_ENGINE;
    }

    /** The text last handed to startSpeaking. */
    public String getLastSpokenText() {
        return mLastText;
    }

    private int speak(String text) {
        return mTts.speak(text, TextToSpeech.QUEUE_FLUSH, mSpeakParams, "speech");
    }

    private void completed(final SpeechError error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onCompleted(error);
                }
            }
        });
    }
}
