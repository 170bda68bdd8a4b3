/*
 * Builds and sends asynchronous OkHttp requests with a fixed User-Agent header: POST sends the map
 * as a form body, and GET appends it as query parameters. Each call creates its own client and
 * enqueues the request, so results reach the caller only through its Callback, on an OkHttp worker
 * thread. Any exception while building the request is wrapped in an IOException and passed to
 * callback.onFailure with a null Call, which HttpCallBack turns into a toast.
 */
package learn.com.gaosi.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class MyOkHttpUtil {

    /**
     * Builds a new client per call and returns at once; the result arrives only through the
     * callback, on a background thread, or at once through onFailure when no request can be built.
     */
    public static void requestPOST(String url, Map<String, ?> params, Callback callback) {
        try {
            OkHttpClient okHttpClient = new OkHttpClient();

            LogUtil.i("----------Start----------------");
            StringBuilder sb = new StringBuilder();

            Request request;

            Request.Builder builder = null;

            if (params != null) {

                FormBody.Builder b = new FormBody.Builder();
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    // Builds only the log text; for example, params {a=1, b=2} give "a=1,b=2,"
                    // with a trailing comma, in the map's own iteration order.
                    sb.append(String.valueOf(entry.getKey()+"="+String.valueOf(entry.getValue()+",")));
                    // Values go through String.valueOf, so a null value is sent as the text
                    // "null".
                    b.add(String.valueOf(entry.getKey()),String.valueOf(entry.getValue()));
                }
                LogUtil.i("|RequestParams:{" + sb.toString() + "}");

                RequestBody body = b.build();
                builder = new Request.Builder()
                        .header("User-Agent", "WeAppPlusPlayground/1.0")
                        .url(url)
                        .post(body);

            } else {
                // Without params no body is set, so OkHttp's builder defaults to a GET request.
                builder = new Request.Builder()
                        .header("User-Agent", "WeAppPlusPlayground/1.0")
                        .url(url);
            }


            request = builder.build();

            LogUtil.i("|" + request.toString());
            okHttpClient.newCall(request).enqueue(callback);

            LogUtil.i("----------End----------------");

        } catch (Exception e) {
            callback.onFailure(null, new IOException(e));
        }
    }

    public static void requestGET(String url, Map<String, String> params, Callback callback){
        try {
            OkHttpClient okHttpClient = new OkHttpClient();

            String urls = null;

            if (params != null){
                Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
                Set<String> sets = params.keySet();
                for (Iterator it = sets.iterator(); it.hasNext();){
                    String key = it.next().toString();
                    uriBuilder.appendQueryParameter(key, params.get(key));
                }
                urls = uriBuilder.build().toString();
            }else {
                urls = url;
            }

            Request.Builder builder = null;

            builder = new Request.Builder()
                    .header("User-Agent", "WeAppPlusPlayground/1.0")
                    .url(urls)
                    .get();

            Request request = builder.build();
            LogUtil.i("OkHttp_Request//" + request.toString());

            okHttpClient.newCall(request).enqueue(callback);

        }catch (Exception e){
            callback.onFailure(null, new IOException(e));
        }
    }

    public static void myToast(Handler handler, final Context context, final String msg){

        // Runs on the handler's thread, so passing a main-looper handler lets this be called from
        // an OkHttp callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                SVProgressHUD.showInfoWithStatus(context, msg);
            }
        });
    }
}
