/*
 * Exposes native actions to Weex pages: camera and gallery photos that go either to plate
 * recognition or to upload with a progress ring, plus phone calls, map navigation, page
 * navigation, location, network status, background colour and logout. takephoto, takephotoCall and
 * carnumber only launch an activity and park the JS callback, the photo type and, for the camera,
 * the file name in fields. onActivityResult later reads those fields to process the picture, so
 * each launch overwrites the state of the one before. Upload progress flows through the Handler
 * built in takephoto or takephotoCall, which shows, updates and hides the ring views of the
 * hosting Activity. gobrand instead keeps its callback in a shared singleton under a fixed key.
 */
package learn.com.gaosi.weexmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.timqi.sectorprogressview.ColorfulRingProgressView;
import com.yanzhenjie.album.Album;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import learn.com.gaosi.R;
import learn.com.gaosi.base.BaseActivity;
import learn.com.gaosi.base.CallbackSingleton;
import learn.com.gaosi.base.LocationSingleton;
import learn.com.gaosi.studentapp.brand.BrandActivity;
import learn.com.gaosi.studentapp.login.LoginActivity;
import learn.com.gaosi.studentapp.login.Storage;
import learn.com.gaosi.studentapp.main.RankActivity;
import learn.com.gaosi.studentapp.main.common.MapRedirect;
import learn.com.gaosi.util.BitmapUtil;
import learn.com.gaosi.util.LogUtil;
import learn.com.gaosi.util.NetworkTools;
import learn.com.gaosi.weexmodule.common.AliUpload;
import learn.com.gaosi.weexmodule.common.TakePhoto;

public class WXGSRuntimeModule extends WXModule {
    private String linshi;
    /**
     * Ring view looked up from the host Activity in takephoto and takephotoCall; it receives the
     * percent carried in progress messages.
     */
    private ColorfulRingProgressView crpv;
    /**
     * Container of the ring; it is made visible by any progress message and hidden again when the
     * percent reaches 100.
     */
    private LinearLayout layout;
    /**
     * Camera output file name relative to the external storage root, as returned by openTakePhoto;
     * it is read back when request code 100 returns.
     */
    private String imageFileName;
    /**
     * Main-thread Handler for progress: arg1 10 marks a progress message and arg2 holds the
     * percent. Only takephoto and takephotoCall create it.
     */
    private Handler handler;
    /**
     * JS callback of the latest photo request; it is handed on to recognition or upload, which
     * invoke it with the result.
     */
    private JSCallback callback;
    /**
     * The value "carnumber" sends the picture to plate recognition; any other value is passed to
     * AliUpload.upload as its orderId and stored on the server as order_id.
     */
    private String photoType;
    /**
     * Gallery bitmap being processed; it is recycled after each pass of the file loop.
     */
    private Bitmap mSelectedBitmap;
    private String recordFile = null;

