/*
 * Draws one driving route on a 2D AMap and can remove it or fit the camera to it. addToMap walks
 * the path's steps once: it collects every point into mRoutePoints between start and end and
 * places a marker at each step's first point. It then draws either one line or traffic-coloured
 * segments, followed by through-point, start and end markers. Every map object it adds goes into
 * mStationMarkers, mOtherMarkers or mPolylines so that removeFromMap can take it off. zoomToSpan
 * reads mRoutePoints, so it covers the whole route only after addToMap has run.
 */
package learn.com.gaosi.studentapp;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.TMC;

import java.util.ArrayList;
import java.util.List;

import learn.com.gaosi.R;
import learn.com.gaosi.util.AMapUtil;

/**
 * 在地图上画一条驾车路线：起终点图标、途经点、各路段的节点图标和路线
 */
public class DrivingRouteOverLay {

    private static final float ROUTE_WIDTH = 18f;
    private static final int ROUTE_COLOR = Color.parseColor("#537EDC");
    // 路况颜色：畅通、缓行、拥堵、严重拥堵
    private static final int COLOR_SMOOTH = Color.parseColor("#00B050");
    private static final int COLOR_SLOW = Color.parseColor("#FFBA00");
    private static final int COLOR_JAM = Color.parseColor("#F31D20");
    private static final int COLOR_SERIOUS_JAM = Color.parseColor("#A8090B");

    private AMap mAMap;
    private DrivePath mDrivePath;
    private LatLng mStartPoint;
    private LatLng mEndPoint;
    private List<LatLonPoint> mThroughPointList;
    /**
     * Applied to node markers as they are made, and to existing ones by setNodeIconVisibility.
     */
    private boolean mNodeIconVisible = true;
    /**
     * Read only in addToMap, so changing it has no effect until the route is drawn again.
     */
    private boolean mIsColorfulline = false;

    private List<Marker> mStationMarkers = new ArrayList<Marker>();
    private List<Marker> mOtherMarkers = new ArrayList<Marker>();
    private List<Polyline> mPolylines = new ArrayList<Polyline>();
    /**
     * Rebuilt by each addToMap and left in place by removeFromMap.
     */
    private List<LatLng> mRoutePoints = new ArrayList<LatLng>();

    public DrivingRouteOverLay(Context context, AMap amap, DrivePath path,
                               LatLonPoint start, LatLonPoint end, List<LatLonPoint> throughPointList) {
        mAMap = amap;
        mDrivePath = path;
        // Start and end are converted once here; through points stay as LatLonPoint and are
        // converted where they are used.
        mStartPoint = AMapUtil.convertToLatLng(start);
        mEndPoint = AMapUtil.convertToLatLng(end);
        mThroughPointList = throughPointList;
    }

    /**
     * 是否显示各路段起点的节点图标
     */
    public void setNodeIconVisibility(boolean visible) {
        mNodeIconVisible = visible;
        for (Marker marker : mStationMarkers) {
            marker.setVisible(visible);
        }
    }

    /**
     * 是否按路况分段着色
     */
    public void setIsColorfulline(boolean colorful) {
        mIsColorfulline = colorful;
    }

