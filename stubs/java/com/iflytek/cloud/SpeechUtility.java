// Stand-in for iFlytek's cloud speech SpeechUtility: the app's speech set-up ("appid=..."), which
// nothing here needs; synthesis itself goes to Android's TextToSpeech (SpeechSynthesizer).
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility sUtility;

    /**
     * The params are ignored here, unlike iFlytek, which reads the appid from them.
     */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        sUtility = new SpeechUtility();
        return sUtility;
    }

    public static SpeechUtility getUtility() {
        return sUtility;
    }
}
