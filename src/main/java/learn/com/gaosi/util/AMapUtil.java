package learn.com.gaosi.util;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

public class AMapUtil {

    public static LatLng convertToLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    /**
     * 秒数转为"1小时5分钟"、"5分钟"、"30秒"
     */
    public static String getFriendlyTime(int second) {
        int hours = second / 3600;
        int minutes = second % 3600 / 60;
        if (hours > 0) {
            return minutes > 0 ? hours + "小时" + minutes + "分钟" : hours + "小时";
        }
        if (minutes > 0) {
            return minutes + "分钟";
        }
        return second + "秒";
    }

    /**
     * 米数转为"1.2公里"、"800米"
     */
    public static String getFriendlyLength(int lenMeter) {
        if (lenMeter >= 1000) {
            int tenths = Math.round(lenMeter / 100f);
            return tenths % 10 == 0 ? (tenths / 10) + "公里" : (tenths / 10) + "." + (tenths % 10) + "公里";
        }
        return lenMeter + "米";
    }
}
