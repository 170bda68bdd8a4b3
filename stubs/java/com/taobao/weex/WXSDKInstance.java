// Stand-in for the Weex SDK's WXSDKInstance (no JS engine): one page. render/renderByUrl keep the
// template or url and options and report back on the main thread (onViewCreated with a plain
// FrameLayout, then onRenderSuccess); global events fired at the page are recorded; the modules
// made for this page (WXSDKEngine.callModuleMethod) get its activity results.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXSDKInstance {
    /** Bridge callbacks of web components, by callback id (answered by gsruntime.webviewWeex). */
    public Map<String, CallBackFunction> JsCallBackMap = new HashMap<>();

    /** Modules made for this page, by module name. */
    final Map<String, WXModule> modules = new HashMap<>();

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<FiredEvent> mFiredEvents = new ArrayList<>();
    private IWXRenderListener mRenderListener;
    private String mBundleUrl;
    private String mTemplate;
    private String mPageName;
    private Map<String, Object> mOptions;
    private boolean mDestroyed;

    /** An event fired at the page through fireGlobalEventCallback. */
    public static class FiredEvent {
        public final String name;
        public final Map<String, Object> params;

        FiredEvent(String name, Map<String, Object> params) {
            this.name = name;
            this.params = params;
        }
    }

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    /**
     * This stub ignores the container; the Weex SDK renders the page's views into it.
     */
    public void setRenderContainer(RenderContainer container) {
    }

    public void setBundleUrl(String url) {
        mBundleUrl = url;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    public void setTrackComponent(boolean trackComponent) {
    }

    /** Renders a page from its template (the bundle's text). */
    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData,
                       int width, int height, WXRenderStrategy flag) {
        mPageName = pageName;
        mTemplate = template;
        mOptions = options;
        // The template is never run here; the Weex SDK executes it in its JS engine to build the
        // page's views.
        postRendered();
    }

    /** Renders the page at url. */
    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData,
                            int width, int height, WXRenderStrategy flag) {
        mPageName = pageName;
        mBundleUrl = url;
        mTemplate = null;
        mOptions = options;
        postRendered();
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData,
                            WXRenderStrategy flag) {
        renderByUrl(pageName, url, options, jsonInitData, -1, -1, flag);
    }

    /** Refreshes the page with new options; the listener hears onRefreshSuccess. */
    public void refreshInstance(Map<String, Object> options) {
        mOptions = options;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mRenderListener != null) {
                    mRenderListener.onRefreshSuccess(WXSDKInstance.this, 0, 0);
                }
            }
        });
    }

    private void postRendered() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mRenderListener == null) {
                    return;
                }
                mRenderListener.onViewCreated(WXSDKInstance.this, new FrameLayout(mContext));
                if (!mDestroyed && mRenderListener != null) {
                    mRenderListener.onRenderSuccess(WXSDKInstance.this, 0, 0);
                }
            }
        });
    }

    public String getTemplate() {
        return mTemplate;
    }

    public String getPageName() {
        return mPageName;
    }

    public Map<String, Object> getOptions() {
        return mOptions;
    }

    /** Fires a global event at the page; recorded in getFiredEvents(). */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        // This stub only records the event; the Weex SDK delivers it to the page's global event
        // listeners.
        mFiredEvents.add(new FiredEvent(eventName, params));
    }

    public List<FiredEvent> getFiredEvents() {
        return mFiredEvents;
    }

    /** Hands an activity result to every module made for this page. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule module : new ArrayList<>(modules.values())) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    // A page without a JS engine has nothing to tell of the activity's lifecycle but its end.
    public void onActivityCreate() {
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
        destroy();
    }

    /** Ends the page: no more render callbacks; its modules and bridge callbacks are dropped. */
    public void destroy() {
        mDestroyed = true;
        modules.clear();
        JsCallBackMap.clear();
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }
}
