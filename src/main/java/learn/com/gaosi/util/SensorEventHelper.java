/*
 * Turns a map marker to follow the device heading. The constructor picks the rotation-vector
 * sensor, or the orientation sensor when that is missing. registerSensorListener and
 * unRegisterSensorListener start and stop updates at UI rate. Each reading becomes a compass
 * azimuth, is corrected by the screen rotation, and is applied to the marker set through
 * setCurrentMarker. Readings are ignored until a marker has been set.
 */
package learn.com.gaosi.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.maps2d.model.Marker;

/**
 * 按手机朝向（指南针）旋转定位图标
 */
public class SensorEventHelper implements SensorEventListener {

    private SensorManager mSensorManager;
    private Sensor mSensor;
    private Context mContext;
    private Marker mMarker;
    /**
     * These buffers are reused for every rotation-vector reading, so no arrays are allocated per
     * event.
     */
    private float[] mRotationMatrix = new float[9];
    private float[] mOrientation = new float[3];

    public SensorEventHelper(Context context) {
        mContext = context;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // 优先用旋转矢量传感器，没有时用方向传感器
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (mSensor == null) {
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        }
    }

    public void registerSensorListener() {
        // A device with neither sensor never registers, so the marker keeps its current angle.
        if (mSensor != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unRegisterSensorListener() {
        mSensorManager.unregisterListener(this);
    }

    public void setCurrentMarker(Marker marker) {
        mMarker = marker;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mMarker == null) {
            return;
        }
        float azimuth;
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values);
            SensorManager.getOrientation(mRotationMatrix, mOrientation);
            // getOrientation gives the azimuth in radians, from -π to π, which is converted to
            // degrees here. The orientation sensor's values[0] is already in degrees.
            azimuth = (float) Math.toDegrees(mOrientation[0]);
        } else {
            azimuth = event.values[0];
        }
        // Example: an azimuth of -100 with the screen at 90 gives -10. The % keeps it negative,
        // adding 360 gives 350, and the marker is turned to 10.
        azimuth = (azimuth + getScreenRotationOnPhone()) % 360;
        if (azimuth < 0) {
            azimuth += 360;
        }
        // 方位角按顺时针计，marker的旋转角按逆时针计
        mMarker.setRotateAngle(360 - azimuth);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // 精度变化不影响图标方向
    }

    /**
     * 屏幕旋转的角度
     */
    private int getScreenRotationOnPhone() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                // -90 ends up at the same angle as 270 once the modulo and the negative correction
                // have run.
                return -90;
            default:
                return 0;
        }
    }
}
