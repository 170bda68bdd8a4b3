// Stand-in for the sector-progress library's ColorfulRingProgressView: a ring whose arc, drawn from
// the top clockwise in a two-colour sweep, shows a percentage (0-100).
package com.timqi.sectorprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class ColorfulRingProgressView extends View {
    private static final int START_COLOR = Color.parseColor("#7ED321");
    private static final int END_COLOR = Color.parseColor("#4A90E2");
    private static final int BACK_COLOR = Color.parseColor("#E6E6E6");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mPercent;

    /**
     * The attrs reach only View: colours, stroke width, start angle and percent are fixed here,
     * whereas the library reads them from its XML attributes.
     */
    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setPercent(float percent) {
        mPercent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float stroke = size / 10f;
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        mOval.set(left, top, left + size - stroke, top + size - stroke);
        mPaint.setStrokeWidth(stroke);

        mPaint.setShader(null);
        mPaint.setColor(BACK_COLOR);
        canvas.drawArc(mOval, 0, 360, false, mPaint);

        canvas.save();
        canvas.rotate(-90, mOval.centerX(), mOval.centerY());
        mPaint.setShader(new SweepGradient(mOval.centerX(), mOval.centerY(), START_COLOR, END_COLOR));
        canvas.drawArc(mOval, 0, 360 * mPercent / 100f, false, mPaint);
        canvas.restore();
    }
}
