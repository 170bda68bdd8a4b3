/*
 * Chooses how to load the image from the form of the data extra: an inline base64 image is
 * decoded, while a URL or a local file is loaded by Picasso.
 */
package learn.com.gaosi.studentapp.image;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

import learn.com.gaosi.R;
import learn.com.gaosi.util.Base64SwitchBitmap;

/**
 * Shows the image at extra "data" (a data: URL, a URL or a file path) full screen; a tap closes it.
 */
public class ZoomImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_image);
        ImageView iv_zoom_image = findViewById(R.id.iv_zoom_image);
        String url = getIntent().getStringExtra("data");
        if (url != null && url.startsWith("data:")) {
            // data:image/...;base64,XXXX
            iv_zoom_image.setImageBitmap(Base64SwitchBitmap.base64ToBitmap(url.substring(url.indexOf(',') + 1)));
        } else if (url != null && url.contains("://")) {
            Picasso.with(this).load(url).into(iv_zoom_image);
        } else if (url != null) {
            Picasso.with(this).load(new File(url)).into(iv_zoom_image);
        }
        iv_zoom_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
