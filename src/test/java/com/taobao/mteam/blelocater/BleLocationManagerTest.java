/*
 * Drives BleLocationManager end to end under Robolectric. Fingerprints are stored in
 * LocalSearchMapImple, simulated advertisements are fed through BleScans, and fixes reach the
 * BleLocationNotify listener on the main looper. Each test starts from reset singletons and a
 * cleared manager instance, with real service binding on so that startLocating binds the locating
 * service. The tests check the reported position and layer, that a newer scan replaces older
 * readings, that stopping unbinds and ends ranging, and that stored data is needed for any fix.
 */
package com.taobao.mteam.blelocater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.taobao.mteam.blebase.LocalSearchMapImple;
import com.taobao.mteam.blelocater.service.LocationData;
import com.taobao.mteam.ibeacon.BleScans;
import com.taobao.mteam.ibeacon.IBeaconConsumer;
import com.taobao.mteam.ibeacon.IBeaconManager;
import com.taobao.mteam.ibeacon.Region;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleLocationManagerTest {
    /**
     * Each fix is stored as lat, lon and layer, in arrival order.
     */
    private final List<double[]> mFixes = new ArrayList<>();
    /**
     * Regions the beacon library ranges after stopLocating; this list must stay empty.
     */
    private final List<Region> mRanged = new ArrayList<>();
    private final BleLocationNotify mListener = new BleLocationNotify() {
        @Override
        public void onLocationChanged(LocationData locationData) {
            mFixes.add(new double[]{locationData.lat, locationData.lon, locationData.layer});
        }

        @Override
        public void updateDataRequired(String filePath, int dataVersion, BleLocationManager bleLocationManager) {
        }
    };
    private Application mApp;

    @Before
    public void setUp() {
        // bindService creates the service and calls onBind, as Android does
        System.setProperty("robolectric.bindRealServices", "true");
        LocatingTests.resetSingletons();
        // Without this, getInstance would return the manager built in an earlier test, together
        // with that test's state.
        ReflectionHelpers.setStaticField(BleLocationManager.class, "sBleLocationManager", null);
        mApp = RuntimeEnvironment.getApplication();
        BleScans.enableBluetooth();
        // Declares BLE support so that checkBleAvailability reports BLE_AVAILABLE.
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @After
    public void tearDown() {
        // Cleared so that real-service binding does not carry into other test classes.
        System.clearProperty("robolectric.bindRealServices");
    }

    /** BLE scans of stored fingerprints give fixes on the main thread; stopping unbinds and ends the ranging. */
    @Test
    public void reportsFixFromBleScansUntilStopped() {
        // Both fingerprints go to layer 2; finger takes longitude before latitude, as the expected
        // fix below shows.
        LocalSearchMapImple.getInstance(mApp).insertSignatures("test", 2, Arrays.asList(
                LocatingTests.finger(120.1061, 30.2989, "D03972CD7610#-60$7C669D8F80A4#-85"),
                LocatingTests.finger(120.1093, 30.3002, "D03972CD7610#-90$7C669D8F80A4#-58")));
        BleLocationManager manager = BleLocationManager.getInstance(mApp);
        assertEquals(BleLocationManager.BleAvailability.BLE_AVAILABLE, manager.checkBleAvailability());

        manager.startLocating(mListener);
        shadowOf(Looper.getMainLooper()).idle();
        // These are the fingerprints' addresses in colon form; -88 and -61 are closest to the
        // second fingerprint's -90 and -58.
        BleScans.scan("D0:39:72:CD:76:10", -88, new byte[]{2, 1, 6});
        BleScans.scan("7C:66:9D:8F:80:A4", -61, new byte[]{2, 1, 6});
        // Fixes come from a polling loop, so the test idles until the first one arrives.
        LocatingTests.idleUntil(() -> !mFixes.isEmpty());

        assertEquals(30.3002, mFixes.get(0)[0], 1e-9);
        assertEquals(120.1093, mFixes.get(0)[1], 1e-9);
        assertEquals(2, (int) mFixes.get(0)[2]);
        // getLastLocation holds the latest fix.
        assertEquals(30.3002, manager.getLastLocation().lat, 1e-9);

        // another user of the beacon library keeps the scan service running
        IBeaconManager.getInstanceForApplication(mApp).bind(new IBeaconConsumer() {
            @Override
            public void onIBeaconServiceConnect() {
            }

            @Override
            public Context getApplicationContext() {
                return mApp;
            }

            @Override
            public void unbindService(ServiceConnection connection) {
                mApp.unbindService(connection);
            }

            @Override
            public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
                return mApp.bindService(intent, connection, flags);
            }
        });
        // Stopping must end this manager's work even though another consumer is still bound.
        manager.stopLocating(mListener);
        shadowOf(Looper.getMainLooper()).idle();
        // the manager's binding and, as the service is destroyed, the service's beacon binding
        assertEquals(2, shadowOf(mApp).getUnboundServiceConnections().size());
        IBeaconManager.getInstanceForApplication(mApp).setRangeNotifier((beacons, region) -> mRanged.add(region));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // No ranging callback arrives in the two seconds after stopping, so ranging has ended.
        assertTrue(mRanged.isEmpty());
    }

    /** Three beacons, then only one: the fix follows the latest scan, not the silent beacons' old readings. */
    @Test
    public void fixFollowsLatestBleScanOnly() {
        LocalSearchMapImple search = LocalSearchMapImple.getInstance(mApp);
        // The layer 2 fingerprint expects three beacons at -60, while the layer 3 fingerprint
        // expects only the first one.
        search.insertSignatures("test", 2, Arrays.asList(
                LocatingTests.finger(120.1061, 30.2989, "D03972CD7610#-60$7C669D8F80A4#-60$7C669D8B8A97#-60")));
        search.insertSignatures("test", 3, Arrays.asList(LocatingTests.finger(120.1093, 30.3002, "D03972CD7610#-60")));
        BleLocationManager.getInstance(mApp).startLocating(mListener);
        shadowOf(Looper.getMainLooper()).idle();
        BleScans.scan("D0:39:72:CD:76:10", -60, new byte[]{2, 1, 6});
        BleScans.scan("7C:66:9D:8F:80:A4", -60, new byte[]{2, 1, 6});
        BleScans.scan("7C:66:9D:8B:8A:97", -60, new byte[]{2, 1, 6});
        LocatingTests.idleUntil(() -> !mFixes.isEmpty());
        // With all three beacons heard, the layer 2 fingerprint matches.
        assertEquals(2, (int) mFixes.get(0)[2]);

        // Now only the first beacon is heard; layer 3 can win only if the other two beacons'
        // earlier readings are dropped.
        BleScans.scan("D0:39:72:CD:76:10", -60, new byte[]{2, 1, 6});
        // the BLE scan is read every 21 passes of 100 ms, and each pass with a fix reports it
        LocatingTests.idleUntil(() -> mFixes.size() > 30);
        // More than 30 fixes means more than 21 passes since the first fix, so at least one read
        // has picked up the new scan.
        assertEquals(3, (int) mFixes.get(mFixes.size() - 1)[2]);
    }

    /** Without stored fingerprints, scans give no fix. */
    @Test
    public void noFixWithoutData() {
        BleLocationManager manager = BleLocationManager.getInstance(mApp);
        manager.startLocating(mListener);
        shadowOf(Looper.getMainLooper()).idle();
        BleScans.scan("D0:39:72:CD:76:10", -60, new byte[]{2, 1, 6});
        // Three seconds is 30 passes of 100 ms, more than 21, so the scan has been read at least
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(mFixes.isEmpty());
        // With no fix ever made, getLastLocation stays null.
        assertNull(manager.getLastLocation());
    }
}
