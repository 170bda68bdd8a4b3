// Stand-in for the Weex SDK's websocket-adapter factory: makes the socket a page's instance uses.
package com.taobao.weex.appfram.websocket;

import com.taobao.weex.WXSDKInstance;

public interface IWebSocketAdapterFactory {
    IWebSocketAdapter createWebSocketAdapter(WXSDKInstance instance);
}
