// Stand-in for the QBadgeView badge library: a small red round label with a number, bound to a
// target view and drawn in the overlay of the target's parent, centred on the target's top right
// corner (so it may be larger than the target). Binding a new badge to a target replaces the old
// one. Hidden while the number is 0.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

public class QBadgeView extends TextView {
    private static final Map<View, QBadgeView> sBadges = new WeakHashMap<>();

    private View mTarget;
    private int mBadgeNumber;
    private final View.OnLayoutChangeListener mFollowTarget = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            place();
        }
    };

    public QBadgeView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(9 * density);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setMinWidth(Math.round(18 * density));
        setMinHeight(Math.round(18 * density));
        setPadding(Math.round(4 * density), 0, Math.round(4 * density), 0);
        setVisibility(GONE);
    }

    public QBadgeView bindTarget(View target) {
        QBadgeView old = sBadges.get(target);
        if (old != null && old != this) {
            target.removeOnLayoutChangeListener(old.mFollowTarget);
            if (target.getParent() instanceof ViewGroup) {
                ((ViewGroup) target.getParent()).getOverlay().remove(old);
            }
        }
        sBadges.put(target, this);
        mTarget = target;
        if (target.getParent() instanceof ViewGroup) {
            ((ViewGroup) target.getParent()).getOverlay().add(this);
        }
        target.addOnLayoutChangeListener(mFollowTarget);
        place();
        return this;
    }

    public QBadgeView setBadgeNumber(int number) {
        mBadgeNumber = number;
        // Unlike the library, a negative number shows as text rather than a dot, and a number over
        // 99 is not shortened to 99+.
        setText(String.valueOf(number));
        setVisibility(number == 0 ? GONE : VISIBLE);
        place();
        return this;
    }

    public int getBadgeNumber() {
        return mBadgeNumber;
    }

    /** Centres the badge on the target's top right corner. */
    private void place() {
        if (mTarget == null) {
            return;
        }
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        int left = mTarget.getRight() - w / 2;
        int top = mTarget.getTop() - h / 2;
        layout(left, top, left + w, top + h);
    }
}
