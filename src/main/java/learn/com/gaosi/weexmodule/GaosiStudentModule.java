/*
 * Lets script pages change the native frame around them: colored cover layers over the title bar
 * and tab bar, the selected tab, a badge, the title bar's Z offset, and the activity back stack.
 * Methods that touch views are called off the UI thread. They parse their JSON argument there,
 * post the view change with runOnUiThread, and invoke the callback right away, possibly before the
 * posted change has run. Tab-bar features act only when the page's context is MainActivity. Other
 * BaseActivity pages get only the title-bar changes.
 */
package learn.com.gaosi.weexmodule;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import learn.com.gaosi.base.BaseActivity;
import learn.com.gaosi.studentapp.main.MainActivity;
import learn.com.gaosi.util.ActivityCollector;

import q.rorbin.badgeview.QBadgeView;

public class GaosiStudentModule extends WXModule {
    private QBadgeView badge;

    @JSMethod(uiThread = false)
    public void gsSetCoverLayer(String param, JSCallback jsCallback){
        // The cast requires the page to be hosted in a BaseActivity; any other context throws
        // ClassCastException.
        final BaseActivity context=(BaseActivity) mWXSDKInstance.getContext();
        JSONObject info = JSONObject.parseObject(param);
        String position = info.getString("position");
        String red = info.getString("red");
        String green = info.getString("green");
        String blue = info.getString("blue");
        String alpha = info.getString("alpha");
        float alphaNumber = Float.parseFloat(alpha);
        // alpha is a 0–1 fraction scaled to 0–255, so "0.5" gives round(127.5) = 128. Red, green
        // and blue must already be integers. All four are parsed before anything is posted, so bad
        // input throws on the calling thread.
        final int alphaInt = Math.round(alphaNumber * 255);
        final int redInt=Integer.parseInt(red);
        final int greenInt=Integer.parseInt(green);
        final int blueInt=Integer.parseInt(blue);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // "top" works on any BaseActivity. "bottom" and "both" need MainActivity, and any
                // other value changes nothing.
                if ("top".equals(position)){
                    context.tv_navigate_cover.setVisibility(View.VISIBLE);
                    context.tv_navigate_cover.setBackgroundColor(Color.argb(alphaInt,redInt,greenInt,blueInt));
                }else if ("bottom".equals(position)){
                    if(context instanceof MainActivity){
                        MainActivity mainActivity=(MainActivity) context;
                        mainActivity.tv_tab_cover.setVisibility(View.VISIBLE);
                        mainActivity.tv_tab_cover.setBackgroundColor(Color.argb(alphaInt,redInt,greenInt,blueInt));
                    }
                }else if ("both".equals(position)){
                    if(context instanceof MainActivity){
                        MainActivity mainActivity=(MainActivity) context;
                        mainActivity.tv_tab_cover.setVisibility(View.VISIBLE);
                        mainActivity.tv_navigate_cover.setVisibility(View.VISIBLE);
                        mainActivity.tv_navigate_cover.setBackgroundColor(Color.argb(alphaInt,redInt,greenInt,blueInt));
                        mainActivity.tv_tab_cover.setBackgroundColor(Color.argb(alphaInt,redInt,greenInt,blueInt));
                    }
                }
            }
        });

        // Invoked with the method name as soon as the work is posted, not after it runs.
        jsCallback.invoke("gsSetCoverLayer");
    }

    @JSMethod(uiThread = false)
    public void gsDisCoverLayer(JSCallback jsCallback){
        final BaseActivity context=(BaseActivity) mWXSDKInstance.getContext();
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (context instanceof MainActivity){
                    MainActivity mainActivity=(MainActivity) context;
                    mainActivity.tv_tab_cover.setVisibility(View.GONE);
                    mainActivity.tv_navigate_cover.setVisibility(View.GONE);
                }else {
                    context.tv_navigate_cover.setVisibility(View.GONE);
                }

            }
        });
        jsCallback.invoke("gsDisCoverLayer");
    }
    @JSMethod(uiThread = false)
    public void gsChangeTab(String message,JSCallback jsCallback){
        JSONObject jsonObject = JSONObject.parseObject(message);
        final String position = jsonObject.getString("position");
        final BaseActivity context=(BaseActivity) mWXSDKInstance.getContext();
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (context instanceof MainActivity){
                    MainActivity mainActivity=(MainActivity) context;
                    // position is the child index inside rg_tab; for example, "1" checks the
                    // second child. A non-numeric value throws on the UI thread.
                    RadioButton radioButton = (RadioButton) mainActivity.rg_tab.getChildAt(Integer.parseInt(position));
                    radioButton.setChecked(true);
                }

            }
        });
        jsCallback.invoke("gsChangeTab");
    }
    @JSMethod(uiThread = false)
    public void gsRemoveObj(String message,JSCallback jsCallback){
        JSONObject jsonObject = JSONObject.parseObject(message);
        String num = jsonObject.getString("num");
        // Runs only when num is present, smaller than the stack size, and the stack holds more
        // than two activities. Otherwise the callback is never invoked.
        if (num!=null&&ActivityCollector.activityStack.size()>Integer.parseInt(num)&& ActivityCollector.activityStack.size()>2){
            for (int i=0;i<Integer.parseInt(num);i++){
                int stackSize = ActivityCollector.activityStack.size();
                // Always removes the entry just below the top, so the current page stays. With
                // [MainActivity, A, B, C] and num 2, B and then A are finished, leaving
                // [MainActivity, C].
                Activity activity = ActivityCollector.activityStack.get(stackSize - 2);
                if (activity instanceof MainActivity){
                    // Reaching MainActivity stops the loop early without invoking the callback.
                    // Activities already finished stay finished.
                    return;
                }
                Activity remove = ActivityCollector.activityStack.remove(stackSize - 2);
                remove.finish();
            }
            jsCallback.invoke("gsRemoveObj");
        }
    }
    @JSMethod(uiThread = false)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void gsDropShadow(String message,JSCallback jsCallback){
        JSONObject jsonObject = JSONObject.parseObject(message);
        String hide = jsonObject.getString("hide");
        final BaseActivity context=(BaseActivity) mWXSDKInstance.getContext();
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Always sets the title bar's Z translation to 0.
                context.rl_title.setTranslationZ(0);
            }
        });
        jsCallback.invoke("gsDropShadow");
    }
    @JSMethod(uiThread = false)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void gsSetBadge(String message,JSCallback jsCallback){
        JSONObject jsonObject = JSONObject.parseObject(message);
        final String num = jsonObject.getString("num");
        final String index = jsonObject.getString("index");
        final BaseActivity context=(BaseActivity) mWXSDKInstance.getContext();
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (context instanceof MainActivity){
                    MainActivity mainActivity=(MainActivity) context;
                    // One badge view is bound to red_point and reused by later calls; "index" is
                    // not used.
                    if (badge == null) {
                        badge = new QBadgeView(context).bindTarget(mainActivity.red_point);
                    }
                    // num must be an integer string. It is parsed on the UI thread, after the
                    // callback below has already been invoked.
                    badge.setBadgeNumber(Integer.parseInt(num));
                }

            }
        });
        jsCallback.invoke("gsSetBadge");
    }
}
