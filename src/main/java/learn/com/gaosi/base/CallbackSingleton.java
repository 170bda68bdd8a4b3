/*
 * Process-wide registry mapping string keys to Weex JSCallback objects, so one component can store
 * a callback and another can fetch it later. getInstance lazily creates the shared object, and put
 * replaces any earlier callback under the same key.
 */
package learn.com.gaosi.base;

import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;

public class CallbackSingleton {
    private static CallbackSingleton instance = null;
    final HashMap<String, JSCallback> mMap = new HashMap<>();

    public CallbackSingleton() {
    }

    public static synchronized CallbackSingleton getInstance() {
        if(instance == null) {
            instance = new CallbackSingleton();
        }

        return instance;
    }

    public void put(String key, JSCallback value) {
        this.mMap.put(key, value);
    }

    public JSCallback get(String key) {
        return this.mMap.get(key);
    }
}
