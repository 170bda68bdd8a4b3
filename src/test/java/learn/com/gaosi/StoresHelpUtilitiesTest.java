/*
 * Covers the stores tab, the help page, the custom dialog, login field styling and several
 * utilities: RSA-sealed server replies, notifications, map redirects, toasts, phone info and
 * Base64 bitmaps. View state is compared through compact strings built by of() and fields(), so
 * one assertion covers several views at once. Tests that need the back end use the Backend from
 * AppTestSupport and await its replies. remoteDataDecryptsWithKey swaps in a fresh private key and
 * restores the previous one in finally.
 */
package learn.com.gaosi;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.*;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.LatLonPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import learn.com.gaosi.application.Constants;
import learn.com.gaosi.studentapp.login.LoginActivity;
import learn.com.gaosi.studentapp.main.AboutActivity;
import learn.com.gaosi.studentapp.main.MainActivity;
import learn.com.gaosi.studentapp.main.common.MapRedirect;
import learn.com.gaosi.studentapp.main.common.NotificationUtils;
import learn.com.gaosi.studentapp.main.fujin.XiangQingActivity;
import learn.com.gaosi.util.*;
import learn.com.gaosi.view.dialog.CustomDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoresHelpUtilitiesTest extends AppTestSupport {

    /**
     * Application context for the tests that need no activity.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by remoteDataDecryptsWithKey before reply() is called; reply needs it for the public
     * key.
     */
    private KeyPair keys;

    /** Per view: "-" if not shown, else its text, or "+" if none. */
    private static String of(View v, int... ids) {
        // Example: a visible TextView reading "abc", then a hidden view, then a visible non-text
        // view give "abc|-|+|". A visible TextView with empty text adds just "|". Each id must
        // exist under v, or findViewById returns null and the loop throws.
        String s = "";
        for (int id : ids) {
            View c = v.findViewById(id);
            s += (c.getVisibility() != View.VISIBLE ? "-" : c instanceof TextView ? ((TextView) c).getText() : "+") + "|";
        }
        return s;
    }

    @Test
    public void storesTabListsOpensAndCopies() throws Exception {
        loginDriver();
        Map<String, String> full = new HashMap<>(), bare = new HashMap<>();
        String[] kv = {"name", "宏达汽修", "nickname", "李经理", "brand", "大众", "star", "4", "position_name", "北京路1号",
                "insurance_company", "平安", "description", "24小时"};
        for (int i = 0; i < kv.length; i += 2) {
            full.put(kv[i], kv[i + 1]);
        }
        // Two stores go in shop 3, which is the logged-in driver's shop, and one goes in shop 9.
        // Only the shop-3 stores should be listed, so the list waits for exactly two rows.
        int id = backend.addStore("3", full);
        bare.put("name", "小店");
        backend.addStore("3", bare);
        backend.addStore("9", full);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rb_message_tab)).setChecked(true);
        final ListView lv = main.findViewById(R.id.lv_fujin);
        await(() -> lv.getChildCount() == 2);
        int[] ids = {R.id.name, R.id.brand, R.id.grade, R.id.gs_location, R.id.location, R.id.insurance, R.id.beizhu};
        // Row 0 shows every field of the full store. For the bare store only the name shows, and
        // each missing field shows the placeholder text instead.
        assertEquals("李经理|大众|4|宏达汽修|北京路1号|平安|24小时|", of(lv.getChildAt(0), ids));
        assertEquals("暂无|暂无|暂无|小店|暂无|暂无|暂无|", of(lv.getChildAt(1), ids));

        lv.getChildAt(0).performClick();
        // The started Intent is handed to the details screen, so it gets the same extras the list
        // put in. Its id line uses the id that addStore returned.
        Activity details = Robolectric.buildActivity(XiangQingActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        assertEquals("编号：" + id + "|公司名称：宏达汽修|保险公司：平安|备注：24小时|", of(details.getWindow().getDecorView(),
                R.id.tv_xq_id, R.id.tv_xq_name, R.id.tv_xq_company, R.id.tv_xq_beizhu));

        // A long click copies the store summary. The missing address gets the placeholder, while
        // the missing description stays empty.
        lv.getChildAt(1).performLongClick();
        ClipData clip = main.getSystemService(ClipboardManager.class).getPrimaryClip();
        assertEquals("公司名称：小店\n地址:暂无\n备注：", clip.getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpPageShowsAndBackCloses() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        WebView web = about.findViewById(R.id.webview);
        // The help page is a bundled asset, and the image back button finishes the activity.
        assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("帮助中心|", of(about.getWindow().getDecorView(), R.id.title_tv));
        about.findViewById(R.id.image_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void customDialogTextButtonsAndWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder calls = new StringBuilder();
        DialogInterface.OnClickListener record = (d, which) -> calls.append(which);
        CustomDialog dialog = new CustomDialog(activity, true);
        dialog.setTitleContent("提示", "确认完成？");
        dialog.setPositiveButton("好", record);
        dialog.setNagetiveButton("不", record);
        dialog.show();
        View root = dialog.getDialog().findViewById(R.id.custom_dialog_ll);
        // The dialog root is three quarters of the screen width in pixels, using integer division;
        // for example, 1080 pixels give 810.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels * 3 / 4, root.getLayoutParams().width);
        assertEquals("提示|确认完成？|不|好|", of(root, R.id.custom_dialog_title, R.id.custom_dialog_content,
                R.id.custom_dialog_btnCancel, R.id.custom_dialog_btnOk));
        root.findViewById(R.id.custom_dialog_btnOk).performClick();
        root.findViewById(R.id.custom_dialog_btnCancel).performClick();
        // OK passes -1 and cancel passes -2 to the listener, the values of DialogInterface
        // BUTTON_POSITIVE and BUTTON_NEGATIVE, in click order.
        assertEquals("-1-2", calls.toString());
        // An empty title hides both the title and the content view, even though content text is
        // given.
        dialog.setTitleContent("", "正文");
        assertEquals("-|-|", of(root, R.id.custom_dialog_title, R.id.custom_dialog_content));

        // The single-button form hides the separator line and the cancel button and leaves OK with
        // its default text.
        View single = new CustomDialog(activity, false).getDialog().getWindow().getDecorView();
        assertEquals("-|-|确定|", of(single, R.id.custom_dialog_btn_line, R.id.custom_dialog_btnCancel, R.id.custom_dialog_btnOk));
    }

    /** Tel and password: line 7 (line7) or 3, clear button. */
    private static String fields(Activity a) {
        View v = a.getWindow().getDecorView();
        // Example: "7+|3-|" means the tel line uses line7 with its clear button showing, while the
        // password line does not use line7 and its clear button is hidden.
        return line(v, R.id.line_tel) + of(v, R.id.iv_tel_clear) + line(v, R.id.line_password) + of(v, R.id.iv_password_clear);
    }

    private static int line(View v, int id) {
        // The background must be a ColorDrawable; any color other than line7 counts as 3.
        return ((ColorDrawable) v.findViewById(id).getBackground()).getColor() == v.getContext().getColor(R.color.line7) ? 7 : 3;
    }

    @Test
    public void loginFieldLinesAndClearButtons() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView tel = login.findViewById(R.id.et_tel), password = login.findViewById(R.id.et_password);
        // The expected strings below trace these rules. The focused field always gets the line7
        // line, and its clear button shows only when it holds text, whitespace included. An
        // unfocused field keeps line7 only while its text is not just whitespace, and its clear
        // button hides.
        tel.setText("138");
        // Moving focus away and back makes tel gain focus as a change, whatever held focus after
        // setup.
        password.requestFocus();
        tel.requestFocus();
        assertEquals("7+|3-|", fields(login));
        password.setText("  ");
        password.requestFocus();
        assertEquals("7-|7+|", fields(login));
        tel.requestFocus();
        assertEquals("7+|3-|", fields(login));
        tel.setText("");
        password.requestFocus();
        assertEquals("3-|7+|", fields(login));
        tel.requestFocus();
        assertEquals("7-|3-|", fields(login));
    }

    /** The server's reply: text RSA-encrypted in 117-byte blocks, then Base64. */
    private String reply(int status, String text) throws Exception {
        // 117 is the 128-byte block of a 1024-bit key minus the 11 bytes of PKCS#1 padding, and
        // each chunk becomes 128 bytes of ciphertext. Example: 291 input bytes go as 117, 117 and
        // 57 and give 384 bytes.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keys.getPublic());
        byte[] in = text.getBytes("UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i += 117) {
            out.write(cipher.doFinal(in, i, Math.min(117, in.length - i)));
        }
        // The Base64 ciphertext goes in "message", and the status is written as a bare number.
        return "{\"status\":" + status + ",\"message\":\"" + Base64.getEncoder().encodeToString(out.toByteArray()) + "\"}";
    }

    @Test
    public void remoteDataDecryptsWithKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        String saved = Constants.PrivatKey;
        // Decryption uses the private key placed in this static field, as Base64 of its encoded
        // form. finally puts the old value back so later tests see it.
        Constants.PrivatKey = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
        try {
            // With status 1 the decrypted text is parsed into the data object.
            assertEquals("张师傅", RemoteDataUtil.praseData(reply(1, "{\"name\":\"张师傅\"}"), JSONObject.class)
                    .getData().getString("name"));
            // The list "[0,1,...,99]" is 291 bytes, so it spans three RSA blocks; the check shows
            // they are joined in order before parsing, with index 99 holding 99.
            String rows = "[0";
            for (int i = 1; i < 100; i++) {
                rows += "," + i;
            }
            assertEquals(99, (int) RemoteDataUtil.praseDataList(reply(1, rows + "]"), Integer.class).getData().get(99));
            // With status 0 or 2 the decrypted text becomes the message instead of data.
            assertEquals("余额不足", RemoteDataUtil.praseDataList(reply(0, "余额不足"), JSONObject.class).getMessage());
            assertEquals("无", RemoteDataUtil.praseDataGet(reply(2, "无"), JSONObject.class).getMessage());
            // A reply that is not JSON, such as an HTML error page, yields its title as the
            // message.
            assertEquals("502 Bad Gateway", RemoteDataUtil.praseDataList(
                    "<html><head><title>502 Bad Gateway</title></head></html>", JSONObject.class).getMessage());
            String sealed = JSONObject.parseObject(reply(1, "救援")).getString("message");
            // Decoding this key's ciphertext restores the text. A Base64 value not sealed with
            // this key decodes to an empty string, so the sum equals the plain text alone.
            assertEquals("救援" + "", RemoteDataUtil.decodeString(sealed) + RemoteDataUtil.decodeString("bm90IGtleQ=="));
        } finally {
            Constants.PrivatKey = saved;
        }
    }

    @Test
    public void notificationIsPostedAndOpensTheCallersIntent() {
        // Notification id 1 is the id that getNotification(1) looks up below.
        new NotificationUtils(app).sendNotification("新订单", "事故地点：南京路", app, 1, new Intent(app, XiangQingActivity.class));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification posted = shadowOf(manager).getNotification(1);
        assertEquals("事故地点：南京路", posted.extras.getString(Notification.EXTRA_TEXT));
        // The contentIntent wraps the caller's Intent, so tapping the notification opens the given
        // screen.
        assertEquals(XiangQingActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void mapRedirectOpensAmapOrAsksToInstallIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LatLonPoint point = new LatLonPoint(39.9, 116.4);
        // Before the map package is installed, gotoMap only shows the install toast and starts
        // nothing.
        MapRedirect.gotoMap(activity, point);
        assertEquals("请安装高德地图", ShadowToast.getTextOfLatestToast());
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(activity.getPackageManager()).installPackage(amap);
        MapRedirect.naviMap(activity, point);
        Intent navi = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", navi.getPackage());
        // The navigation URI ends with the point's lat and lon, then dev=0 and style=2. After
        // installation, gotoMap opens the viewMap URI instead.
        assertTrue(navi.getDataString().matches("androidamap://navi\\?.*&lat=39.9&lon=116.4&dev=0&style=2"));
        MapRedirect.gotoMap(activity, point);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("androidamap://viewMap?"));
    }

    @Test
    public void toastsMobileInfoAndBase64Bitmaps() {
        ToastUtil.showShortToast(app, "已接单");
        Toast shortToast = ShadowToast.getLatestToast();
        assertEquals("已接单", ((TextView) shortToast.getView()).getText().toString());
        ToastUtil.showShortToast(app, "已到达"); // within the second: the toast shows the new text
        shadowOf(getMainLooper()).idle();
        assertEquals("已到达", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // The first toast stays until a second has passed, and only then is it cancelled.
        assertFalse(shadowOf(shortToast).isCancelled());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(shortToast).isCancelled());
        // A known error code maps to its message; an unknown code falls back to a message with the
        // code itself.
        ToastUtil.showerror(app, 1802);
        assertEquals("socket 连接超时 - SocketTimeoutException", ShadowToast.getTextOfLatestToast());
        ToastUtil.showerror(app, 9999);
        assertEquals("错误码：9999", ShadowToast.getTextOfLatestToast());

        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setDeviceId("IMEI");
        phone.setSubscriberId("IMSI");
        // Without READ_PHONE_STATE both lookups return empty strings instead of throwing.
        phone.setReadPhoneStatePermission(false);
        assertEquals("", MobileInfoUtil.getIMEI(app) + MobileInfoUtil.getIMSI(app));
        phone.setReadPhoneStatePermission(true);
        assertEquals("IMEIIMSI", MobileInfoUtil.getIMEI(app) + MobileInfoUtil.getIMSI(app));
        // The time format is four digits followed by five dash-separated two-digit groups.
        assertTrue(MobileInfoUtil.getCurrentTime_Today().matches("\\d{4}(-\\d\\d){5}"));
        Bitmap red = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        Bitmap back = Base64SwitchBitmap.base64ToBitmap(Base64SwitchBitmap.bitmapToBase64(red));
        // Thresholds instead of exact equality let the round trip pass even if encoding shifts the
        // colors slightly.
        assertTrue(Color.red(back.getPixel(1, 1)) > 200 && Color.green(back.getPixel(1, 1)) < 50);
    }
}
