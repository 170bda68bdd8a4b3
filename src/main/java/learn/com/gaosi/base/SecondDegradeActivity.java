package learn.com.gaosi.base;

import java.io.File;

/**
 * A pushed H5 page (a url with web.js): push has already filled files/staticHtml.html with the
 * page's url, and the web component shows that html.
 */
public class SecondDegradeActivity extends SecondNormalActivity {

    @Override
    protected void loadPage() {
        // Always loads the shared file, never the intent url, so it shows whatever page push last
        // wrote there.
        loadWebPage("file://" + new File(getFilesDir(), "staticHtml.html").getPath());
    }
}
