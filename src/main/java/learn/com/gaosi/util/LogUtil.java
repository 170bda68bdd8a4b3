/*
 * Forwards messages to android.util.Log at debug, info or error level.
 */
package learn.com.gaosi.util;

import android.util.Log;

/**
 * 日志工具类，所有日志使用同一个TAG
 */
public class LogUtil {

    private static final String TAG = "gaosi";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
