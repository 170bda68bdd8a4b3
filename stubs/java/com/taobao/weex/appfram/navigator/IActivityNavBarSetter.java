// Stand-in for the Weex SDK's IActivityNavBarSetter: the native side of a page's navigator and nav-bar calls.
package com.taobao.weex.appfram.navigator;

import com.taobao.weex.bridge.JSCallback;

public interface IActivityNavBarSetter {
    boolean push(String param, JSCallback callback);

    boolean pop(String param);

    boolean setNavBarRightItem(String param, JSCallback callback);

    boolean setNavBarRightButton(String param, JSCallback callback);

    boolean clearNavBarRightItem(String param);

    boolean setNavBarLeftItem(String param, JSCallback callback);

    boolean setNavBarLeftButton(String param, JSCallback callback);

    boolean clearNavBarLeftItem(String param);

    boolean setNavBarMoreItem(String param);

    boolean clearNavBarMoreItem(String param);

    boolean setNavBarTitle(String param);

    boolean setNavBarTitle(String param, JSCallback callback);

    boolean setNavBarHidden(String param, JSCallback callback);

    boolean setNavBarBackgroundColor(String param, JSCallback callback);
}
