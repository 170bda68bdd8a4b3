package learn.com.gaosi.weexmodule;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * `gsnavigator`: a page's navigation and nav-bar calls, carried out by the setter the resumed
 * BaseActivity registers (push opens the next screen, pop closes this one, the rest set the
 * title bar). Callbacks go to the setter, which keeps the button ones for clicks.
 */
public class GaosiNavigatorModule extends WXModule {

    /**
     * Each method runs on the UI thread because the setter opens and closes screens and changes
     * the title bar's views.
     */
    @JSMethod(uiThread = true)
    public void push(String param, JSCallback callback) {
        // The setter keeps the callback for the pushed screen. Calls made while no BaseActivity
        // has registered a setter depend on what getActivityNavBarSetter returns.
        WXSDKEngine.getActivityNavBarSetter().push(param, callback);
    }

    /**
     * The callback is accepted but never passed on, so a page gets no answer from pop.
     */
    @JSMethod(uiThread = true)
    public void pop(String param, JSCallback callback) {
        WXSDKEngine.getActivityNavBarSetter().pop(param);
    }

    @JSMethod(uiThread = true)
    public void setNavBarTitle(String param, JSCallback callback) {
        WXSDKEngine.getActivityNavBarSetter().setNavBarTitle(param, callback);
    }

    @JSMethod(uiThread = true)
    public void setNavBarLeftItem(String param, JSCallback callback) {
        WXSDKEngine.getActivityNavBarSetter().setNavBarLeftItem(param, callback);
    }

    @JSMethod(uiThread = true)
    public void setNavBarLeftButton(String param, JSCallback callback) {
        WXSDKEngine.getActivityNavBarSetter().setNavBarLeftButton(param, callback);
    }

    @JSMethod(uiThread = true)
    public void setNavBarRightItem(String param, JSCallback callback) {
        WXSDKEngine.getActivityNavBarSetter().setNavBarRightItem(param, callback);
    }

    @JSMethod(uiThread = true)
    public void setNavBarRightButton(String param, JSCallback callback) {
        WXSDKEngine.getActivityNavBarSetter().setNavBarRightButton(param, callback);
    }

    @JSMethod(uiThread = true)
    public void setNavBarHidden(String param, JSCallback callback) {
        WXSDKEngine.getActivityNavBarSetter().setNavBarHidden(param, callback);
    }

    @JSMethod(uiThread = true)
    public void setNavBarBackgroundColor(String param, JSCallback callback) {
        WXSDKEngine.getActivityNavBarSetter().setNavBarBackgroundColor(param, callback);
    }
}
