/*
 * Keeps one process-wide instance. The first getStepCounterData call on a device with a step
 * counter creates a TodayStepCounter and registers it with that sensor. Later calls reuse it and
 * just read today's and the recorded counts. Without the sensor the data carries only countSensor
 * "0".
 */
package com.norvarel.qu.open.stepcounter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.norvarel.qu.open.QApp;
import com.norvarel.qu.open.api.model.ApiResponse;

/**
 * Counts today's steps with the device's step counter, from the first time a page asks.
 */
public class StepCounterManager {

    private static final StepCounterManager sInstance = new StepCounterManager();

    /**
     * Created once and never replaced; the synchronized getter keeps two concurrent first calls
     * from registering two counters.
     */
    private TodayStepCounter stepCounter;

    public static StepCounterManager get() {
        return sInstance;
    }

    /**
     * "1" when the device has a step counter, else "0".
     */
    public String getCountSensorEnable() {
        Context context = QApp.get().getContext();
        // A null app context also answers "0".
        return context != null && getSensor(context) != null ? "1" : "0";
    }

    public synchronized ApiResponse.StepCounterData getStepCounterData(Context context) {
        ApiResponse.StepCounterData data = new ApiResponse.StepCounterData();
        Sensor sensor = getSensor(context);
        data.countSensor = sensor != null ? "1" : "0";
        if (sensor != null) {
            if (stepCounter == null) {
                // Built on the application context so the long-lived counter does not hold the
                // calling activity.
                stepCounter = new TodayStepCounter(context.getApplicationContext());
                SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                sensorManager.registerListener(stepCounter, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
            data.todayStepCount = stepCounter.getTodayStepCount();
            data.recordStepCount = stepCounter.getRecordStepCount();
        }
        return data;
    }

    private static Sensor getSensor(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
    }
}
