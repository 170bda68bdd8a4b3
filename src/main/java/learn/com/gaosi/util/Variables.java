/*
 * Holds a uri string and a bitmap in public static fields with plain getters and setters, so any
 * code in the process reads back the last value set.
 */
package learn.com.gaosi.util;

import android.graphics.Bitmap;

public class Variables {
    public static String uri;

    public static String getUri() {
        return uri;
    }

    public static void setUri(String uri) {
        Variables.uri = uri;
    }

    public static Bitmap bitmap;

    public static Bitmap getBitmap() {
        return bitmap;
    }

    public static void setBitmap(Bitmap bitmap) {
        Variables.bitmap = bitmap;
    }
}
