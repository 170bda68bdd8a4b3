/*
 * Decodes the image file at the given path at full size, with no sampling.
 */
package learn.com.gaosi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class CameraUtil {

    /**
     * 读取本地图片文件，文件不存在或无法解码时返回null
     */
    public static Bitmap getBitmapFromUrl(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
