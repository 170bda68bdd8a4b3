/*
 * Base for tab pages that render a Weex page into a container that the subclass supplies. onCreate
 * captures the host activity, a Handler on the main thread and the stored user string. A subclass
 * calls setContainer and then loadWXPage, which builds a fresh WXSDKInstance, shows a retry mask
 * when offline, and otherwise renders either the bundle or, for web.js pages, a template that
 * wraps a generated html file. The bundle is taken from the file cache and fetched by POST only
 * when it is missing. Lifecycle callbacks are forwarded to the current instance, and the render
 * callbacks swap the rendered view into the container and keep renderSuccess current.
 */
package learn.com.gaosi.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.RenderContainer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import learn.com.gaosi.R;
import learn.com.gaosi.application.Constants;
import learn.com.gaosi.studentapp.login.Storage;
import learn.com.gaosi.util.FileUtils;
import learn.com.gaosi.util.HttpCallBack;
import learn.com.gaosi.util.MyOkHttpUtil;
import learn.com.gaosi.util.NetworkTools;
import learn.com.gaosi.util.SVProgressHUD;

import okhttp3.ResponseBody;

/**
 * A tab page of MainActivity. A Weex tab loads its page into its own container with its own
 * WXSDKInstance (made on the host activity, which the modules expect as the instance's context),
 * fetching and caching the bundle the way BaseActivity does.
 */
public abstract class BaseFragment extends Fragment implements IWXRenderListener {
    /**
     * The host activity, set in onCreate; it is null before then, so loadWXPage must not run
     * earlier.
     */
    protected Context context;
    protected Handler handler;
    /**
     * Read once in onCreate, so a user saved later is not seen by this fragment until it is
     * recreated.
     */
    protected String userInfo;
    protected WXSDKInstance mInstance;
    protected ViewGroup mContainer;
    /**
     * False from each new instance until onRenderSuccess or onRefreshSuccess, and set back to
     * false by onException.
     */
    protected boolean renderSuccess = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        handler = new Handler();
        userInfo = Storage.getUser(context);
    }

    /**
     * Called by MainActivity when this fragment's tab is chosen.
     */
    public abstract void refreshUI(String data);

    /**
     * Must be called before loadWXPage, which adds its views to mContainer.
     */
    protected final void setContainer(ViewGroup container) {
        mContainer = container;
    }

    protected void loadWXPage(final String url) {
        if ("".equals(url)) {
            SVProgressHUD.showInfoWithStatus(context, "url为空");
            return;
        }

        //每次都重新创建一个实例
        createWeexInstance();
        // When offline, the fresh instance is left unrendered and a mask is added; tapping the
        // mask calls loadWXPage again, which makes another instance and retries from the start.
        if (!NetworkTools.isConnected(context)) {
            SVProgressHUD.showOneSecond(context);
            View mask = LayoutInflater.from(context).inflate(R.layout.activity_mask, mContainer, false);
            mask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadWXPage(url);
                }
            });
            mContainer.addView(mask);
            return;
        }

        RenderContainer renderContainer = new RenderContainer(context);
        mContainer.addView(renderContainer);
        mInstance.setRenderContainer(renderContainer);
        mInstance.setBundleUrl(url);
        mInstance.setTrackComponent(true);

        String name = url.substring(url.lastIndexOf("/") + 1);
        File bundle = new File(FileUtils.getJsBundleSaveFilePath(context, name));
        try {
            if (url.contains(".web.js")) {
                // The page runs in the web component: the filled-in staticHtml.html loads the
                // bundle, and staticJs.js shows that html.
                File html = new File(context.getFilesDir(), FileUtils.getNameFromUrl(url, true) + "staticHtml.html");
                // In H5 debug mode the html points at the remote url; otherwise it points at the
                // cached bundle file.
                String pageUrl = Constants.isH5Debug ? url : "file://" + bundle.getPath();
                FileUtils.copyToFile2(context.getAssets().open("staticHtml.html"), html, pageUrl, userInfo, name);
                String template = FileUtils.readTextFile(context.getAssets().open("staticJs.js"))
                        .replace("staticHtml.html", "file://" + html.getPath());
                // The web path renders the template with an empty bundleUrl option, while the
                // plain path passes the url itself.
                renderWithBundle(url, bundle, template, "");
            } else {
                renderWithBundle(url, bundle, null, url);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders template (the bundle itself when template is null) once the bundle is in the cache,
     * fetching and caching it first when it is not.
     */
    private void renderWithBundle(String url, final File bundle, final String template, final String source) throws IOException {
        // A cached bundle is not fetched again here, so a changed bundle under the same name is
        // picked up only after its file is removed.
        if (bundle.exists()) {
            renderPage(template != null ? template : FileUtils.readTextFile(bundle, 0, null), source);
            return;
        }
        // The fetch is asynchronous, so rendering happens in the callback; for a web.js page the
        // bundle is still downloaded and saved, so the generated html finds it on disk.
        MyOkHttpUtil.requestPOST(url, null, new HttpCallBack(context) {
            @Override
            public void onSuccess(ResponseBody body) {
                try {
                    // 响应体只能读取一次
                    String content = body.string();
                    // An empty response is neither saved nor rendered, and the container is left
                    // without a page.
                    if (!TextUtils.isEmpty(content)) {
                        FileUtils.writeToFile(content, bundle);
                        renderPage(template != null ? template : content, source);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void renderPage(String template, String source) {
        Map<String, Object> options = new HashMap<String, Object>();
        options.put("bundleUrl", source);
        // The subclass's simple name becomes the page name, and the page renders with
        // APPEND_ASYNC.
        mInstance.render(getClass().getSimpleName(), template, options, null, 1000, 1000,
                WXRenderStrategy.APPEND_ASYNC);
    }

    private void createWeexInstance() {
        destroyWeexInstance();
        renderSuccess = false;
        // The instance is made on the host activity, and this fragment receives its render
        // callbacks.
        mInstance = new WXSDKInstance(context);
        mInstance.registerRenderListener(this);
    }

    private void destroyWeexInstance() {
        if (mInstance != null) {
            // The listener is detached before destroy, so the old instance no longer reports to
            // this fragment.
            mInstance.registerRenderListener(null);
            mInstance.destroy();
            mInstance = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mInstance != null) {
            mInstance.onActivityResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mInstance != null) {
            mInstance.onActivityPause();
        }
    }

    @Override
    public void onDestroy() {
        if (mInstance != null) {
            // The instance is told of the destroy before it is torn down and dropped.
            mInstance.onActivityDestroy();
        }
        destroyWeexInstance();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        if (mContainer != null) {
            // The rendered view replaces everything in the container, including an earlier mask or
            // page.
            mContainer.removeAllViews();
            mContainer.addView(view);
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        renderSuccess = true;
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
        renderSuccess = true;
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        renderSuccess = false;
    }
}
