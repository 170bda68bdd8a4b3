/*
 * A Dialog built with the caller's theme. Its content is the dialog_loading layout, set in
 * onCreate, so the view is only built when the dialog is first created.
 */
package learn.com.gaosi.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import learn.com.gaosi.R;

/**
 * 加载中对话框：转圈和一行文字（progress_msg）
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
    }
}
