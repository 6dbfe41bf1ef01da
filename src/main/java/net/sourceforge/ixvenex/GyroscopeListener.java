package net.sourceforge.ixvenex;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Forwards every gyroscope event to the camera controller.
 */
final class GyroscopeListener implements SensorEventListener
{
    final MainActivity activity;

    GyroscopeListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public final void onAccuracyChanged(Sensor sensor, int i)
    {
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorevent)
    {
        activity.cameraController.handleMagneticField(sensorevent);
    }
}
