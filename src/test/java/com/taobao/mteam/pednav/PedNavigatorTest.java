package com.taobao.mteam.pednav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PedNavigatorTest {

    private int mSteps;

    /** Walking: linear acceleration swinging every 300 ms, fed to the sensor listeners, is counted as steps. */
    @Test
    public void countsStepsFromLinearAcceleration() {
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE));
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        sensors.addSensor(accel);
        PedNavigator ped = new PedNavigator(ctx, (x, y, z, threshold, zRot) -> mSteps++);
        ped.start();
        for (int i = 0; i < 60; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            float a = (i / 3) % 2 == 0 ? 3f : -3f;
            sensors.sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accel, new float[]{a, 0, 0}).build());
        }
        assertTrue(mSteps >= 5);

        ped.stop();
        int counted = mSteps;
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[]{3, 0, 0}).build());
        assertEquals(counted, mSteps);
    }
}
