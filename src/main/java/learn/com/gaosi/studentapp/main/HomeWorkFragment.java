/*
 * Shows one Weex page in a tab. onCreateView inflates the fragment_home container, builds the page
 * URL from the H5 file base and page(), and loads it. refreshUI fires GSBottomBarRefresh with
 * selected=index at the page, and loads the page again if the earlier render did not succeed.
 * Subclasses change only page().
 */
package learn.com.gaosi.studentapp.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import learn.com.gaosi.R;
import learn.com.gaosi.application.Constants;
import learn.com.gaosi.base.BaseFragment;

/**
 * The 我的订单 tab: the Weex page mine-order.js.
 */
public class HomeWorkFragment extends BaseFragment {

    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContainer((ViewGroup) inflater.inflate(R.layout.fragment_home, container, false));
        // The URL is kept so that refreshUI can load the same page again.
        url = Constants.H5FileHttpString + page();
        loadWXPage(url);
        return mContainer;
    }

    @Override
    public void refreshUI(String data) {
        Map<String, Object> params = new HashMap<>();
        params.put("selected", "index");
        // The event is skipped when no Weex instance exists yet.
        if (mInstance != null) {
            mInstance.fireGlobalEventCallback("GSBottomBarRefresh", params);
        }
        // A page that has not rendered yet (no network, failed fetch) is loaded again.
        if (!renderSuccess) {
            loadWXPage(url);
        }
    }

    /**
     * Subclasses override this to show another page; MineFragment, for example, returns mine.js.
     */
    protected String page() {
        return "mine-order.js";
    }
}
