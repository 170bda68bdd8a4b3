/*
 * Shrinks images to save memory. decodeScaledBitmap reads only the file's bounds first and picks a
 * power-of-two sample size before it decodes. ratio rescales a bitmap to fit a box while keeping
 * its aspect.
 */
package learn.com.gaosi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

    /**
     * 按采样率读取图片文件，使宽高不小于要求的一半也不超过要求太多（采样率为2的幂）
     */
    public static Bitmap decodeScaledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The first decode only fills the size fields. They stay non-positive when the file is
        // missing or is not an image, hence the null return.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int inSampleSize = 1;
        // Doubling stops before either side would fall below the request. For 4000x3000 with a
        // 1000x1000 request, 2 gives 2000x1500 and passes, while 4 gives 1000x750 and fails on
        // height, so the sample stays 2.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 等比缩放到不超过pixelW x pixelH，总是返回新的Bitmap（调用方随后会回收原图）
     */
    public static Bitmap ratio(Bitmap image, float pixelW, float pixelH) {
        int w = image.getWidth();
        int h = image.getHeight();
        // The smaller ratio makes both sides fit. For example, 2000x1000 into a 500x500 box gives
        // scale 0.25 and a 500x250 result.
        float scale = Math.min(pixelW / w, pixelH / h);
        // An image that already fits is copied and never enlarged, so the caller can still recycle
        // the original. A null config falls back to ARGB_8888.
        if (scale >= 1f) {
            Bitmap.Config config = image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888;
            return image.copy(config, false);
        }
        // Taking the max with 1 keeps a very thin image from rounding to a zero side, which
        // createScaledBitmap rejects.
        int newW = Math.max(1, Math.round(w * scale));
        int newH = Math.max(1, Math.round(h * scale));
        return Bitmap.createScaledBitmap(image, newW, newH, true);
    }
}
