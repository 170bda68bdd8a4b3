// Stand-in for the Weex SDK's image-loader adapter: loads a page image url into an ImageView.
package com.taobao.weex.adapter;

import android.widget.ImageView;

public interface IWXImgLoaderAdapter {
    void setImage(String url, ImageView view);
}