    public void addToMap() {
        // Clearing first stops a second addToMap from appending to the previous route's points;
        // the marker and line lists are not cleared, so call removeFromMap before drawing again.
        mRoutePoints.clear();
        mRoutePoints.add(mStartPoint);
        List<DriveStep> steps = mDrivePath.getSteps();
        for (DriveStep step : steps) {
            List<LatLng> points = toLatLngs(step.getPolyline());
            // A step whose polyline is null or empty gets no node marker and adds no route points.
            if (!points.isEmpty()) {
                mStationMarkers.add(mAMap.addMarker(new MarkerOptions()
                        .position(points.get(0))
                        .title(step.getInstruction())
                        .visible(mNodeIconVisible)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))));
            }
            mRoutePoints.addAll(points);
        }
        // For example, start S, a step with points a,b and a step with c give S,a,b,c,E for the
        // single-colour line.
        mRoutePoints.add(mEndPoint);

        if (mIsColorfulline) {
            addColorfulLines(steps);
        } else {
            mPolylines.add(mAMap.addPolyline(new PolylineOptions()
                    .addAll(mRoutePoints).color(ROUTE_COLOR).width(ROUTE_WIDTH)));
        }

        if (mThroughPointList != null) {
            for (LatLonPoint point : mThroughPointList) {
                mOtherMarkers.add(mAMap.addMarker(new MarkerOptions()
                        .position(AMapUtil.convertToLatLng(point))
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))));
            }
        }
        // The start and end markers are added last, after the lines and through points.
        mOtherMarkers.add(mAMap.addMarker(new MarkerOptions()
                .position(mStartPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.start))));
        mOtherMarkers.add(mAMap.addMarker(new MarkerOptions()
                .position(mEndPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.end))));
    }

    public void removeFromMap() {
        for (Marker marker : mStationMarkers) {
            marker.remove();
        }
        for (Marker marker : mOtherMarkers) {
            marker.remove();
        }
        for (Polyline polyline : mPolylines) {
            polyline.remove();
        }
        // Only the object lists are emptied; mRoutePoints keeps the last route for zoomToSpan.
        mStationMarkers.clear();
        mOtherMarkers.clear();
        mPolylines.clear();
    }

    /**
     * 移动地图使整条路线可见
     */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Start and end are included separately, so the bounds are valid even before any route
        // points have been collected.
        builder.include(mStartPoint);
        builder.include(mEndPoint);
        for (LatLng point : mRoutePoints) {
            builder.include(point);
        }
        if (mThroughPointList != null) {
            for (LatLonPoint point : mThroughPointList) {
                builder.include(AMapUtil.convertToLatLng(point));
            }
        }
        // 50 is the padding around the bounds passed to newLatLngBounds.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }

    private void addColorfulLines(List<DriveStep> steps) {
        // 有路况的路段按路况着色，没有的用默认颜色；各段首尾相连，最后连到终点
        LatLng last = mStartPoint;
        // Example: start S, step 1 without TMCs with points a,b, and step 2 with TMCs [c,d]
        // congested and [] give S-a-b in the default colour and b-c-d in the jam colour; the empty
        // TMC is skipped, and a final d-E is drawn in the default colour.
        for (DriveStep step : steps) {
            List<TMC> tmcs = step.getTMCs();
            if (tmcs == null || tmcs.isEmpty()) {
                // A step without traffic data keeps the chain going with its whole polyline in the
                // default colour.
                last = addSegment(last, toLatLngs(step.getPolyline()), ROUTE_COLOR);
                continue;
            }
            for (TMC tmc : tmcs) {
                last = addSegment(last, toLatLngs(tmc.getPolyline()), getTmcColor(tmc.getStatus()));
            }
        }
        mPolylines.add(mAMap.addPolyline(new PolylineOptions()
                .add(last, mEndPoint).color(ROUTE_COLOR).width(ROUTE_WIDTH)));
    }

    /**
     * 从上一段的终点画到本段，返回本段的终点
     */
    private LatLng addSegment(LatLng from, List<LatLng> points, int color) {
        // An empty segment draws nothing and returns from, so the next segment still starts at the
        // last drawn point.
        if (points.isEmpty()) {
            return from;
        }
        List<LatLng> line = new ArrayList<LatLng>();
        // Prefixing the previous end point closes the gap between segments, and the joining piece
        // takes this segment's colour.
        line.add(from);
        line.addAll(points);
        mPolylines.add(mAMap.addPolyline(new PolylineOptions()
                .addAll(line).color(color).width(ROUTE_WIDTH)));
        return points.get(points.size() - 1);
    }

    private int getTmcColor(String status) {
        // The four status texts match the colour constants in the order of the comment above them;
        // any other status, null included, falls back to the default route colour.
        if ("畅通".equals(status)) {
            return COLOR_SMOOTH;
        } else if ("缓行".equals(status)) {
            return COLOR_SLOW;
        } else if ("拥堵".equals(status)) {
            return COLOR_JAM;
        } else if ("严重拥堵".equals(status)) {
            return COLOR_SERIOUS_JAM;
        }
        return ROUTE_COLOR;
    }

    private static List<LatLng> toLatLngs(List<LatLonPoint> points) {
        List<LatLng> list = new ArrayList<LatLng>();
        // A null list yields an empty list, which callers treat as a step or TMC with no points.
        if (points != null) {
            for (LatLonPoint point : points) {
                list.add(AMapUtil.convertToLatLng(point));
            }
        }
        return list;
    }
}
