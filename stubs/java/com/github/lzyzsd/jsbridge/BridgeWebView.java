// Stand-in for the JsBridge library's BridgeWebView: a WebView whose page calls native handlers by
// name; such a call arrives as dispatch(name, data, function).
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    private final Map<String, BridgeHandler> mHandlers = new HashMap<>();

    public BridgeWebView(Context context) {
        super(context);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        mHandlers.put(handlerName, handler);
    }

    /** A page's call of handlerName; a name with no handler is ignored. */
    public void dispatch(String handlerName, String data, CallBackFunction function) {
        BridgeHandler handler = mHandlers.get(handlerName);
        if (handler != null) {
            handler.handler(data, function);
        }
    }
}
