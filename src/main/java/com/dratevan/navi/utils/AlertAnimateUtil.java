/*
 * Maps a gravity value and an in/out flag to an animation resource id for showing or hiding a
 * view.
 */
package com.dratevan.navi.utils;

import android.view.Gravity;

import com.dratevan.navi.R;

public class AlertAnimateUtil {

    /**
     * Returned for unsupported gravity, so callers must check for it before using the id.
     */
    private static final int INVALID = -1;

    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        int resId = INVALID;
        // Gravity must match exactly, so BOTTOM|CENTER_HORIZONTAL falls through and returns
        // INVALID.
        switch (gravity) {
            case Gravity.BOTTOM:
                resId = isInAnimation ? R.anim.navi_slide_in_bottom : R.anim.navi_slide_out_bottom;
                break;
            case Gravity.CENTER:
                resId = isInAnimation ? R.anim.navi_fade_in_center : R.anim.navi_fade_out_center;
                break;
        }
        return resId;
    }

}
