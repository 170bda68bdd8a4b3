/*
 * Process-wide map from string keys to map coordinates, reached through the lazily created shared
 * getInstance object; put overwrites an existing entry with the same key, and get returns null for
 * a key never stored.
 */
package learn.com.gaosi.base;

import com.amap.api.maps2d.model.LatLng;

import java.util.HashMap;

public class LocationSingleton {
    private static LocationSingleton instance = null;
    final HashMap<String,LatLng> mMap = new HashMap<>();

    public LocationSingleton() {
    }

    public static synchronized LocationSingleton getInstance() {
        if(instance == null) {
            instance = new LocationSingleton();
        }

        return instance;
    }

    public void put(String key, LatLng value) {
        this.mMap.put(key, value);
    }

    public LatLng get(String key) {
        return this.mMap.get(key);
    }
}
