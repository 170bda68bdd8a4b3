// Stand-in for the Weex SDK's WXSDKEngine (no JS engine): keeps the init config, the registered
// modules and components and the nav-bar setter. callModuleMethod is how a page's call of
// `module.method(args)` arrives; createComponent is how a page's tag becomes a component.
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static InitConfig sConfig;
    private static IActivityNavBarSetter sNavBarSetter;
    private static final Map<String, Class<? extends WXModule>> sModules = new HashMap<>();
    private static final Map<String, Class<? extends WXComponent>> sComponents = new HashMap<>();

    /**
     * Only the config is kept; the Weex SDK's initialize also starts its JavaScript framework and
     * puts the adapters to use.
     */
    public static void initialize(Application application, InitConfig config) {
        sConfig = config;
    }

    public static InitConfig getConfig() {
        return sConfig;
    }

    public static void registerModule(String moduleName, Class<? extends WXModule> moduleClass) throws WXException {
        if (moduleName == null || moduleName.isEmpty() || moduleClass == null) {
            throw new WXException("Invalid module: " + moduleName);
        }
        sModules.put(moduleName, moduleClass);
    }

    /**
     * appendTree is ignored here.
     */
    public static void registerComponent(String type, Class<? extends WXComponent> clazz, boolean appendTree) throws WXException {
        if (type == null || type.isEmpty() || clazz == null) {
            throw new WXException("Invalid component: " + type);
        }
        sComponents.put(type, clazz);
    }

    public static void setActivityNavBarSetter(IActivityNavBarSetter setter) {
        sNavBarSetter = setter;
    }

    public static IActivityNavBarSetter getActivityNavBarSetter() {
        return sNavBarSetter;
    }

    /**
     * A page's call of a module method: the module is made once per instance (mWXSDKInstance set),
     * then its public @JSMethod of that name taking args.length arguments runs on the caller's thread.
     */
    public static Object callModuleMethod(WXSDKInstance instance, String module, String method, Object... args) {
        if (args == null) {
            args = new Object[0];
        }
        WXModule target = instance.modules.get(module);
        if (target == null) {
            Class<? extends WXModule> clazz = sModules.get(module);
            if (clazz == null) {
                throw new IllegalArgumentException("Unknown module: " + module);
            }
            try {
                target = clazz.newInstance();
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            target.mWXSDKInstance = instance;
            instance.modules.put(module, target);
        }
        // The JSMethod uiThread flag is not consulted, and arguments are passed as given, without
        // the type conversion the Weex SDK applies, so an argument of the wrong type makes invoke
        // throw IllegalArgumentException.
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(JSMethod.class)
                    && m.getParameterTypes().length == args.length) {
                try {
                    return m.invoke(target, args);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw unwrap(e);
                }
            }
        }
        throw new IllegalArgumentException("Unknown method: " + module + "." + method + " with " + args.length + " arguments");
    }

    /** A page's tag of a registered component: made with its (WXSDKInstance) constructor. */
    public static WXComponent createComponent(WXSDKInstance instance, String type) {
        Class<? extends WXComponent> clazz = sComponents.get(type);
        if (clazz == null) {
            throw new IllegalArgumentException("Unknown component: " + type);
        }
        try {
            return clazz.getConstructor(WXSDKInstance.class).newInstance(instance);
        } catch (InvocationTargetException e) {
            throw unwrap(e);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static RuntimeException unwrap(InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException) {
            return (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        return new RuntimeException(cause);
    }
}
