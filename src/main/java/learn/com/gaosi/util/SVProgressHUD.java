/*
 * Shows a HUD view inside an Activity's content frame and finds it again by the id sv_outmost.
 * Each show call reuses the HUD already there and only changes its mask, spinner, icon and text. A
 * State object in the view's tag holds the one pending main-thread task and whether dismissal is
 * underway. That task is either the auto-dismiss or the removal after the exit animation, and show
 * and dismiss each cancel it before doing anything else. The context must be an Activity, and
 * because views are changed directly, calls belong on the main thread.
 */
package learn.com.gaosi.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import learn.com.gaosi.R;

/**
 * 提示框：盖在Activity内容（android.R.id.content）上的一层，每个Activity最多一个。
 * info/success/error 以及 showOneSecond 过一段时间自己消失，其余要调用dismiss。
 */
public class SVProgressHUD {

    public enum SVProgressHUDMaskType {
        None,  // 不遮挡，触摸可以穿过提示框所在的层
        Black  // 半透明黑色遮罩，挡住下面的触摸
    }

    /**
     * Info, success and error messages stay up 1500 ms before dismissing; showOneSecond uses 1000
     * ms.
     */
    private static final long STATUS_DURATION = 1500;
    private static final long ONE_SECOND = 1000;
    /**
     * Passed to SVProgressHUDAnimateUtil to choose the enter and exit animations.
     */
    private static final int GRAVITY = Gravity.CENTER;

    /**
     * Bound to the main looper, so the delayed dismiss and removal run on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** 保存在提示框根View的tag里 */
    private static class State {
        /**
         * pending is the single scheduled task. Replacing it without removeCallbacks would let the
         * old task still run.
         */
        Runnable pending;
        boolean dismissing;
    }

    public static void show(Context context) {
        // Shows a spinner only, with no mask and no text, and stays up until dismiss is called.
        show(context, SVProgressHUDMaskType.None, true, 0, null, 0);
    }

    public static void showWithProgress(Context context, String status, SVProgressHUDMaskType maskType) {
        show(context, maskType, true, 0, status, 0);
    }

    public static void showOneSecond(Context context) {
        show(context, SVProgressHUDMaskType.None, true, 0, null, ONE_SECOND);
    }

    public static void showInfoWithStatus(Context context, String status) {
        show(context, SVProgressHUDMaskType.None, false, android.R.drawable.ic_dialog_info, status, STATUS_DURATION);
    }

    public static void showSuccessWithStatus(Context context, String status) {
        show(context, SVProgressHUDMaskType.None, false, android.R.drawable.checkbox_on_background, status, STATUS_DURATION);
    }

    public static void showErrorWithStatus(Context context, String status) {
        show(context, SVProgressHUDMaskType.None, false, android.R.drawable.ic_delete, status, STATUS_DURATION);
    }

    public static boolean isShowing(Context context) {
        View hud = findHud(context);
        // A HUD that is still playing its exit animation counts as not showing.
        return hud != null && !((State) hud.getTag()).dismissing;
    }

    public static void dismiss(Context context) {
        final View hud = findHud(context);
        if (hud == null) {
            return;
        }
        State state = (State) hud.getTag();
        if (state.dismissing) {
            return;
        }
        // Cancels any auto-dismiss, so that pending is free to hold the removal task.
        handler.removeCallbacks(state.pending);
        state.dismissing = true;
        Animation out = AnimationUtils.loadAnimation(context,
                SVProgressHUDAnimateUtil.getAnimationResource(GRAVITY, false));
        hud.startAnimation(out);
        // 出场动画结束后移除
        state.pending = new Runnable() {
            @Override
            public void run() {
                hud.clearAnimation();
                ((ViewGroup) hud.getParent()).removeView(hud);
            }
        };
        // Removal waits for the exit animation's duration. A show call in between cancels this
        // task and keeps the view.
        handler.postDelayed(state.pending, out.getDuration());
    }

    private static View findHud(Context context) {
        // The cast throws ClassCastException for a context that is not an Activity.
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        return content.findViewById(R.id.sv_outmost);
    }

    private static void show(final Context context, SVProgressHUDMaskType maskType, boolean spinner,
                             int imageRes, String status, long autoDismiss) {
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        View hud = content.findViewById(R.id.sv_outmost);
        State state;
        if (hud == null) {
            // Inflated with content as parent to get layout params, then attached by addView so it
            // is drawn above the existing children.
            hud = LayoutInflater.from(context).inflate(R.layout.svprogresshud, content, false);
            state = new State();
            hud.setTag(state);
            content.addView(hud);
            hud.startAnimation(AnimationUtils.loadAnimation(context,
                    SVProgressHUDAnimateUtil.getAnimationResource(GRAVITY, true)));
        } else {
            // 已有提示框（包括正在消失的）：取消原来的定时任务，换成新内容
            state = (State) hud.getTag();
            handler.removeCallbacks(state.pending);
            state.pending = null;
            if (state.dismissing) {
                state.dismissing = false;
                // Clearing the exit animation stops the fade, so the reused HUD stays visible.
                hud.clearAnimation();
            }
        }

        if (maskType == SVProgressHUDMaskType.Black) {
            hud.setBackgroundResource(R.color.svprogresshud_mask_black);
            hud.setClickable(true);
        } else {
            hud.setBackgroundResource(android.R.color.transparent);
            hud.setClickable(false);
        }

        hud.findViewById(R.id.sv_progress).setVisibility(spinner ? View.VISIBLE : View.GONE);
        ImageView image = hud.findViewById(R.id.sv_image);
        if (imageRes != 0) {
            image.setImageResource(imageRes);
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }
        TextView tvStatus = hud.findViewById(R.id.sv_status);
        // A null or empty status hides the text row.
        if (TextUtils.isEmpty(status)) {
            tvStatus.setVisibility(View.GONE);
        } else {
            tvStatus.setText(status);
            tvStatus.setVisibility(View.VISIBLE);
        }

        // An autoDismiss of 0 leaves the HUD up until dismiss is called. showSuccessWithStatus,
        // for example, schedules dismiss after 1500 ms.
        if (autoDismiss > 0) {
            state.pending = new Runnable() {
                @Override
                public void run() {
                    // Goes through dismiss, so auto-dismiss uses the same exit animation and
                    // removal path.
                    dismiss(context);
                }
            };
            handler.postDelayed(state.pending, autoDismiss);
        }
    }
}
