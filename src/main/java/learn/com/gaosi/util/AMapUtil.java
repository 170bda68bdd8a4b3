/*
 * Converts an AMap search-service point to the 2D map's LatLng by copying its latitude and
 * longitude.
 */
package learn.com.gaosi.util;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

public class AMapUtil {

    public static LatLng convertToLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
