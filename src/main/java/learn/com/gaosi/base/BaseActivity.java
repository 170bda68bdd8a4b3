/*
 * Base for screens that host Weex pages: it owns one WXSDKInstance at a time, forwards each
 * activity lifecycle call to it, and places the rendered view into a container a subclass supplies
 * through setContainer. Pages load either from the asset template staticJs.js wrapped around an
 * HTML page, or from a JS bundle cached in app storage and fetched by POST when absent. Each load
 * first replaces the instance. While resumed, the activity installs itself as the engine's nav bar
 * handler, so pushes, pops and title bar changes from script land on its own title views, which
 * initView must bind first. It also offers a loading dialog and a double-press exit.
 */
package learn.com.gaosi.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.RenderContainer;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXRenderStrategy;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import learn.com.gaosi.R;
import learn.com.gaosi.application.Constants;
import learn.com.gaosi.studentapp.login.Storage;
import learn.com.gaosi.studentapp.main.MainActivity;
import learn.com.gaosi.util.ActivityCollector;
import learn.com.gaosi.util.AssertUtil;
import learn.com.gaosi.util.FileUtils;
import learn.com.gaosi.util.HttpCallBack;
import learn.com.gaosi.util.MyOkHttpUtil;
import learn.com.gaosi.util.NetworkTools;
import learn.com.gaosi.util.SVProgressHUD;
import learn.com.gaosi.view.dialog.LoadingDialog;

import okhttp3.ResponseBody;

/**
 * Subclasses must call setContainer before any render call, and initView after setting a layout
 * that has the title bar ids, since the nav bar handlers write to those views.
 */
