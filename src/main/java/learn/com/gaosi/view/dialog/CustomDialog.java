/*
 * Wraps a styled Dialog built from the custom_dialog layout, with a title, message text and up to
 * two buttons. The constructor chooses which buttons are visible and sizes the container to three
 * quarters of the screen width; setters then fill in text, colours and button listeners. Button
 * clicks go through this object's onClick, which calls the stored DialogInterface listener with
 * the dialog and the matching BUTTON_ constant. The buttons do not close the dialog by themselves.
 */
package learn.com.gaosi.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import learn.com.gaosi.R;
import learn.com.gaosi.util.DeviceUtil;

public class CustomDialog implements View.OnClickListener {

	private Button btn_ok;
	private Button btn_cancel;
	private TextView content;
	private Dialog dialog;
	private TextView titleTxt;
	private View custom_dialog_btn_line;
	private LinearLayout custom_dialog_ll;
	/**
	 * Stays 0 if DeviceUtil reports 0, in which case initView leaves the layout's own width
	 * unchanged.
	 */
	private int screenWidth = 0;


	private DialogInterface.OnClickListener ok_Listener;
	private DialogInterface.OnClickListener cancel_Listener;

	/**
	 * This two-argument form always shows the confirm button.
	 */
	public CustomDialog(Context mContext, boolean hasCancel) {
		screenWidth = DeviceUtil.getDeviceWidth(mContext);

		dialog = new Dialog(mContext, R.style.CustomDialog);
		initView(hasCancel,true);
	}

	public CustomDialog(Context mContext, boolean hasCancel, boolean hasConfirm) {
		screenWidth = DeviceUtil.getDeviceWidth(mContext);

		dialog = new Dialog(mContext, R.style.CustomDialog);
		initView(hasCancel, hasConfirm);
	}

	private void initView(boolean hasCancel, boolean hasConfirm) {
		dialog.setContentView(R.layout.custom_dialog);
		titleTxt = dialog.findViewById(R.id.custom_dialog_title);
		content = dialog.findViewById(R.id.custom_dialog_content);

		btn_ok = dialog.findViewById(R.id.custom_dialog_btnOk);
		// Both buttons are wired to this object even when hidden, so onClick receives every button
		// click.
		btn_ok.setOnClickListener(this);
		btn_cancel = dialog.findViewById(R.id.custom_dialog_btnCancel);
		btn_cancel.setOnClickListener(this);
		custom_dialog_btn_line=dialog.findViewById(R.id.custom_dialog_btn_line);

		// Without a cancel button, the divider line between the buttons is hidden as well.
		if(!hasCancel){
			btn_cancel.setVisibility(View.GONE);
			custom_dialog_btn_line.setVisibility(View.GONE);
		}

		if(!hasConfirm){
			btn_ok.setVisibility(View.GONE);
		}

        if(screenWidth != 0) {
            custom_dialog_ll = dialog.findViewById(R.id.custom_dialog_ll);
            ViewGroup.LayoutParams lp = custom_dialog_ll.getLayoutParams();
            // Three quarters of the device width, using integer division; for example, a 1080 px
            // wide screen gives 810 px.
            lp.width = screenWidth * 3 / 4;
        }
	}

	/**
	 * set title content
	 * */
	public void setTitleContent(String title, String contents) {
		// A null or empty title hides both the title and the message, even when contents is
		// non-empty. The text is still set in either case.
		if (TextUtils.isEmpty(title)) {
			titleTxt.setVisibility(View.GONE);
			content.setVisibility(View.GONE);
		} else {
			titleTxt.setVisibility(View.VISIBLE);
			content.setVisibility(View.VISIBLE);
		}

		titleTxt.setText(title);
		content.setText(contents);
	}

    /**
     * set title text color
     * */
    public void setTitleColor(int color) {
        titleTxt.setTextColor(color);
    }

    /**
     * set content text color
     * */
    public void setContentColor(int color) {
        content.setTextColor(color);
    }

    /**
     * set button text color
     * */
    public void setButtonColor(int color) {
        btn_ok.setTextColor(color);
        btn_cancel.setTextColor(color);
    }

	/**
	 * set positive button text and listener
	 * */
	public void setPositiveButton(String ok, DialogInterface.OnClickListener onClickListener_ok) {
		btn_ok.setText(ok);
		// The listener is only stored here; onClick calls it when the confirm button is tapped.
		this.ok_Listener = onClickListener_ok;
	}

	/**
	 * set negative button text and listener
	 */
	public void setNagetiveButton(String cancel, DialogInterface.OnClickListener onClickListener_cancel) {
		btn_cancel.setText(cancel);
		this.cancel_Listener = onClickListener_cancel;
	}

	public Dialog getDialog() {
		return dialog;
	}
	
	public void show(){
		dialog.show();
	}

	/**
	 * Uses cancel(), so an OnCancelListener set through setOnCancelListener fires, unlike with
	 * dismissDialog.
	 */
	public void dismiss(){
		dialog.cancel();
	}

	public boolean isShowing(){
		return dialog.isShowing();
	}

	public void setCancelable(boolean flag){
		dialog.setCancelable(flag);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. The matching listener must have been set through
		// setPositiveButton or setNagetiveButton before its button is tapped.
		switch (v.getId()) {
			case R.id.custom_dialog_btnCancel:
				cancel_Listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				break;
			case R.id.custom_dialog_btnOk:
				ok_Listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				break;
		}
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		dialog.setOnCancelListener(listener);
	}

	public void setContentGravity(int gravity) {
		content.setGravity(gravity);
	}
	/**
	 * 对话框消失
	 */
	public void dismissDialog() {
		// Dismisses only when the dialog is showing. Any exception from dismiss is printed and
		// swallowed.
		if (dialog != null && isShowing()) {

			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
