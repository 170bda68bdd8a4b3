/*
 * Shows toast messages and turns map-service error codes into readable text. showShortToast keeps
 * one shared Toast in a static field, and a Handler task cancels and clears it one second after
 * the latest call. showerror maps a known AMapException code to a message by throwing and catching
 * an exception, then toasts and logs that message; an unknown code is toasted as its raw number.
 * Logging goes through logError, which writes a block of lines at info level under one fixed tag
 * via print.
 */
package learn.com.gaosi.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;

public class ToastUtil {

    /**
     * Shared toast reused across showShortToast calls; it is null when none is pending, and
     * cancelToastTask sets it back to null.
     */
    private static Toast mToast;
    /**
     * Built with the no-argument constructor when the class loads, so it is bound to the Looper of
     * the thread that first touches ToastUtil, and that thread must have one.
     */
    private static Handler mHandler = new Handler();
    /**
     * Cancels the shared toast and clears the field, so the next showShortToast builds a fresh
     * Toast instead of reusing a dismissed one.
     */
    private static Runnable cancelToastTask = new Runnable() {
        @Override
        public void run() {

            if (mToast != null) {
                mToast.cancel();
                mToast = null;
            }

        }
    };

    public static void showShortToast(Context context, String msg) {
        // A new black-backed TextView with 10 px padding is built on every call and replaces the
        // toast's view; the old view's text is not updated.
        TextView toastTextView = new TextView(context);
        toastTextView.setText(msg);
        toastTextView.setBackgroundColor(Color.BLACK);
        toastTextView.setPadding(10, 10, 10, 10);
        // Reuse path: the pending cancel is removed before it is posted again below, so rapid
        // calls extend the display. For example, calls at 0 ms and 600 ms keep the toast up until
        // 1600 ms.
        if (mToast != null) {
            mHandler.removeCallbacks(cancelToastTask);
            mToast.setView(toastTextView);
        } else {
            // This branch runs on the first call, or on the first call after a cancel. It places
            // the toast at the bottom, 150 px above the edge.
            mToast = new Toast(context);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.BOTTOM, 0, 150);
            mToast.setView(toastTextView);
        }
        // The one-second cancel fires before LENGTH_SHORT would end by itself, so this timer, not
        // the duration, decides how long the toast stays.
        mHandler.postDelayed(cancelToastTask, 1000);
        mToast.show();
    }

    /**
     * Plain long toast with the given text; it shares no state with showShortToast.
     */
    public static void show(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    }

    /**
     * Same as above, but info is a string resource id that Toast.makeText resolves.
     */
    public static void show(Context context, int info) {
        Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    }

    /**
     * Each case throws an AMapException with a fixed message only so that the catch below receives
     * it, so the switch acts as a code-to-message table. The caught message is toasted and logged
     * together with the original code.
     */
    public static void showerror(Context context, int rCode) {
        try {
            switch (rCode) {
                case AMapException.CODE_AMAP_INVALID_USER_SCODE:
                    throw new AMapException("用户MD5安全码未通过");
                case AMapException.CODE_AMAP_USERKEY_PLAT_NOMATCH:
                    throw new AMapException("请求key与绑定平台不符");
                case AMapException.CODE_AMAP_IP_QUERY_OVER_LIMIT:
                    throw new AMapException("IP访问超限");
                case AMapException.CODE_AMAP_NOT_SUPPORT_HTTPS:
                    throw new AMapException("服务不支持https请求");
                case AMapException.CODE_AMAP_INSUFFICIENT_PRIVILEGES:
                    throw new AMapException("权限不足，服务请求被拒绝");
                case AMapException.CODE_AMAP_USER_KEY_RECYCLED:
                    throw new AMapException("开发者删除了key，key被删除后无法正常使用");

                case AMapException.CODE_AMAP_SIGNATURE_ERROR:
                    throw new AMapException("用户签名未通过");
                case AMapException.CODE_AMAP_INVALID_USER_KEY:
                    throw new AMapException("用户key不正确或过期");
                case AMapException.CODE_AMAP_SERVICE_NOT_AVAILBALE:
                    throw new AMapException("请求服务不存在");
                case AMapException.CODE_AMAP_DAILY_QUERY_OVER_LIMIT:
                    throw new AMapException("访问已超出日访问量");
                case AMapException.CODE_AMAP_ACCESS_TOO_FREQUENT:
                    throw new AMapException("用户访问过于频繁");
                case AMapException.CODE_AMAP_INVALID_USER_IP:
                    throw new AMapException("用户IP无效");
                case AMapException.CODE_AMAP_INVALID_USER_DOMAIN:
                    throw new AMapException("用户域名无效");

                case AMapException.CODE_AMAP_ENGINE_RESPONSE_ERROR:
                    throw new AMapException("请求服务响应错误");
                case AMapException.CODE_AMAP_ENGINE_RESPONSE_DATA_ERROR:
                    throw new AMapException("引擎返回数据异常");
                case AMapException.CODE_AMAP_ENGINE_CONNECT_TIMEOUT:
                    throw new AMapException("服务端请求链接超时");
                case AMapException.CODE_AMAP_ENGINE_RETURN_TIMEOUT:
                    throw new AMapException("读取服务结果超时");


                case AMapException.CODE_AMAP_SERVICE_INVALID_PARAMS:
                    throw new AMapException("请求参数非法");
                case AMapException.CODE_AMAP_SERVICE_MISSING_REQUIRED_PARAMS:
                    throw new AMapException("缺少必填参数");
                case AMapException.CODE_AMAP_SERVICE_ILLEGAL_REQUEST:
                    throw new AMapException("请求协议非法");
                case AMapException.CODE_AMAP_SERVICE_UNKNOWN_ERROR:
                    throw new AMapException("其他未知错误");


                case AMapException.CODE_AMAP_CLIENT_ERRORCODE_MISSSING:
                    throw new AMapException("没有对应的错误");
                case AMapException.CODE_AMAP_CLIENT_ERROR_PROTOCOL:
                    throw new AMapException("协议解析错误 - ProtocolException");
                case AMapException.CODE_AMAP_CLIENT_SOCKET_TIMEOUT_EXCEPTION:
                    throw new AMapException("socket 连接超时 - SocketTimeoutException");
                case AMapException.CODE_AMAP_CLIENT_URL_EXCEPTION:
                    throw new AMapException("url异常 - MalformedURLException");
                case AMapException.CODE_AMAP_CLIENT_UNKNOWHOST_EXCEPTION:
                    throw new AMapException("未知主机 - UnKnowHostException");
                case AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION:
                    throw new AMapException("http或socket连接失败 - ConnectionException");

                case AMapException.CODE_AMAP_CLIENT_UNKNOWN_ERROR:
                    throw new AMapException("未知错误");
                case AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER:
                    throw new AMapException("无效的参数 - IllegalArgumentException");
                case AMapException.CODE_AMAP_CLIENT_IO_EXCEPTION:
                    throw new AMapException("IO 操作异常 - IOException");
                case AMapException.CODE_AMAP_CLIENT_NULLPOINT_EXCEPTION:
                    throw new AMapException("空指针异常 - NullPointException");


                case AMapException.CODE_AMAP_SERVICE_TABLEID_NOT_EXIST:
                    throw new AMapException("tableID格式不正确不存在");
                case AMapException.CODE_AMAP_ID_NOT_EXIST:
                    throw new AMapException("ID不存在");
                case AMapException.CODE_AMAP_SERVICE_MAINTENANCE:
                    throw new AMapException("服务器维护中");
                case AMapException.CODE_AMAP_ENGINE_TABLEID_NOT_EXIST:
                    throw new AMapException("key对应的tableID不存在");


                case AMapException.CODE_AMAP_NEARBY_INVALID_USERID:
                    throw new AMapException("找不到对应的userid信息,请检查您提供的userid是否存在");
                case AMapException.CODE_AMAP_NEARBY_KEY_NOT_BIND:
                    throw new AMapException("App key未开通“附近”功能,请注册附近KEY");

                case AMapException.CODE_AMAP_CLIENT_UPLOADAUTO_STARTED_ERROR:
                    throw new AMapException("已开启自动上传");
                case AMapException.CODE_AMAP_CLIENT_USERID_ILLEGAL:
                    throw new AMapException("USERID非法");
                case AMapException.CODE_AMAP_CLIENT_NEARBY_NULL_RESULT:
                    throw new AMapException("NearbyInfo对象为空");
                case AMapException.CODE_AMAP_CLIENT_UPLOAD_TOO_FREQUENT:
                    throw new AMapException("两次单次上传的间隔低于7秒");
                case AMapException.CODE_AMAP_CLIENT_UPLOAD_LOCATION_ERROR:
                    throw new AMapException("Point为空，或与前次上传的相同");


                case AMapException.CODE_AMAP_ROUTE_OUT_OF_SERVICE:
                    throw new AMapException("规划点（包括起点、终点、途经点）不在中国陆地范围内");
                case AMapException.CODE_AMAP_ROUTE_NO_ROADS_NEARBY:
                    throw new AMapException("规划点（起点、终点、途经点）附近搜不到路");
                case AMapException.CODE_AMAP_ROUTE_FAIL:
                    throw new AMapException("路线计算失败，通常是由于道路连通关系导致");
                case AMapException.CODE_AMAP_OVER_DIRECTION_RANGE:
                    throw new AMapException("起点终点距离过长");

                case AMapException.CODE_AMAP_SHARE_LICENSE_IS_EXPIRED:
                    throw new AMapException("短串分享认证失败");
                case AMapException.CODE_AMAP_SHARE_FAILURE:
                    throw new AMapException("短串请求失败");

                // Unlisted codes skip the exception path: the number itself is toasted, and a
                // generic query-failed line is logged with it.
                default:
                    Toast.makeText(context, "错误码：" + rCode, Toast.LENGTH_LONG)
                            .show();
                    logError("查询失败", rCode);
                    break;
            }

        } catch (Exception e) {

            // Reached for every listed code. Any other exception raised inside the switch,
            // including one from the default branch, also lands here and has its message shown.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG)
                    .show();

            // Logs the same message that was toasted, together with rCode.
            logError(e.getMessage(), rCode);

        }
    }



    //日志编写
    public static final String TAG = "AMAP_ERROR";
    /**
     * Width of the log frame. The separator line has this many characters, and printLog fits text
     * into LENGTH - 2 columns between the borders.
     */
    final static int LENGTH = 80;
    /**
     * Filled once by the static block below, giving a line of 80 '=' characters.
     */
    static String LINE;
    static final String LINE_CHAR = "=";
    static final String BOARD_CHAR = "|";

    static {
        // Builds LINE by repeating LINE_CHAR LENGTH times. It runs once at class load, before
        // logError can use LINE.
        StringBuilder sb = new StringBuilder();
        for( int i = 0; i < LENGTH; ++i){
            sb.append(LINE_CHAR);
        }
        LINE = sb.toString();
    }

    /**
     * Writes a header, the message, the code and lookup guidance as separate info lines between
     * LINE separators. Each line goes straight to print, without the border framing.
     */
    private static void logError(String info, int errorCode){
        print(LINE);
        print("                                   错误信息                                     ");
        print(LINE);
        print(info);
        print("错误码: " + errorCode);
        print("                                                                               ");
        print("如果需要更多信息，请根据错误码到以下地址进行查询");
        print("  http://lbs.amap.com/api/android-sdk/guide/map-tools/error-code/");
        print("如若仍无法解决问题，请将全部log信息提交到工单系统，多谢合作");
        print(LINE);
    }

    /**
     * Frames text between BOARD_CHAR borders at a fixed total width of LENGTH. Shorter text is
     * right-padded with spaces; longer text is cut into 78-character pieces recursively. Example:
     * a 100-character line prints its first 78 characters framed, then recurses on the last 22,
     * which are padded with 56 spaces to 80 columns.
     */
    private static void printLog(String line){
        // Only text strictly shorter than 78 is padded. A line of exactly 78 takes the else branch
        // and prints framed, then recurses on an empty string, which adds a row of 78 spaces
        // between the borders.
        if(line.length() < LENGTH - 2){
            StringBuilder sb = new StringBuilder();
            sb.append(BOARD_CHAR).append(line);
            for(int i = 0; i < LENGTH - 2 - line.length(); ++i){
                sb.append(" ");
            }
            sb.append(BOARD_CHAR);
            print(sb.toString());
        }else{
            String substring = line.substring(0, LENGTH -2);
            print(BOARD_CHAR + substring + BOARD_CHAR);
            printLog(line.substring(LENGTH-2));
        }
    }

    private static void print(String line){
        // All output goes through Log.i under TAG, so it appears at info level, not error level.
        Log.i(TAG, line);
    }



}
