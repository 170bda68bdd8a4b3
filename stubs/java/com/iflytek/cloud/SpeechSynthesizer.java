// Stand-in for iFlytek's cloud speech SpeechSynthesizer: speaks text through Android's TextToSpeech.
// "speed" and "volume" (0-100, 50 = normal speed) are applied; other parameters are kept only.
// Callbacks reach the SynthesizerListener on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private static final int ERROR_ENGINE = 20999;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mParams = new HashMap<>();
    private final TextToSpeech mTts;
    private boolean mReady;
    private int mUtterances;
    private String mLastText;
    private String mPendingText;
    private SynthesizerListener mPendingListener;
    private final Map<String, SynthesizerListener> mListeners = new HashMap<>();
    private final Map<String, String> mTexts = new HashMap<>();

    private SpeechSynthesizer(Context context, final InitListener initListener) {
        mTts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                mReady = status == TextToSpeech.SUCCESS;
                if (initListener != null) {
                    initListener.onInit(mReady ? 0 : ERROR_ENGINE);
                }
                if (mPendingText != null) {
                    String text = mPendingText;
                    SynthesizerListener listener = mPendingListener;
                    mPendingText = null;
                    mPendingListener = null;
                    if (mReady) {
                        speak(text, listener);
                    } else if (listener != null) {
                        listener.onCompleted(new SpeechError(ERROR_ENGINE, "TextToSpeech failed to start"));
                    }
                }
            }
        });
        mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(final String utteranceId) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SynthesizerListener listener = mListeners.get(utteranceId);
                        if (listener != null) {
                            listener.onSpeakBegin();
                        }
                    }
                });
            }

            @Override
            public void onRangeStart(final String utteranceId, final int start, final int end, int frame) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SynthesizerListener listener = mListeners.get(utteranceId);
                        String text = mTexts.get(utteranceId);
                        if (listener != null && text != null && text.length() > 0) {
                            listener.onSpeakProgress(end * 100 / text.length(), start, end);
                        }
                    }
                });
            }

            @Override
            public void onDone(String utteranceId) {
                finish(utteranceId, null);
            }

            @Override
            public void onError(String utteranceId) {
                finish(utteranceId, new SpeechError(ERROR_ENGINE, "TextToSpeech error"));
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(context, listener);
    }

    public boolean setParameter(String key, String value) {
        mParams.put(key, value);
        if ("speed".equals(key) && value != null) {
            mTts.setSpeechRate(Integer.parseInt(value) / 50f);
        }
        return true;
    }

    /** Speaks text (replacing what is being spoken); returns 0 when handed on. */
    public int startSpeaking(String text, SynthesizerListener listener) {
        mLastText = text;
        if (!mReady) {
            mPendingText = text;
            mPendingListener = listener;
            return 0;
        }
        return speak(text, listener);
    }

    /** The text last handed to startSpeaking. */
    public String getLastSpokenText() {
        return mLastText;
    }

    private int speak(String text, SynthesizerListener listener) {
        String utteranceId = "utt" + (++mUtterances);
        if (listener != null) {
            mListeners.put(utteranceId, listener);
        }
        mTexts.put(utteranceId, text);
        Bundle params = new Bundle();
        String volume = mParams.get("volume");
        if (volume != null) {
            params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, Integer.parseInt(volume) / 100f);
        }
        int result = mTts.speak(text, TextToSpeech.QUEUE_FLUSH, params, utteranceId);
        return result == TextToSpeech.SUCCESS ? 0 : ERROR_ENGINE;
    }

    private void finish(final String utteranceId, final SpeechError error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                SynthesizerListener listener = mListeners.remove(utteranceId);
                mTexts.remove(utteranceId);
                if (listener != null) {
                    listener.onCompleted(error);
                }
            }
        });
    }
}
