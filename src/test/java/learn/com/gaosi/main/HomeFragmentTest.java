/*
 * Robolectric tests for the home map tab of the main activity. Each test logs the driver in, sets
 * up MainActivity, finds its HomeFragment and map, then feeds locations straight into
 * onLocationChanged. It then checks markers, panels, toasts, started intents and the requests the
 * test back end records. order() creates and assigns orders on the back end. restore() combines
 * start, an en-route order and a first location so the fragment recovers that order before the
 * test goes on. tick() advances the main looper by three seconds so timers and posted work run,
 * and await() waits for results that arrive later.
 */
package learn.com.gaosi.main;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.dratevan.navi.utils.NaviUtil;
import com.iflytek.cloud.SpeechSynthesizer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import learn.com.gaosi.AppTestSupport;
import learn.com.gaosi.R;
import learn.com.gaosi.base.LocationSingleton;
import learn.com.gaosi.studentapp.main.DetailActivity;
import learn.com.gaosi.studentapp.main.HomeFragment;
import learn.com.gaosi.studentapp.main.MainActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The home map tab, driven with fixes and route results the test builds, against the back end. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends AppTestSupport {
    /**
     * Used as the order's new_position; the notification text, the clipboard and the navigation
     * destination name are all checked against it.
     */
    private static final String ADDRESS = "北京市朝阳区建国路八十八号小区门口";
    /**
     * The tests wait for this toast as the sign that a route search has come back with its error.
     */
    private static final String NO_HOST = "未知主机 - UnKnowHostException";
    /**
     * Path of the area-user request; start waits for its first call, and the area-user test counts
     * the calls to measure the timer period.
     */
    private static final String AREA_USERS = "/ErpShopWeb/jydsInterfaceApp/getareauser";
    /**
     * Kept so tests can pause, resume and destroy the activity themselves.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private HomeFragment home;
    private AMap map;
    /**
     * Overwritten by every order() call, so after a second order it names the newest one, which is
     * the one cancelOrder and order lookups then use.
     */
    private int orderId;

    private void start() throws Exception {
        // Login comes before the activity is built; the checks of uid show the logged-in driver is
        // user 7 on the back end.
        loginDriver();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // If no fragment is a HomeFragment, home stays null and every later view lookup throws a
        // NullPointerException.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) home = (HomeFragment) f;
        }
        // Markers and camera positions are read through this map object, not through the view.
        map = ((MapView) view(R.id.map)).getMap();
        // the area-user timer's first run asks at once
        await(() -> backend.requestsTo(AREA_USERS).size() > 0);
    }

    /** Ends the screen, whose area-user timer would otherwise keep asking a stopped back end in later tests. */
    @After
    public void endScreen() {
        // The guard covers tests that never started and the track test, which destroys the
        // activity itself.
        if (main != null && !main.isDestroyed()) controller.pause().stop().destroy();
    }

    /** An order given to the driver (status 2, en route; 3 when arrived); returns its task id. */
    private int order(String tel, int status) throws Exception {
        // Flat key/value pairs. The car_position fields place the accident at 39.95,116.45, which
        // later appears as a marker, the route target and the navigation destination.
        String[] kv = {"car_position_lat", "39.95", "car_position_lng", "116.45", "car_position_name", "建国路",
                "new_position", ADDRESS, "car_number", "京A12345", "car_brand", "大众", "car_model", "帕萨特",
                "appoint_time", "2024-05-01 10:00", "description", "追尾", "car_owners_tel", tel};
        Map<String, String> fields = new HashMap<>();
        // Steps by two with even indexes as keys, so the array must have an even length or kv[i +
        // 1] throws.
        for (int i = 0; i < kv.length; i += 2) fields.put(kv[i], kv[i + 1]);
        orderId = backend.createOrder(fields);
        // Assigned to user 7, the logged-in driver; the returned task id is what the detail pages
        // and track posts must carry.
        int task = backend.assignOrder(orderId, 7);
        if (status == 3) {
            // Status 3 is set over the back end's HTTP endpoint before the screen sees the order,
            // so the screen finds it already arrived. Opening the stream sends the GET, and
            // closing releases the connection.
            new URL(backend.url() + "api/native/setorderstatus?status=3&order_id=" + orderId).openStream().close();
        }
        return task;
    }

    /** An order held at launch: the first fix restores it and asks the route (the SDK answers 1804 here). */
    private int restore() throws Exception {
        start();
        // This 11-digit number is the one the call test expects to dial.
        int task = order("13912345678", 2);
        // This location becomes the route start and the navigation start, and its latitude is sent
        // as position_lat when arriving.
        fix(39.92, 116.40, 20);
        // Waiting here means the restore and the route request have finished before any test
        // clicks.
        awaitToast(NO_HOST);
        return task;
    }

    private void fix(double lat, double lng, float accuracy) {
        AMapLocation l = new AMapLocation("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        // Error code 0 marks a successful location. The call runs on the test thread, and the
        // tests read markers right after it without waiting.
        l.setErrorCode(0);
        home.onLocationChanged(l);
    }

    private static void tick() {
        // Runs all main-looper work due within three seconds. Tests use it between locations and
        // after back-end changes so the order poll runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static void awaitToast(String text) throws Exception {
        await(() -> ShadowToast.showedToast(text));
    }

    private View view(int id) {
        return home.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void assertShown(int id, boolean shown) {
        // Hidden means GONE exactly; a view left INVISIBLE fails this check.
        assertEquals(shown ? View.VISIBLE : View.GONE, view(id).getVisibility());
    }

    private Object field(String name) throws Exception {
        // Reads private HomeFragment fields by name, so renaming one of them makes the tests fail
        // with NoSuchFieldException.
        Field f = HomeFragment.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(home);
    }

    /** The markers on screen as title@lat,lng. */
    private List<String> spots() {
        List<String> out = new ArrayList<>();
        for (Marker m : map.getMapScreenMarkers()) {
            // An untitled marker prints as "null", and latitudes print as doubles, so 116.40
            // appears as 116.4.
            out.add(m.getTitle() + "@" + m.getPosition().latitude + "," + m.getPosition().longitude);
        }
        return out;
    }

    /** Centre colour of each marker of that title (the layout's background). */
    private List<Integer> colours(String title) {
        List<Integer> out = new ArrayList<>();
        for (Marker m : map.getMapScreenMarkers()) {
            // Reads pixel (3,3) of the first icon bitmap, which lies in the layout background and
            // so gives the state colour.
            if (title.equals(m.getTitle())) out.add(m.getIcons().get(0).getBitmap().getPixel(3, 3));
        }
        return out;
    }

    @Test
    public void fixesDrawMoveAndReportTheDriverAndLocateCentresOnHim() throws Exception {
        start();
        fix(39.92, 116.40, 30);
        assertEquals(Arrays.asList("mylocation@39.92,116.4"), spots());
        Circle circle = (Circle) field("mCircle");
        assertEquals(new LatLng(39.92, 116.40), circle.getCenter());
        assertEquals(30, circle.getRadius(), 0.01);
        assertEquals(new LatLng(39.92, 116.40), LocationSingleton.getInstance().get("current"));
        await(() -> backend.requestsTo("/api/native/checkhistory").size() == 1);
        assertEquals("7", backend.requestsTo("/api/native/checkhistory").get(0).get("uid"));

        fix(39.921, 116.401, 10);
        assertEquals(Arrays.asList("mylocation@39.921,116.401"), spots());
        assertEquals(new LatLng(39.921, 116.401), circle.getCenter());
        assertEquals(10, circle.getRadius(), 0.01);
        await(() -> "39.921".equals(backend.user(7).getString("lat")));
        Map<String, String> report = backend.requestsTo("/api/native/setuserstatus").get(0);
        assertEquals("7|39.921|116.401|1|1", report.get("uid") + "|" + report.get("lat") + "|" + report.get("lng")
                + "|" + report.get("online") + "|" + report.get("isupdate"));
        fix(39.922, 116.402, 10); // lock closed until the tick
        tick();
        // After the tick, the next location is reported, so 39.922 never reaches the back end and
        // the second report carries 39.923.
        fix(39.923, 116.403, 10);
        await(() -> backend.requestsTo("/api/native/setuserstatus").size() == 2);
        assertEquals("39.923", backend.requestsTo("/api/native/setuserstatus").get(1).get("lat"));

        // The locate button centres the camera on the latest reported location at zoom 18.
        view(R.id.locationButton).performClick();
        CameraPosition camera = map.getCameraPosition();
        assertEquals(39.923, camera.target.latitude, 1e-5);
        assertEquals(116.403, camera.target.longitude, 1e-5);
        assertEquals(18, camera.zoom, 0.01);
    }

    @Test
    public void unfinishedOrderIsRestoredAtLaunchWithItsPanel() throws Exception {
        restore();
        assertTrue(ShadowToast.showedToast("有未完成订单，正在恢复"));
        // containsAll allows for route markers beyond the untitled start and accident markers.
        assertTrue(spots().toString(), spots().containsAll(Arrays.asList("null@39.92,116.4", "null@39.95,116.45")));
        assertShown(R.id.taskPanel, true);
        // Status 2, en route, shows the task layout rather than the arrived layout.
        assertShown(R.id.layoutTask, true);
        assertShown(R.id.layoutTaskReady, false);
        assertShown(R.id.layoutTaskBefore, false);
        // The card texts are read only after a tick, and the address comes back with a line break
        // inserted into it.
        tick();
        assertEquals("京A12345", text(R.id.tv_carnumber));
        assertEquals("大众帕萨特", text(R.id.tv_carmodel));
        assertEquals("派单时间：2024-05-01 10:00", text(R.id.tv_time));
        assertEquals("事故位置：北京市朝阳区建国路八\n十八号小区门口", text(R.id.tv_poi));
        assertEquals("追尾", text(R.id.tv_description));
        assertShown(R.id.iv_call, true);
    }

    @Test
    public void newOrderFoundWhilePollingIsNotifiedSpokenAndRouted() throws Exception {
        start();
        // A location comes first and the test waits for userPosition, so the order created
        // afterwards is found by the tick's poll rather than restored.
        fix(39.92, 116.40, 20);
        await(() -> field("userPosition") != null);
        order("13912345678", 2);
        tick();
        awaitToast(NO_HOST);
        // A polled order does not show the restore toast, which is how it differs from restore().
        assertFalse(ShadowToast.showedToast("有未完成订单，正在恢复"));
        Notification n = shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("新订单", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("事故地点：" + ADDRESS, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent targets MainActivity, and the spoken text is built
        // from the car position name and the description.
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("您有新的订单了。。。。建国路。。。追尾", ((SpeechSynthesizer) field("mMTts")).getLastSpokenText());
        assertTrue(spots().contains("null@39.95,116.45"));
        assertShown(R.id.taskPanel, true);
        assertShown(R.id.layoutTask, true);
        assertShown(R.id.kongzhi, false);
    }

    @Test
    public void cancelledOrderClearsTheMapAndTheNextFixStartsOver() throws Exception {
        restore();
        backend.cancelOrder(orderId);
        tick();
        await(() -> view(R.id.taskPanel).getVisibility() == View.GONE);
        assertNull(field("task"));
        assertTrue(spots().isEmpty());
        assertShown(R.id.layoutTaskBefore, true);
        assertShown(R.id.kongzhi, true);

        // the next fix draws the driver again and restores like a launch: an arrived order, short number
        order("0101234", 3);
        // Clears the toast left by restore(), so only a new restore can satisfy the await below.
        ShadowToast.reset();
        fix(39.93, 116.41, 20);
        assertTrue(spots().contains("mylocation@39.93,116.41"));
        awaitToast("有未完成订单，正在恢复");
        assertShown(R.id.layoutTaskReady, true);
        assertShown(R.id.layoutTask, false);
        tick();
        assertShown(R.id.iv_call, false);

        // a cancel frees the driver: the next fix shows the button to rest again
        backend.cancelOrder(orderId);
        tick();
        await(() -> field("task") == null);
        fix(39.94, 116.42, 20);
        await(() -> view(R.id.busy).getVisibility() == View.VISIBLE);
        assertShown(R.id.unbusy, false);
    }

    @Test
    public void radarSwitchesBusyAndIdleAndADeletedDriverEndsTheProcess() throws Exception {
        start();
        fix(39.92, 116.40, 20);
        await(() -> field("userPosition") != null);
        view(R.id.busy).performClick();
        assertEquals("暂不接单，休息一会儿...", ShadowToast.getTextOfLatestToast());
        await(() -> view(R.id.unbusy).getVisibility() == View.VISIBLE);
        assertShown(R.id.busy, false);
        assertEquals("1", backend.user(7).getString("busy"));
        view(R.id.unbusy).performClick();
        assertEquals("我现在开始接单…", ShadowToast.getTextOfLatestToast());
        await(() -> view(R.id.busy).getVisibility() == View.VISIBLE);
        assertEquals("0", backend.user(7).getString("busy"));

        backend.deleteUser(7);
        // Starts at -1, so only a recorded exit status of 0 passes the await.
        final int[] exit = {-1};
        trapExit(exit);
        try {
            view(R.id.busy).performClick();
            await(() -> exit[0] == 0);
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            // Runs even when the await fails, so later tests do not keep whatever trapExit
            // installed.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void arriveSetsTheOrderStatusOrShowsWhyNot() throws Exception {
        int task = restore();
        view(R.id.arrive).performClick();
        awaitToast("设置成功");
        Map<String, String> sent = backend.requestsTo("/api/native/setorderstatus").get(0);
        assertEquals("3|" + orderId + "|2|" + task + "|7|张师傅|39.95|116.45|39.92|116.4",
                sent.get("status") + "|" + sent.get("order_id") + "|" + sent.get("order_status_old") + "|"
                        + sent.get("taskId") + "|" + sent.get("uid") + "|" + sent.get("uname") + "|"
                        + sent.get("position_end_lat") + "|" + sent.get("position_end_lng") + "|"
                        + sent.get("position_lat") + "|" + sent.get("position_lng"));
        assertEquals(3, backend.order(orderId).getIntValue("status"));
        assertShown(R.id.layoutTaskReady, true);
        assertShown(R.id.layoutTask, false);
        assertShown(R.id.kongzhi, false);

        backend.cancelOrder(orderId);
        view(R.id.arrive).performClick();
        awaitToast("订单已取消");
        backend.stop();
        view(R.id.arrive).performClick();
        awaitToast("修改状态失败，请重试");
    }

    @Test
    public void detailAndEndOpenTheOrderPages() throws Exception {
        int task = restore();
        // Buttons and pages pair by index. Both detail buttons open one page and the end button
        // another, each with taskId and order_id as strings in the data's params.
        int[] buttons = {R.id.detail, R.id.detail1, R.id.end};
        String[] pages = {"mine-order-detail-new", "mine-order-detail-new", "mine-order-detail"};
        for (int i = 0; i < buttons.length; i++) {
            view(buttons[i]).performClick();
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(DetailActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(pages[i], page.getStringExtra("page"));
            JSONObject params = JSON.parseObject(page.getStringExtra("data")).getJSONObject("params");
            assertEquals(String.valueOf(task), params.getString("taskId"));
            assertEquals(String.valueOf(orderId), params.getString("order_id"));
        }
    }

    @Test
    public void driverButtonNavigatesFromTheFixToTheAccident() throws Exception {
        restore();
        PackageInfo amap = new PackageInfo();
        amap.packageName = NaviUtil.AMAP;
        shadowOf(main.getPackageManager()).installPackage(amap);
        view(R.id.driver).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) sheet.findViewById(R.id.navi_sheet_items)).getChildAt(0).performClick();
        Uri route = shadowOf(main).getNextStartedActivity().getData();
        assertEquals("39.92|116.4|我的位置|39.95|116.45|" + ADDRESS + "|救援大师",
                route.getQueryParameter("slat") + "|" + route.getQueryParameter("slon") + "|"
                        + route.getQueryParameter("sname") + "|" + route.getQueryParameter("dlat") + "|"
                        + route.getQueryParameter("dlon") + "|" + route.getQueryParameter("dname") + "|"
                        + route.getQueryParameter("sourceApplication"));
    }

    @Test
    public void accidentAddressCopiesAndTheOwnerIsCalled() throws Exception {
        restore();
        view(R.id.tv_poi).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        assertEquals(ADDRESS, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tick();
        view(R.id.iv_call).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13912345678", call.getDataString());
    }

    @Test
    public void areaUsersAreMarkedByStateOnTheServersPeriodAndOnRefresh() throws Exception {
        // ARGB values the test expects at the sample pixel for the three area-user states.
        int idle = 0xFF2E7D32, busy = 0xFFFF9800, onTask = 0xFFD32F2F; // amap_infowindow1, 2, plain
        // The server's period makes the timer repeat every 3 s, so two requests arrive quickly.
        backend.setMinute(3000);
        backend.addAreaUser(8, "李四", "5", 39.93, 116.40, true, false);
        backend.addAreaUser(9, "赵六", "5", 39.94, 116.41, false, false);
        backend.addAreaUser(10, "王五", "5", 39.91, 116.39, true, true);
        start();
        await(() -> backend.requestsTo(AREA_USERS).size() == 2); // 3 s, not the 30 s default
        await(() -> colours("李四").equals(Arrays.asList(idle)) && colours("王五").equals(Arrays.asList(busy)));
        // Of the three area users, only two get markers; user 9, added with false as its first
        // flag, has none, and no driver marker exists yet.
        assertEquals(2, spots().size());
        assertTrue(spots().contains("王五@39.91,116.39"));

        fix(39.92, 116.40, 20);
        Map<String, String> f = new HashMap<>();
        // An order with no fields assigned to user 10 turns that user's marker to the on-task
        // colour.
        backend.assignOrder(backend.createOrder(f), 10);
        long clicked = System.currentTimeMillis();
        view(R.id.shuaxin_renyuan).performClick();
        await(() -> colours("王五").equals(Arrays.asList(onTask)));
        // The 1500 ms bound shows the refresh button asked at once instead of waiting for the 3 s
        // period.
        assertTrue(System.currentTimeMillis() - clicked < 1500); // before the timer's next run
        assertTrue(spots().contains("mylocation@39.92,116.4")); // only the area users are redrawn
    }

    @Test
    public void radarControlAnimatesTheVisibleButtonAndArrowsTogglePanel() throws Exception {
        start();
        fix(39.92, 116.40, 20);
        View radar = view(R.id.busy);
        view(R.id.kongzhi).performClick();
        assertEquals("放下雷达", text(R.id.kongzhi));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(radar.getTranslationY() < 0);
        assertEquals(0, radar.getAlpha(), 0.01);
        assertEquals(0.3, radar.getScaleX(), 0.01);
        view(R.id.kongzhi).performClick();
        assertEquals("收起雷达", text(R.id.kongzhi));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, radar.getTranslationY(), 0.01);
        assertEquals(1, radar.getAlpha(), 0.01);

        // The two arrow images toggle the task panel, and each one hides when it has been used.
        view(R.id.image1).performClick();
        assertShown(R.id.taskPanel, true);
        assertShown(R.id.image1, false);
        view(R.id.image).performClick();
        assertShown(R.id.taskPanel, false);
        assertShown(R.id.image1, true);
    }

    @Test
    public void buttonsWorkBeforeAFixAndPauseReleasesTheCompassAndResumeTheOldTimer() throws Exception {
        ShadowSensorManager sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        start();
        view(R.id.image1).performClick();
        assertShown(R.id.taskPanel, true);

        SensorEventListener compass = (SensorEventListener) field("mSensorHelper");
        Timer first = (Timer) field("mTimer");
        // Pausing unregisters the compass and resuming registers it again. Resuming also replaces
        // mTimer, so the await below waits for the new instance.
        controller.pause();
        assertFalse(sensors.hasListener(compass));
        controller.resume();
        assertTrue(sensors.hasListener(compass));
        await(() -> field("mTimer") != first);
        try {
            // Timer.schedule throws IllegalStateException only on a cancelled timer, so reaching
            // fail means the old timer was left running.
            first.schedule(new TimerTask() {
                public void run() {
                }
            }, 0);
            fail("the first timer still runs");
        } catch (IllegalStateException cancelled) {
        }
    }

    /**
     * Builds a route of one path and one step whose polyline is the given points. Its start and
     * target match the restored location and the accident.
     */
    private static DriveRouteResult route(LatLonPoint... points) {
        DriveStep step = new DriveStep();
        step.setInstruction("右转进入建国路");
        step.setPolyline(Arrays.asList(points));
        DrivePath path = new DrivePath();
        path.setSteps(Arrays.asList(step));
        DriveRouteResult result = new DriveRouteResult();
        result.setStartPos(new LatLonPoint(39.92, 116.40));
        result.setTargetPos(new LatLonPoint(39.95, 116.45));
        result.setPaths(Arrays.asList(path));
        return result;
    }

    @Test
    public void routeResultIsDrawnAndZoomedToOrReported() throws Exception {
        restore(); // the error code the SDK gives here is shown as showerror's message
        // A usable route moves the camera between start and target at a zoom above 10, and marks
        // the step's first polyline point with the instruction as title.
        home.onDriveRouteSearched(route(new LatLonPoint(39.93, 116.42), new LatLonPoint(39.94, 116.44)), 1000);
        CameraPosition camera = map.getCameraPosition();
        assertTrue(camera.toString(), camera.zoom > 10 && camera.target.latitude > 39.92 && camera.target.latitude < 39.95);
        assertTrue(spots().toString(), spots().contains("右转进入建国路@39.93,116.42"));

        ShadowToast.reset();
        // An empty result and a null result both toast the same no-result text.
        home.onDriveRouteSearched(new DriveRouteResult(), 1000);
        assertEquals("没有查询到结果", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        home.onDriveRouteSearched(null, 1000);
        assertEquals("没有查询到结果", ShadowToast.getTextOfLatestToast());
        // Only one driver marker exists after a route is drawn, so the new location moves it
        // rather than adding another.
        fix(39.93, 116.41, 20); // the driver's one marker moves
        assertTrue(spots().contains("mylocation@39.93,116.41"));
        assertFalse(spots().contains("mylocation@39.92,116.4"));
    }

    @Test
    public void heldOrderTrackIsPostedEverySixtiethFixAndDestroyGoesOffline() throws Exception {
        int task = restore();
        String path = "/api/native/updatetaskpath";
        // Together with restore's location, these 61 give one post carrying the last latitude,
        // 39.924. The 60 after them give exactly one more with 39.925, so posts are 60 locations
        // apart.
        for (int i = 0; i < 61; i++) fix(i < 60 ? 39.921 : 39.924, 116.40, 20);
        await(() -> backend.requestsTo(path).size() == 1);
        Map<String, String> sent = backend.requestsTo(path).get(0);
        assertEquals(task + "|7|39.924|116.4", sent.get("task_id") + "|" + sent.get("user_id") + "|"
                + sent.get("lat") + "|" + sent.get("lng"));
        for (int i = 0; i < 60; i++) fix(i < 59 ? 39.921 : 39.925, 116.40, 20);
        await(() -> backend.requestsTo(path).size() == 2);
        assertEquals("39.925", backend.requestsTo(path).get(1).get("lat"));
        // The order's stored path grows by one point per post, while the driver stays online.
        assertEquals(2, backend.order(orderId).getJSONArray("path").size());
        assertEquals("1", backend.user(7).getString("online"));

        // Destroying marks the driver offline. The poll count then stays the same across two ticks
        // and a short sleep, showing the order poll stopped.
        controller.pause().stop().destroy();
        await(() -> "0".equals(backend.user(7).getString("online")));
        int polls = backend.requestsTo("/api/native/checkhistory").size();
        tick();
        tick();
        Thread.sleep(200);
        assertEquals(polls, backend.requestsTo("/api/native/checkhistory").size());
    }
}
