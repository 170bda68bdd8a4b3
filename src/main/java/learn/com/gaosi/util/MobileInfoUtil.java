package learn.com.gaosi.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/***********************************************************************
 * Module:      MobileInfoUtil
 * <p>
 * Description: 获取手机信息,获取当前时间(today)接口
 **********************************************************************/
public class MobileInfoUtil {


    /**
     * 获取IMEI(MEID/ESN) 国际移动设备身份码(International Mobile Equipment Identity)
     * IMEI是由15位数字组成的”电子串号”，它与每台手机一一对应，而且该码是全世界唯一的。
     * <p>
     * 其组成为：
     * <p>
     * 1. 前6位(TAC)是”型号核准号码”，一般代表机型
     * <p>
     * 2 . 接着的2位(FAC)是”最后装配号”，一般代表产地
     * <p>
     * 3 . 之后的6位(SNR)是”串号”，一般代表生产顺序号
     * <p>
     * 4 . 最后1位(SP)通常是”0″，为检验码，目前暂备用
     * <p>
     * Obtain, the international Equipment Identity, Chinese called international mobile identity code, it is 15 or 17 digits
     * <p>
     * (1)6 digits(digit)(TAC) is Type Approval Code, usually representative of model
     * <p>
     * (2)2 bit number (FAC) is for Final Assembly Code, it generally represents the origin.
     * <p>
     * (3)6 digits (SNR) is the Serial Number, it represents the production serial number.
     * <p>
     * (4)1 digits (SP) usually is 0, as the check code, spare.
     *
     * @return IMEI
     */
    public static final String getIMEI(Context context) {
        String deviceId = "";
        try {
            // Any failure, including a missing permission, is caught and yields an empty string
            // rather than an exception.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
            // Callers always get a non-null string; an empty one means no identifier was
            // available.
            if (deviceId == null)
                deviceId = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * 获取IMSI(International Mobile Subscriber Identity)国际移动用户识别码
     * <p>
     * 存储在SIM卡中，可用于区别移动用户的有效信息
     * <p>
     * 其总长度不超过15位
     * <p>
     * 其中：MCC 移动国家号码，由3位数字组成
     * <p>           用于识别移动用户所归属的国家。中国的为460.
     * <p>
     * MNC 移动网络号码，由2位数字组成
     * <p>           用于识别移动用户所归属的移动网络，中国移动为00和02，中国联通为01,中国电信为03
     * <p>
     * MSIN移动用户识别码，采用等长11位数字构成
     * <p>            系用于识别某一移动通信网中的移动用户
     * <p>
     * IMSI is the abbreviation of the International Mobile Subscriber Identification Number(IMSI).
     * <p>
     * It is stored in the SIM card, as well as a unique identification, used to distinguish mobile users have effective information
     * <p>
     * Its total length does not exceed 15, including three parts:
     * <p>
     * MCC is the mobile country code, which consists of 3 digits, which is used to identify the country to which the mobile user belongs.
     * <p>
     * MNC is the mobile network code, which consists of 2 digits, which is used to identify the mobile network to which the mobile user belongs,which in China mobile for 00 and 02,China Unicom for 01,China Telecom for 03
     * <p>
     * MSIN is a mobile user identification number, which is composed of 11 digits. It is a mobile user used to identify a mobile network.
     *
     * @param context
     * @return 获取IMSI
     */
    public static String getIMSI(Context context) {
        String subscriberId = "";
        try {
            // Same handling as getIMEI: errors and a null subscriber id both give an empty string.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            subscriberId = tm.getSubscriberId();
            if (subscriberId == null)
                subscriberId = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subscriberId;
    }


    /**
     * 获取当前时间(today)
     *
     * @return String
     */
    public static String getCurrentTime_Today() {
        // Hyphens in place of colons and spaces, e.g. 2020-01-02-03-04-05 style, so the result
        // fits in a file name; uses the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String time = format.format(new Date());
        return time;
    }
}
