/*
 * Shows the user's live position on an AMap map, polls the server for an assigned order, and walks
 * that order through its route, arrival and detail screens while reporting position and busy
 * state. onCreateView builds the speech engine, the map, the route search and the buttons. init
 * also starts a runnable that re-posts itself through mHandler every 3 s to poll for a new order
 * or a cancellation. AMap calls activate, which starts the location client; each fix in
 * onLocationChanged moves the own-position marker, runs the first order check and sends throttled
 * position and path reports. Network and timer callbacks change shared fields such as task,
 * userPosition and isFrist, then send numbered messages to mHandler, which updates the views. A
 * separate Timer redraws the other online users of the same area at a period fetched from the
 * server.
 */
package learn.com.gaosi.studentapp.main;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.dratevan.navi.utils.NaviUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import learn.com.gaosi.R;
import learn.com.gaosi.application.Constants;
import learn.com.gaosi.base.BaseFragment;
import learn.com.gaosi.base.LocationSingleton;
import learn.com.gaosi.studentapp.DrivingRouteOverLay;
import learn.com.gaosi.studentapp.main.amap.Amap_Bean;
import learn.com.gaosi.studentapp.main.common.NotificationUtils;
import learn.com.gaosi.util.AMapUtil;
import learn.com.gaosi.util.HttpCallBack;
import learn.com.gaosi.util.InputTools;
import learn.com.gaosi.util.MyOkHttpUtil;
import learn.com.gaosi.util.SensorEventHelper;
import learn.com.gaosi.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HomeFragment extends BaseFragment implements LocationSource,
        AMapLocationListener, RouteSearch.OnRouteSearchListener, View.OnClickListener {

    private MapView mapView;// 地图控件
    private AMap aMap;// 地图对象
    private Bitmap mBMap;
    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private Marker mLocMarker;
    private Circle mCircle;
    public static final String LOCATION_MARKER_FLAG = "mylocation";
    private SensorEventHelper mSensorHelper;
    /**
     * Outline colour of the accuracy circle drawn by addCircle; FILL_COLOR below is its nearly
     * transparent fill.
     */
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
    /**
     * False until the first successful fix has created the own-position marker and circle and run
     * checkHistody. Message 102 sets it back to false so that whole first-fix path runs again.
     */
    private boolean mFirstFix = false;

    private Marker mMarker;
    /**
     * Holds only the area-user markers added by initamap, so removeAreaMarkers can take them off
     * without touching the own-position marker or the route. The copy-on-write list lets the loop
     * in removeAreaMarkers walk a snapshot.
     */
    private List<Marker> areaMarkers = new CopyOnWriteArrayList<Marker>();//区域人员
    private RouteSearch mRouteSearch;
    private DriveRouteResult mDriveRouteResult;
    private LatLonPoint mStartPoint;//起点，
    private LatLonPoint mEndPoint;//终点
    /**
     * The only route type that searchRouteResult acts on; setRoute always passes it.
     */
    private final int ROUTE_TYPE_DRIVE = 2;

    private LinearLayout layoutTask;
    private LinearLayout layoutTaskReady;
    private RelativeLayout layoutTaskBefore;
    private ImageButton locationButton;
    private TextView tv_carnumber;
    private TextView tv_carmodel;
    private TextView tv_time;
    private TextView tv_mypoi;
    private TextView tv_poi;
    private TextView tv_description;
    private ImageView iv_call;
    private TextView mLocationErrText;
    private TextView biaoji;
    private ImageView image;
    private ImageView image1;
    private TableLayout taskPanel;
    private ImageView driver;
    private ImageView btDriver;
    private ImageView btArrive;
    private ImageView btEnd;
    private ImageView btBusy;
    private ImageView btUnBusy;
    private ImageView btDetail;
    private ImageView btDetail1;
    private Button shuaxin_renyuan;
    private Button kongzhi;
    /**
     * True until the first checkhistory response arrives. It decides whether a found order is
     * reported as a resumed order (104) or a new one (105), and it keeps the 3-second runnable
     * from polling before that first answer.
     */
    private boolean isFrist = true;
    /**
     * Counts runnable ticks. On every second tick it resets and reopens updatePositionLock, so a
     * position report is allowed about every 6 s.
     */
    private int recLen = 0;
    /**
     * Counts location fixes after the first one. When it reaches 60 while an order is held, one
     * path point is sent and the count restarts.
     */
    private int taskTimer = 0;//上报位置轨迹计时器
    /**
     * When true, the next fix sends one position report and clears the flag; the runnable sets it
     * again. Starting as true lets the second fix report at once.
     */
    private boolean updatePositionLock = true;
    /**
     * The open order as returned in checkhistory's "data" object; null means no order. Its string
     * fields (id, status, car_position_lat/lng, new_position, car_owners_tel and others) feed the
     * panel, the route and every request built in onClick.
     */
    private JSONObject task = null;
    /**
     * The "position" object of the last checkhistory response. Its "busy" field, "1" for busy and
     * "0" for free, picks which status button refreshButton shows; the busy and unbusy clicks also
     * change it locally.
     */
    private JSONObject userPosition = null;
    private String mAppName;
    private NotificationUtils mNotificationUtils;
    private JSONObject user;
    private JSONObject myuser;

    /**
     * Receives results from network callbacks and timers as message codes and applies them to the
     * views. One try around the whole switch means that a failing message, for example one that
     * reads task after it was cleared, is dropped without affecting later messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                Context context = getContext();
                super.handleMessage(msg);

                switch (msg.what) {
                    case 100:
                        ToastUtil.show(context, "修改状态失败，请重试");
                        break;
                    // The arrive request succeeded, so the panel switches from the en-route layout
                    // to the ready layout and the radar toggle is hidden.
                    case 101:
                        ToastUtil.show(context, "设置成功");

                        layoutTask.setVisibility(View.GONE);
                        layoutTaskReady.setVisibility(View.VISIBLE);
                        layoutTaskBefore.setVisibility(View.GONE);
                        kongzhi.setVisibility(View.GONE);
                        break;
                    // The order disappeared from the server, so the panel goes back to the
                    // pre-order layout and everything drawn on the map is cleared. Resetting
                    // mFirstFix and isFrist replays the first-fix path: the next fix recreates the
                    // marker and circle and calls checkHistody, and any order found then is
                    // reported as 104.
                    case 102:
                        taskPanel.setVisibility(View.GONE);
                        layoutTask.setVisibility(View.GONE);
                        layoutTaskReady.setVisibility(View.GONE);
                        layoutTaskBefore.setVisibility(View.VISIBLE);
                        kongzhi.setVisibility(View.VISIBLE);

                        aMap.clear();
                        aMap.invalidate();
                        mFirstFix = false;//定位更新位置
                        isFrist = true;//第一次运行
                        mLocMarker = null;
                        mCircle = null;
                        task = null;
                        break;
                    case 103:
                        refreshButton();
                        break;
                    // Sent when the first checkhistory after start finds an order. The route is
                    // rebuilt and the layout follows the order's status: "2" shows the en-route
                    // controls and "3" shows the ready controls; any other status leaves the
                    // layouts as they were.
                    case 104://程序启动检查订单
                        ToastUtil.show(context, "有未完成订单，正在恢复");
                        setRoute(task.getString("id"), task.getString("car_position_lat"), task.getString("car_position_lng"));
                        taskPanel.setVisibility(View.VISIBLE);
                        image1.setVisibility(View.GONE);
                        if (task.getString("status").equals("2")) {
                            layoutTask.setVisibility(View.VISIBLE);
                            layoutTaskReady.setVisibility(View.GONE);
                            layoutTaskBefore.setVisibility(View.GONE);
                        }
                        if (task.getString("status").equals("3")) {
                            layoutTask.setVisibility(View.GONE);
                            layoutTaskReady.setVisibility(View.VISIBLE);
                            layoutTaskBefore.setVisibility(View.GONE);
                        }
                        break;
                    // Sent when a later poll finds an order. It raises a system notification that
                    // opens MainActivity, speaks the order, draws the route and then queues the
                    // layout switch by status, as in 104, with the radar toggle hidden.
                    case 105://接到新订单
                        mNotificationUtils.sendNotification("新订单", "事故地点：" + task.getString("new_position"), getContext(), 1, new Intent(getContext(), MainActivity.class));
                        taskPanel.setVisibility(View.VISIBLE);
                        image1.setVisibility(View.GONE);
                        speakNewOrder();
                        setRoute(task.getString("id"), task.getString("car_position_lat"), task.getString("car_position_lng"));
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {

                                if (task.getString("status").equals("2")) {
                                    layoutTask.setVisibility(View.VISIBLE);
                                    layoutTaskReady.setVisibility(View.GONE);
                                    layoutTaskBefore.setVisibility(View.GONE);
                                    kongzhi.setVisibility(View.GONE);
                                }
                                if (task.getString("status").equals("3")) {
                                    layoutTask.setVisibility(View.GONE);
                                    layoutTaskReady.setVisibility(View.VISIBLE);
                                    layoutTaskBefore.setVisibility(View.GONE);
                                    kongzhi.setVisibility(View.GONE);
                                }
                            }
                        });
                        break;
                    case 106:
                        refreshButton();
                        break;
                    // arriveError is filled by the arrive callback before this message is sent.
                    case 107:
                        ToastUtil.show(context, arriveError);
                        break;
                    default:
                        break;
                }
            } catch (Exception err) {
            }

        }

    };
    private TextView mTv_snippet;
    private String mString;
    private ImageView busy;
    private ImageView jiedan_leida;
    private SharedPreferences mZhuangtai;
    private SharedPreferences.Editor mEdit;
    private String mSubstring;
    private String mSubstring1;
    private String mSubstring2;
    private String mSubstring3;
    private String mSubstring4;
    private String mSubstring5;
    private String mSubstring6;
    private String mSubstring7;
    private String mSubstring8;
    private Toast mToast;
    private String url;
    private Toast mToast_jiedan;
    private Toast mToast_lixian;
    private ImageView unbusy;
    private String mStr;
    private LinearLayout lll;

    /**
     * Carries the server's rejection message from the arrive callback to message 107.
     */
    private String arriveError = "";
    /**
     * Places the start icon at mStartPoint, the last reported own position, and the end icon at
     * the order's car position. These markers are not in areaMarkers, so only the aMap.clear() in
     * message 102 removes them.
     */
    private void setfromandtoMarker() {
        aMap.addMarker(new MarkerOptions()
                .position(AMapUtil.convertToLatLng(mStartPoint))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.start)));
        aMap.addMarker(new MarkerOptions()
                .position(AMapUtil.convertToLatLng(mEndPoint))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.end)));//终点icon

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContainer is the inflated root that every later findViewById in this class searches.
        mContainer = (ViewGroup) inflater.inflate(R.layout.fagment_map, container, false);
        this.setContainer(mContainer);
        this.mNotificationUtils = new NotificationUtils(getActivity());
        mNotificationUtils.getNotification();
        mapView = mContainer.findViewById(R.id.map);
        // MapView needs each lifecycle call forwarded: onResume, onPause, onSaveInstanceState and
        // onDestroy below do the same.
        mapView.onCreate(savedInstanceState);// 此方法必须重写

        // The app's display label is passed to the navigation helper when the driver button is
        // tapped.
        PackageManager pm = getActivity().getPackageManager();
        mAppName = getActivity().getApplicationInfo().loadLabel(pm).toString();
        InputTools.HideKeyboard(mContainer);
        kongzhi = mContainer.findViewById(R.id.kongzhi);
        kongzhi.setOnClickListener(this);
        // btnStatus starts true, so the first build shows the "collapse radar" label; later builds
        // reflect the last toggle.
        if (btnStatus) {
            kongzhi.setText("收起雷达");
        } else {
            kongzhi.setText("放下雷达");
        }
        // The speech engine and status button come first, then map and polling in init, then the
        // remaining views in initButton.
        initleida();
        init();// 初始化天线 传感
        initButton();// 初始化按钮

        return mContainer;
    }


    /**
     * WrongConstant is suppressed because the toasts below pass 200 as a duration, where Android
     * expects LENGTH_SHORT or LENGTH_LONG.
     */
    @SuppressLint("WrongConstant")
    private void initleida() {

        // mMTts is created before any order message can call speakNewOrder. speakNewOrder only
        // checks for null, so creation failure just mutes speech.
        mMTts = SpeechSynthesizer.createSynthesizer(context, null);
        // Voice, speed, volume, cloud engine and audio cache path are fixed here and apply to
        // every later startSpeaking call.
        mMTts.setParameter("voice_name", "xuxiaobao");
        mMTts.setParameter("speed", "40");
        mMTts.setParameter("volume", "80");
        mMTts.setParameter("engine_type", "cloud");
        mMTts.setParameter("tts_audio_path", "./sdcard/iflytek.pcm");

        // Built once and reused by the busy and unbusy clicks; both show near the top of the
        // screen, 200 px down.
        mToast_jiedan = Toast.makeText(getActivity(), "我现在开始接单…", 200);
        mToast_jiedan.setGravity(Gravity.TOP, 0, 200);
        mToast_lixian = Toast.makeText(getActivity(), "暂不接单，休息一会儿...", 200);
        mToast_lixian.setGravity(Gravity.TOP, 0, 200);


        btBusy = mContainer.findViewById(R.id.busy);
        btBusy.setOnClickListener(this);
        // The busy button shows an animated GIF; initButton looks the same view up again and sets
        // the same listener.
        Glide.with(getActivity()).asGif().load(R.drawable.jiedan_leida).into(btBusy);

    }


    private Timer mTimer;
    /**
     * Period in milliseconds between area-user redraws: 30000 gives 30 s. initTimer replaces it
     * with the server's value when that value is positive, and the value is used directly as
     * milliseconds.
     */
    private long areUserRefTime = 30000;

    /**
     * Fetches the redraw period and only then starts the timer, so a response that fails to parse,
     * for example one with an empty "m" list or a non-numeric content, leaves no new timer
     * running. A zero or negative value keeps the previous period; for example "60000" gives a 60
     * s redraw.
     */
    private void initTimer() {

        MyOkHttpUtil.requestGET(Constants.ApiServer1 + "ErpShopWeb/jydsInterfaceApp/getMinute", null,
                new HttpCallBack(context) {
                    @Override
                    public void onSuccess(ResponseBody response) {
                        try {
                            String json = response.string();
                            Gson gson = new Gson();
                            TimerBean homeBean = gson.fromJson(json, TimerBean.class);
                            String time = homeBean.getM().get(0).getContent();
                            if (Long.parseLong(time) > 0) {
                                areUserRefTime = Long.parseLong(time);
                            }
                            initTimer_ma();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    private MarkerOptions mOptions;
    private MarkerOptions mPosition;

    /**
     * Redraws the online users of the signed-in user's large area. The area id comes from
     * userInfo, and the reply must carry retCode 200 before any marker is drawn.
     */
    private void initamap() {

        myuser = JSONObject.parseObject(userInfo);
        int myUid = myuser.getInteger("id");
        String id = myuser.getString("large_area_id");

        MyOkHttpUtil.requestGET(Constants.ApiServer1 + "ErpShopWeb/jydsInterfaceApp/getareauser?large_area_id=" + id, null,
                new HttpCallBack(context) {

                    @Override
                    public void onSuccess(ResponseBody response) {
                        try {
                            Gson gson = new Gson();
                            String json = response.string();
                            Amap_Bean homeBean = gson.fromJson(json, Amap_Bean.class);
                            if (homeBean.getRetCode() == 200) {
                                List<Amap_Bean.MBean> m = homeBean.getM();
                                // One MarkerOptions is shared across the loop, so any option not
                                // set for a user, the icon included, keeps the value from the
                                // previous user.
                                mOptions = new MarkerOptions();
                                for (int i = 0; i < m.size(); i++) {
                                    int uid = m.get(i).getUid();
                                    mString = m.get(i).getName();
                                    // busy and online arrive as strings and are compared as
                                    // integers; only online == 1 users are drawn.
                                    int busy = Integer.parseInt(m.get(i).getBusy());
                                    int online = Integer.parseInt(m.get(i).getOnline());
                                    int userTaskId = m.get(i).getTaskId();
                                    // Offline users are not positioned.
                                    if (online == 1) {
                                        String lat = m.get(i).getLat();
                                        String lng = m.get(i).getLng();
                                        // lat and lng are parsed from strings; for example "39.9"
                                        // and "116.4" give LatLng(39.9, 116.4).
                                        mPosition = mOptions.position(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
                                        mOptions.title(m.get(i).getName());
                                        mOptions.visible(true);
                                        mOptions.draggable(false);
                                        // Icon choice: idle users get layout 1, busy users without
                                        // a task get layout 2, and any user with a task
                                        // (userTaskId > 0) gets the plain layout, overriding the
                                        // earlier choices.
                                        if (busy == 0) {
                                            if (getMyView1(m.get(i).getName()) != null) {
                                                mOptions.icon(BitmapDescriptorFactory.fromView(getMyView1(m.get(i).getName())));
                                            }
                                        }
                                        if (busy == 1) {
                                            if (userTaskId == 0) {
                                                if (getMyView2(m.get(i).getName()) != null) {
                                                    mOptions.icon(BitmapDescriptorFactory.fromView(getMyView2(m.get(i).getName())));
                                                }
                                            }
                                        }
                                        if (userTaskId > 0) {
                                            if (getMyView(m.get(i).getName()) != null) {
                                                mOptions.icon(BitmapDescriptorFactory.fromView(getMyView(m.get(i).getName())));
                                            }
                                        }
                                    }
                                    // Each drawn marker is recorded so the next refresh can remove
                                    // it.
                                    if (online == 1) {
                                        mMarker = aMap.addMarker(mOptions);
                                        areaMarkers.add(mMarker);
                                    }
                                    aMap.invalidate();
                                    // Returning true consumes the click, so tapping any marker
                                    // opens no info window and does not move the camera. The same
                                    // listener is set again on each pass of the loop.
                                    aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                                        @Override
                                        public boolean onMarkerClick(Marker marker) {
                                            return true;
                                        }
                                    });
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Builds the marker icon for a user with an order: the name goes into tv_snippet of
     * amap_infowindow. Returns null when the fragment has no activity, and callers then keep the
     * previous icon. getMyView1 and getMyView2 do the same with the idle and the busy layouts.
     */
    private View getMyView(String name) {
        View view = null;
        if (getActivity() != null) {
            view = getActivity().getLayoutInflater().inflate(R.layout.amap_infowindow,
                    null);
            mTv_snippet = view.findViewById(R.id.tv_snippet);
            mTv_snippet.setText(name);
        }
        return view;
    }

    private View getMyView1(String name) {
        View view = null;
        if (getActivity() != null) {
            view = getActivity().getLayoutInflater().inflate(R.layout.amap_infowindow1,
                    null);
            mTv_snippet = view.findViewById(R.id.tv_snippet);
            mTv_snippet.setText(name);
        }
        return view;
    }

    private View getMyView2(String name) {
        View view = null;
        if (getActivity() != null) {
            view = getActivity().getLayoutInflater().inflate(R.layout.amap_infowindow2,
                    null);
            mTv_snippet = view.findViewById(R.id.tv_snippet);
            mTv_snippet.setText(name);
        }
        return view;
    }

    /**
     * Builds the map and the searches once per view. setLocationSource(this) together with
     * setMyLocationEnabled(true) makes AMap call activate, which starts location updates.
     */
    private void init() {
        user = JSONObject.parseObject(this.userInfo);
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setLocationSource(this);// 设置定位监听
            aMap.setMyLocationEnabled(true);
            aMap.getUiSettings().setZoomControlsEnabled(false);
        }
        // Rotates the own-position marker with the device heading once onLocationChanged hands it
        // the marker; onResume and onPause register and unregister it again.
        mSensorHelper = new SensorEventHelper(context);
        mSensorHelper.registerSensorListener();
        // Route results come back asynchronously to onDriveRouteSearched.
        mRouteSearch = new RouteSearch(context);
        mRouteSearch.setRouteSearchListener(this);

        // The first tick runs on this new thread; at that moment task is null and isFrist is true,
        // so it only advances the counter and reschedules. Every later tick runs through mHandler.
        new Thread(timer).start();
    }

    /**
     * Replaces the previous Timer, which onResume's earlier initTimer started. Each tick redraws the
     * area users on the main thread.
     */
    private void initTimer_ma() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            public void run() {
                // The marker work is handed to mHandler so that the map is changed on the
                // handler's thread, not on the Timer thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mMarker != null) {
                            mMarker.remove();
                        }
                        removeAreaMarkers();
                        initamap();
                    }
                });
            }
        }, 0, areUserRefTime);
    }

    /**
     * Removes the area users' markers that initamap added; the driver's own marker and an order's
     * route stay.
     */
    private void removeAreaMarkers() {
        // Iterating the copy-on-write list walks a snapshot, so the clear below cannot disturb the
        // loop.
        for (Marker marker : areaMarkers) {
            marker.remove();
        }
        areaMarkers.clear();
    }

    private ObjectAnimator mRotation;

    /**
     * Finds the order panel and control views and routes all their clicks, except the call icon,
     * to onClick.
     */
    private void initButton() {
        layoutTask = mContainer.findViewById(R.id.layoutTask);
        layoutTaskReady = mContainer.findViewById(R.id.layoutTaskReady);
        layoutTaskBefore = mContainer.findViewById(R.id.layoutTaskBefore);
        image = mContainer.findViewById(R.id.image);
        image.setOnClickListener(this);
        image1 = mContainer.findViewById(R.id.image1);
        image1.setOnClickListener(this);
        driver = mContainer.findViewById(R.id.driver);
        btArrive = mContainer.findViewById(R.id.arrive);
        btEnd = mContainer.findViewById(R.id.end);
        btBusy = mContainer.findViewById(R.id.busy);
        btUnBusy = mContainer.findViewById(R.id.unbusy);
        btDetail = mContainer.findViewById(R.id.detail);
        btDetail1 = mContainer.findViewById(R.id.detail1);
        locationButton = mContainer.findViewById(R.id.locationButton);
        lll = mContainer.findViewById(R.id.llll);
        tv_carnumber = mContainer.findViewById(R.id.tv_carnumber);
        tv_carmodel = mContainer.findViewById(R.id.tv_carmodel);
        tv_time = mContainer.findViewById(R.id.tv_time);
        tv_time.setOnClickListener(this);
        tv_mypoi = mContainer.findViewById(R.id.tv_mypoi);
        tv_poi = mContainer.findViewById(R.id.tv_poi);
        tv_poi.setOnClickListener(this);
        tv_description = mContainer.findViewById(R.id.tv_description);
        iv_call = mContainer.findViewById(R.id.iv_call);
        taskPanel = mContainer.findViewById(R.id.taskPanel);
        driver.setOnClickListener(this);
        shuaxin_renyuan = mContainer.findViewById(R.id.shuaxin_renyuan);
        shuaxin_renyuan.setOnClickListener(this);
        btArrive.setOnClickListener(this);
        btEnd.setOnClickListener(this);
        btBusy.setOnClickListener(this);
        btUnBusy.setOnClickListener(this);
        btDetail.setOnClickListener(this);
        btDetail1.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        lll.setOnClickListener(this);

        // task is normally still null here because it is set only by a later checkhistory
        // response; the 3-second runnable applies the same rule once an order arrives.
        if (task != null) {
            String tel = task.getString("car_owners_tel");
            // A number longer than 10 characters shows the call icon: an 11-digit mobile number
            // shows it, "12345" hides it.
            if (tel.length() > 10) {
                iv_call.setVisibility(View.VISIBLE);
            } else {
                iv_call.setVisibility(View.GONE);
            }
        }
        iv_call.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // ACTION_CALL dials at once rather than opening the dialer, which needs the
                // CALL_PHONE permission; the number is read from task at tap time.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + task.getString("car_owners_tel")));
                //开启系统拨号器
                startActivity(intent);
            }
        });

    }

    /**
     * Applies userPosition and task to the controls. The "show panel" button is hidden when there
     * is no order. A busy user sees the unbusy button; a free user, or an unknown state
     * (userPosition null), sees the busy button with the order panel hidden.
     */
    private void refreshButton() {
        if (task == null || task.size() <= 0) {//无订单
            image1.setVisibility(View.GONE);//面板显示按钮
        }
        if (userPosition != null && userPosition.getString("busy").equals("1")) {//1忙碌0空闲
            btBusy.setVisibility(View.GONE);
            btUnBusy.setVisibility(View.VISIBLE);
        } else {
            btBusy.setVisibility(View.VISIBLE);
            btUnBusy.setVisibility(View.GONE);
            taskPanel.setVisibility(View.GONE);
        }

    }

    //检查未完成订单
    private void checkHistody() {
        // Asks the server for the user's open order. Called on the first fix and, while no order
        // is held, on every runnable tick after the first answer.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", user.getString("id"));
        MyOkHttpUtil.requestPOST(Constants.ApiServer + "api/native/checkhistory", params,
                new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject res = JSONObject.parseObject(response.body().string());
                            // status "1" means an open order exists; its data becomes the shared
                            // task before the message is sent, so the handler reads the new order.
                            if (res.getString("status").equals("1")) {
                                JSONObject result = res.getJSONObject("data");
                                task = result;
                                if (isFrist) {
                                    mHandler.sendEmptyMessage(104);
                                } else {
                                    mHandler.sendEmptyMessage(105);
                                }
                            }
                            // isFrist is cleared after the first answer whether or not an order
                            // was found, which lets the runnable start polling.
                            if (isFrist) {
                                isFrist = false;
                            }
                            // Every answer refreshes userPosition, and 106 reapplies the busy
                            // buttons.
                            userPosition = res.getJSONObject("position");
                            mHandler.sendEmptyMessage(106);
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                    }
                });

    }

    //检查该订单是否被用户取消
    private void checkOrderCancel() {
        // Skipped until the first history check has answered and while no task is held, so a
        // cancel is only reported for a loaded task.
        if (!isFrist && task != null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("uid", user.getString("id"));
            MyOkHttpUtil.requestPOST(Constants.ApiServer + "api/native/checkhistory", params,
                    new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            try {
                                JSONObject res = JSONObject.parseObject(response.body().string());
                                if (res.getString("status").equals("0")) {
                                    mHandler.sendEmptyMessage(102);//用户取消任务
                                }
                            } catch (Exception err) {
                                err.printStackTrace();
                            }
                        }
                    });
        }

    }

    /**
     * True while the radar button sits in its normal place; the kongzhi branch of onClick flips it
     * after each animation.
     */
    private boolean btnStatus = true;

    @Override
    public void onClick(final View v) {

        // Everything, including request parameter building, sits in one try, so a null user makes
        // every button silently do nothing. Before the first fix no position is sent.
        try {
            Context ctx = getContext();
            Map<String, Object> params = new HashMap<String, Object>();
            params.clear();
            // One intent and one parameter map serve every button: the switch uses only the parts
            // it needs.
            final Intent intent = new Intent(context, DetailActivity.class);
            params.put("uid", user.getString("id"));
            params.put("uname", user.getString("name"));
            // taskId is the order id stored by setRoute; it stays null until a route has been set.
            params.put("taskId", taskId);
            if (mStartPoint != null) {
                params.put("position_lng", mStartPoint.getLongitude());
                params.put("position_lat", mStartPoint.getLatitude());
            }

            if (task != null) {
                params.put("position_end_lng", task.getString("car_position_lng"));
                params.put("position_end_lat", task.getString("car_position_lat"));
                params.put("order_status_old", task.getString("status"));
                params.put("order_id", task.getString("order_id"));
                // The detail page receives the ids as a JSON string; for task id "12" and order_id
                // "A7" it is {"params": {"taskId": "12", "order_id": "A7"}}.
                intent.putExtra("data", "{\"params\": {\"taskId\": \"" +
                        task.getString("id") + "\", \"order_id\": \"" + task.getString("order_id") + "\"}}");
            }

            switch (v.getId()) {
                // Both detail buttons open the same page; the end button below opens
                // "mine-order-detail" instead.
                case R.id.detail:
                    intent.putExtra("page", "mine-order-detail-new");
                    context.startActivity(intent);
                    break;
                case R.id.detail1:
                    intent.putExtra("page", "mine-order-detail-new");
                    context.startActivity(intent);
                    break;
                // image collapses the order panel and shows image1; image1 does the reverse.
                case R.id.image:
                    taskPanel.setVisibility(View.GONE);
                    image1.setVisibility(View.VISIBLE);
                    break;
                case R.id.image1:
                    taskPanel.setVisibility(View.VISIBLE);
                    image1.setVisibility(View.GONE);
                    break;
                // Copies the full new_position text, not the wrapped text the runnable shows in
                // tv_poi.
                case R.id.tv_poi:
                    ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                    String content = task.getString("new_position");
                    ClipData mClipData = ClipData.newPlainText("Label", content);
                    cm.setPrimaryClip(mClipData);
                    Toast.makeText(ctx,"复制成功",Toast.LENGTH_SHORT).show();
                    break;
                // Manual redraw of area users, outside the timer's period.
                case R.id.shuaxin_renyuan://刷新人员
                    removeAreaMarkers();
                    initamap();
                    break;
                case R.id.locationButton:
                    // Moves to mStartPoint at zoom 18 with no tilt or bearing. mStartPoint changes
                    // only on the first fix and on report ticks, so the camera lands on the last
                    // reported position; before the first fix the call throws and the tap does
                    // nothing.
                    CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(mStartPoint.getLatitude(), mStartPoint.getLongitude()), 18, 0, 0));
                    aMap.moveCamera(mCameraUpdate);
                    break;
                case R.id.driver:
                    // Starts car navigation from the latest fix to the order's end point, labelled
                    // with the order's address and the app's name; it needs both a fix and an
                    // order.
                    NaviUtil.with(getActivity(),1,"car").navi(mLocation.latitude,mLocation.longitude,"我的位置",mEndPoint.getLatitude(), mEndPoint.getLongitude(), task.getString("new_position"),mAppName);

                    break;
                case R.id.arrive: {
                    // Status "3" marks arrival; the old status, the order id and both positions
                    // were already added above.
                    params.put("status", "3");
                    //状态修改为到达
                    MyOkHttpUtil.requestPOST(Constants.ApiServer + "api/native/setorderstatus", params, new HttpCallBack(context) {
                        @Override
                        public void onSuccess(ResponseBody response) {
                            try {
                                JSONObject res = JSONObject.parseObject(response.string());
                                // A "status" of "1" switches layouts through 101; any other answer
                                // shows the server's message through 107, and a failed request
                                // shows the generic retry toast through 100.
                                if (res.getString("status").equals("1")) {
                                    mHandler.sendEmptyMessage(101);
                                } else {
                                    arriveError = res.getString("message");
                                    mHandler.sendEmptyMessage(107);
                                }
                            } catch (Exception err) {
                                err.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call call, IOException exception) {
                            mHandler.sendEmptyMessage(100);
                        }
                    });
                    break;
                }
                case R.id.end: {
                    intent.putExtra("page", "mine-order-detail");
                    context.startActivity(intent);
                    break;
                }
                // The map is cut down to uid and busy. userPosition is changed locally at once;
                // when the server answers with status "1", setUserStatus sends 103 and
                // refreshButton swaps the buttons.
                case R.id.busy: {//忙碌
                    mToast_lixian.show();
                    params.clear();
                    params.put("uid", user.getString("id"));
                    params.put("busy", "1");
                    setUserStatus(params);
                    userPosition.put("busy", "1");
                    break;
                }
                case R.id.unbusy: {//可用
                    mToast_jiedan.show();
                    params.clear();
                    params.put("uid", user.getString("id"));
                    params.put("busy", "0");
                    setUserStatus(params);
                    userPosition.put("busy", "0");
                    break;
                }
                // Moves the visible status button up or back by majun pixels: half the display
                // height minus the toggle's height plus 20 px of margin, minus the status bar
                // height. For a 1920 px display, a 100 px toggle and a 72 px status bar this is
                // 960 - 120 - 72 = 768.
                case R.id.kongzhi: {

                    int height = kongzhi.getHeight();
                    int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                    int statusBarHeight = -1;
                    // Without a status_bar_height resource the height stays -1, which adds 1 px to
                    // majun.
                    if (resId > 0) {
                        statusBarHeight = getResources().getDimensionPixelSize(resId);
                    }
                    int screenHeigh = getActivity().getWindowManager().getDefaultDisplay().getHeight() / 2;
                    float majun = screenHeigh - (height + 10 * 2) - statusBarHeight;

                    // The animations fade the button to alpha 0 but leave it VISIBLE, so the
                    // branch that brings it back still finds it visible.
                    if (btnStatus) {
                        if (btBusy.getVisibility() == View.VISIBLE) {
                            fang_majun1(majun);
                        }

                        if (btUnBusy.getVisibility() == View.VISIBLE) {
                            fang_majun(majun);
                        }
                    } else {
                        if (btBusy.getVisibility() == View.VISIBLE) {
                            shou_majun1(majun);
                        }

                        if (btUnBusy.getVisibility() == View.VISIBLE) {
                            shou_majun(majun);
                        }
                    }
                    btnStatus = !btnStatus;
                    break;
                }
            }
        } catch (Exception err) {
        }
    }

    /**
     * Brings the unbusy button back: over 5 s it moves from -majun to its place, turns two full
     * turns back, grows from 0.3 to full size and fades in. shou_majun1 does the same to the busy
     * button.
     */
    private void shou_majun(float majun) {
        ObjectAnimator translationY = ObjectAnimator.ofFloat(btUnBusy, "translationY", -majun, 0);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(btUnBusy, "alpha", 0f, 1f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(btUnBusy, "scaleX", 0.3f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(btUnBusy, "scaleY", 0.3f, 1f);
        ObjectAnimator ra = ObjectAnimator.ofFloat(btUnBusy, "rotation", 720f, 0f);

        AnimatorSet set = new AnimatorSet();
        set.play(translationY).with(scaleX).with(scaleY).with(ra).with(alpha);
        set.setDuration(5 * 1000).start();
        kongzhi.setText("收起雷达");
    }

    private void shou_majun1(float majun) {
        ObjectAnimator translationY = ObjectAnimator.ofFloat(btBusy, "translationY", -majun, 0);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(btBusy, "alpha", 0f, 1f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(btBusy, "scaleX", 0.3f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(btBusy, "scaleY", 0.3f, 1f);
        ObjectAnimator ra = ObjectAnimator.ofFloat(btBusy, "rotation", 720f, 0f);

        AnimatorSet set = new AnimatorSet();
        set.play(translationY).with(scaleX).with(scaleY).with(ra).with(alpha);
        set.setDuration(5 * 1000).start();
        kongzhi.setText("收起雷达");
    }

    /**
     * Sends the unbusy button up by majun over 5 s while it spins twice, shrinks to 0.3 and fades
     * to alpha 0. fang_majun1 does the same to the busy button.
     */
    private void fang_majun(float majun) {
        ObjectAnimator translationY = ObjectAnimator.ofFloat(btUnBusy, "translationY", 0, -majun);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(btUnBusy, "alpha", 1f, 0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(btUnBusy, "scaleX", 1f, 0.3f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(btUnBusy, "scaleY", 1f, 0.3f);
        ObjectAnimator ra = ObjectAnimator.ofFloat(btUnBusy, "rotation", 0f, 720f);

        AnimatorSet set = new AnimatorSet();
        set.play(translationY).with(scaleX).with(scaleY).with(ra).with(alpha);
        set.setDuration(5 * 1000).start();
        kongzhi.setText("放下雷达");
    }

    private void fang_majun1(float majun) {
        ObjectAnimator translationY = ObjectAnimator.ofFloat(btBusy, "translationY", 0, -majun);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(btBusy, "alpha", 1f, 0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(btBusy, "scaleX", 1f, 0.3f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(btBusy, "scaleY", 1f, 0.3f);
        ObjectAnimator ra = ObjectAnimator.ofFloat(btBusy, "rotation", 0f, 720f);

        AnimatorSet set = new AnimatorSet();
        set.play(translationY).with(scaleX).with(scaleY).with(ra).with(alpha);
        set.setDuration(5 * 1000).start();
        kongzhi.setText("放下雷达");
    }

    /**
     * Fires the global "GSBottomBarRefresh" event with selected set to "index" when an instance is
     * held; the url argument is not used.
     */
    @Override
    public void refreshUI(String url) {
        Map<String, Object> p = new HashMap<>();
        p.put("selected", "index");
        if (mInstance != null) {
            mInstance.fireGlobalEventCallback("GSBottomBarRefresh", p);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // An empty task object counts as no order for the panel.
        if (task != null && task.size() > 0) {
            taskPanel.setVisibility(View.VISIBLE);
        } else {
            taskPanel.setVisibility(View.GONE);
        }
        // Fetches the period again and restarts the area timer; initTimer_ma cancels the previous
        // one.
        initTimer();
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        }
        // Checks right away whether an order held before the pause was cancelled.
        checkOrderCancel();
        aMap.invalidate();// 刷新地图
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds its own marker key, then lets the fragment and the MapView save their state into
        // the same bundle.
        outState.putString("HomeFragment", "HomeFragment");
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {

        mapView.onDestroy();
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        // Removing every callback also stops the 3-second runnable, which reschedules itself only
        // through mHandler.
        mHandler.removeCallbacksAndMessages(null);
        // Tells the server the user went offline; the answer is only checked for status "1".
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", user.getString("id"));
        params.put("online", "0");
        MyOkHttpUtil.requestPOST(Constants.ApiServer + "api/native/setuserstatus", params,
                new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject res = JSONObject.parseObject(response.body().string());
                            if (res.getString("status").equals("1")) {
                                HomeFragment.super.onDestroy();
                            }
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                    }
                });

        super.onDestroy();
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

        // Repaints the map on every callback, even for a failed fix.
        aMap.invalidate();// 刷新地图

        // mListener is non-null only between activate and deactivate, so late callbacks after
        // deactivate are ignored; error code 0 means a fix was obtained.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {

                mLocation = new LatLng(amapLocation.getLatitude(),
                        amapLocation.getLongitude());

                // Shares the latest fix under the "current" key through LocationSingleton.
                LocationSingleton.getInstance().put("current", mLocation);

                // The first fix draws the marker and circle, sets the start point and asks whether
                // an order is already open.
                if (!mFirstFix) {
                    mFirstFix = true;
                    addCircle(mLocation, amapLocation.getAccuracy());//添加定位精度圆
                    addMarker(mLocation);//添加定位图标
                    mSensorHelper.setCurrentMarker(mLocMarker);//定位图标旋转
                    mStartPoint = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());

                    mLocMarker.setPosition(mLocation);
                    checkHistody();//检查历史未完成任务
                } else {
                    // mLocMarker and mCircle are nulled on message 102, so they are recreated here
                    // before being moved.
                    if (mLocMarker == null) {
                        addCircle(mLocation, amapLocation.getAccuracy());//添加定位精度圆
                        addMarker(mLocation);//添加定位图标
                        mSensorHelper.setCurrentMarker(mLocMarker);//定位图标旋转
                    }
                    mCircle.setCenter(mLocation);
                    mCircle.setRadius(amapLocation.getAccuracy());
                    mLocMarker.setPosition(mLocation);

                    //定时上报空闲位置
                    if (updatePositionLock) {
                        mStartPoint = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
                        updatePositionLock = false;
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("uid", user.getString("id"));
                        params.put("lat", mLocation.latitude);
                        params.put("lng", mLocation.longitude);
                        params.put("online", "1");
                        params.put("isupdate", "1");
                        setUserStatus(params);
                    }
                    //上报轨迹
                    if (task != null && taskTimer >= 60) {
                        taskTimer = 0;
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("task_id", task.getString("id"));
                        params.put("user_id", user.getString("id"));
                        params.put("lat", mLocation.latitude);
                        params.put("lng", mLocation.longitude);
                        updateTaskPath(params);
                    }
                    taskTimer++;

                }
                Log.i("AmapLogs", mLocation.toString());

            } else {
                // Failed fixes are only logged; markers and reports are left untouched.
                String errText = "定位失败," + amapLocation.getErrorCode() + ": "
                        + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    /**
     * The latest successful fix; it is also the navigation start point in onClick.
     */
    private LatLng mLocation;

    /**
     * 上报任务轨迹
     *
     * <p>
     * 传入task_id, user_id, lat, lng
     */
    private void updateTaskPath(Map<String, Object> params) {
        // Sends one track point of the held order; the reply body is ignored.
        MyOkHttpUtil.requestPOST(Constants.ApiServer + "api/native/updatetaskpath", params, new HttpCallBack(context) {

            @Override
            public void onSuccess(ResponseBody response) {
            }
        });
    }

    /**
     * Shared by the position reports and the busy toggles. An is_delete of "1" in the reply ends
     * the whole process; status "1" sends 103 so the status buttons follow userPosition.
     */
    private void setUserStatus(Map<String, Object> params) {
        MyOkHttpUtil.requestPOST(Constants.ApiServer + "api/native/setuserstatus", params,
                new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject res = JSONObject.parseObject(response.body().string());
                            if (res.getString("is_delete").equals("1")) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            }
                            if (res.getString("status").equals("1")) {
                                mHandler.sendEmptyMessage(103);
                            }
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 绘制1px宽度的定位精度圆圈
     */
    private void addCircle(LatLng latlng, double radius) {
        // Only creates the circle when none exists; later fixes move it with setCenter and
        // setRadius, and message 102 nulls it so it is rebuilt.
        if (mCircle == null) {
            CircleOptions options = new CircleOptions();
            options.strokeWidth(1f);
            options.fillColor(FILL_COLOR);
            options.strokeColor(STROKE_COLOR);
            options.center(latlng);
            options.radius(radius);
            mCircle = aMap.addCircle(options);
        }
    }

    /**
     * 添加地理位置图标
     */
    private void addMarker(LatLng latlng) {
        // Created once per marker. The 0.5, 0.5 anchor centres the icon on the position so the
        // sensor rotation turns it about its middle.
        if (mLocMarker == null) {
            mBMap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.navi_map_gps_locked);
            BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(mBMap);
            MarkerOptions options = new MarkerOptions();
            options.icon(des);
            options.anchor(0.5f, 0.5f);
            options.position(latlng);
            mLocMarker = aMap.addMarker(options);
            mLocMarker.setTitle(LOCATION_MARKER_FLAG);//个人位置
        }
    }

    /**
     * 实现激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // Called by AMap when the map's location layer is enabled. The client is built only once,
        // until deactivate nulls it, and reports fixes in high-accuracy mode to onLocationChanged.
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(context);
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mlocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();

        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Stops and destroys the client; setting it to null lets the next activate build a fresh
        // one.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * 开始进行路线规划搜索
     *
     * @param routeType 类型
     * @param mode      路线方式
     */
    public void searchRouteResult(int routeType, int mode) {
        // Without a start point no search is made. A missing end point only shows a toast.
        if (mStartPoint == null) {
            ToastUtil.show(context, "定位中，稍后再试...");
            return;
        }
        if (mEndPoint == null) {
            ToastUtil.show(context, "终点未设置");
        }
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                mStartPoint, mEndPoint);
        // 开启路线规划，
        if (routeType == ROUTE_TYPE_DRIVE) {// 驾车模式
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
                    fromAndTo, mode, null, null, "");// 第一个参数表示路径规划的起点和终点，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            // mode DRIVING_SINGLE_DEFAULT comes from setRoute; the result arrives in
            // onDriveRouteSearched.
            mRouteSearch.calculateDriveRouteAsyn(query);
        }
    }


    /**
     * Left empty because only driving routes are ever requested.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {

    }

    /**
     * 驾车路线规划搜索回调
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        aMap.invalidate();// 刷新地图

        // Any code other than success is shown through ToastUtil.showerror.
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {// 1000 表示成功
            // A null result, null paths or an empty path list each give the "no result" toast.
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {

                    // Only the first path is drawn, as one overlay between the result's start and
                    // target positions.
                    mDriveRouteResult = result;
                    final DrivePath drivePath = mDriveRouteResult.getPaths()
                            .get(0);
                    DrivingRouteOverLay drivingRouteOverlay = new DrivingRouteOverLay(
                            context, aMap, drivePath,
                            mDriveRouteResult.getStartPos(),
                            mDriveRouteResult.getTargetPos(), null);
                    drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                    drivingRouteOverlay.setIsColorfulline(true);//是否用颜色展示交通拥堵情况
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    // Moves the camera so the whole route fits on screen.
                    drivingRouteOverlay.zoomToSpan();
                } else {
                    ToastUtil.show(context, "没有查询到结果");
                }
            } else {
                ToastUtil.show(context, "没有查询到结果");
            }
        } else {
            ToastUtil.showerror(context, errorCode);
        }

    }


    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode) {

    }
    /**
     * Order id saved by setRoute and sent as taskId by every onClick request.
     */
    private String taskId;


    /**
     * Ticks every 3 s. It polls for an order while none is held, checks for a cancellation while
     * one is, and keeps the order panel texts in step with task.
     */
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            // The counter and the next postDelayed come before any order work, so an exception
            // while reading task still leaves the next tick scheduled.
            recLen++;
            if (recLen >= 2) {
                recLen = 0;
                updatePositionLock = true;
            }
            //每3秒执行一次
            mHandler.postDelayed(this, 3000);
            //用户取消任务
            //检查订单
            if (task == null && !isFrist) {
                // Polls only after the first answer has arrived, so startup reports through 104
                // rather than 105.
                checkHistody();
            }
            // Checks for cancellation and refreshes the panel on every tick while an order is
            // held.
            if (task != null) {
                checkOrderCancel();
                tv_carnumber.setText(task.getString("car_number"));
                tv_carmodel.setText(task.getString("car_brand") + task.getString("car_model"));
                tv_time.setText("派单时间：" + task.getString("appoint_time"));
                tv_mypoi.setText("我的位置：");
                // Addresses longer than 10 characters wrap after the 10th; a 14-character address
                // shows its first 10 characters, a newline, then the last 4.
                if (task.getString("new_position").length() > 10) {
                    String new_position = task.getString("new_position");
                    int length = new_position.length();
                    String substring = new_position.substring(0, 10);
                    String substring1 = new_position.substring(10, length);
                    String str = substring + "\n" + substring1;
                    tv_poi.setText("事故位置：" + str);
                } else {
                    tv_poi.setText("事故位置：" + task.getString("new_position"));
                }
                tv_description.setText(task.getString("description"));
                // The same rule as in initButton: numbers longer than 10 characters show the call
                // icon.
                if (task.getString("car_owners_tel") != null
                        && task.getString("car_owners_tel").length() > 10) {
                    iv_call.setVisibility(View.VISIBLE);
                } else {
                    iv_call.setVisibility(View.GONE);
                }
            }
        }
    };


    /**
     * 语音合成
     */
    private SpeechSynthesizer mMTts;
    /**
     * Every callback is empty; the listener is passed only because startSpeaking takes one.
     */
    private SynthesizerListener mSynListener = new SynthesizerListener() {
        //会话结束回调接口，没有错误时，error为null
        public void onCompleted(SpeechError error) {
        }

        //缓冲进度回调
        //percent为缓冲进度0~100，beginPos为缓冲音频在文本中开始位置，endPos表示缓冲音频在文本中结束位置，info为附加信息。
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
        }

        //开始播放
        public void onSpeakBegin() {
        }

        //暂停播放
        public void onSpeakPaused() {
        }

        //播放进度回调
        //percent为播放进度0~100,beginPos为播放音频在文本中开始位置，endPos表示播放音频在文本中结束位置.
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
        }

        //恢复播放回调接口
        public void onSpeakResumed() {
        }

        //会话事件回调接口
        public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
        }
    };

    /**
     * Speaks a fixed alert followed by the order's car_position_name and description; it is silent
     * when the synthesizer was not created.
     */
    private void speakNewOrder() {
        if (mMTts != null) {
            mMTts.startSpeaking("您有新的订单了。。。。" + task.getString("car_position_name") +"。。。"+ task.getString("description"), mSynListener);
        }
    }
    private void speakUnfinishedOrder() {
        if (task.getString("car_number").equals("") && task.getString("car_number") != null) {
            if (mMTts != null) {
                mMTts.startSpeaking("您有未完成的订单了，赶紧打开看看吧。事故地点:" + task.getString("new_position") + "。事故描述:" + task.getString("description"), mSynListener);
            }
        } else {
            if (mMTts != null) {
                mMTts.startSpeaking("您有未完成的订单了，赶紧打开看看吧事故地点:" + task.getString("new_position") + "。事故描述:" + task.getString("description"), mSynListener);
            }
        }
    }

    /**
     * Stores the order id, makes the car position the end point, adds the start and end markers,
     * asks for a driving route and hides the pre-order layout. If lat or lng is null or not
     * numeric, the parse throws and none of these steps run.
     */
    public void setRoute(String taskId, String lat, String lng) {
        this.taskId = taskId;
        try {
            double endLat = Double.parseDouble(lat);
            double endLng = Double.parseDouble(lng);
            mEndPoint = new LatLonPoint(endLat, endLng);
            setfromandtoMarker();
            searchRouteResult(ROUTE_TYPE_DRIVE, RouteSearch.DRIVING_SINGLE_DEFAULT);//驾车路线规划

            layoutTaskBefore.setVisibility(View.GONE);

        } catch (Exception err) {
        }


    }
}
