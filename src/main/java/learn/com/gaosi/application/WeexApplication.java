/*
 * Application entry point that sets up shared services before any activity starts.
 * attachBaseContext installs MultiDex first. onCreate then stores the singleton, starts the Weex
 * engine and registers custom modules and components, copies server URLs from string resources
 * into Constants, starts the speech utility and initializes analytics. Shared state lives in the
 * static application field and the static Constants URLs.
 */
package learn.com.gaosi.application;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechUtility;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.umeng.commonsdk.UMConfigure;

import learn.com.gaosi.BuildConfig;
import learn.com.gaosi.R;
import learn.com.gaosi.weexadapter.WeexImgAdapter;
import learn.com.gaosi.weexadapter.WeexWebSocketAdapter;
import learn.com.gaosi.weexcomponent.WXGSWeb;
import learn.com.gaosi.weexmodule.GaosiAudioModule;
import learn.com.gaosi.weexmodule.GaosiMBP;
import learn.com.gaosi.weexmodule.GaosiNavigatorModule;
import learn.com.gaosi.weexmodule.GaosiPictureModule;
import learn.com.gaosi.weexmodule.GaosiStudentModule;
import learn.com.gaosi.weexmodule.WXGSRuntimeModule;

public class WeexApplication extends Application {

    /**
     * Set in onCreate, so getApplication returns null before then.
     */
    private static WeexApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the initializers so any code they trigger can already call
        // getApplication.
        application = this;
        initWeex();
        initNetworkUrl();
        initSpeechSynthesizer();

        /*
         * 注意: 即使您已经在AndroidManifest.xml中配置过appkey和channel值，也需要在App代码中调
         * 用初始化接口（如需要使用AndroidManifest.xml中配置好的appkey和channel值，
         * UMConfigure.init调用中appkey和channel参数请置为null）。
         */
          UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "jyds",UMConfigure.DEVICE_TYPE_PHONE,null);
    }

    @Override
    public Context createDeviceProtectedStorageContext() {
        return super.createDeviceProtectedStorageContext();
    }

    public static WeexApplication getApplication() {
        return application;
    }

    private void initWeex() {
        //本地外部jsb初始化
        InitConfig config = new InitConfig.Builder()
                .setImgAdapter(new WeexImgAdapter())
                .setWebSocketAdapterFactory(new WeexWebSocketAdapter())
                .build();
        // The engine is initialized with the image and WebSocket adapters, and all registrations
        // follow it.
        WXSDKEngine.initialize(this, config);
        // Every registration shares one try block, so a WXException skips the remaining
        // registrations and is only printed.
        try {
            //注册module
            WXSDKEngine.registerModule("gsruntime", WXGSRuntimeModule.class);
            WXSDKEngine.registerModule("gsnavigator", GaosiNavigatorModule.class);
            WXSDKEngine.registerModule("student",GaosiStudentModule.class);
            WXSDKEngine.registerModule("mbp",GaosiMBP.class);
            WXSDKEngine.registerModule("gspicture",GaosiPictureModule.class);
            WXSDKEngine.registerModule("audio", GaosiAudioModule.class);
            // The same component class is registered under two tag names, both with the same
            // boolean flag.
            WXSDKEngine.registerComponent("gsweb", WXGSWeb.class, true);
            WXSDKEngine.registerComponent("gsimage", WXGSWeb.class, true);

        } catch (WXException e) {
            e.printStackTrace();
        }
    }

    private void initNetworkUrl() {
        Constants.ApiServer1 = getString(R.string.api_server_java_url);
        Constants.ApiH5Server = getString(R.string.api_h5_server_java_url);
        // The H5 file prefix simply copies the H5 server URL.
        Constants.H5FileHttpString = Constants.ApiH5Server;

        if ("te".equalsIgnoreCase(BuildConfig.FLAVOR)) {
        }
        // The node server URL is read every time, whatever the flavor.
        Constants.ApiServer = getString(R.string.api_server_node_url);

    }

    private void initSpeechSynthesizer() {
         SpeechUtility.createUtility(this, SpeechConstant.APPID + "=" + "YOUR_IFLYTEK_APP_ID");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can load on older runtimes.
        MultiDex.install(this);
    }


}
