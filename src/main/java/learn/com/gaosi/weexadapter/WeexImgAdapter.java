package learn.com.gaosi.weexadapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;

/**
 * Loads the images of Weex pages through Picasso; an empty url clears the image.
 */
public class WeexImgAdapter implements IWXImgLoaderAdapter {

    @Override
    public void setImage(String url, ImageView view) {
        if (TextUtils.isEmpty(url)) {
            view.setImageDrawable(null);
            return;
        }
        // into(view) replaces an earlier request for the same view, so a reused view gets the
        // latest url.
        Picasso.with(view.getContext()).load(url).into(view);
    }
}
