/*
 * Reads and writes the bitmap through Variables, so the caller must store it before starting this
 * screen and read it back after RESULT_OK. The on-screen frame is only a guide and does not change
 * what is cropped.
 */
package learn.com.gaosi.studentapp.image;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import learn.com.gaosi.R;
import learn.com.gaosi.util.Variables;

/**
 * Crops the centred square of Variables.getBitmap(), puts the square back there and returns
 * RESULT_OK.
 */
public class CutPhotoActivity extends AppCompatActivity {
    private Bitmap bitmap;
    private ImageView iv_cut_photo;
    private View v_cut_frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bitmap = Variables.getBitmap();
        // A cancelled capture leaves no bitmap: nothing to crop, the caller gets no result.
        if (bitmap == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_cut_photo);
        iv_cut_photo = findViewById(R.id.iv_cut_photo);
        v_cut_frame = findViewById(R.id.v_cut_frame);
        Button bt_cut_ok = findViewById(R.id.bt_cut_ok);
        iv_cut_photo.setImageBitmap(bitmap);

        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Color.TRANSPARENT);
        // A 2 dp stroke converted to pixels with the display density, so density 3 gives 6 px.
        frame.setStroke((int) (2 * getResources().getDisplayMetrics().density), Color.WHITE);
        v_cut_frame.setBackground(frame);
        // Once laid out, the frame is sized to the square as the fit-centred image shows it.
        iv_cut_photo.post(new Runnable() {
            @Override
            public void run() {
                // Posting defers this until the view has its size. Example: a 1080x1200 view
                // showing a 3000x4000 bitmap scales by min(0.36, 0.3) = 0.3, so the frame is 3000
                // * 0.3 = 900 px square.
                float scale = Math.min((float) iv_cut_photo.getWidth() / bitmap.getWidth(),
                        (float) iv_cut_photo.getHeight() / bitmap.getHeight());
                ViewGroup.LayoutParams lp = v_cut_frame.getLayoutParams();
                lp.width = lp.height = (int) (Math.min(bitmap.getWidth(), bitmap.getHeight()) * scale);
                v_cut_frame.setLayoutParams(lp);
            }
        });

        bt_cut_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop is always centred: for 3000x4000 the side is 3000 and the square starts
                // at x 0, y 500; integer division drops the half pixel when the difference is odd.
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                        (bitmap.getHeight() - side) / 2, side, side);
                // The full bitmap is replaced by the square, not kept alongside it.
                Variables.setBitmap(square);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
