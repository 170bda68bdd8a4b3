/*
 * Robolectric tests drive the app's Weex modules (gsruntime, student, gspicture, mbp, audio), the
 * gsweb component and the image and WebSocket adapters the way a page would. Each test opens a
 * real screen and calls a module method on that screen's Weex instance through call. It then plays
 * the platform's part by answering the started intent, idling the main looper or firing a
 * listener. Page answers collect in Cb lists that are checked in order, and the back end from
 * AppTestSupport is checked for what uploads and plate reads reached it. Helpers such as shoot,
 * pick and crop take the next started intent, so each must follow the module call that started it.
 */
package learn.com.gaosi.base;

import android.app.Activity;
import android.content.*;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.*;
import android.graphics.drawable.*;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.alibaba.fastjson.*;
import com.amap.api.location.AMapLocation;
import com.taobao.weex.*;
import com.taobao.weex.appfram.websocket.IWebSocketAdapter;
import com.taobao.weex.bridge.JSCallback;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import learn.com.gaosi.*;
import learn.com.gaosi.application.Constants;
import learn.com.gaosi.studentapp.brand.BrandActivity;
import learn.com.gaosi.studentapp.image.*;
import learn.com.gaosi.studentapp.login.*;
import learn.com.gaosi.studentapp.main.*;
import learn.com.gaosi.util.ActivityCollector;
import learn.com.gaosi.weexmodule.common.AliUpload;
import learn.com.gaosi.weexcomponent.WXGSWeb;
import q.rorbin.badgeview.QBadgeView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Weex modules, the gsweb component and the adapters, called from the app's screens as a page would. */
@RunWith(RobolectricTestRunner.class)
public class WeexModulesTest extends AppTestSupport {

    /** A page's callback (answers may come on network threads). */
    static class Cb extends CopyOnWriteArrayList<Object> implements JSCallback {
        /**
         * Both invoke kinds just append, so a test sees every answer in arrival order; the
         * copy-on-write list lets network threads add while the test thread polls its size or
         * contents in await.
         */
        public void invoke(Object d) { add(d); }
        public void invokeAndKeepAlive(Object d) { add(d); }
    }

