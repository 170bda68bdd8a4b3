package learn.com.gaosi.base;

import android.os.Bundle;
import android.view.ViewGroup;

import java.io.File;

import learn.com.gaosi.R;

/**
 * A pushed H5 page (a url with web.js): push has already filled files/staticHtml.html with the
 * page's url, and the web component shows that html.
 */
public class SecondDegradeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TAG = "SecondDegradeActivity";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        initView();
        setContainer((ViewGroup) findViewById(R.id.second_container));
        String data = getIntent().getStringExtra("data");
        if (data != null) {
            navigate_params = data;
        }
        loadWebPage("file://" + new File(getFilesDir(), "staticHtml.html").getPath());
    }
}
