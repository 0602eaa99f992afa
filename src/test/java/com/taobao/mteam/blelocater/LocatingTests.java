package com.taobao.mteam.blelocater;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taobao.mteam.blebase.LocalRssiDataMap;
import com.taobao.mteam.blebase.LocalSearchMapImple;
import com.taobao.mteam.ibeacon.IBeaconManager;
import com.taobao.mteam.localoc.FingerInfo;
import com.taobao.mteam.localoc.LocalLocation;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the locating tests. */
public class LocatingTests {
    /** The library's singletons outlive a test in Robolectric's sandbox. */
    public static void resetSingletons() {
        ReflectionHelpers.setStaticField(IBeaconManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(LocalLocation.class, "sLocalLocation", null);
        ReflectionHelpers.setStaticField(LocalSearchMapImple.class, "sSearchMap", null);
        // drops the BLE readings of earlier tests
        LocalRssiDataMap.getInstance().getRssiMap();
    }

    public static FingerInfo finger(double x, double y, String fingerprint) {
        FingerInfo finger = new FingerInfo();
        finger.x = x;
        finger.y = y;
        finger.fingerprint = fingerprint;
        return finger;
    }

    /** Runs the main looper 100 ms at a time (the locate threads follow the same clock) until done, for at most 20 s. */
    public static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("no result in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.yield();
        }
    }
}
