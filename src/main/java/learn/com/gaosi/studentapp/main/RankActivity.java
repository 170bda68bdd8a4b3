package learn.com.gaosi.studentapp.main;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;

import learn.com.gaosi.R;
import learn.com.gaosi.application.Constants;
import learn.com.gaosi.base.BaseActivity;

/**
 * A ranking page opened by gsruntime.gorank: extra "page" names the page, "title" is shown in the
 * title bar and "uid" is handed to the page as params.uid.
 */
public class RankActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TAG = "RankActivity";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        initView();
        setContainer((ViewGroup) findViewById(R.id.second_container));

        JSONObject params = new JSONObject();
        params.put("uid", getIntent().getStringExtra("uid"));
        JSONObject data = new JSONObject();
        data.put("params", params);
        navigate_params = data.toJSONString();

        tv_title_text.setText(getIntent().getStringExtra("title"));
        tv_title_text.setVisibility(View.VISIBLE);

        loadWXPage(Constants.H5FileHttpString + getIntent().getStringExtra("page") + ".js");
    }
}
