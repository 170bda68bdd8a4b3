/*
 * Starts the two picture sources used by the Weex module: the camera, with request code 100 and a
 * file written to the external storage root, and a multi-select gallery with request code 20. It
 * also provides two network helpers. recogCarnumber shrinks a bitmap, base64-encodes it as JPEG,
 * posts it to an external plate-recognition service and invokes the JS callback with the
 * recognized number when the reply's msg is "ok". uploadImageFile posts a prepared image string
 * and type to the app server's api/native/uploadimg and answers with the filename and id on status
 * "1", showing toasts for progress and failure.
 */
package learn.com.gaosi.weexmodule.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.yanzhenjie.album.Album;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import learn.com.gaosi.application.Constants;
import learn.com.gaosi.util.BitmapUtil;
import learn.com.gaosi.util.HttpCallBack;
import learn.com.gaosi.util.MyOkHttpUtil;

import okhttp3.Call;
import okhttp3.ResponseBody;

public class TakePhoto {

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Camera request code that WXGSRuntimeModule.onActivityResult switches on.
     */
    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private static final String LOG_TAG = "HelloCamera";
    private Uri fileUri;

    /**
     * Returns only the file name, built from the current time in the pattern
     * IMG_yyyyMMdd_HHmmss.jpg; the caller must resolve it against the external storage root. Two
     * captures in the same second get the same name, so the second overwrites the first.
     */
    public String openTakePhoto(Activity ctx) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String timeStamp = DateFormat.format("IMG_yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), timeStamp));

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        ctx.startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

        return timeStamp;
    }
    /**
     * Opens Album with at most 6 selections, 2 columns and no camera tile, using request code 20.
     * It returns null, because the chosen paths come back in the activity result.
     */
    public String openTakePhotoCall(Activity ctx) {
        Album.album(ctx).title("图库").selectCount(6).columnCount(2).camera(false).start(20);
        return null;
    }

    /**
     * Resizes through BitmapUtil.ratio with the 800 and 600 bounds, then base64-encodes a
     * quality-90 JPEG. The request is asynchronous, so the returned string is the encoded image
     * and not the recognition result. If encoding fails, the string stays empty and is still
     * posted.
     */
    public static String recogCarnumber(Activity ctx, Bitmap image, JSCallback callback) {
        image = BitmapUtil.ratio(image, 800f, 600f);

        String fileBase64 = "";
        Map<String, String> map = new HashMap<String, String>();

        // Handler bound to the calling thread; it shows the failure toast and receives a what-100
        // message when the request ends either way.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 100:

                        break;
                }
            }
        };

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            byte[] data = bos.toByteArray();

            fileBase64 = Base64.encodeToString(data, Base64.DEFAULT);

            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        map.put("pic", fileBase64);
        map.put("appkey", "YOUR_APPKEY");

        // A reply counts as success only when msg is "ok"; then just the "number" string from the
        // result object is passed to JS.
        MyOkHttpUtil.requestPOST("http://api.jisuapi.com/licenseplaterecognition/recognize", map, new HttpCallBack(ctx) {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    JSONObject resultstr = JSONObject.parseObject(responseBody.string());

                    if (resultstr.getString("msg").equals("ok")) {
                        JSONObject result = resultstr.getJSONObject("result");
                        callback.invoke(result.getString("number"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                MyOkHttpUtil.myToast(handler, ctx, "上传失败，请检查网络连接");
                handler.sendEmptyMessage(100);
            }
        });

        return fileBase64;
    }

    /**
     * Sends file unchanged in the img field together with the type, and returns true as soon as
     * the request is queued, before any reply. On status "1" JS receives a {filename, id} object
     * rebuilt from the reply by string concatenation; otherwise a toast shows the server's
     * message.
     */
    public static boolean uploadImageFile(Activity ctx, String file, JSCallback callback, String photoType) {
        Map<String, String> mapParam = new HashMap<String, String>();
        mapParam.put("img", file);
        mapParam.put("type", photoType);

        // Handler on the calling thread, used only to show toasts.
        Handler handler = new Handler();
        MyOkHttpUtil.myToast(handler, ctx, "正在上传..");
        MyOkHttpUtil.requestPOST(Constants.ApiServer + "api/native/uploadimg", mapParam, new HttpCallBack(ctx) {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    JSONObject resultstr = JSONObject.parseObject(responseBody.string());
                    if (resultstr.getString("status").equals("1")) {
                        MyOkHttpUtil.myToast(handler, ctx, "上传成功");
                        String result = "{\"filename\": \"" + resultstr.getString("filename") + "\", \"id\": \"" + resultstr.getString("id") + "\"}";

                        callback.invoke(JSON.parseObject(result));
                    } else {
                        MyOkHttpUtil.myToast(handler, ctx, "上传失败，" + resultstr.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                MyOkHttpUtil.myToast(handler, ctx, "上传失败，请检查网络连接");
            }
        });

        return true;
    }
}
