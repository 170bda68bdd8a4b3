package learn.com.gaosi.weexcomponent;

import android.content.Context;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;

import java.util.HashMap;
import java.util.Map;

/**
 * The web component of pages (`gsweb`, `gsimage`). Its web content calls the bridge handler
 * "webviewWeex"; the call's CallBackFunction is kept in the instance's JsCallBackMap under a new
 * id, and the Weex page hears the global event "GSWebviewCall" with that callbackId and the data.
 * The page answers through gsruntime.webviewWeex(message, callbackId).
 */
public class WXGSWeb extends WXComponent<BridgeWebView> {
    public static final String BRIDGE_HANDLER = "webviewWeex";
    public static final String EVENT = "GSWebviewCall";
    /**
     * Static, so ids count across every gsweb and gsimage component in the process and never
     * repeat within it, e.g. "gsweb1" then "gsweb2". It is never reset.
     */
    private static int callbackCount = 0;

    public WXGSWeb(WXSDKInstance instance) {
        super(instance);
    }

    @Override
    protected BridgeWebView initComponentHostView(Context context) {
        BridgeWebView webView = new BridgeWebView(context);
        // The bridge runs in the page's JavaScript, so nothing reaches the handler with scripts
        // off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.registerHandler(BRIDGE_HANDLER, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Takes the instance at call time, so the callback goes to the page that owns this
                // component.
                WXSDKInstance instance = getInstance();
                String callbackId = "gsweb" + (++callbackCount);
                // Stored before the event fires, so the callbackId the page receives already
                // resolves to this function.
                instance.JsCallBackMap.put(callbackId, function);

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("callbackId", callbackId);
                params.put("data", data);
                instance.fireGlobalEventCallback(EVENT, params);
            }
        });
        return webView;
    }

    @WXComponentProp(name = "src")
    public void setSrc(String src) {
        getHostView().loadUrl(src);
    }
}
