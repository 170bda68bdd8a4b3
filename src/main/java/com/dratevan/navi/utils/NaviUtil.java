/*
 * Lists which of two known map apps are installed, shows them as items in a full-screen
 * translucent dialog whose bottom panel slides in, and on a tap builds that app's route URI from
 * the stored trip and opens it. navi stores the trip, filters PACKAGES with isInstalled and passes
 * the surviving indices to show. Each item click and the dialog's dismiss listener hand that same
 * index list back through onItemClick and onDismiss. The dialog and dismissing fields tie show,
 * dismiss and onDismiss together.
 */
package com.dratevan.navi.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratevan.navi.R;
import com.dratevan.navi.listener.OnDismissListener;
import com.dratevan.navi.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the installed map apps in a bottom sheet and starts the chosen one's route from the start
 * to the destination.
 */
public class NaviUtil implements OnItemClickListener, OnDismissListener {

    public static final String AMAP = "com.autonavi.minimap";
    public static final String BAIDU = "com.baidu.BaiduMap";
    /**
     * PACKAGES and NAMES are parallel arrays: index i of one labels index i of the other, so an
     * app added to one must be added to the other at the same position.
     */
    private static final String[] PACKAGES = {AMAP, BAIDU};
    private static final int[] NAMES = {R.string.navi_amap, R.string.navi_baidu};

    private final Context context;
    /**
     * dev and mode go unchanged into both URIs; mode is URI-encoded there, dev is not.
     */
    private final int dev;
    private final String mode;
    /**
     * Set by each navi call and read later in onItemClick, so a click uses the trip from the most
     * recent navi.
     */
    private double sLat, sLng, dLat, dLng;
    private String sName, dName, appName;
    private Dialog dialog;
    private View panel;
    /**
     * True from the start of the out animation until the dialog reports dismissal, so repeated
     * taps cannot start a second out animation.
     */
    private boolean dismissing;

    private NaviUtil(Context context, int dev, String mode) {
        this.context = context;
        this.dev = dev;
        this.mode = mode;
    }

    public static NaviUtil with(Context context, int dev, String mode) {
        return new NaviUtil(context, dev, mode);
    }

    public void navi(double sLat, double sLng, String sName, double dLat, double dLng, String dName, String appName) {
        this.sLat = sLat;
        this.sLng = sLng;
        this.sName = sName;
        this.dLat = dLat;
        this.dLng = dLng;
        this.dName = dName;
        this.appName = appName;
        // Holds indices into PACKAGES, not package names; for example, with only the Baidu app
        // present it is [1].
        List<Integer> installed = new ArrayList<>();
        for (int i = 0; i < PACKAGES.length; i++) {
            if (isInstalled(PACKAGES[i])) {
                installed.add(i);
            }
        }
        // With neither app present, a toast is shown instead of the sheet and no dialog is made.
        if (installed.isEmpty()) {
            Toast.makeText(context, R.string.navi_none_installed, Toast.LENGTH_SHORT).show();
            return;
        }
        show(installed);
    }

    private boolean isInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not present, and
            // that is the not-installed answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void show(final List<Integer> installed) {
        View root = LayoutInflater.from(context).inflate(R.layout.navi_sheet, null);
        panel = root.findViewById(R.id.navi_sheet_panel);
        LinearLayout items = root.findViewById(R.id.navi_sheet_items);
        // position is an index into installed, not into PACKAGES; onItemClick maps it back, so
        // position 0 with installed [1] gives BAIDU.
        for (int i = 0; i < installed.size(); i++) {
            final int position = i;
            TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.navi_sheet_item, items, false);
            item.setText(NAMES[installed.get(i)]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(installed, position);
                }
            });
            items.addView(item);
        }
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        // Tapping the root or the cancel view runs the same animated dismiss rather than closing
        // the dialog at once.
        root.setOnClickListener(dismiss);
        root.findViewById(R.id.navi_sheet_cancel).setOnClickListener(dismiss);

        // The translucent theme and the fully transparent window background (colour 0) leave only
        // the inflated layout visible, and MATCH_PARENT lets the root cover the screen so its tap
        // handler receives touches.
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                NaviUtil.this.onDismiss(installed);
            }
        });
        dialog.show();
        // Only the panel is animated in; the rest of the root appears at once.
        panel.startAnimation(AnimationUtils.loadAnimation(context, AlertAnimateUtil.getAnimationResource(Gravity.BOTTOM, true)));
    }

    /**
     * Slides the sheet out, then closes it.
     */
    public void dismiss() {
        // Returns when no sheet is tracked or an out animation is already running.
        if (dialog == null || dismissing) {
            return;
        }
        dismissing = true;
        Animation out = AnimationUtils.loadAnimation(context, AlertAnimateUtil.getAnimationResource(Gravity.BOTTOM, false));
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The real dismissal waits for the animation to end; the dialog's dismiss listener
                // then calls onDismiss, which clears the state.
                dialog.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        panel.startAnimation(out);
    }

    @Override
    public void onItemClick(Object carriedInfo, int position) {
        @SuppressWarnings("unchecked")
        String packageName = PACKAGES[((List<Integer>) carriedInfo).get(position)];
        String uri;
        // Any package other than AMAP gets the Baidu form, which holds only while PACKAGES
        // contains just these two.
        if (AMAP.equals(packageName)) {
            // Names and appName are URI-encoded; coordinates use Java's double text, so 39.9 stays
            // 39.9 and 116 becomes 116.0.
            uri = "amapuri://route/plan/?sourceApplication=" + Uri.encode(appName)
                    + "&slat=" + sLat + "&slon=" + sLng + "&sname=" + Uri.encode(sName)
                    + "&dlat=" + dLat + "&dlon=" + dLng + "&dname=" + Uri.encode(dName)
                    + "&dev=" + dev + "&t=" + Uri.encode(mode);
        } else {
            // Each endpoint becomes one encoded value, name:...|latlng:lat,lng, so the bar and the
            // comma inside it are escaped as well; the coordinates are declared as gcj02.
            uri = "baidumap://map/direction?origin=" + Uri.encode("name:" + sName + "|latlng:" + sLat + "," + sLng)
                    + "&destination=" + Uri.encode("name:" + dName + "|latlng:" + dLat + "," + dLng)
                    + "&coord_type=gcj02&mode=" + Uri.encode(mode) + "&dev=" + dev + "&src=" + Uri.encode(appName);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // setPackage sends the intent only to the chosen app, not to any other handler of the
        // scheme.
        intent.setPackage(packageName);
        // NEW_TASK lets startActivity work when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Closing after the launch also resets dialog and dismissing, through onDismiss.
        dismiss();
    }

    @Override
    public void onDismiss(Object carriedInfo) {
        // With dialog cleared, a later dismiss call returns early until show makes a new dialog.
        dialog = null;
        dismissing = false;
    }
}
