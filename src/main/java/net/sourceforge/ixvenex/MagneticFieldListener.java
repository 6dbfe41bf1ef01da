/*
 * A SensorEventListener holding only the activity, which reads cameraController at each event, so
 * the controller the activity holds at that moment gets the reading.
 */
package net.sourceforge.ixvenex;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Forwards every magnetic field event to the camera controller.
 */
final class MagneticFieldListener implements SensorEventListener
{
    final MainActivity activity;

    MagneticFieldListener(MainActivity mainactivity)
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
        // The event is passed through unchanged, with no filtering.
        activity.cameraController.handleMagneticField(sensorevent);
    }
}
