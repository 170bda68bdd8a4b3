/*
 * Single-method callback that passes a carried object plus a position.
 */
package com.dratevan.navi.listener;

public interface OnItemClickListener {
    void onItemClick(Object carriedInfo, int position);
}