public abstract class BaseActivity extends AppCompatActivity implements
        IWXRenderListener {
    protected Context context;
    protected Handler handler;
    /**
     * Doubles as the Weex page name through getPageName; subclasses assign their own value to name
     * their page.
     */
    protected String TAG = "BaseActivity";
    public String navigate_params = "{}";
    protected WXSDKInstance mInstance;
    public ViewGroup mContainer;
    protected ImageView iv_title_left, iv_title_right;
    protected TextView tv_title_left, tv_title_text, tv_title_right;
    public TextView tv_navigate_cover;
    public RelativeLayout rl_title;
    /**
     * Stored user, read once in onCreate and copied into each generated HTML page so the web
     * content receives it.
     */
    public String userInfo;
    /**
     * Retry overlay shown in the container when a load starts offline; tapping it repeats the same
     * load.
     */
    View mask;
    private int netMobile;
    private LoadingDialog mProgressDialog;
    private View popup;
    /**
     * Time of the last back press that only showed the exit hint; it is 0 until then, so the first
     * press never exits.
     */
    private long firstTime = 0;
    private long secondTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context is this activity; the nav bar handler's pop checks it against MainActivity.
        context = this;
        handler = new Handler();
        userInfo = Storage.getUser(this);
        // The instance must exist before onActivityCreate is forwarded to it on the next line.
        createWeexInstance();
        mInstance.onActivityCreate();
        // Registered here and removed again in onDestroy through finishActivity.
        ActivityCollector.getAppManager().addActivity(this);
    }

    /**
     * Binds the shared title bar views. Layouts must contain all these ids, and this must run
     * before the registerNavigate handlers touch them; the left icon starts visible.
     */
    protected void initView() {
        rl_title = findViewById(R.id.rl_title);
        iv_title_left = findViewById(R.id.iv_title_left);
        tv_title_left = findViewById(R.id.tv_title_left);
        iv_title_left.setVisibility(View.VISIBLE);
        tv_title_text = findViewById(R.id.tv_title_text);
        iv_title_right = findViewById(R.id.iv_title_right);
        tv_title_right = findViewById(R.id.tv_title_right);
        tv_navigate_cover = findViewById(R.id.tv_navigate_cover);
    }

    protected void registerNavigate() {
        // The setter is installed on the engine rather than on one instance, so it is reinstalled
        // on every resume to aim script navigation at the activity now in front.
        WXSDKEngine.setActivityNavBarSetter(new IActivityNavBarSetter() {

            //navigate
            @Override
            public boolean push(String url, final JSCallback callback) {
                // url here is a JSON string, not a plain URL: its url field is the target and its
                // close flag asks to finish this screen afterwards.
                JSONObject jsonObject = JSONObject.parseObject(url);

                String navigate_url = jsonObject.getString("url");

                // Bundles whose path contains web.js are shown through an HTML page: the asset
                // page is copied into app storage and filled with the target, the user info and
                // the last path segment, e.g. page.web.js for a/b/page.web.js. A copy failure is
                // only logged and the screen still opens.
                if (navigate_url.contains("web.js")) {
                    try {
                        InputStream htmlIs = context.getAssets().open("staticHtml.html");
                        File filesDir = context.getFilesDir();

                        File file = new File(filesDir, "staticHtml.html");

                        FileUtils.copyToFile2(htmlIs, file, navigate_url, userInfo, navigate_url.substring(navigate_url.lastIndexOf("/") + 1));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Both target screens get the bundle URL and the full JSON as extras.
                    Intent intent = new Intent(context, SecondDegradeActivity.class);
                    intent.putExtra("url", navigate_url);
                    intent.putExtra("data", url);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, SecondNormalActivity.class);
                    intent.putExtra("url", navigate_url);
                    intent.putExtra("data", url);
                    startActivity(intent);
                }

                // finish runs after startActivity, so with close true the new screen takes this
                // one's place in the back stack.
                if (jsonObject.getBooleanValue("close")) {
                    finish();
                }

                return true;
            }

            //navigate
            @Override
            public boolean pop(String url) {
                // The main screen is never finished by a script pop; every other screen closes.
                if (!(context instanceof MainActivity)) {
                    finish();
                }

                return false;
            }

            @Override
            public boolean setNavBarRightItem(String param, JSCallback callback) {
                return false;
            }

            @Override
            public boolean setNavBarRightButton(String param, final JSCallback callback) {
                JSONObject jsonObject = JSONObject.parseObject(param);

                String icon = jsonObject.getString("icon");
                String title = jsonObject.getString("title");


                // An icon wins over a title. Only icon strings containing http are loaded, so any
                // other icon leaves the image view visible with its previous image. With neither,
                // the image view turns invisible rather than gone, keeping its space.
                if (!TextUtils.isEmpty(icon)) {
                    iv_title_right.setVisibility(View.VISIBLE);
                    tv_title_right.setVisibility(View.GONE);

                    if (icon.contains("http")) {
                        Picasso.with(context)
                                .load(icon)
                                .into(iv_title_right);
                    }
                } else if (!"".equals(title)) {
                    iv_title_right.setVisibility(View.GONE);
                    tv_title_right.setVisibility(View.VISIBLE);
                    tv_title_right.setText(title);
                } else {
                    iv_title_right.setVisibility(View.INVISIBLE);
                    tv_title_right.setVisibility(View.GONE);
                }

                // Both views forward clicks to the same script callback; invokeAndKeepAlive keeps
                // it usable for later taps, and each call replaces the listeners set before.
                iv_title_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.invokeAndKeepAlive("WX_SUCCESS");
                    }
                });

                tv_title_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.invokeAndKeepAlive("WX_SUCCESS");
                    }
                });

                return false;
            }

            @Override
            public boolean clearNavBarRightItem(String param) {
                return false;
            }

            @Override
            public boolean setNavBarLeftItem(String param, JSCallback callback) {
                JSONObject jsonObject = JSONObject.parseObject(param);

                return false;
            }

            @Override
            public boolean setNavBarLeftButton(String param, final JSCallback callback) {
                JSONObject jsonObject = JSONObject.parseObject(param);

                String icon = jsonObject.getString("icon");
                String title = jsonObject.getString("title");

                // Same rules as the right button, applied to the left icon and text.
                if (!TextUtils.isEmpty(icon)) {
                    iv_title_left.setVisibility(View.VISIBLE);
                    tv_title_left.setVisibility(View.GONE);

                    if (icon.contains("http")) {
                        Picasso.with(context)
                                .load(icon)
                                .into(iv_title_left);
                    }
                } else if (!"".equals(title)) {
                    iv_title_left.setVisibility(View.GONE);
                    tv_title_left.setVisibility(View.VISIBLE);
                    tv_title_left.setText(title);
                } else {
                    iv_title_left.setVisibility(View.INVISIBLE);
                    tv_title_left.setVisibility(View.GONE);
                }

                // Clicks on either left view report WX_SUCCESS to the script callback from the
                // latest call.
                iv_title_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.invokeAndKeepAlive("WX_SUCCESS");
                    }
                });

                tv_title_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.invokeAndKeepAlive("WX_SUCCESS");
                    }
                });


                return false;
            }

            @Override
            public boolean clearNavBarLeftItem(String param) {
                return false;
            }

            @Override
            public boolean setNavBarMoreItem(String param) {
                return false;
            }

            @Override
            public boolean clearNavBarMoreItem(String param) {

                return false;
            }

            @Override
            public boolean setNavBarTitle(String param) {

                return false;
            }

            @Override
            public boolean setNavBarTitle(String param, final JSCallback callback) {
                JSONObject jsonObject = JSONObject.parseObject(param);

                // A missing or empty title hides the title view and stops here, so a subtitle
                // alone is never shown.
                if (jsonObject != null) {
                    String title = jsonObject.getString("title");
                    String subTitle = jsonObject.getString("subTitle");

                    if (title == null || "".equals(title)) {
                        tv_title_text.setVisibility(View.INVISIBLE);
                        return false;
                    }

                    tv_title_text.setVisibility(View.VISIBLE);

                    if (TextUtils.isEmpty(subTitle)) {
                        tv_title_text.setText(title);
                    } else {
                        tv_title_text.setText(title + "\n" + subTitle);
                    }

                    // The plain text set above is overwritten by this spanned copy. For title Math
                    // and subTitle Unit 2 the text is Math, a newline, then Unit 2: wx_title
                    // covers 0 to 4 and wx_sub_title covers 4 to 11, the newline included.
                    SpannableString spStr;
                    if (subTitle != null && subTitle.length() > 0) {
                        spStr = new SpannableString(title + "\n" + subTitle);
                    } else {
                        spStr = new SpannableString(title);
                    }
                    //标题部分使用wx_title样式
                    spStr.setSpan(new TextAppearanceSpan(context, R.style.wx_title), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //其余的副标题部分使用wx_sub_title样式
                    if (subTitle != null && subTitle.length() > 0) {
                        spStr.setSpan(new TextAppearanceSpan(context, R.style.wx_sub_title), title.length(), spStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    tv_title_text.setText(spStr);

                }

                return false;
            }

            @Override
            public boolean setNavBarHidden(String param, JSCallback callback) {
                JSONObject jsonObject = JSONObject.parseObject(param);

                String hidden = jsonObject.getString("hidden");

                // Only the string 1 hides the bar; any other value, or a missing key, shows it.
                if ("1".equals(hidden)) {
                    rl_title.setVisibility(View.GONE);
                } else {
                    rl_title.setVisibility(View.VISIBLE);
                }

                return false;
            }

            @Override
            public boolean setNavBarBackgroundColor(String param, JSCallback callback) {
                JSONObject object = JSONObject.parseObject(param);
                // Each channel arrives as a string; a missing or non-numeric value makes the parse
                // calls throw.
                int red = Integer.parseInt(object.getString("red"));
                int green = Integer.parseInt(object.getString("green"));
                int blue = Integer.parseInt(object.getString("blue"));
                float alpha1 = Float.parseFloat(object.getString("alpha"));
                // The alpha value is scaled by 255 and rounded, e.g. 0.5 gives 127.5, which
                // becomes 128.
                float alpha = 255 * alpha1;
                rl_title.setBackgroundColor(Color.argb(Math.round(alpha), red, green, blue));
                return false;
            }
        });
    }

    /**
     * 创建WXSDKInstance
     */
    protected void createWeexInstance() {
        // Destroying first keeps at most one instance per activity; the old one's listener is
        // detached before destroy so it no longer reports to this activity.
        destoryWeexInstance();
        mInstance = new WXSDKInstance(this);
        mInstance.registerRenderListener(this);
    }

    /**
     * 释放WXSDKInstance
     */
    protected void destoryWeexInstance() {
        if (mInstance != null) {
            mInstance.registerRenderListener(null);
            mInstance.destroy();
            mInstance = null;
        }
    }

    /**
     * 加载本地资源
     */
    protected void renderPage(String template, String source) {
        renderPage(template, source, null);
    }

    private void renderPage(String template, String source, String jsonInitData) {
        // Throws if setContainer was never called. The rendered view arrives asynchronously
        // through onViewCreated.
        AssertUtil.throwIfNull(mContainer, new RuntimeException(
                "Can't render page, container is null"));
        Map<String, Object> options = new HashMap<String, Object>();
        options.put("bundleUrl", source);
        mInstance.setTrackComponent(true);

        // template holds the JS source itself; source only fills the bundleUrl option and may be
        // empty. The page name comes from getPageName, and 1000 and 1000 are passed as the width
        // and height arguments.
        mInstance.render(
                getPageName(), template,
                options, jsonInitData, 1000, 1000,
                WXRenderStrategy.APPEND_ASYNC
        );
    }

    /**
     * 加载网络资源
     */
    protected void renderPageByURL(String url) {
        renderPageByURL(url, null);
    }

    private void renderPageByURL(String url, String jsonInitData) {
        AssertUtil.throwIfNull(mContainer, new RuntimeException(
                "Can't render page, container is null"));
        Map<String, Object> options = new HashMap<String, Object>();
        options.put("bundleUrl", url);
        mInstance.setTrackComponent(true);
        // Here -1 and -1 are passed as the width and height arguments, and the bundle is loaded
        // from url.
        mInstance.renderByUrl(
                getPageName(),
                url, options, jsonInitData,
                -1,
                -1,
                WXRenderStrategy.APPEND_ASYNC
        );
    }


    protected void loadWebPage(final String url) {

        // Only an empty string is rejected, with an on-screen notice.
        if ("".equals(url)) {
            SVProgressHUD.showInfoWithStatus(context, "url为空");
            return;
        }

        //每次都重新创建一个实例
        createWeexInstance();
        // The RenderContainer becomes the instance's host view in mContainer; once rendering
        // produces a view, onViewCreated clears the container and adds that view.
        RenderContainer renderContainer = new RenderContainer(context);
        // Offline, nothing is rendered: a retry mask is added, and tapping it calls loadWebPage
        // again with the same url, which rebuilds the instance.
        if (!NetworkTools.isConnected(context)) {
            SVProgressHUD.showOneSecond(context);
            mask = getLayoutInflater().inflate(R.layout.activity_mask, mContainer, false);
            mask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadWebPage(url);
                }
            });

            mContainer.addView(mask);
            mask.setVisibility(View.VISIBLE);
        } else {
            mContainer.addView(renderContainer);
            mInstance.setRenderContainer(renderContainer);

            mInstance.setBundleUrl(url);
            mInstance.setTrackComponent(true);

            try {
                InputStream jsBundleIs = context.getAssets().open("staticJs.js");
                String str = FileUtils.readTextFile(jsBundleIs);

                // The asset script is a template naming staticHtml.html; every occurrence is
                // replaced by the page url, and the result is rendered as inline source with an
                // empty bundle url.
                str = str.replace("staticHtml.html", url);

                renderPage(str, "");

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    protected void loadWXPage(final String url) {

        if ("".equals(url)) {
            SVProgressHUD.showInfoWithStatus(context, "url为空");
            return;
        }

        //每次都重新创建一个实例
        createWeexInstance();
        RenderContainer renderContainer = new RenderContainer(context);
        // Offline handling matches loadWebPage, except the mask retries loadWXPage.
        if (!NetworkTools.isConnected(context)) {
            SVProgressHUD.showOneSecond(context);
            mask = getLayoutInflater().inflate(R.layout.activity_mask, mContainer, false);
            mask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadWXPage(url);
                }
            });

            mContainer.addView(mask);
            mask.setVisibility(View.VISIBLE);
        } else {
            mContainer.addView(renderContainer);
            mInstance.setRenderContainer(renderContainer);

            //渲染网络资源
            mInstance.setBundleUrl(url);
            mInstance.setTrackComponent(true);

            // .web.js bundles are wrapped in a generated HTML page, while other bundles are
            // rendered directly.
            if (url.contains(".web.js")) {
                try {
                    // The copied page's name joins getNameFromUrl's result with staticHtml.html;
                    // filePath is where the downloaded bundle is cached, keyed by the last path
                    // segment of url.
                    String fileName = FileUtils.getNameFromUrl(url, true) + "staticHtml.html";
                    File filesDir = context.getFilesDir();
                    String filePath = FileUtils.getJsBundleSaveFilePath(context, url.substring(url.lastIndexOf("/") + 1));

                    InputStream htmlIs = context.getAssets().open("staticHtml.html");

                    if (Constants.isH5Debug) {
                        FileUtils.copyToFile2(htmlIs, new File(filesDir, fileName), url, userInfo, url.substring(url.lastIndexOf("/") + 1));
                    } else {
                        FileUtils.copyToFile2(htmlIs, new File(filesDir, fileName), "file://" + filePath, userInfo, url.substring(url.lastIndexOf("/") + 1));
                    }

                    InputStream jsBundleIs = context.getAssets().open("staticJs.js");
                    String str = FileUtils.readTextFile(jsBundleIs);
                    // The wrapper script is redirected to the copied page in app storage, that is
                    // the files dir, a slash, then fileName.
                    str = str.replace("staticHtml.html", "file://" + filesDir + "/" + fileName);

                    final File jsBundleFile1 = new File(filePath);
                    // A cached bundle is used without any request. Otherwise the bundle is fetched
                    // by POST and saved to filePath, and only then is the wrapper rendered; an
                    // empty body renders nothing.
                    if (jsBundleFile1.exists()) {
                        renderPage(str, "");
                    } else {
                        final String finalStr = str;
                        MyOkHttpUtil.requestPOST(url, null, new HttpCallBack(context) {
                            @Override
                            public void onSuccess(ResponseBody body) {
                                try {
                                    // 响应体只能读取一次
                                    String content = body.string();
                                    if (!TextUtils.isEmpty(content)) {
                                        final String data = new String(content.getBytes(), "utf-8");
                                        FileUtils.writeToFile(data, jsBundleFile1);

                                        renderPage(finalStr, "");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Plain bundles are cached under their last path segment; an existing file is read
                // and rendered with url as bundleUrl, so once cached the server is not asked
                // again.
                String filePath = FileUtils.getJsBundleSaveFilePath(context, url.substring(url.lastIndexOf("/") + 1));

                final File jsBundleFile = new File(filePath);
                if (jsBundleFile.exists()) {
                    try {
                        String data = FileUtils.readTextFile(jsBundleFile, 0, null);

                        renderPage(data, url);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    // On a miss the POST response is written to the cache before rendering, so the
                    // next load reads it from disk; empty bodies are neither saved nor rendered,
                    // and failures are only logged.
                    MyOkHttpUtil.requestPOST(url, null, new HttpCallBack(context) {
                        @Override
                        public void onSuccess(ResponseBody body) {
                            try {
                                // 响应体只能读取一次
                                String content = body.string();
                                if (!TextUtils.isEmpty(content)) {
                                    final String data = new String(content.getBytes(), "utf-8");

                                    FileUtils.writeToFile(data, jsBundleFile);

                                    renderPage(data, url);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 获取当前类名
     */
    protected String getPageName() {
        // Page name for every render call: the TAG field, BaseActivity unless a subclass assigns
        // another.
        return TAG;
    }

    /**
     * 设置Weex需要的容器，由于Android不同于H5中直接有个body元素当容器
     */
    protected final void setContainer(ViewGroup container) {
        // Must be set before renderPage or renderPageByURL, which throw otherwise; the load
        // methods also add their masks and render hosts here.
        mContainer = container;
    }

    protected final ViewGroup getContainer() {
        return mContainer;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mInstance != null) {
            mInstance.onActivityStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reinstalled on each resume because the engine holds one nav bar setter shared by all
        // activities.
        registerNavigate();

        // Paired with the MobclickAgent call in onPause so analytics see when this screen is
        // active.
        MobclickAgent.onResume(this);

        if (mInstance != null) {
            mInstance.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);

        if (mInstance != null) {
            mInstance.onActivityPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mInstance != null) {
            mInstance.onActivityStop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mInstance != null) {
            mInstance.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The instance hears onActivityDestroy before it is destroyed and dropped.
        if (mInstance != null) {
            mInstance.onActivityDestroy();
        }
        destoryWeexInstance();
        ActivityCollector.getAppManager().finishActivity(this);
        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // dismissed here.
        dismissProgress();
        super.onDestroy();
    }

    /**
     * IWXRenderListener回调
     */
    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // The rendered view replaces everything in the container, including a retry mask or the
        // placeholder RenderContainer; nothing happens if no container was set.
        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer.addView(view);
        }
    }

    /**
     * IWXRenderListener回调
     */
    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {

    }

    /**
     * IWXRenderListener回调
     */
    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {

    }

    /**
     * IWXRenderListener回调
     */
    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出时提示
     */
    protected void Exitdialog() {
        // Two presses less than 2000 ms apart exit. Presses at 10000 and 11500 differ by 1500, so
        // the process ends; at 10000 and 12500 the gap is 2500, so the hint shows again and the
        // timer restarts.
        secondTime = System.currentTimeMillis();
        if (secondTime - firstTime < 2000) {
            onDestroy();
            System.exit(0);
        } else {
            // The hint toast is centered vertically and only shown when the application context
            // and its package name exist.
            if (getApplicationContext() != null && getApplicationContext().getPackageName() != null) {
                Toast toast = Toast.makeText(getApplicationContext(), "再按一次退出救援大师", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }
            firstTime = System.currentTimeMillis();
        }
    }

    /**
     * Shows the dialog with no message text, and the user can cancel it.
     */
    public void showProgress() {
        showProgress("", true);
    }

    public void showProgress(String message, boolean isCancel) {
        try {
            // A new dialog is built only when none is showing, so a call while one is open keeps
            // its current message and cancel setting.
            if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                mProgressDialog = new LoadingDialog(this, R.style.CustomDialog);
                mProgressDialog.show();
                mProgressDialog.setCancelable(isCancel);
                TextView textView = mProgressDialog.findViewById(R.id.progress_msg);
                // An empty or null message hides the message view instead of showing blank text.
                if (TextUtils.isEmpty(message)) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissProgress() {
        // Does nothing when no dialog exists or it is already hidden; errors from dismiss are only
        // logged.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
