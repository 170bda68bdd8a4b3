/*
 * Shows a help screen: a title bar with a back button above a WebView that loads a help page
 * bundled in the app's assets; the back button closes the screen.
 */
package learn.com.gaosi.studentapp.main;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import learn.com.gaosi.R;
import learn.com.gaosi.base.BaseActivity;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
	private WebView webView;
	private ImageView image_back;
	private TextView titleTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because setAttribute uses the views that it looks up.
		initView();
		setAttribute();
	}
	@Override
	protected void initView() {
		// The window background is set before setContentView so that it sits behind the inflated
		// layout.
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		setContentView(R.layout.about);
		image_back = findViewById(R.id.image_back);
		webView = findViewById(R.id.webview);
		titleTv = findViewById(R.id.title_tv);
	}
	protected void setAttribute(){
		titleTv.setText("帮助中心");
		image_back.setOnClickListener(this);
		webView.loadUrl("file:///android_asset/help.html");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		default:
			break;
		} 
	}
	@Override
	protected void onDestroy() {
	    // The WebView is stopped and destroyed here, before the base class runs its own teardown,
	    // so that it does not keep loading after the screen closes.
	    webView.stopLoading();
	    webView.destroy();
		super.onDestroy();
	}
}
