/*
 * Reads the screen width in pixels from the context's display metrics.
 */
package learn.com.gaosi.util;

import android.content.Context;

public class DeviceUtil {

    /**
     * 屏幕宽度（像素）
     */
    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
