/*
 * Adapts OkHttp's callback into three hooks: onSuccess for 2xx responses, onFailure(code, message)
 * for HTTP errors and transport exceptions, and onFinish after either. Transport failures are
 * mapped to a user-facing message by exception type and shown as a toast. OkHttp calls back on a
 * worker thread, so the toast is routed through a Handler bound to the main looper.
 */
package learn.com.gaosi.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * @description 封装了一下onFailure事件中的异常处理
 * <p>
 */
public abstract class HttpCallBack implements Callback {


    private Context mContext;

    protected HttpCallBack(Context mContext) {
        this.mContext = mContext;
    }


    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // Logs the response line (code and url) rather than the body, which only its handler reads.
        LogUtil.d("retrofit data>>>" + response);

        if (response.isSuccessful()) {
            // The body is handed over unclosed, so the subclass's onSuccess owns reading and
            // closing it.
            onSuccess(response.body());
        } else {
            onFailure(response.code(), response.message());
            response.close();
        }
        // Runs after either branch returns normally.
        onFinish();
    }


    @Override
    public void onFailure(Call call, IOException e) {

        // Each check below overwrites the message. None of the four exception types subclasses
        // another, so at most one matches; any other IOException keeps this default with its own
        // message appended.
        String errorMessage = "获取数据失败"+e.getMessage();
        if (e instanceof SocketTimeoutException) {
            //判断超时异常

            errorMessage = "服务器响应超时";
        }
        if (e instanceof ConnectException) {
            //判断连接异常
            errorMessage = "网络连接异常，请检查网络";
        }
        if (e instanceof UnknownHostException) {
            //其他
            errorMessage = "无法解析主机，请检查网络连接";
        }
        if (e instanceof UnknownServiceException) {
            //其他
            errorMessage = "未知的服务器错误";
        }
        onFailure(-1, errorMessage);
        onFinish();
    }

    protected void onFinish() {
    }


    public abstract void onSuccess(ResponseBody body);


    /**
     * 连接失败
     *
     * @param response
     */
    public void onFailure(int code, String response) {
        // Only code -1, which here comes only from transport failures, shows a toast. HTTP error
        // codes and the 0 from the no-argument overload are ignored unless a subclass overrides
        // this.
        if (code == -1 && mContext != null) {


            Bundle bundle = new Bundle();
            bundle.putString("msg",response);
            Message msg = handler.obtainMessage();
            msg.what = 1000;
            msg.setData(bundle);
            handler.sendMessage(msg);

        }

    }

    /**
     * 不做任何操作
     */
    protected final void onFailure() {
        onFailure(0, "");
    }

    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){

                case 1000:

                    Bundle bundle = msg.getData();
                    Toast.makeText(mContext.getApplicationContext(), bundle.get("msg").toString(), Toast.LENGTH_SHORT).show();
                 break;
            }
        }
    };


}
