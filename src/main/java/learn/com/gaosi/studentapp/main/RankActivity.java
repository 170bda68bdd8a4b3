package learn.com.gaosi.studentapp.main;

import android.view.View;

import com.alibaba.fastjson.JSONObject;

/**
 * A ranking page opened by gsruntime.gorank: extra "page" names the page, "title" is shown in the
 * title bar and "uid" is handed to the page as params.uid.
 */
public class RankActivity extends DetailActivity {

    @Override
    protected void loadPage() {
        JSONObject params = new JSONObject();
        params.put("uid", getIntent().getStringExtra("uid"));
        JSONObject data = new JSONObject();
        data.put("params", params);
        // For uid "7" this is {"params":{"uid":"7"}}. It is set before super.loadPage() starts the
        // load.
        navigate_params = data.toJSONString();

        tv_title_text.setText(getIntent().getStringExtra("title"));
        tv_title_text.setVisibility(View.VISIBLE);

        super.loadPage();
    }
}
