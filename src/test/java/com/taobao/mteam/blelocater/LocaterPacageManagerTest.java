/*
 * Runs the locating stack end to end under Robolectric. setUp clears the static instances so every
 * test builds a fresh manager, Wi-Fi scanner and engine. The test then loads the bundled data
 * file, starts locating and feeds one Wi-Fi scan batch. It waits until the listener has reported a
 * position, then stops locating and checks that both service bindings and the scan receiver are
 * released. Positions land in a synchronized list because idleUntil polls it on the test thread
 * while the locate threads may add to it.
 */
package com.taobao.mteam.blelocater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.taobao.mteam.blelocater.service.WifiScanActivity;
import com.taobao.mteam.ibeacon.BleScans;
import com.taobao.mteam.localoc.loader.AssetDataLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocaterPacageManagerTest {
    /**
     * Each entry is a lat, lon, layer triple. The list is synchronized because the listener may
     * run on a locate thread while idleUntil reads it on the test thread.
     */
    private final List<double[]> mFixes = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set by the asset loader's callback. It must be filled before startLocating reads it.
     */
    private String mDataFile;

    @Before
    public void setUp() {
        // bindService creates the service and calls onBind with the app's intent, as Android does
        System.setProperty("robolectric.bindRealServices", "true");
        // Cleared before the manager is built, so its service starts on an empty engine and not on
        // a previous test's data or readings.
        LocatingTests.resetSingletons();
        // A null static instance makes getInstance create a manager for this test's application
        // instead of reusing one bound in an earlier sandbox.
        ReflectionHelpers.setStaticField(LocaterPacageManager.class, "sBleLocationManager", null);
        // Same for the Wi-Fi scanner, so its receiver is registered on this test's application and
        // can be checked as removed at the end.
        ReflectionHelpers.setStaticField(WifiScanActivity.class, "imp_", null);
        BleScans.enableBluetooth();
    }

    @After
    public void tearDown() {
        // The property is process-wide, so it is cleared to keep later test classes in the same
        // JVM from binding real services unexpectedly.
        System.clearProperty("robolectric.bindRealServices");
    }

    /**
     * Only BSSID, SSID and level are set; every other field keeps its default.
     */
    static ScanResult accessPoint(String bssid, String ssid, int level) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.SSID = ssid;
        result.level = level;
        return result;
    }

    /** One Wi-Fi scan batch reaches WifiScanActivity's receiver; the rescans it asks for find nothing more. */
    static void wifiScan(ScanResult... results) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowWifiManager wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
        wifi.setScanResults(Arrays.asList(results));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // runOneTask delivers the broadcast to the receiver. The results are emptied before idle()
        // so that rescans the receiver requests while idling find nothing and do not repeat the
        // batch.
        shadowOf(Looper.getMainLooper()).runOneTask();
        wifi.setScanResults(Collections.emptyList());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The asset data file handed to the service, then Wi-Fi scans of its fingerprints, give fixes until stopped. */
    @Test
    public void reportsFixFromDataFileAndWifiScans() {
        Application app = RuntimeEnvironment.getApplication();
        // The path is read on the next lines without idling, so this relies on AssetDataLoader
        // calling back before load returns.
        new AssetDataLoader().load(app, path -> mDataFile = path);
        LocaterPacageManager manager = LocaterPacageManager.getInstance(app);
        LocaterLocationNotify listener = data -> mFixes.add(new double[]{data.lat, data.lon, data.layer});

        manager.startLocating(listener, mDataFile);
        // Lets the service binding and its start-up finish before the scan arrives, so the
        // scanner's receiver is in place.
        shadowOf(Looper.getMainLooper()).idle();
        // Two access points at -84 and -44 dBm. The asserted coordinates and layer depend on the
        // fingerprints in the bundled data file, so changing that asset changes these
        // expectations.
        wifiScan(accessPoint("00:1a:2b:3c:4d:01", "lib-wifi", -84), accessPoint("00:1a:2b:3c:4d:02", "lib-wifi", -44));
        LocatingTests.idleUntil(() -> !mFixes.isEmpty());

        assertEquals(30.3002, mFixes.get(0)[0], 1e-9);
        assertEquals(120.1093, mFixes.get(0)[1], 1e-9);
        assertEquals(1, (int) mFixes.get(0)[2]);

        // Unbinding only completes once the looper runs, which is why idle() comes before the
        // assertions.
        manager.stopLocating(listener);
        shadowOf(Looper.getMainLooper()).idle();
        // the manager's binding and, as the service is destroyed, the service's beacon binding
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
        // and the Wi-Fi scan's receiver
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)).isEmpty());
    }
}