    // 获取activity返回的结果信息
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 调用父类方法
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 10 comes from gobrand, 20 from the gallery picker started by
        // openTakePhotoCall, and TakePhoto.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE (100) from the
        // camera started by openTakePhoto.
        switch (requestCode) {
            case 10:
                if (data != null) {
                    // The callback stored by gobrand is fetched from the singleton and invoked
                    // with the "name" extra that the brand screen put into its result.
                    JSCallback backobj = CallbackSingleton.getInstance().get("gobrand");
                    Bundle bundle = data.getExtras();
                    String name=bundle.getString("name");
                    backobj.invoke(name);
                }
                break;
            case 20:
                if (data != null) {
                    Activity ac = (Activity) mWXSDKInstance.getContext();
                    // Album returns the chosen file paths, at most six because openTakePhotoCall
                    // limits the selection to that count.
                    ArrayList<String> selectFile = Album.parseResult(data);
                    if (selectFile!=null && selectFile.size()>0) {
                        for(String str:selectFile) {
                            // Each path is decoded through BitmapUtil with the 1024 and 960
                            // bounds; a null bitmap skips that file.
                            mSelectedBitmap = BitmapUtil.decodeScaledBitmap(str, 1024, 960);
                            if (mSelectedBitmap != null) {
                                // The same callback serves every picked file, so choosing several
                                // images gives the page one reply per file.
                                if (photoType.equals("carnumber")) {
                                    TakePhoto.recogCarnumber(ac, mSelectedBitmap, this.callback);
                                } else {
                                    // Percent 0 with arg1 10 makes the ring visible before the
                                    // network work starts.
                                    Message msg = new Message();
                                    msg.arg1 = 10;
                                    msg.arg2 = 0;
                                    handler.sendMessage(msg);

                                    // The object key is a timestamp to the second plus five random
                                    // digits, giving app/<yyyyMMddHHmmss><5 digits>.jpg, so two
                                    // uploads in the same second still differ by the digits.
                                    String strRand = "";
                                    for (int i = 0; i < 5; i++) {
                                        strRand += String.valueOf((int) (Math.random() * 10));
                                    }
                                    String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + strRand;
                                    fileName = "app/" + fileName + ".jpg";
                                    // The bitmap goes through BitmapUtil.ratio with the 1024 and
                                    // 960 bounds; photoType goes in as the order id, and the
                                    // handler receives the progress.
                                    AliUpload.upload(ac, fileName, BitmapUtil.ratio(mSelectedBitmap, 1024f, 960f), this.callback, photoType,handler);
                                }
                                // Recycled as soon as the call returns, which frees the decoded
                                // pixels before the next file is handled.
                                mSelectedBitmap.recycle();
                            }
                        }
                    }
                }
                break;
            // No data check is made here, because the photo is read from the file whose name
            // openTakePhoto returned and not from the result intent.
            case TakePhoto.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
                Activity ac = (Activity) mWXSDKInstance.getContext();
                // The path is the external storage root plus imageFileName, matching the Uri that
                // openTakePhoto handed to the camera.
                Bitmap mBitmap = BitmapUtil.decodeScaledBitmap(Environment.getExternalStorageDirectory() + "/" + imageFileName, 1024, 960);
                if (mBitmap != null) {
                    if (photoType.equals("carnumber")) {
                        TakePhoto.recogCarnumber(ac, mBitmap, this.callback);
                    } else {
                        // Same show-ring, build-key and upload sequence as for gallery files.
                        Message msg = new Message();
                        msg.arg1 = 10;
                        msg.arg2 = 0;
                        handler.sendMessage(msg);

                        String strRand = "";
                        for (int i = 0; i < 5; i++) {
                            strRand += String.valueOf((int) (Math.random() * 10));
                        }
                        String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + strRand;
                        fileName = "app/" + fileName + ".jpg";
                        AliUpload.upload(ac, fileName, BitmapUtil.ratio(mBitmap, 1024f, 960f), this.callback, photoType,handler);
                    }
                    mBitmap.recycle();
                }
                break;
        }
    }

    /**
     * Looks up the ring views, builds the progress handler, opens the camera, then records the
     * file name, callback and type for onActivityResult. params must be JSON with a "type" field.
     */
    @JSMethod(uiThread = true)
    public void takephoto(String params, JSCallback callback){

        TakePhoto tp = new TakePhoto();

        layout = ((Activity) mWXSDKInstance.getContext()).findViewById(R.id.crpv_back);
        crpv = ((Activity) mWXSDKInstance.getContext()).findViewById(R.id.crpv);

        // The no-argument Handler binds to the looper of the calling thread, which is the UI
        // thread for this method. Percent 100 hides and resets the ring, so it also clears the
        // ring after a failure, because uploadFailed sends 100.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.arg1 == 10) {
                    layout.setVisibility(View.VISIBLE);
                    crpv.setPercent(msg.arg2);
                    if (msg.arg2 == 100) {
                        layout.setVisibility(View.GONE);
                        crpv.setPercent(0);
                    }
                }
            }
        };
        JSONObject obj = JSONObject.parseObject(params);
        String type=obj.getString("type");
        imageFileName=tp.openTakePhoto((Activity)mWXSDKInstance.getContext());
        this.callback=callback;
        photoType=type;
    }

    /**
     * Same setup as takephoto, but it opens the multi-select gallery with request code 20 instead
     * of the camera; no file name is kept, because Album returns the paths.
     */
    @JSMethod(uiThread = true)
    public void takephotoCall(String params, JSCallback callback){

        TakePhoto tp = new TakePhoto();

        layout = ((Activity) mWXSDKInstance.getContext()).findViewById(R.id.crpv_back);
        crpv = ((Activity) mWXSDKInstance.getContext()).findViewById(R.id.crpv);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.arg1 == 10) {
                    layout.setVisibility(View.VISIBLE);
                    crpv.setPercent(msg.arg2);
                    if (msg.arg2 == 100) {
                        layout.setVisibility(View.GONE);
                        crpv.setPercent(0);
                    }
                }
            }
        };
        JSONObject obj = JSONObject.parseObject(params);
        String type=obj.getString("type");
        linshi=tp.openTakePhotoCall((Activity)mWXSDKInstance.getContext());
        this.callback=callback;
        photoType=type;
    }

    /**
     * Reloads this instance from the given bundle URL: refreshInstance receives the URL under
     * "bundleUrl", then renderByUrl renders it with APPEND_ASYNC.
     */
    @JSMethod(uiThread = true)
    public void refresh(String str){
        LogUtil.e("ttttttstr:"+str);
        HashMap<String, Object> options = new HashMap<String, Object>();
        options.put("bundleUrl",str );
        mWXSDKInstance.refreshInstance(options);
        mWXSDKInstance.renderByUrl("wxmodule", str, null, null,
                WXRenderStrategy.APPEND_ASYNC);
    }
    /**
     * Dials the "number" field straight away with ACTION_CALL, an action that needs the CALL_PHONE
     * permission to have been granted.
     */
    @JSMethod(uiThread = true)
    public void call(String str){
        BaseActivity ac = (BaseActivity) mWXSDKInstance.getContext();
        //获取传递过来的参数
        JSONObject obj = JSONObject.parseObject(str);
        Intent intent_call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+obj.getString("number")));
        ac.startActivity(intent_call);
    }
    /**
     * Parses the "lat" and "lng" strings as doubles; if a value is not a number it is logged and
     * no map is opened.
     */
    @JSMethod(uiThread = true)
    public void map(String str){
        BaseActivity ac = (BaseActivity) mWXSDKInstance.getContext();
        //获取传递过来的参数
        JSONObject obj = JSONObject.parseObject(str);

        try {
            Double latitude = Double.valueOf(obj.getString("lat"));
            Double longitude = Double.valueOf(obj.getString("lng"));
            LatLonPoint point = new LatLonPoint(latitude,longitude);
            MapRedirect.gotoMap(ac, point);
        }catch(NumberFormatException e){
            e.printStackTrace();
        }

    }

    /**
     * Answers with the host BaseActivity's navigate_params string, parsed into a JSON object.
     */
    @JSMethod(uiThread = true)
    public void getCurrentParams(JSCallback callback){
        BaseActivity ac = (BaseActivity) mWXSDKInstance.getContext();
        //获取传递过来的参数
        String navigate_params=ac.navigate_params;
        callback.invoke(JSONObject.parseObject(navigate_params));
    }

    /**
     * Sets the container background from the "alpha", "red", "green" and "blue" string fields,
     * each parsed as an int in the 0–255 range that Color.argb expects; for example 255, 0, 0, 0
     * gives opaque black. It then answers with the same navigate_params object as
     * getCurrentParams.
     */
    @JSMethod(uiThread = true)
    public void gsSetBackgroundColor(String cssStyle, JSCallback callback){
        BaseActivity ac = (BaseActivity) mWXSDKInstance.getContext();
        //获取传递过来的参数
        String navigate_params=ac.navigate_params;
        JSONObject obj = JSONObject.parseObject(cssStyle);

        ac.mContainer.setBackgroundColor(Color.argb(Integer.parseInt(obj.getString("alpha")), Integer.parseInt(obj.getString("red")),
                Integer.parseInt(obj.getString("green")), Integer.parseInt(obj.getString("blue"))));

        callback.invoke(JSONObject.parseObject(navigate_params));
    }
    /**
     * Passes msg to the JS-bridge CallBackFunction registered under callbackfuntionId in the
     * instance's JsCallBackMap; a null map, a null or empty id, or an unknown id is ignored.
     */
    @JSMethod(uiThread = true)
    public void webviewWeex(String msg,String callbackfuntionId){
        if(mWXSDKInstance.JsCallBackMap==null||callbackfuntionId==null||"".equals(callbackfuntionId)){
            return;
        }
        CallBackFunction function=  mWXSDKInstance.JsCallBackMap.get(callbackfuntionId);
        if(function!=null){
            function.onCallBack(msg);
        }
    }

    /**
     * Opens RankActivity with the uid, page and title extras, where page is taken from the "type"
     * field.
     */
    @JSMethod(uiThread = true)
    public void gorank(String jsonstr,String msg){
        JSONObject obj = JSONObject.parseObject(jsonstr);

        String uid=obj.getString("uid");
        String page=obj.getString("type");
        String title=obj.getString("title");

        Intent it = new Intent(mWXSDKInstance.getContext(), RankActivity.class);
        it.putExtra("uid",uid);
        it.putExtra("page", page);
        it.putExtra("title", title);
        mWXSDKInstance.getContext().startActivity(it);
    }

    /**
     * Starts BrandActivity with request code 10 and stores the callback under "gobrand", so that
     * onActivityResult can answer once the brand screen returns.
     */
    @JSMethod(uiThread = true)
    public void gobrand(String jsonstr, JSCallback callback){
        JSONObject obj = JSONObject.parseObject(jsonstr);
        Intent it = new Intent(mWXSDKInstance.getContext(), BrandActivity.class);
        ((Activity) mWXSDKInstance.getContext()).startActivityForResult(it, 10);
        CallbackSingleton.getInstance().put("gobrand",callback);
    }

    /**
     * Answers with the "current" LatLng from LocationSingleton as "lat,lng"; for example 39.9 and
     * 116.4 give "39.9,116.4".
     */
    @JSMethod(uiThread = true)
    public void getlocation(String jsonstr, JSCallback callback){
        LatLng currentLocation = null;
        //得到单例
        LocationSingleton instance = LocationSingleton.getInstance();
        //通过单例对象获取对象
        currentLocation = instance.get("current");

        String location=currentLocation.latitude+","+currentLocation.longitude;

        callback.invoke(location);
    }

    /**
     * Reports connectivity as a JSON string such as {"isConnect":1}, or 0 when offline, rather
     * than as an object.
     */
    @JSMethod(uiThread = true)
    public void netStatus(String jsonstr, JSCallback callback){
        //是否联网
        boolean connected = NetworkTools.isConnected(mWXSDKInstance.getContext());

        JSONObject backobj=new JSONObject();
        backobj.put("isConnect",connected ? 1 : 0);

        callback.invoke(backobj.toString());
    }

    /**
     * Clears the stored user and starts LoginActivity from ctx, then destroys this Weex instance
     * and finishes the host activity.
     */
    @JSMethod(uiThread = true)
    public void exit(JSCallback callback){
        Context ctx=mWXSDKInstance.getContext();

        Storage.clearUser(ctx);

        Intent intent = new Intent(ctx, LoginActivity.class);
        ctx.startActivity(intent);
        mWXSDKInstance.destroy();

        ((Activity) ctx).finish();
    }

    /**
     * Camera flow like takephoto, but with the type fixed to "carnumber", so onActivityResult
     * sends the photo to recognition. No handler or ring views are set up here, and the
     * recognition path does not use them.
     */
    @JSMethod(uiThread = true)
    public void carnumber(String params, JSCallback callback){
        TakePhoto tp = new TakePhoto();
        imageFileName =tp.openTakePhoto((Activity)mWXSDKInstance.getContext());
        this.callback=callback;
        photoType="carnumber";
    }
}
