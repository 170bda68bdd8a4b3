/*
 * Launch screen that inflates its layout and at once starts navigation through NaviUtil between
 * two fixed coordinate pairs, each with a text label.
 */
package com.dratevan.navi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dratevan.navi.utils.NaviUtil;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navi_activity_main);
        // This runs on every onCreate, so navigation starts again whenever the activity is
        // recreated, for example after rotation.
        NaviUtil
                .with(this, 1, "car")
                .navi(39.984970, 116.480644, "我的位置", 39.98464, 116.494751, "北京市朝阳区酒仙桥街道798东", "测试");
    }
}
