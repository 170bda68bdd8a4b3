// Stand-in for the Weex SDK's JSCallback: a page's callback that a module answers.
package com.taobao.weex.bridge;

public interface JSCallback {
    /** Answers once; the page drops the callback afterwards. */
    void invoke(Object data);

    /** Answers and keeps the callback for later answers. */
    void invokeAndKeepAlive(Object data);
}
