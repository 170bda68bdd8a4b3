/*
 * Uploads a bitmap to object storage with temporary credentials, then registers it with the app
 * server. upload first fetches STS credentials from the server's sts/getsts endpoint, builds an
 * OSS client from them and hands over to uploadFile. uploadFile encodes the bitmap as JPEG,
 * reports progress to the caller's Handler and calls saveImg on success. saveImg posts the
 * filename and order id to api/native/uploadimgali and invokes the JS callback with the filename
 * when the status is "1". Failures in credential parsing, encoding or the put all go to
 * uploadFailed.
 */
package learn.com.gaosi.weexmodule.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.taobao.weex.bridge.JSCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import learn.com.gaosi.application.Constants;
import learn.com.gaosi.util.HttpCallBack;
import learn.com.gaosi.util.MyOkHttpUtil;

import okhttp3.ResponseBody;

public class AliUpload {
    /**
     * Regional OSS endpoint that every client is built against.
     */
    public static String endpoint="https://oss-cn-beijing.aliyuncs.com";

    /**
     * orderId carries the page's photo type in the module that calls this; handler receives
     * progress messages with arg1 10.
     */
    public static void upload(Context ctx,String filename,Bitmap bitmap,JSCallback callback,String orderId,Handler handler){

        // Fresh credentials are requested for every upload, so each upload costs one extra round
        // trip to the app server.
        MyOkHttpUtil.requestGET(Constants.ApiServer + "sts/getsts", null, new HttpCallBack(ctx) {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    JSONObject resultstr = JSONObject.parseObject(responseBody.string());

                    // The server reply must carry AccessKeyId, AccessKeySecret and SecurityToken
                    // fields; a failed parse drops into the catch and reports a failed upload.
                    OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(resultstr.getString("AccessKeyId"),
                            resultstr.getString("AccessKeySecret"),
                            resultstr.getString("SecurityToken"));

                    ClientConfiguration conf = new ClientConfiguration();
                    conf.setConnectionTimeout(15 * 1000); // 连接超时，默认15秒
                    conf.setSocketTimeout(15 * 1000); // socket超时，默认15秒
                    conf.setMaxConcurrentRequest(5); // 最大并发请求数，默认5个
                    conf.setMaxErrorRetry(2); // 失败后最大重试次数，默认2次
                    OSSLog.enableLog();

                    // The client is built from the context, the endpoint and the credential
                    // provider only.
                    OSS oss = new OSSClient(ctx, endpoint, credentialProvider);
                    uploadFile(ctx,oss, filename, bitmap,callback,orderId,handler);

                }catch (Exception e){
                    e.printStackTrace();
                    uploadFailed(ctx,handler);
                }

            }
        });
    }

    /**
     * Encodes the bitmap as a quality-90 JPEG in memory and sends the bytes as one
     * PutObjectRequest to the fixed bucket, under filename as the key.
     */
    public static void uploadFile(Context ctx, OSS oss, String filename,Bitmap bitmap,JSCallback callback,String orderId,Handler handler) {

        // 构造上传请求。
        PutObjectRequest put;

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            byte[] data = bos.toByteArray();

            put = new PutObjectRequest("jiuyuandashi", filename, data);
            bos.flush();
            bos.close();

        }catch(IOException e){
            e.printStackTrace();
            uploadFailed(ctx,handler);
            return;
        }
        // The percent is currentSize*100/totalSize in long arithmetic; for example 51200 of 204800
        // bytes gives 25. Multiplying before dividing keeps partial progress from truncating to 0.
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.e("PutLog", String.valueOf(currentSize) + String.valueOf(totalSize));
                Message msg = new Message();
                msg.arg1 = 10;
                msg.arg2 = (int) (currentSize * 100 / totalSize);
                handler.sendMessage(msg);
            }
        });
        // asyncPutObject returns without waiting; exactly one of the two callbacks below reports
        // the outcome.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The server is told about the image only after the object has been stored.
                saveImg(ctx,filename,callback,orderId);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常。
                if (clientException != null) {
                    // 本地异常如网络异常等。
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常。
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
                // Client and service errors both end the same way: the ring closes and a retry
                // toast is shown.
                uploadFailed(ctx,handler);
            }
        });
    }

    /**
     * Hides the progress ring and tells the user that the picture was not uploaded.
     */
    private static void uploadFailed(Context ctx,Handler handler) {
        // arg1 10 with arg2 100 is the value that makes the module's handler hide and reset the
        // ring.
        Message msg = new Message();
        msg.arg1 = 10;
        msg.arg2 = 100;
        handler.sendMessage(msg);
        MyOkHttpUtil.myToast(handler, ctx, "上传失败，请重试");
    }

    /**
     * Sleeps 300 ms on the calling thread, then posts filename and order_id. The callback fires
     * only on status "1", so any other status, or a parse error, leaves the page without a reply.
     */
    public static void saveImg(Context ctx,String filename,JSCallback callback,String orderId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("filename", filename);
        map.put("order_id", orderId);
        try{
            Thread.sleep(300);
        }catch(InterruptedException e){
            e.printStackTrace();
        }

        MyOkHttpUtil.requestPOST(Constants.ApiServer + "api/native/uploadimgali", map, new HttpCallBack(ctx) {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    JSONObject resultstr = JSONObject.parseObject(responseBody.string());
                    if (resultstr.getString("status").equals("1")) {
                        // The reply is built by string concatenation and parsed back, so a
                        // filename containing a double quote would break the parse.
                        String backobj = "{\"filename\": \"" + filename + "\"}";

                        callback.invoke(JSON.parseObject(backobj));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
}