    /** The device's media scanner, asked by the platform about a camera intent's file output. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        /**
         * Answers any method with a file uri built from the path argument under EXTRA_STREAM; the
         * other operations report nothing, so only this call matters for a capture intent.
         */
        public Bundle call(String m, String path, Bundle e) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return b;
        }
    }

    @Before
    public void mediaScanner() {
        // Registers Media under the "media" authority before every test, so platform lookups
        // against that authority reach it.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    /**
     * Builds a SecondNormalActivity for the mine.js page and takes it through create, start and
     * resume, with data as its "data" extra; gsruntime's getCurrentParams later answers from this
     * extra.
     */
    static SecondNormalActivity screen(String data) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), SecondNormalActivity.class)
                .putExtra("url", Constants.H5FileHttpString + "mine.js").putExtra("data", data);
        return Robolectric.buildActivity(SecondNormalActivity.class, it).setup().get();
    }

    static Object call(BaseActivity a, String module, String method, Object... args) {
        // Reaches the module exactly as a page's JS call would, on the screen's own Weex instance,
        // so a module that needs the hosting activity finds it.
        return WXSDKEngine.callModuleMethod(a.mInstance, module, method, args);
    }

    static File picture(String path, int w, int h) throws IOException {
        // A solid blue JPEG at quality 90, so the decoded size is the only thing tests compare;
        // the parent folders are made first because the camera's output path may point into a
        // folder that does not exist yet.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new File(path);
    }

    /** The camera: writes a picture where the started capture intent asks. */
    static IntentForResult shoot(Activity a, int w, int h) throws IOException {
        // Takes the next activity started for a result; the returned request is later fed back
        // through receiveResult, since the module reads the file only once the result arrives.
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
        picture(((Uri) r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), w, h);
        return r;
    }

    /** The album: answers the started picker with content: uris of w x h pictures. */
    static void pick(Activity a, int... wh) throws IOException {
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertTrue(r.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        ClipData clip = null;
        // Arguments are read as width, height pairs, so i runs 0, 2, 4: pick(a, 640, 480, 3000,
        // 1000) makes .../media/0 from 640x480 and .../media/2 from 3000x1000, each uri backed by
        // its own cache file through the shadow resolver.
        for (int i = 0; i < wh.length; i += 2) {
            Uri uri = Uri.parse("content://media/external/images/media/" + i);
            File file = picture(a.getCacheDir() + "/p" + i + ".jpg", wh[i], wh[i + 1]);
            shadowOf(a.getContentResolver()).registerInputStream(uri, new FileInputStream(file));
            ClipData.Item item = new ClipData.Item(uri);
            // ClipData takes its first item in the constructor and later ones through addItem;
            // with no pairs clip stays null and the result carries no clip data.
            if (clip == null) clip = new ClipData("", new String[]{"image/jpeg"}, item);
            else clip.addItem(item);
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, picked);
    }

    /**
     * Decodes the bytes and reports them as "WIDTHxHEIGHT", e.g. "1024x768".
     */
    static String size(byte[] image) {
        Bitmap b = BitmapFactory.decodeByteArray(image, 0, image.length);
        return b.getWidth() + "x" + b.getHeight();
    }

    static String size(String base64) {
        // Drops everything up to the first comma, so a data-uri prefix is skipped; with no comma
        // indexOf gives -1 and the whole string is decoded. The MIME decoder also tolerates line
        // breaks in the Base64 text.
        return size(Base64.getMimeDecoder().decode(base64.substring(base64.indexOf(',') + 1)));
    }

    /** The HUD: spinner, image, black mask, text. */
    static String hud(Activity a) {
        // Gives "none" when no HUD is attached; otherwise the parts come in a fixed order, e.g.
        // "spin mask 加载中" for a spinner over a clickable mask with text, or a drawable resource id
        // followed by the text for an image HUD.
        View h = a.findViewById(R.id.sv_outmost);
        if (h == null) return "none";
        TextView s = h.findViewById(R.id.sv_status);
        ImageView i = h.findViewById(R.id.sv_image);
        return (h.findViewById(R.id.sv_progress).getVisibility() == View.VISIBLE ? "spin " : "")
                + (i.getVisibility() == View.VISIBLE ? shadowOf(i.getDrawable()).getCreatedFromResId() + " " : "")
                + (h.isClickable() ? "mask " : "") + (s.getVisibility() == View.VISIBLE ? s.getText() : "");
    }

    /** OSS and plate calls reach the back end through the JVM's HTTP proxy (null: none). */
    static void proxy(String port) {
        // Both properties are cleared first, so proxy(null) leaves direct connections and a new
        // port never mixes with an earlier setting.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (port != null) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Class<?> c, Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared on c itself, not inherited ones, so c must be
        // the declaring class; o is null for a static field such as QBadgeView's sBadges.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /**
     * The first shot (2400x1800) is expected in the "jiuyuandashi" bucket as 1024x768 and listed
     * for order 42. Album pictures for order 43 land as 640x480, unchanged, and 1024x341, which is
     * 3000x1000 scaled to width 1024 (1000*1024/3000 = 341.3). The third upload, for order 44,
     * fails at OSS, so its page gets no answer and the HUD shows the retry text.
     */
    @Test
    public void takePhotoAndAlbumPicturesGoToOssThenUploadimgali() throws Exception {
        AliUpload.endpoint = "http://oss-cn-beijing.aliyuncs.com"; // the stand-in has no TLS
        SecondNormalActivity a = screen("{}");
        View ring = a.findViewById(R.id.crpv_back);
        Cb cb = new Cb(), album = new Cb();
        call(a, "gsruntime", "takephoto", "{\"type\":\"42\"}", cb);
        IntentForResult shot = shoot(a, 2400, 1800);
        // The proxy is set only once the camera request exists and is reset in finally, so a
        // failing assertion cannot leave later tests routed through it.
        proxy("18080");
        try {
            shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
            // Running the main looper's queued work lets the screen show the progress ring while
            // the upload is still going.
            shadowOf(getMainLooper()).idle();
            assertEquals(View.VISIBLE, ring.getVisibility());
            await(() -> !cb.isEmpty());
            call(a, "gsruntime", "takephotoCall", "{\"type\":\"43\"}", album);
            pick(a, 640, 480, 3000, 1000);
            await(() -> album.size() == 2);
            backend.setStsSeconds(0); // OSS refuses the next token, after taking the picture's bytes
            call(a, "gsruntime", "takephoto", "{\"type\":\"44\"}", cb);
            shadowOf(a).receiveResult(shoot(a, 200, 100).intent, Activity.RESULT_OK, null);
            // Waits on the HUD text only; the failed upload never answers, so cb keeps the single
            // answer from the first shot.
            await(() -> hud(a).endsWith("上传失败，请重试"));
        } finally {
            proxy(null);
        }
        // Runs what the finished uploads posted to the main thread, which hides the ring again.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, ring.getVisibility());
        String name = ((JSONObject) cb.get(0)).getString("filename");
        assertEquals("1024x768", size(backend.object("jiuyuandashi", name)));
        // The first STS token issued must be the one sent with that object's upload request.
        assertEquals(backend.stsIssued().get(0).getString("SecurityToken"), backend.requestsTo(name).get(0).get("token"));
        assertEquals(Arrays.asList(name), backend.orderImages("42"));
        // A TreeSet sorts the sizes, so the check does not depend on which album picture finished
        // first.
        Set<String> sizes = new TreeSet<>();
        for (String f : backend.orderImages("43")) sizes.add(size(backend.object("jiuyuandashi", f)));
        assertEquals("[1024x341, 640x480]", sizes.toString());
        assertEquals(1, cb.size());
        assertTrue(backend.orderImages("44").isEmpty());
    }

    /**
     * The 1600x1200 shot reaches the plate service as 800x600. Delivering the same result again
     * with the proxy on an unused port makes the call fail, which shows the network-failure HUD
     * text and adds nothing to cb, so cb ends with only the plate the back end was primed with.
     */
    @Test
    public void carNumberIsReadFromTheCameraPictureOrFailureShown() throws Exception {
        backend.addPlate("京A12345");
        SecondNormalActivity a = screen("{}");
        Cb cb = new Cb();
        call(a, "gsruntime", "carnumber", "{}", cb);
        IntentForResult shot = shoot(a, 1600, 1200);
        proxy("18080");
        try {
            shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
            await(() -> !cb.isEmpty());
            assertEquals("800x600", size(backend.requestsTo("/licenseplaterecognition/recognize").get(0).get("pic")));
            proxy("1"); // nothing listens there
            shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
            await(() -> hud(a).endsWith("上传失败，请检查网络连接"));
        } finally {
            proxy(null);
        }
        assertEquals(Arrays.asList("京A12345"), cb);
    }

    /**
     * A location fix handed to the home tab is what getlocation answers, as "lat,lng". On the
     * second screen, map first only toasts because the map app is not installed; after a fake
     * install it ignores a non-numeric latitude and then opens the map app with the coordinates.
     * netStatus answers isConnect 1, then 0 once the active network is null.
     */
    @Test
    public void callMapLocationNetworkAndParams() throws Exception {
        loginDriver();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        ((HomeFragment) main.getSupportFragmentManager().getFragments().get(0)).onLocationChanged(fix);
        Cb cb = new Cb();
        call(main, "gsruntime", "getlocation", "{}", cb);

        String params = "{\"params\":{\"orderId\":9}}";
        SecondNormalActivity a = screen(params);
        call(a, "gsruntime", "call", "{\"number\":\"110\"}");
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:110", dial.getAction() + " " + dial.getDataString());
        String there = "{\"lat\":\"39.9\",\"lng\":\"116.4\"}";
        call(a, "gsruntime", "map", there);
        assertEquals("请安装高德地图", ShadowToast.getTextOfLatestToast());
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(a.getPackageManager()).installPackage(amap);
        call(a, "gsruntime", "map", "{\"lat\":\"x\",\"lng\":\"116.4\"}");
        assertNull(shadowOf(a).getNextStartedActivity());
        call(a, "gsruntime", "map", there);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", view.getPackage());
        assertEquals("androidamap://viewMap?sourceApplication=救援大师&lat=39.9&lon=116.4&dev=0", view.getDataString());

        call(a, "gsruntime", "netStatus", "{}", cb);
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        call(a, "gsruntime", "netStatus", "{}", cb);
        call(a, "gsruntime", "getCurrentParams", cb);
        call(a, "gsruntime", "gsSetBackgroundColor", "{\"red\":\"255\",\"green\":\"128\",\"blue\":\"0\",\"alpha\":\"128\"}", cb);
        // 0x80FF8000 is alpha 128, red 255, green 128, blue 0: this method takes alpha on the 0 to
        // 255 scale, unlike the 0.5 given to the student covers and the navigator.
        assertEquals(0x80FF8000, ((ColorDrawable) a.mContainer.getBackground()).getColor());
        // Answers are compared in call order; the last two both equal the screen's data extra
        // parsed as JSON.
        assertEquals(Arrays.asList("39.9,116.4", "{\"isConnect\":1}", "{\"isConnect\":0}",
                JSON.parseObject(params), JSON.parseObject(params)), cb);
    }

    @Test
    public void rankBrandRefreshAndExit() throws Exception {
        loginDriver();
        SecondNormalActivity a = screen("{}");
        // The callback argument is an empty string; gorank starts RankActivity with uid, the type
        // as "page" and the title as extras.
        call(a, "gsruntime", "gorank", "{\"uid\":\"7\",\"type\":\"rank\",\"title\":\"排行\"}", "");
        Intent rank = shadowOf(a).getNextStartedActivity();
        assertEquals(RankActivity.class.getName(), rank.getComponent().getClassName());
        assertEquals("7 rank 排行", rank.getStringExtra("uid") + " " + rank.getStringExtra("page") + " " + rank.getStringExtra("title"));

        Cb cb = new Cb();
        call(a, "gsruntime", "gobrand", "{}", cb);
        IntentForResult go = shadowOf(a).getNextStartedActivityForResult();
        // BrandActivity is built from the very intent gobrand started, and its result code and
        // intent are fed back, so the page's answer is the list item at position 1.
        BrandActivity brand = Robolectric.buildActivity(BrandActivity.class, go.intent).setup().get();
        ListView brands = brand.findViewById(R.id.lv_brand);
        brands.performItemClick(null, 1, 1);
        shadowOf(a).receiveResult(go.intent, shadowOf(brand).getResultCode(), shadowOf(brand).getResultIntent());
        assertEquals(Arrays.asList(brands.getItemAtPosition(1)), cb);

        String url = Constants.H5FileHttpString + "mine-order.js";
        WXSDKInstance page = a.mInstance;
        // refresh reloads the same instance, which keeps its page name "wxmodule" but takes the
        // new bundle url.
        call(a, "gsruntime", "refresh", url);
        assertEquals("wxmodule " + url, page.getPageName() + " " + page.getBundleUrl());

        // exit clears the stored user, opens login, finishes the screen and destroys its Weex
        // instance; page was captured earlier so the destroyed instance can still be checked.
        call(a, "gsruntime", "exit", cb);
        assertNull(Storage.getUser(a));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing() && page.isDestroyed());
    }

    @Test
    public void webComponentBridgeCallIsAnsweredByWebviewWeex() {
        SecondNormalActivity a = screen("{}");
        WXSDKInstance page = a.mInstance;
        // The "gsweb" type is expected to yield a WXGSWeb; setting src loads that url into its web
        // host view.
        WXGSWeb web = (WXGSWeb) WXSDKEngine.createComponent(page, "gsweb");
        web.updateProperty("src", "file:///android_asset/help.html");
        assertEquals("file:///android_asset/help.html", shadowOf(web.getHostView()).getLastLoadedUrl());
        List<String> answers = new ArrayList<>();
        // A web-side call fires GSWebviewCall on the page, carrying the data and a callbackId;
        // answers collects what the web side gets back.
        web.getHostView().dispatch("webviewWeex", "{\"ask\":1}", answers::add);
        WXSDKInstance.FiredEvent e = page.getFiredEvents().get(page.getFiredEvents().size() - 1);
        assertEquals("GSWebviewCall {\"ask\":1}", e.name + " " + e.params.get("data"));
        // Neither an empty id nor "gsweb0" reaches the web view; only the callbackId taken from
        // the fired event does, so answers ends with just "ok".
        call(a, "gsruntime", "webviewWeex", "no", "");
        call(a, "gsruntime", "webviewWeex", "no", "gsweb0");
        call(a, "gsruntime", "webviewWeex", "ok", e.params.get("callbackId"));
        assertEquals(Arrays.asList("ok"), answers);
    }

    /**
     * Counts a hidden cover as 0, so a sum of 0 means both covers are hidden; a visible view must
     * have a ColorDrawable background.
     */
    static int color(View v) {
        return v.getVisibility() == View.VISIBLE ? ((ColorDrawable) v.getBackground()).getColor() : 0;
    }

    /**
     * Green is the position's length, so "top" gives 3, "bottom" 6 and "both" 4, which shows which
     * call last painted each cover; alpha 0.5 is expected to come out as 128.
     */
    static String cover(String position) {
        return "{\"position\":\"" + position + "\",\"red\":\"255\",\"green\":\"" + position.length() + "\",\"blue\":\"0\",\"alpha\":\"0.5\"}";
    }

    @Test
    public void studentCoversTabsStackShadowAndBadge() throws Exception {
        // The collector's stack is static, so it is cleared first and holds only this test's
        // screens for the order checks.
        ActivityCollector.activityStack.clear();
        loginDriver();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        Cb cb = new Cb();
        call(m, "student", "gsSetCoverLayer", cover("top"), cb);
        assertEquals(Color.argb(128, 255, 3, 0), color(m.tv_navigate_cover));
        assertEquals(0, color(m.tv_tab_cover));
        call(m, "student", "gsSetCoverLayer", cover("bottom"), cb);
        assertEquals(Color.argb(128, 255, 6, 0), color(m.tv_tab_cover));
        call(m, "student", "gsDisCoverLayer", cb);
        assertEquals(0, color(m.tv_navigate_cover) + color(m.tv_tab_cover));
        call(m, "student", "gsSetCoverLayer", cover("both"), cb);
        assertEquals(Color.argb(128, 255, 4, 0), color(m.tv_navigate_cover));
        assertEquals(Color.argb(128, 255, 4, 0), color(m.tv_tab_cover));

        call(m, "student", "gsChangeTab", "{\"position\":\"2\"}", cb);
        // Position "2" selects the message tab.
        assertEquals(R.id.rb_message_tab, m.rg_tab.getCheckedRadioButtonId());
        m.rl_title.setTranslationZ(8);
        call(m, "student", "gsDropShadow", "{\"hide\":\"1\"}", cb);
        assertEquals(0f, m.rl_title.getTranslationZ(), 0);
        call(m, "student", "gsSetBadge", "{\"num\":\"5\",\"index\":\"1\"}", cb);
        // The badge is read from QBadgeView's static sBadges map, keyed by the view it is bound
        // to.
        QBadgeView badge = ((Map<View, QBadgeView>) field(QBadgeView.class, null, "sBadges")).get(m.red_point);
        assertEquals(5 + " " + View.VISIBLE, badge.getBadgeNumber() + " " + badge.getVisibility());

        SecondNormalActivity s1 = screen("{}"), s2 = screen("{}"), s3 = screen("{}");
        // Starting from [m, s1, s2, s3], num 1 called on s3 leaves [m, s1, s3], and num 2 then
        // leaves [m, s3]; the main screen is never removed and the calling screen stays.
        call(s3, "student", "gsRemoveObj", "{\"num\":\"1\"}", cb);
        assertEquals(Arrays.asList(m, s1, s3), ActivityCollector.activityStack);
        call(s3, "student", "gsRemoveObj", "{\"num\":\"2\"}", cb);
        assertEquals(Arrays.asList(m, s3), ActivityCollector.activityStack);
        assertTrue(s1.isFinishing() && s2.isFinishing() && !m.isFinishing() && !s3.isFinishing());
        // Nine calls pass cb, and eight answers are expected.
        assertEquals(8, cb.size());
    }

    @Test
    public void mbpShowsAndHidesHuds() {
        SecondNormalActivity a = screen("{}");
        int ok = android.R.drawable.checkbox_on_background, error = android.R.drawable.ic_delete;
        assertEquals(ok + " 提示", mbp(a, "showInfoHUD", "提示"));
        // Three seconds of fake time on the main looper are enough for the info HUD to dismiss
        // itself.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("none", hud(a));
        assertEquals(ok + " 成功", mbp(a, "showSuccessHUD", "成功"));
        assertEquals(error + " 失败", mbp(a, "showErrorHUD", "失败"));
        mbp(a, "showMessageHUD", "{\"msg\":\"加载中\"}");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Unlike the info HUD, the message HUD is still there after the same 3 seconds.
        assertEquals("spin mask 加载中", hud(a));
        assertEquals("spin ", mbp(a, "showMessageHUD", "{\"msg\":\"\"}"));
        assertEquals(error + " 网络不好", mbp(a, "showMessageHUD", "网络不好"));
        assertEquals("spin ", mbp(a, "showClickableMessageHUD", "点我"));
        call(a, "mbp", "hideHUD");
        // hideHUD takes effect only once the main looper runs, so a second is idled before
        // checking.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("none", hud(a));
    }

    /**
     * Calls the mbp method and reports the HUD at once, before any looper time passes.
     */
    static String mbp(BaseActivity a, String method, String message) {
        call(a, "mbp", method, message);
        return hud(a);
    }

    /** CutPhotoActivity crops the picture; its result goes back to the screen. */
    static void crop(Activity a) {
        // The cropper is built from the intent the module started and confirmed with its OK
        // button; only its result code goes back, with no data.
        IntentForResult cut = shadowOf(a).getNextStartedActivityForResult();
        CutPhotoActivity c = Robolectric.buildActivity(CutPhotoActivity.class, cut.intent).setup().get();
        c.findViewById(R.id.bt_cut_ok).performClick();
        shadowOf(a).receiveResult(cut.intent, shadowOf(c).getResultCode(), null);
    }

    /**
     * Reads the i-th answer's encodedImageStr and reports its decoded size.
     */
    static String image(Cb cb, int i) {
        return size(((JSONObject) cb.get(i)).getString("encodedImageStr"));
    }

    /**
     * Album pictures 200x100 and 80x60 come back halved, as 100x50 and 40x30, in one answer. The
     * 120x90 camera shot is unchanged. A 200x100 album picture is cropped to 30x30 and a 100x80
     * shot to 40x40. Neither the cancelled shot nor the zoom answers, so six calls give four
     * answers.
     */
    @Test
    public void pictureAlbumCameraEditAndZoom() throws Exception {
        SecondNormalActivity a = screen("{}");
        Cb cb = new Cb();
        call(a, "gspicture", "gsOpenAlbum", "{\"max\":\"3\"}", cb);
        pick(a, 200, 100, 80, 60);
        JSONArray files = ((JSONObject) cb.get(0)).getJSONArray("files");
        assertEquals("100x50 40x30", size(files.getString(0)) + " " + size(files.getString(1)));

        call(a, "gspicture", "gsOpenCamera", "{}", cb);
        shadowOf(a).receiveResult(shoot(a, 120, 90).intent, Activity.RESULT_OK, null);
        assertEquals("120x90", image(cb, 1));

        call(a, "gspicture", "gsEditAlbum", "{}", cb);
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, r.intent.getAction());
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(a.getCacheDir() + "/e.jpg", 200, 100))));
        crop(a);
        assertEquals("30x30", image(cb, 2));

        call(a, "gspicture", "gsEditCamera", "{}", cb);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(a).getNextStartedActivityForResult()); // no cropper for a cancelled shot
        call(a, "gspicture", "gsEditCamera", "{}", cb);
        shadowOf(a).receiveResult(shoot(a, 100, 80).intent, Activity.RESULT_OK, null);
        crop(a);
        assertEquals("40x40", image(cb, 3));

        call(a, "gspicture", "gsPhotoZoom", "{\"imgUrl\":\"http://127.0.0.1:18080/a.jpg\"}", cb);
        Intent zoom = shadowOf(a).getNextStartedActivity();
        assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/a.jpg", zoom.getStringExtra("data"));
        assertEquals(4, cb.size());
    }

    @Test
    public void audioPlaysNamedAssetAndStops() throws Exception {
        SecondNormalActivity a = screen("{}");
        // "nosuch" names no asset, so no load starts and the shadow has no load listener yet.
        call(a, "audio", "gsPlayAudio", "{\"name\":\"nosuch\"}", "");
        // The module is read from the Weex instance's "modules" map, then its SoundPool, then
        // Robolectric's shadow of that pool, to reach the load listener and the played sounds.
        Object module = ((Map<?, ?>) field(WXSDKInstance.class, a.mInstance, "modules")).get("audio");
        SoundPool pool = field(module.getClass(), module, "soundPool");
        Object shadow = Shadow.extract(pool);
        Class<?> c = shadow.getClass();
        assertNull(field(c, shadow, "listener"));
        call(a, "audio", "gsPlayAudio", "{\"name\":\"neworder\"}", "");
        // the platform finishes loading it
        ((SoundPool.OnLoadCompleteListener) field(c, shadow, "listener")).onLoadComplete(pool, 1, 0);
        // A second request for the same name loads again, as sample 2 here, and plays once that
        // load completes.
        call(a, "audio", "gsPlayAudio", "{\"name\":\"neworder\"}", "");
        ((SoundPool.OnLoadCompleteListener) field(c, shadow, "listener")).onLoadComplete(pool, 2, 0);
        List<ShadowSoundPool.Playback> played = field(c, shadow, "playedSounds");
        // Both loads lead to a playback, with sample ids 1 and 2 in order.
        assertEquals(1 + " " + 2, played.get(0).soundId + " " + played.get(1).soundId);
        call(a, "audio", "gsStopAudio", "{}", "");
    }

    /** A socket peer: answers the upgrade, echoes text as "echo TEXT" and a close. */
    static void echo(ServerSocket server, List<String> seen) throws Exception {
        // Serves one connection: reads the upgrade headers up to the blank line, records any
        // Sec-WebSocket-Protocol line, answers 101 and then echoes frames until a close.
        try (Socket s = server.accept()) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String key = null;
            for (String line; !(line = in.readLine()).isEmpty(); ) {
                if (line.startsWith("Sec-WebSocket-Key:")) key = line.substring(18).trim();
                if (line.startsWith("Sec-WebSocket-Protocol:")) seen.add(line);
            }
            // The accept value is the Base64 SHA-1 of the client key joined with the fixed GUID
            // that the WebSocket protocol defines.
            byte[] sha = MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes());
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                    + Base64.getEncoder().encodeToString(sha) + "\r\n\r\n").getBytes());
            for (int op = 0; op != 8; ) {
                // The low 4 bits of the first byte are the opcode, 1 for text and 8 for close; the
                // loop ends once a close has been echoed.
                op = in.read() & 15;
                // Only the 7-bit length is read, so payloads must stay under 126 bytes; client
                // frames are masked, so 4 mask bytes follow.
                byte[] mask = new byte[4], data = new byte[in.read() & 127];
                in.readFully(mask);
                in.readFully(data);
                // Unmasks by XOR with the 4-byte key, repeating every 4 bytes.
                for (int i = 0; i < data.length; i++) data[i] ^= mask[i % 4];
                // Text gets "echo " in front; a close payload, code and reason, goes back as is,
                // so the client sees code 1000 and "bye".
                byte[] reply = op == 1 ? ("echo " + new String(data, "UTF-8")).getBytes("UTF-8") : data;
                // Replies are single unmasked frames with the FIN bit set.
                out.write(0x80 | op);
                out.write(reply.length);
                out.write(reply);
            }
        }
    }

    @Test
    public void imageAndWebSocketAdapters() throws Exception {
        SecondNormalActivity a = screen("{}");
        ImageView iv = new ImageView(a);
        // Loads the logo from the bundle host; await idles 200 ms of fake time per check until the
        // drawable arrives, which is expected to be 60 pixels wide.
        WXSDKEngine.getConfig().getImgAdapter().setImage(Constants.H5FileHttpString + "logo.png", iv);
        await(() -> { // Picasso hands results on after 200 ms of the (fake) clock
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            return iv.getDrawable() != null;
        });
        assertEquals(60, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
        // An empty url clears the view's image.
        WXSDKEngine.getConfig().getImgAdapter().setImage("", iv);
        assertNull(iv.getDrawable());

        List<String> seen = new CopyOnWriteArrayList<>();
        // Port 0 picks a free port, bound to localhost with a backlog of 1 for the single client.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // Errors in the peer are recorded in seen, so they show up in the final list check.
        new Thread(() -> { try { echo(server, seen); } catch (Exception e) { seen.add(e.toString()); } }).start();
        // The "chat" protocol must reach the upgrade headers; echo records it before answering, so
        // it comes first in seen.
        IWebSocketAdapter ws = WXSDKEngine.getConfig().getWebSocketAdapterFactory().createWebSocketAdapter(a.mInstance);
        ws.connect("ws://127.0.0.1:" + server.getLocalPort() + "/", "chat", new IWebSocketAdapter.EventListener() {
            public void onOpen() { seen.add("open"); }
            public void onMessage(String data) { seen.add(data); }
            public void onClose(int code, String reason, boolean clean) { seen.add("close " + code + " " + reason + " " + clean); }
            public void onError(String msg) { seen.add("error " + msg); }
        });
        await(() -> seen.contains("open"));
        ws.send("hi");
        await(() -> seen.contains("echo hi"));
        ws.close(1000, "bye");
        // A clean close carrying the peer's echoed code and reason.
        await(() -> seen.contains("close 1000 bye true"));
        server.close();
        assertEquals(Arrays.asList("Sec-WebSocket-Protocol: chat", "open", "echo hi", "close 1000 bye true"), seen);
    }
}
