/*
 * Turns accelerometer readings into tilt angles and passes them to a single OrientationListener.
 * setListener registers this object with the sensor service. onSensorChanged copies each reading
 * into the gravity array, and updateOrientation derives pitch and roll in degrees and calls the
 * listener. stop unregisters and drops the listener; yaw is always reported as 0.
 */
package app.scene;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.WindowManager;

import com.soltavan.plan.app.App;

public class GravityTracker implements SensorEventListener {

    public interface OrientationListener {
        void onOrientation(float rotation, float pitch, float roll, float gravityZ);
    }

    final float lowerLimit = 0.43633232f; //25 degrees in radians
    final float upperLimit = 2.7052603f; //155 degrees in radians

    private WindowManager windowManager = null;
    private SensorManager sensorManager = null;
    private float[] gravity = new float[3];
    private OrientationListener listener;
    /**
     * 180/π, used to convert radians to degrees.
     */
    private final float degreesPerRadian = 57.29578f;
    private App app;

    public GravityTracker(Activity activity) {
        try {
            app=App.getInstance();
            windowManager = activity.getWindow().getWindowManager();
            // If getting either service throws, the error is logged and the managers stay null;
            // later calls then fail inside their own try blocks and only log.
            sensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
        } catch (Exception e) {
            Utils.logError(e.getMessage());
        }
    }

    public void setListener(OrientationListener listener) {
        try {
            // Setting the same listener again returns early, so the sensor is not registered a
            // second time; a different listener replaces the old one and registers again.
            if (this.listener == listener)
                return;

            this.listener = listener;
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        } catch (Exception e) {
            Utils.logError(e.getMessage());
        }
    }
    public void stop() {
        try {
            sensorManager.unregisterListener(this);
            listener = null;
        } catch (Exception e) {
            Utils.logError(e.getMessage());
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, this.gravity, 0, 3);
            updateOrientation();
        }
    }
    public void updateOrientation() {
        try {
            // Dividing by 9.81 expresses the readings in g.
            double ax=gravity[0]/9.81f;
            double ay=gravity[1]/9.81f;
            double az=gravity[2]/9.81f;

            // Pitch and roll are atan of one axis over the length of the other two. Roll's sign is
            // flipped twice, so it ends up positive. Flat face up, (0,0,9.81) gives pitch 0, roll
            // 0 and gravityZ 1. Upright, (0,9.81,0) divides 1 by 0, which gives Infinity in
            // double, so pitch is −90.
            float pitch=(float) -Math.atan(ay/Math.sqrt(ax*ax+az*az))*degreesPerRadian;
            float roll=(float) -Math.atan(ax/Math.sqrt(ay*ay+az*az))*degreesPerRadian;
            roll*=-1;

            float yaw=0;
            // After stop the listener is null; the NullPointerException this causes is caught and
            // logged.
            listener.onOrientation(yaw,pitch, roll, (float)az);

        } catch (Exception e) {
            Utils.logError(e.getMessage());
        }
    }
}
