// Stand-in for iFlytek's cloud speech SpeechConstant: the parameter names the app uses.
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String APPID = "appid";
}
