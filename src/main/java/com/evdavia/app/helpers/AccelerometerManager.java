package com.evdavia.app.helpers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

/**
 * Static shake detector; every caller shares one sensor registration, one listener and one
 * configuration.
 */
public class AccelerometerManager {
    /**
     * *** CONFIGURABLE PARAMETERS *******
     */
    // you could change these to suit your need
    private static int interval = 3000;  // minimum interval between shakes, in milliseconds
    /**
     * Compared against the sum of x, y and z changes between two readings, not against a vector
     * magnitude.
     */
    private static float threshold = 15; // threshold for shakiness; the larger it is, the harder the user has to shake the phone
    /**
     * *** END OF CONFIGURABLE PARAMETERS *******
     */

    private static SensorManager sensorManager;
    private static Sensor sensor;
    /**
     * One shared instance, so stopListening can unregister exactly what startListening registered.
     */
    private static SensorEventListener sensorEventListener = new SensorEventListener() {

        private long now = 0;
        private long timeDiff = 0;
        private long lastUpdate = 0;
        private long lastShake = 0;

        private float x = 0;
        private float y = 0;
        private float z = 0;
        private float lastX = 0;
        private float lastY = 0;
        private float lastZ = 0;
        private float force = 0;

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // ignore
        }

        @SuppressWarnings("deprecation")
        public void onSensorChanged(SensorEvent event) {
            // use the event timestamp as reference
            // so the manager precision won't depends
            // on the timestamp that is provided by the system
            now = event.timestamp;

            x = event.values[0];
            y = event.values[1];
            z = event.values[2];

            // A lastUpdate of 0 marks the first reading; it only seeds the baseline so the first
            // event can never count as a shake.
            if (lastUpdate == 0) {
                lastUpdate = now;
                lastShake = now;
                lastX = x;
                lastY = y;
                lastZ = z;
            } else {
                timeDiff = now - lastUpdate;

                // Readings with a non-increasing timestamp are skipped and keep the previous
                // baseline.
                if (timeDiff > 0) {
                    // Example: a sum of 1+2+9.8=12.8 moving to 20+5+9.8=34.8 gives a force of 22,
                    // which is over the default 15.
                    force = Math.abs(x + y + z - lastX - lastY - lastZ);
                    if (Float.compare(force, threshold) > 0) {
                        // event.timestamp is in nanoseconds, interval in milliseconds.
                        if (now - lastShake >= interval * 1000000L) {
                            // trigger shake event
                            listener.onShake(force);
                        }
                        // Updated on every reading over the threshold, even a suppressed one, so
                        // continuous shaking keeps delaying the next callback.
                        lastShake = now;
                    }
                    // The baseline always moves to the newest reading, so force is the change
                    // between consecutive readings.
                    lastX = x;
                    lastY = y;
                    lastZ = z;
                    lastUpdate = now;
                }
            }
        }

    };
    private static AccelerometerListener listener;
    /**
     * Null until the first isSupported call; after that the answer is cached and never recomputed.
     */
    private static Boolean supported;
    private static boolean running = false;
    private static Context mContext;

    /**
     * Returns true if the manager is listening to accelerometer changes
     */
    public static boolean isListening() {
        return running;
    }

    /**
     * Unregisters listeners
     */
    public static void stopListening() {
        // Cleared before unregistering, so isListening reports false even if unregistering throws.
        running = false;
        try {
            if (sensorManager != null && sensorEventListener != null) {
                sensorManager.unregisterListener(sensorEventListener);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true if at least one Accelerometer sensor is available
     */
    public static boolean isSupported(Context context) {
        // Stored even when support is already cached; startListening depends on this context.
        mContext = context != null ? context.getApplicationContext() : null;

        if (supported == null) {
            if (mContext != null) {
                sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);

                // Get all sensors in device
                @SuppressWarnings("deprecation") List<Sensor> sensors = sensorManager.getSensorList(
                        Sensor.TYPE_ACCELEROMETER);

                supported = sensors.size() > 0;
            } else {
                // A null context on the first call caches false for good.
                supported = Boolean.FALSE;
            }
        }
        return supported;
    }

    /**
     * Configure the listener for shaking
     *
     * @param threshold
     *         minimum acceleration variation for considering shaking
     * @param interval
     *         minimum interval between to shake events
     */
    public static void configure(int threshold, int interval) {
        // Affects later readings immediately, including on a listener that is already running.
        AccelerometerManager.threshold = threshold;
        AccelerometerManager.interval = interval;
    }

    /**
     * Registers a listener and start listening
     *
     * @param accelerometerListener
     *         callback for shake events
     */
    public static void startListening(AccelerometerListener accelerometerListener) {
        // Precondition: isSupported must already have run with a non-null context, since mContext
        // is used directly here.
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);

        // Take all sensors in device
        @SuppressWarnings("deprecation") List<Sensor> sensors = sensorManager.getSensorList(
                Sensor.TYPE_ACCELEROMETER);

        if (sensors.size() > 0) {
            sensor = sensors.get(0);
            // running is true only if the platform accepted the registration.
            running = sensorManager.registerListener(sensorEventListener, sensor, SensorManager
                    .SENSOR_DELAY_UI);
        }
        // Set even when no accelerometer exists; in that case it is simply never called.
        listener = accelerometerListener;
    }

    /**
     * Registers a listener and start listening
     *
     * @param accelerometerListener
     *         callback for shake events
     * @param threshold
     *         minimum acceleration variation for considering shaking
     * @param interval
     *         minimum interval between to shake events
     */
    public static void startListening(AccelerometerListener accelerometerListener, int
            threshold, int interval) {
        // Configures before registering, so the first readings already use the new values.
        configure(threshold, interval);
        startListening(accelerometerListener);
    }

    /**
     * The listener that listen to events from the accelerometer listener
     */
    public interface AccelerometerListener {

        /**
         * Called on the sensor callback thread with the force that crossed the threshold.
         */
        void onShake(float force);
    }
}
