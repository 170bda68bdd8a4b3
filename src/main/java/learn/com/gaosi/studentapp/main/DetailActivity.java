package learn.com.gaosi.studentapp.main;

import android.os.Bundle;
import android.view.ViewGroup;

import learn.com.gaosi.R;
import learn.com.gaosi.application.Constants;
import learn.com.gaosi.base.BaseActivity;

/**
 * An order page opened from the home map: extra "page" names the page, extra "data" (absent when
 * no order is held) its parameters.
 */
public class DetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TAG = "DetailActivity";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        initView();
        setContainer((ViewGroup) findViewById(R.id.second_container));
        String data = getIntent().getStringExtra("data");
        if (data != null) {
            navigate_params = data;
        }
        loadWXPage(Constants.H5FileHttpString + getIntent().getStringExtra("page") + ".js");
    }
}
