/*
 * Converts between Base64 text and Android bitmaps: decoding goes from Base64 to bytes to a
 * decoded image, and encoding compresses the bitmap to JPEG and Base64-encodes those bytes.
 */
package learn.com.gaosi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Tool for switching base64 and bitmap
 */
public class Base64SwitchBitmap {
    public static Bitmap base64ToBitmap(String base64String) {
        // Base64.DEFAULT accepts line-broken input; malformed Base64 makes the decoder throw
        // IllegalArgumentException to the caller.
        byte[] decode = Base64.decode(base64String, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        return bitmap;
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        String encode = null;
        if (bitmap != null) {
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG setting, but JPEG keeps no alpha channel, so
                // transparent pixels do not survive a round trip.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                encode = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (baos != null) {
                        baos.flush();
                        baos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when the bitmap is null or an IOException occurred.
        return encode;
    }

}
