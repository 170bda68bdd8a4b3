/*
 * Returns the app's version name from the package manager. If the app's own package cannot be
 * found, it prints the stack trace and returns an empty string.
 */
package learn.com.gaosi.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtil {

    /**
     * 应用的版本名（manifest的versionName）
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
