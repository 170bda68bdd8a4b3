/*
 * Checks the map-app chooser that MainActivity opens at start, under Robolectric. Packages are
 * marked installed through the shadow package manager, then the activity is built and the latest
 * shown dialog is inspected. The tests cover the listed rows, the route Intent that a row click
 * starts, dismissal by the cancel button or an outside tap, the toast shown when no map app is
 * installed, and the gravity-to-animation lookup. Dismissal is checked only after the main looper
 * clock is advanced, because the sheet stays showing until posted work runs.
 */
package com.dratevan.navi;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratevan.navi.utils.AlertAnimateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NaviChooserTest {

    /**
     * Registers a bare PackageInfo with the shadow package manager. It must run before startDemo,
     * because the chooser is built during activity setup.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static MainActivity startDemo() {
        // setup() runs create, start and resume; the idle that follows runs work posted to the
        // main looper, such as showing the sheet.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static ViewGroup items(Dialog sheet) {
        return sheet.findViewById(R.id.navi_sheet_items);
    }

    @Test
    public void demoOpensChooserListingInstalledMapApps() {
        install("com.autonavi.minimap");
        startDemo();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(true, sheet.isShowing());
        assertEquals(1, items(sheet).getChildCount());
        assertEquals("高德地图", ((TextView) items(sheet).getChildAt(0)).getText().toString());
    }

    @Test
    public void choosingAnAppStartsItsRouteAndDismisses() {
        install("com.baidu.BaiduMap");
        install("com.autonavi.minimap");
        MainActivity activity = startDemo();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(2, items(sheet).getChildCount());
        // Row 0 is the package installed second, so the rows follow the chooser's own order, not
        // the order of installation.
        items(sheet).getChildAt(0).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.autonavi.minimap", intent.getPackage());
        Uri uri = intent.getData();
        assertEquals("39.98497", uri.getQueryParameter("slat"));
        assertEquals("116.494751", uri.getQueryParameter("dlon"));
        assertEquals("我的位置", uri.getQueryParameter("sname"));
        assertEquals("北京市朝阳区酒仙桥街道798东", uri.getQueryParameter("dname"));
        assertEquals("测试", uri.getQueryParameter("sourceApplication"));
        assertEquals("1", uri.getQueryParameter("dev"));
        assertEquals("car", uri.getQueryParameter("t"));

        // The sheet is still showing right after the click; advancing the clock one second lets
        // the delayed dismissal run before the check.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void cancelAndOutsideTapDismiss() {
        install("com.baidu.BaiduMap");
        startDemo();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("百度地图", ((TextView) items(sheet).getChildAt(0)).getText().toString());
        sheet.findViewById(R.id.navi_sheet_cancel).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(sheet.isShowing());

        // A second activity gives a fresh sheet, and getLatestDialog now returns that one rather
        // than the sheet already dismissed.
        startDemo();
        Dialog second = ShadowDialog.getLatestDialog();
        View outside = second.findViewById(R.id.navi_sheet_outside);
        outside.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(second.isShowing());
    }

    @Test
    public void noMapAppInstalledSaysSo() {
        startDemo();
        // With no map package installed no dialog is shown at all; only the toast reports it.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowToast.showedToast("未安装地图应用"));
    }

    @Test
    public void gravityWithoutAnimationAnswersMinusOne() {
        // The boolean picks the entering (true) or leaving (false) animation, as the expected
        // resource names show; combined or unsupported gravities answer -1.
        assertEquals(R.anim.navi_slide_in_bottom, AlertAnimateUtil.getAnimationResource(Gravity.BOTTOM, true));
        assertEquals(R.anim.navi_fade_out_center, AlertAnimateUtil.getAnimationResource(Gravity.CENTER, false));
        assertEquals(-1, AlertAnimateUtil.getAnimationResource(Gravity.BOTTOM | Gravity.LEFT, true));
        assertEquals(-1, AlertAnimateUtil.getAnimationResource(Gravity.TOP, false));
    }
}
