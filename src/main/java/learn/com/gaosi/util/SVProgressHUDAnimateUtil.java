/*
 * Maps a HUD gravity to its slide or fade animation resource, for either showing or hiding.
 */
package learn.com.gaosi.util;

import android.view.Gravity;

import learn.com.gaosi.R;

public class SVProgressHUDAnimateUtil {

    private static final int INVALID = -1;

    static int getAnimationResource(int gravity, boolean in){
        switch (gravity){
            case Gravity.TOP:           return in ? R.anim.svslide_in_top: R.anim.svslide_out_top;
            case Gravity.BOTTOM:        return in ? R.anim.svslide_in_bottom : R.anim.svslide_out_bottom;
            case Gravity.CENTER:        return in ? R.anim.svfade_in_center : R.anim.svfade_out_center;
        }
        // Only an exact TOP, BOTTOM or CENTER matches; combined flags such as
        // TOP|CENTER_HORIZONTAL return -1.
        return INVALID;
    }
}
