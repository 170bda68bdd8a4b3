/*
 * Process-wide static configuration: server base URLs that WeexApplication fills at startup, a
 * current location, debug flags, the Weex template key, handler message codes and network-class
 * codes. The fields are plain statics with no synchronization, so the URLs read as null until the
 * application's onCreate has run.
 */
package learn.com.gaosi.application;

public class Constants {
    //ApiServer1 Api  java 接口服务器地址
    public static String ApiServer1;
    // ApiServer  Api  node 后台服务器地址
    public static String ApiServer;
    // ApiH5Server  H5 服务器地址
    public static String ApiH5Server;

    /**
     * Set to the H5 server URL at startup; until then it is empty rather than null.
     */
    public  static  String  H5FileHttpString="";

    public static String  PrivatKey ="YOUR_PRIVATE_KEY";

    public static boolean IsDebug = false;

    public static boolean isH5Debug=false;


    /**
     * Both stay 0 until something assigns a location, so callers cannot tell "unset" from a real
     * zero coordinate.
     */
    public static double  Longitude= 0;
    public static double  Latitude= 0;


    /**
     --------  Weex 相关的常量
     **/
    //根据之前设置的文件后缀加载分片的js，格式为："_+后缀名"
    public static final String WEEX_TPL_KEY = "_wx_tpl";

    /**
     * Four distinct codes spaced by 1000, so a handler can switch on them without collisions.
     */
    public static final int MESSAGE_REQUEST_SUCCESS = 1_000;
    public static final int MESSAGE_REQUEST_FAIL = 2_000;
    public static final int MESSAGE_RESPONSE_HAS_UPDATE = 3_000;
    public static final int MESSAGE_RESPONSE_NOHAS_UPDATE = 4_000;


    /**
     * 未知网络状态
     */
    public static final int NETWORK_CLASS_UNKNOWN = 0;
    /**
     * WIFI网络状态
     */
    public static final int NETWORK_WIFI = 1;
    /**
     * 2G网络状态
     */
    public static final int NETWORK_CLASS_2_G = 2;
    /**
     * 3G网络状态
     */
    public static final int NETWORK_CLASS_3_G = 3;
    /**
     * 4G网络状态
     */
    public static final int NETWORK_CLASS_4_G = 4;



    // APP_ID 替换为你的应用从官方网站申请到的合法appId
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    // --------  阿里一搜 相关的常量
    public static final String ALI_REFER = "ali_refer";

}
