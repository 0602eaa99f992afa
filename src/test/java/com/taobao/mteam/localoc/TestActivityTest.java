/*
 * Puts two fingerprints straight into the locating engine, starts TestActivity and taps its debug
 * button. After 5 s of looper time, the engine's debug string must end with the first
 * fingerprint's coordinates. The first fingerprint's RSSI pattern is the one the sample scan is
 * expected to match.
 */
package com.taobao.mteam.localoc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.taobao.mteam.blelocater.LocatingTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    /** The debug button starts the engine on the app's data; 5 s later it locates the sample scan. */
    @Test
    public void debugClickLocatesSampleScan() {
        // Resets the engine singletons so that init and storeData act on a fresh engine.
        LocatingTests.resetSingletons();
        LocalLocation.getInstance().init(RuntimeEnvironment.getApplication());
        // finger takes x then y, and the expected result below is "x,y" of the first entry. Each
        // fingerprint string is MAC#rssi entries separated by '$'.
        LocalLocation.getInstance().storeData("test", 1, Arrays.asList(
                LocatingTests.finger(120.1061, 30.2989, "D03972CD7610#-75$7C669D8F80A4#-85$7C669D8B8A97#-90"),
                LocatingTests.finger(120.1093, 30.3002, "D03972CD7610#-90$7C669D8F80A4#-60$7C669D8B8A97#-58")));
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
        // Five seconds of looper time cover the delay before the locate result is written.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        String debug = LocalLocation.getInstance().getDebugString();
        // Passing the whole debug string as the message shows what was located when the check
        // fails.
        assertTrue(debug, debug.endsWith("last=120.1061,30.2989"));
    }
}
