/*
 * Reports whether the active network is connected. getActiveNetworkInfo gives null when there is
 * no active network, and that counts as not connected.
 */
package learn.com.gaosi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkTools {

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
