/*
 * Forwards every accelerometer reading to the activity's camera controller and ignores accuracy
 * changes.
 */
package net.sourceforge.ixvenex;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class AccelerometerListener implements SensorEventListener
{
    final MainActivity activity;

    AccelerometerListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int i)
    {
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorevent)
    {
        // All sensor handling, including any filtering of the event, happens in
        // handleAccelerometer, and this listener keeps no state of its own.
        activity.cameraController.handleAccelerometer(sensorevent);
    }
}
