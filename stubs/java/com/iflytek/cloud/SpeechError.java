// Stand-in for iFlytek's cloud speech SpeechError: why a synthesis failed.
package com.iflytek.cloud;

public class SpeechError extends Exception {

    public SpeechError(int errorCode, String description) {
        super(errorCode + " " + description);
    }
}
