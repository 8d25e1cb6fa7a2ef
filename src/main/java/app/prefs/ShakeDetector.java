/*
 * Reports a shake to a registered listener, based on accelerometer readings. The constructor looks
 * up the default accelerometer, start registers this object for updates and stop removes it, so
 * readings only arrive between those two calls. Each reading's overall acceleration is compared
 * with gravity, and every second strong reading fires onShake.
 */
package app.prefs;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {

    public SensorManager sensorManager;
    public Sensor sensor;

    public ShakeListener listener;
    public int shakeCount = 0;

    public ShakeDetector(Context context) {

        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void start() {
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float xAcceleration = event.values[0];
        float yAcceleration = event.values[1];
        float zAcceleration = event.values[2];

        double netForce = Math.sqrt(Math.pow(xAcceleration, 2) +
                Math.pow(yAcceleration, 2) + Math.pow(zAcceleration, 2));

        // A reading counts when its magnitude differs from gravity (about 9.81) by more than 17:
        // for (0, 0, 28) the magnitude is 28, and 28 minus 9.81 is about 18.2, so it counts.
        double forceThreshold = 17;

        // 최고점 충족 장치의 값
        if (Math.abs(netForce - SensorManager.GRAVITY_EARTH) > forceThreshold) {
            // The count has no time window, so two strong readings any distance apart trigger a
            // shake.
            shakeCount++;
            if (listener != null && shakeCount >= 2) { // 2회 감지 시 알림
                listener.onShake();
                shakeCount = 0;
            }
        }

    }

    public interface ShakeListener {
        public void onShake();
    }
}
