/*
 * Opens the map app with package com.autonavi.minimap at a given point, either with navigation to
 * it or just showing it. When that app is not installed, a toast appears instead. Both methods
 * check for the app first through checkMapAppsIsExist.
 */
package learn.com.gaosi.studentapp.main.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.amap.api.services.core.LatLonPoint;

import learn.com.gaosi.util.ToastUtil;

public class MapRedirect {

    public static void naviMap(Context ctx, LatLonPoint loc) {
        if (checkMapAppsIsExist(ctx, "com.autonavi.minimap")) {
            Intent intent = new Intent();
            intent.setData(Uri.parse("androidamap://navi?sourceApplication=appname&poiname=救援大师&lat=" + loc.getLatitude()
                    + "&lon=" + loc.getLongitude() + "&dev=0&style=2"));
            // setPackage ties the intent to that one app, so no chooser appears and no other app
            // receives the URI.
            intent.setPackage("com.autonavi.minimap");
            ctx.startActivity(intent);
        } else {
            ToastUtil.show(ctx, "请安装高德地图");
        }
    }

    public static void gotoMap(Context ctx, LatLonPoint loc) {
        if (checkMapAppsIsExist(ctx, "com.autonavi.minimap")) {
            Intent intent = new Intent();
            intent.setData(Uri.parse("androidamap://viewMap?sourceApplication=" + "救援大师" + "&lat="
                    + loc.getLatitude() + "&lon=" + loc.getLongitude() + "&dev=0"));
            intent.setPackage("com.autonavi.minimap");
            ctx.startActivity(intent);
        } else {
            ToastUtil.show(ctx, "请安装高德地图");
        }
    }

    public static boolean checkMapAppsIsExist(Context context, String packagename) {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws when the package is not installed, and the catch turns that
            // into a false result.
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (Exception e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else
            return true;
    }
}
