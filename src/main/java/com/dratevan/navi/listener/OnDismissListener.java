/*
 * Single-method callback that hands back an arbitrary carried object.
 */
package com.dratevan.navi.listener;

public interface OnDismissListener {
    void onDismiss(Object carriedInfo);
}
