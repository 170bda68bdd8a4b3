/*
 * Robolectric tests for how screens and tab fragments get and show their Weex pages. A bundle url
 * is fetched once and then kept under files/jsbundle, while offline a HUD and a tap-to-retry mask
 * show instead. .web.js pages are wrapped in a filled static HTML file, and the gsnavigator module
 * pushes and pops screens and drives the title bar. open and next build screens from intents,
 * rendered is polled through await, and online swaps the shadow connectivity state, which the
 * offline tests set back afterwards.
 */
package learn.com.gaosi.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import learn.com.gaosi.AppTestSupport;
import learn.com.gaosi.R;
import learn.com.gaosi.application.Constants;
import learn.com.gaosi.studentapp.login.Storage;
import learn.com.gaosi.studentapp.main.DetailActivity;
import learn.com.gaosi.studentapp.main.HomeWorkFragment;
import learn.com.gaosi.studentapp.main.MainActivity;
import learn.com.gaosi.studentapp.main.MineFragment;
import learn.com.gaosi.studentapp.main.RankActivity;
import learn.com.gaosi.studentapp.main.TeacherSayFragment;
import learn.com.gaosi.util.ActivityCollector;
import learn.com.gaosi.util.FileUtils;
import learn.com.gaosi.util.SVProgressHUD;
import learn.com.gaosi.view.dialog.LoadingDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeexPagesTest extends AppTestSupport {

    /**
     * Records every answer, kept alive or not, in one list in call order.
     */
    static class Answers implements JSCallback {
        final List<Object> got = new ArrayList<>();

        public void invoke(Object data) {
            got.add(data);
        }

        public void invokeAndKeepAlive(Object data) {
            got.add(data);
        }
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static String url(String page) {
        return Constants.H5FileHttpString + page;
    }

    static String read(File file) throws IOException {
        // Reads a file back as text for comparison with the expected bundle.
        return FileUtils.readTextFile(file, 0, null);
    }

    /**
     * The expected content of a page, from the stubs/pages folder, compared with what a screen
     * received and cached.
     */
    static String bundle(String page) throws IOException {
        return read(new File("stubs/pages", page));
    }

    /**
     * Extras come as key, value pairs; an odd count throws on extras[i + 1].
     */
    static <T extends BaseActivity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(app(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Takes the next intent started from `from`, checks that it targets screen, and sets up that
     * screen from the same intent so it keeps the extras.
     */
    static <T extends BaseActivity> T next(BaseActivity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static boolean rendered(BaseActivity a) {
        // Rendered means exactly one child whose class is FrameLayout itself; a subclass does not
        // count, and an empty container gives false.
        return a.mContainer.getChildCount() == 1 && a.mContainer.getChildAt(0).getClass() == FrameLayout.class;
    }

    static Object call(WXSDKInstance page, String module, String method, Object... args) {
        return WXSDKEngine.callModuleMethod(page, module, method, args);
    }

    static Object nav(BaseActivity a, String method, String json, JSCallback callback) {
        return call(a.mInstance, "gsnavigator", method, json, callback);
    }

    /**
     * null means no active network; passing back a saved NetworkInfo brings the connection back.
     */
    static void online(NetworkInfo info) {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /**
     * The first screen fetches mine.js, renders it and keeps a copy under files/jsbundle; the
     * second renders from that copy, so the back end sees one request. An empty url shows the HUD
     * with its "url为空" text and adds no view.
     */
    @Test
    public void pageIsFetchedCachedAndRendered() throws Exception {
        final SecondNormalActivity first = open(SecondNormalActivity.class, "url", url("mine.js"));
        await(() -> rendered(first));
        assertEquals(bundle("mine.js"), first.mInstance.getTemplate());
        assertEquals(url("mine.js"), first.mInstance.getOptions().get("bundleUrl"));
        assertEquals(bundle("mine.js"), read(new File(first.getFilesDir(), "jsbundle/mine.js")));

        final SecondNormalActivity second = open(SecondNormalActivity.class, "url", url("mine.js"));
        await(() -> rendered(second));
        assertEquals(bundle("mine.js"), second.mInstance.getTemplate());
        assertEquals(1, backend.requestsTo("/pages/mine.js").size());

        SecondNormalActivity empty = open(SecondNormalActivity.class, "url", "");
        assertTrue(SVProgressHUD.isShowing(empty));
        assertEquals("url为空", ((TextView) empty.findViewById(R.id.sv_status)).getText().toString());
        assertEquals(0, empty.mContainer.getChildCount());
    }

    @Test
    public void offlineShowsHudAndMaskThatLoadsAgain() throws Exception {
        // The active network is saved first so the test can restore it after going offline.
        NetworkInfo network = ((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        online(null);
        final SecondNormalActivity a = open(SecondNormalActivity.class, "url", url("mine.js"));
        assertTrue(SVProgressHUD.isShowing(a));
        // Offline, the container holds only the mask, and the page has no template yet.
        assertEquals(1, a.mContainer.getChildCount());
        View mask = a.mContainer.getChildAt(0);
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertNull(a.mInstance.getTemplate());

        online(network);
        // Tapping the mask after the network returns loads and renders the page.
        mask.performClick();
        await(() -> rendered(a));
        assertEquals(bundle("mine.js"), a.mInstance.getTemplate());

        online(null); // an H5 page's mask loads it again as an H5 page
        final SecondDegradeActivity web = open(SecondDegradeActivity.class);
        online(network);
        web.mContainer.getChildAt(0).performClick();
        await(() -> rendered(web));
        // The degraded screen's template points its src at staticHtml.html in the files folder.
        assertTrue(web.mInstance.getTemplate().contains("src: 'file://" + web.getFilesDir() + "/staticHtml.html'"));
    }

    /**
     * A .web.js page is not rendered as is. Its bundle is cached, then storestaticHtml.html is
     * filled with a script pointing at the cached file, the logged-in user in a script element and
     * the page name as title, and the template loads that HTML; loginDriver supplies the user.
     * Pushed with close false, the page opens in SecondDegradeActivity, and staticHtml.html refers
     * to the remote bundle url instead of the cached copy.
     */
    @Test
    public void webPagesRenderStaticJsPointedAtFilledHtml() throws Exception {
        loginDriver();
        final SecondNormalActivity a = open(SecondNormalActivity.class, "url", url("store.web.js"));
        await(() -> rendered(a));
        File cached = new File(a.getFilesDir(), "jsbundle/store.web.js");
        assertEquals(bundle("store.web.js"), read(cached));
        File html = new File(a.getFilesDir(), "storestaticHtml.html");
        String filled = read(html);
        assertTrue(filled, filled.contains("<script src=\"file://" + cached.getPath() + "\">"));
        assertTrue(filled.contains(">" + Storage.getUser(a) + "</script>"));
        assertTrue(filled.contains("<title>store.web.js</title>"));
        assertTrue(a.mInstance.getTemplate().contains("src: 'file://" + html.getPath() + "'"));

        String push = "{\"url\":\"" + url("store.web.js") + "\",\"close\":false,\"params\":{\"id\":2}}";
        nav(a, "push", push, new Answers());
        assertFalse(a.isFinishing());
        final SecondDegradeActivity web = next(a, SecondDegradeActivity.class);
        filled = read(new File(a.getFilesDir(), "staticHtml.html"));
        assertTrue(filled.contains("<script src=\"" + url("store.web.js") + "\">"));
        assertTrue(filled.contains(">" + Storage.getUser(a) + "</script>"));
        await(() -> rendered(web));
        assertTrue(web.mInstance.getTemplate().contains("src: 'file://" + a.getFilesDir() + "/staticHtml.html'"));
        // The pushed JSON reaches the new screen unchanged.
        assertEquals(push, web.navigate_params);
    }

    /**
     * close true finishes the pushing screen, and pop finishes the current one; on the main screen
     * neither pop nor a push without "close" finishes it.
     */
    @Test
    public void navigatorPushesWithParamsAndPops() throws Exception {
        loginDriver();
        SecondNormalActivity a = open(SecondNormalActivity.class, "url", url("mine.js"));
        String push = "{\"url\":\"" + url("mine-order.js") + "\",\"close\":true,\"params\":{\"id\":2}}";
        nav(a, "push", push, new Answers());
        assertTrue(a.isFinishing());
        final SecondNormalActivity b = next(a, SecondNormalActivity.class);
        assertEquals(push, b.navigate_params);
        await(() -> rendered(b));
        assertEquals(bundle("mine-order.js"), b.mInstance.getTemplate());

        nav(b, "pop", "{}", new Answers());
        assertTrue(b.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        nav(main, "pop", "{}", new Answers());
        nav(main, "push", "{\"url\":\"" + url("mine.js") + "\"}", new Answers()); // no "close"
        assertFalse(main.isFinishing());
        next(main, SecondNormalActivity.class);
    }

    @Test
    public void navBarFollowsPageCalls() throws Exception {
        SecondNormalActivity a = open(SecondNormalActivity.class, "url", url("mine.js"));
        // A title alone gets one span over it, colored 0xFF333333.
        nav(a, "setNavBarTitle", "{\"title\":\"订单\"}", null);
        Spanned title = (Spanned) a.tv_title_text.getText();
        assertEquals("订单", title.toString());
        TextAppearanceSpan[] spans = title.getSpans(0, title.length(), TextAppearanceSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0xFF333333, spans[0].getTextColor().getDefaultColor());

        // With a subtitle the text is title, newline, subtitle. "订单" is 2 chars, so the newline
        // sits at index 2 and the subtitle's 0xFF999999 span starts there, covering the newline
        // too; getSpans from 3 finds only that span.
        nav(a, "setNavBarTitle", "{\"title\":\"订单\",\"subTitle\":\"进行中\"}", null);
        title = (Spanned) a.tv_title_text.getText();
        assertEquals("订单\n进行中", title.toString());
        spans = title.getSpans(3, title.length(), TextAppearanceSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0xFF999999, spans[0].getTextColor().getDefaultColor());
        assertEquals(2, title.getSpanStart(spans[0]));
        assertEquals(View.VISIBLE, a.tv_title_text.getVisibility());
        // An empty title hides the view but keeps its space: INVISIBLE, not GONE.
        nav(a, "setNavBarTitle", "{\"title\":\"\"}", null);
        assertEquals(View.INVISIBLE, a.tv_title_text.getVisibility());

        Answers left = new Answers(), right = new Answers();
        // An icon with an empty title shows only the image button, and a title alone shows only
        // the text button; each click answers the same callback, hence two answers.
        nav(a, "setNavBarLeftButton", "{\"icon\":\"back.png\",\"title\":\"\"}", left);
        assertEquals(View.VISIBLE, a.iv_title_left.getVisibility());
        assertEquals(View.GONE, a.tv_title_left.getVisibility());
        a.iv_title_left.performClick();
        nav(a, "setNavBarLeftButton", "{\"title\":\"返回\"}", left);
        assertEquals(View.GONE, a.iv_title_left.getVisibility());
        assertEquals("返回", a.tv_title_left.getText().toString());
        a.tv_title_left.performClick();
        assertEquals(2, left.got.size());
        nav(a, "setNavBarRightButton", "{\"title\":\"完成\"}", right);
        assertEquals(View.VISIBLE, a.tv_title_right.getVisibility());
        assertEquals("完成", a.tv_title_right.getText().toString());
        a.tv_title_right.performClick();
        // The right side works the same: a title, then a remote icon that Picasso delivers after
        // 200 ms of fake time; each click answers "WX_SUCCESS".
        nav(a, "setNavBarRightButton", "{\"icon\":\"" + url("logo.png") + "\",\"title\":\"\"}", right);
        assertEquals(View.VISIBLE, a.iv_title_right.getVisibility());
        await(() -> { // Picasso hands results on after 200 ms of the (fake) clock
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            return a.iv_title_right.getDrawable() != null;
        });
        assertEquals(View.GONE, a.tv_title_right.getVisibility());
        a.iv_title_right.performClick();
        assertEquals("[WX_SUCCESS, WX_SUCCESS]", right.got.toString());

        // hidden "1" removes the bar (GONE), and "0" brings it back.
        nav(a, "setNavBarHidden", "{\"hidden\":\"1\"}", null);
        assertEquals(View.GONE, a.rl_title.getVisibility());
        nav(a, "setNavBarHidden", "{\"hidden\":\"0\"}", null);
        assertEquals(View.VISIBLE, a.rl_title.getVisibility());
        // Alpha is a fraction here: 0.5 comes out as 0x80, giving 0x80FF8000 with red 255, green
        // 128, blue 0.
        nav(a, "setNavBarBackgroundColor", "{\"red\":\"255\",\"green\":\"128\",\"blue\":\"0\",\"alpha\":\"0.5\"}", null);
        assertEquals(0x80FF8000, ((ColorDrawable) a.rl_title.getBackground()).getColor());
    }

    @Test
    public void progressDialogWithAndWithoutMessage() {
        SecondNormalActivity a = open(SecondNormalActivity.class, "url", url("mine.js"));
        a.showProgress();
        LoadingDialog plain = (LoadingDialog) ShadowDialog.getLatestDialog();
        assertTrue(plain.isShowing());
        assertEquals(View.GONE, plain.findViewById(R.id.progress_msg).getVisibility());
        a.dismissProgress();
        assertFalse(plain.isShowing());

        a.showProgress("正在提交", false);
        LoadingDialog withText = (LoadingDialog) ShadowDialog.getLatestDialog();
        TextView msg = withText.findViewById(R.id.progress_msg);
        assertEquals(View.VISIBLE, msg.getVisibility());
        assertEquals("正在提交", msg.getText().toString());
        assertFalse(shadowOf(withText).isCancelable());
        a.dismissProgress();
        assertFalse(withText.isShowing());
    }

    /**
     * Returns the first fragment of that type on the main screen, or fails the test with the
     * type's name.
     */
    static <T> T tab(MainActivity main, Class<T> type) {
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getName());
    }

    /**
     * Both tab pages render their own bundle. Checking a tab's radio button fires
     * GSBottomBarRefresh as the first event on that tab's page, and mine.js is still fetched once.
     * Pausing and resuming MainActivity fires one more GSBottomBarRefresh on its own page, with
     * "selected" set to "index".
     */
    @Test
    public void tabPagesLoadAndRefreshAndMainFiresOnResume() throws Exception {
        loginDriver();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        final HomeWorkFragment orders = tab(main, HomeWorkFragment.class);
        final MineFragment mine = tab(main, MineFragment.class);
        await(() -> orders.renderSuccess && mine.renderSuccess);
        assertEquals(bundle("mine-order.js"), orders.mInstance.getTemplate());
        assertEquals(bundle("mine.js"), mine.mInstance.getTemplate());

        ((RadioButton) main.findViewById(R.id.rb_beike_tab)).setChecked(true);
        ((RadioButton) main.findViewById(R.id.rb_my_tab)).setChecked(true);
        assertEquals("GSBottomBarRefresh", orders.mInstance.getFiredEvents().get(0).name);
        assertEquals("GSBottomBarRefresh", mine.mInstance.getFiredEvents().get(0).name);
        assertEquals(1, backend.requestsTo("/pages/mine.js").size());

        List<WXSDKInstance.FiredEvent> fired = main.mInstance.getFiredEvents();
        assertEquals(1, fired.size());
        controller.pause().resume();
        assertEquals(2, fired.size());
        assertEquals("GSBottomBarRefresh", fired.get(1).name);
        assertEquals("index", fired.get(1).params.get("selected"));
    }

    @Test
    public void storeTabLoadsAgainOnRefreshWhenNeverRendered() throws Exception {
        loginDriver();
        NetworkInfo network = ((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        online(null);
        // A bare FragmentActivity hosts the store tab alone, added while offline, so it does not
        // render and the HUD shows instead.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final TeacherSayFragment store = new TeacherSayFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, store).commitNow();
        assertTrue(SVProgressHUD.isShowing(host));

        online(network);
        // refreshUI on a tab that never rendered loads it: the store bundle is cached,
        // storestaticHtml.html points at that copy and the template loads the HTML.
        store.refreshUI("data");
        await(() -> store.renderSuccess);
        File html = new File(host.getFilesDir(), "storestaticHtml.html");
        assertTrue(read(html).contains("file://" + new File(host.getFilesDir(), "jsbundle/store.web.js").getPath()));
        assertTrue(store.mInstance.getTemplate().contains("src: 'file://" + html.getPath() + "'"));

        // Once rendered, refreshUI only fires one event on the page and fetches nothing again.
        store.refreshUI("data");
        assertEquals(1, store.mInstance.getFiredEvents().size());
        assertEquals(1, backend.requestsTo("/pages/store.web.js").size());
    }

    @Test
    public void detailAndRankShowTheirPageWithParameters() throws Exception {
        // DetailActivity takes a page name without ".js" plus its data extra; getCurrentParams
        // answers that data as an object.
        final DetailActivity detail = open(DetailActivity.class, "page", "mine-order-detail", "data", "{\"order_id\":4}");
        await(() -> rendered(detail));
        assertEquals(bundle("mine-order-detail.js"), detail.mInstance.getTemplate());
        Answers params = new Answers();
        call(detail.mInstance, "gsruntime", "getCurrentParams", params);
        assertEquals(4, ((JSONObject) params.got.get(0)).getIntValue("order_id"));

        // gorank with type "mine" opens RankActivity on mine.js with the title in its bar; its
        // params nest uid under "params", as the string "7".
        call(detail.mInstance, "gsruntime", "gorank", "{\"uid\":\"7\",\"type\":\"mine\",\"title\":\"排行\"}", "");
        final RankActivity rank = next(detail, RankActivity.class);
        assertEquals("排行", rank.tv_title_text.getText().toString());
        await(() -> rendered(rank));
        assertEquals(bundle("mine.js"), rank.mInstance.getTemplate());
        call(rank.mInstance, "gsruntime", "getCurrentParams", params);
        assertEquals("7", ((JSONObject) params.got.get(1)).getJSONObject("params").getString("uid"));
    }

    @Test
    public void collectorHoldsScreensWhileTheyLive() {
        // The collector gains the screen on set-up and loses it once it is destroyed.
        Intent intent = new Intent(app(), SecondNormalActivity.class).putExtra("url", url("mine.js"));
        ActivityController<SecondNormalActivity> screen = Robolectric.buildActivity(SecondNormalActivity.class, intent).setup();
        assertTrue(ActivityCollector.activityStack.contains(screen.get()));
        screen.pause().stop().destroy();
        assertFalse(ActivityCollector.activityStack.contains(screen.get()));
    }
}
