// Stand-in for the Weex SDK's WXComponent: a native view a page places by its tag (registered with
// WXSDKEngine.registerComponent, made by WXSDKEngine.createComponent). Attributes reach the setter
// annotated with WXComponentProp through updateProperty.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private T mHost;

    public WXComponent(WXSDKInstance instance) {
        mInstance = instance;
    }

    protected abstract T initComponentHostView(Context context);

    /** The component's view, made on the first call. */
    public T getHostView() {
        if (mHost == null) {
            mHost = initComponentHostView(mInstance.getContext());
        }
        return mHost;
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    /** Sets a page attribute: calls the setter whose WXComponentProp has this name. */
    public void updateProperty(String name, Object value) {
        for (Method method : getClass().getMethods()) {
            WXComponentProp prop = method.getAnnotation(WXComponentProp.class);
            if (prop == null || !prop.name().equals(name) || method.getParameterTypes().length != 1) {
                continue;
            }
            Object arg = value;
            if (method.getParameterTypes()[0] == String.class && value != null) {
                arg = String.valueOf(value);
            }
            try {
                method.invoke(this, arg);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new RuntimeException(cause);
            }
            return;
        }
    }
}
