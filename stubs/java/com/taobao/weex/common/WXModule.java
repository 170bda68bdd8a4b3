// Stand-in for the Weex SDK's WXModule: base of the native modules a page calls.
package com.taobao.weex.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    /** The page instance this module was created for; set by WXSDKEngine when it creates the module. */
    public WXSDKInstance mWXSDKInstance;

    /** Reached through WXSDKInstance.onActivityResult; modules that start activities override it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
