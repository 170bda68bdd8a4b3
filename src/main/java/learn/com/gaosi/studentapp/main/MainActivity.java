/*
 * Main screen: a four-page ViewPager driven by a bottom RadioGroup, plus an update check when the
 * screen starts. onCreate reads the shop id and phone number from the logged-in user's JSON,
 * builds the views, fragments and tab listener in that order, then asks the server whether a newer
 * version exists. A positive answer stores the download URL and sends message 100 to mHandler,
 * which shows a dialog that can't be dismissed and whose button opens that URL. The position in
 * mFragments, the pager page and tabTag always share the same index.
 */
package learn.com.gaosi.studentapp.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import learn.com.gaosi.R;
import learn.com.gaosi.application.Constants;
import learn.com.gaosi.base.BaseActivity;
import learn.com.gaosi.base.BaseFragment;
import learn.com.gaosi.studentapp.login.LoginActivity;
import learn.com.gaosi.studentapp.login.Storage;
import learn.com.gaosi.studentapp.main.fujin.FuJinFragment;
import learn.com.gaosi.util.HttpCallBack;
import learn.com.gaosi.util.MyOkHttpUtil;
import learn.com.gaosi.util.SystemUtil;

import okhttp3.ResponseBody;

public class MainActivity extends BaseActivity {
    /**
     * Order matters: index 0 is home, 1 orders, 2 nearby shops, 3 mine, matching the pager
     * positions and tabTag.
     */
    private List<BaseFragment> mFragments = new ArrayList<>();
    private FragmentPagerAdapter mAdapter;
    /**
     * Parsed from userInfo in onCreate; only shop_id and tel are read from it.
     */
    private JSONObject user;
    private String mId;
    private String mTel;
    /**
     * Written by the update callback before message 100 is sent, so the upgrade button always
     * reads a URL the server returned.
     */
    private String updateUrl;
    public RadioGroup rg_tab;
    public View red_point;
    private int tabTag = 0;
    private ViewPager main_vp;
    public TextView tv_tab_cover;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    final AlertDialog alertDialog=new AlertDialog.Builder(MainActivity.this)
                            .setTitle("温馨提示")
                            .setMessage("救援大师更新啦\n快去下载吧~")
                            .setPositiveButton("去升级",null).setCancelable(false)
                            .show();
                    alertDialog.setCancelable(false);
                    // A listener set directly on the shown button replaces the dialog's own click
                    // handling, so tapping it opens the link without closing the dialog; together
                    // with setCancelable(false), the dialog stays up.
                    Button button =  alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // An implicit VIEW intent lets the system pick an app, normally a
                            // browser, for the download URL.
                            Intent intent= new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(updateUrl);
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    });
                    button.setTextColor(Color.BLUE);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing or unparsable userInfo, or any other failure here, sends the driver back to
        // log in.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
            user = JSONObject.parseObject(userInfo);
            mId = user.getString("shop_id");
            mTel = user.getString("tel");
            initView();
            // initView has to run before initFragment and initBottom, because both use main_vp and
            // rg_tab.
            initFragment();
            initBottom();
            checkUpdate();
        } catch (Exception e) {
            e.printStackTrace();
            Storage.clearUser(this);
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    private void checkUpdate() {
        // The server receives the installed version name and the driver's phone number; only
        // update equal to "1" triggers the dialog.
        Map map = new HashMap();
        map.put("version", SystemUtil.getVersionName(MainActivity.this));
        map.put("tel", mTel);
        MyOkHttpUtil.requestPOST(Constants.ApiServer+"api/native/checkupdate", map, new HttpCallBack(context) {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    JSONObject successJobj = JSONObject.parseObject(responseBody.string());
                    // A response without an "update" field, or one that is no JSON, is caught below.
                    if (successJobj.getString("update").equals("1")) {
                        updateUrl = successJobj.getString("url");
                        mHandler.sendEmptyMessage(100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void initFragment() {
        mFragments.add(new HomeFragment());//首页
        mFragments.add(new HomeWorkFragment());//我的订单
        // The nearby-shops page is built with the shop id read from the user JSON.
        mFragments.add(new FuJinFragment(mId));//附近门店
        mFragments.add(new MineFragment());
        // getItem hands back the instances already in mFragments instead of creating new ones, so
        // refreshUI in the tab listener reaches the same fragments the pager shows.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        };
        main_vp.setAdapter(mAdapter);
    }


    private void initBottom() {
        // The title bar starts hidden to match the home tab, which is page 0.
        rl_title.setVisibility(View.GONE);
        rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any exception thrown while switching, including one from a fragment's refreshUI,
                // is caught and dropped here.
                try {
                    // Each tab sets tabTag and the title bar; an unknown id leaves tabTag as it
                    // was, so the pager stays on the current page. Example: choosing
                    // rb_message_tab gives tabTag 2, shows the title "附近门店", and moves to
                    // FuJinFragment.
                    switch (checkedId) {
                        case R.id.rb_home_tab:
                            tabTag = 0;
                            rl_title.setVisibility(View.GONE);
                            break;
                        case R.id.rb_beike_tab:
                            tabTag = 1;
                            rl_title.setVisibility(View.VISIBLE);
                            iv_title_left.setVisibility(View.INVISIBLE);
                            tv_title_text.setText("我的订单");
                            tv_title_text.setVisibility(View.VISIBLE);
                            iv_title_right.setVisibility(View.INVISIBLE);
                            break;
                        case R.id.rb_message_tab:
                            tabTag = 2;
                            rl_title.setVisibility(View.VISIBLE);
                            tv_title_text.setText("附近门店");
                            tv_title_text.setVisibility(View.VISIBLE);
                            iv_title_right.setVisibility(View.INVISIBLE);
                            iv_title_left.setVisibility(View.INVISIBLE);
                            break;
                        case R.id.rb_my_tab:
                            tabTag = 3;
                            rl_title.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                    main_vp.setCurrentItem(tabTag);
                    // The page is refreshed after the switch, so the fragment that has just become
                    // visible reloads its data.
                    mFragments.get(tabTag).refreshUI("data");
                } catch (Exception e) {

                }

            }
        });

    }

    @Override
    protected void initView() {
        super.initView();
        main_vp = findViewById(R.id.main_vp);
        tv_tab_cover = findViewById(R.id.tv_tab_cover);
        // With four pages, a limit of 4 keeps every other page alive, so switching tabs does not
        // rebuild their views.
        main_vp.setOffscreenPageLimit(4);
        rg_tab = findViewById(R.id.rg_tab);
        red_point = findViewById(R.id.red_point);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When mInstance is set, returning to this screen raises GSBottomBarRefresh with
        // selected=index.
        if (mInstance != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("selected", "index");
            mInstance.fireGlobalEventCallback("GSBottomBarRefresh", params);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back never closes the activity directly; it opens the exit dialog and reports
                // the key as handled.
                Exitdialog();
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }
}
