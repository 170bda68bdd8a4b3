package learn.com.gaosi.base;

import android.os.Bundle;
import android.view.ViewGroup;

import learn.com.gaosi.R;

/**
 * A Weex page pushed through gsnavigator.push: extra "url" is the page, extra "data" the push
 * parameters the page reads back through gsruntime.getCurrentParams.
 */
public class SecondNormalActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so anything running there already sees this subclass's name.
        TAG = getClass().getSimpleName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        initView();
        setContainer((ViewGroup) findViewById(R.id.second_container));
        String data = getIntent().getStringExtra("data");
        // Without a "data" extra, navigate_params keeps its inherited value.
        if (data != null) {
            navigate_params = data;
        }
        // Runs last, after the container is set. Subclasses override it to choose the page.
        loadPage();
    }

    /**
     * Loads this screen's page: here the pushed url.
     */
    protected void loadPage() {
        loadWXPage(getIntent().getStringExtra("url"));
    }
}
