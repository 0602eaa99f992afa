/*
 * Runs the iBeacon demo screen with its real bound service and injects adverts through BleScans.
 * One test checks that an advert matching the screen's region produces a list row with UUID,
 * major, minor and distance, and that the row disappears after 12 s without adverts. Another
 * checks that non-matching adverts produce no row. A third checks that the shared layout's first
 * button leaves the activity running.
 */
package com.taobao.mteam.ibeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
    /**
     * Adverts with this UUID and major 1, minor 1 are listed. The same UUID with minor 2 is not,
     * so the screen's region is narrower than the UUID alone.
     */
    private static final String TEST_UUID = "2da00be6-4d40-4336-ba48-fba4d0ec27ec";

    private MyActivity mActivity;
    private ListView mList;

    @Before
    public void startDemo() {
        // bindService creates the service and calls onBind, as Android does
        System.setProperty("robolectric.bindRealServices", "true");
        // A fresh manager keeps ranging state and registered regions from an earlier test out of
        // this one.
        ReflectionHelpers.setStaticField(IBeaconManager.class, "sInstance", null);
        BleScans.enableBluetooth();
        mActivity = Robolectric.buildActivity(MyActivity.class).setup().get();
        // Lets bindService and the service connection callbacks run, so the scan callbacks exist
        // before any advert is injected.
        shadowOf(Looper.getMainLooper()).idle();
        // Every test reads its rows from this list.
        mList = mActivity.findViewById(R.id.beacon_list);
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
    }

    /** A beacon of a monitored and ranged region gets a row with its major, minor and distance; leaving removes it. */
    @Test
    public void listsBeaconOfRegionAndRemovesRowOnExit() {
        // An RSSI of -65 against a txPower of -59 is expected to give the 2.01 m asserted below.
        BleScans.scan("D0:39:72:CD:76:10", -65, BleScans.iBeacon(TEST_UUID, 1, 1, -59));
        // One second of looper time lets the ranging results posted to the UI reach the adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ListAdapter adapter = mList.getAdapter();
        assertEquals(1, mList.getChildCount());
        TextView uuid = adapter.getView(0, null, mList).findViewById(R.id.uuid);
        TextView distance = adapter.getView(0, null, mList).findViewById(R.id.distance);
        assertEquals(TEST_UUID, uuid.getText().toString());
        // The pattern accepts either '.' or ',' as decimal separator, so the check does not depend
        // on how the number is formatted. The text itself is the failure message.
        assertTrue(distance.getText().toString(), distance.getText().toString().matches("iBeacons:\nmajor:1,minor:1distance:2[.,]01m"));

        // With no further adverts for 12 s the beacon counts as gone and its row is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(0, mList.getChildCount());
    }

    /** The shared layout's button does nothing here, and the screen keeps running. */
    @Test
    public void debugButtonLeavesScreenRunning() {
        // The button has no id in this test, so it is reached by position: the first child of the
        // content view's root.
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();

        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void beaconOfUnknownRegionIsIgnored() {
        // A UUID outside the monitored region.
        BleScans.scan("D0:39:72:CD:76:10", -65, BleScans.iBeacon("11111111-2222-3333-4444-555555555555", 1, 1, -59));
        // The right UUID but minor 2; neither advert may add a row.
        BleScans.scan("7C:66:9D:8F:80:A4", -65, BleScans.iBeacon(TEST_UUID, 1, 2, -59));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(0, mList.getAdapter().getCount());
    }
}
