/*
 * Both sensor callbacks have empty bodies, so any events or accuracy changes sent to this listener
 * are ignored.
 */
package evnora.trackmycar.tools;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class TMCSensorListener implements SensorEventListener {

    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
