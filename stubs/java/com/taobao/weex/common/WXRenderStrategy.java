// Stand-in for the Weex SDK's WXRenderStrategy: how a page is laid out while rendering.
package com.taobao.weex.common;

/**
 * This stub has only APPEND_ASYNC; the Weex SDK's enum also has APPEND_ONCE.
 */
public enum WXRenderStrategy {
    APPEND_ASYNC
}
