/*
 * Fragment that fills the home layout with a page built from store.web.js under
 * Constants.H5FileHttpString. Each refreshUI call raises the GSBottomBarRefresh event and loads
 * the page again if the last render did not succeed.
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

public class TeacherSayFragment extends BaseFragment{

   private String url;

	public TeacherSayFragment(){
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mContainer = (ViewGroup) inflater.inflate(R.layout.fragment_home, container, false);
		setContainer(mContainer);
		getArguments();		
		// The URL is kept in a field so that refreshUI can load the same page again later.
		url = Constants.H5FileHttpString+"store.web.js";
		loadWXPage(url);
		return mContainer;
	}
	@Override
	public void refreshUI( String data) {
		Map<String, Object> params = new HashMap<>();
		params.put("selected", "index");
		if(mInstance!=null){
			mInstance.fireGlobalEventCallback("GSBottomBarRefresh", params);
		}
		if(!renderSuccess){
			loadWXPage(url);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
