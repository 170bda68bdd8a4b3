package learn.com.gaosi.studentapp.main;

import learn.com.gaosi.application.Constants;
import learn.com.gaosi.base.SecondNormalActivity;

/**
 * An order page opened from the home map: extra "page" names the page, extra "data" (absent when
 * no order is held) its parameters.
 */
public class DetailActivity extends SecondNormalActivity {

    @Override
    protected void loadPage() {
        // A missing "page" extra gives the file name "null.js", because string concatenation turns
        // null into "null".
        loadWXPage(Constants.H5FileHttpString + getIntent().getStringExtra("page") + ".js");
    }
}
