/*
 * Drives the pedometer screen with synthetic linear-acceleration events and reads the step count
 * from its TextView. Pausing the activity must unregister every sensor listener and freeze the
 * count. A second test checks that the shared layout's first button leaves the activity running.
 */
package com.taobao.mteam.pednav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
    /** Walking (linear acceleration swinging every 300 ms) is counted as steps on screen while the activity is resumed. */
    @Test
    public void countsStepsFromLinearAcceleration() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // The sensor is added before setup so the activity finds it when it registers on resume;
        // the empty listener list after pause proves it did.
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        sensors.addSensor(accel);
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        TextView count = controller.get().findViewById(R.id.count);

        // 60 events 100 ms apart cover 6 s. (i / 3) % 2 flips the sign every three events: i =
        // 0..2 gives +3, 3..5 gives -3, so the sign changes every 300 ms and a full swing takes
        // 600 ms. That gives 10 swings, while the test only demands 5 steps.
        for (int i = 0; i < 60; i++) {
            // Moving the clock before each event makes anything that reads the system clock see
            // events 100 ms apart instead of all at once.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            float a = (i / 3) % 2 == 0 ? 3f : -3f;
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[]{a, 0, 0}).build());
        }
        int steps = Integer.parseInt(count.getText().toString());
        // The count is kept for the next check, since it must not grow once the activity is
        // paused.
        assertTrue(steps >= 5);

        // pause unregisters the listener, so events sent afterwards would not change the count.
        controller.pause();
        assertTrue(sensors.getListeners().isEmpty());
        assertEquals(steps, Integer.parseInt(count.getText().toString()));
    }

    /** The shared layout's button does nothing here, and the screen keeps running. */
    @Test
    public void debugButtonLeavesScreenRunning() {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();

        assertFalse(activity.isFinishing());
    }
}
