/*
 * Checks that WifiScanActivity averages each access point's level over the scan batches it
 * received and empties its store on read. Two batches for one access point at -50 and -60 dBm give
 * a single entry, and a second read returns an empty string.
 */
package com.taobao.mteam.blelocater;

import static org.junit.Assert.assertEquals;

import com.taobao.mteam.blelocater.service.WifiScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WifiScanActivityTest {
    /** Each access point's level is averaged over the scan batches received since the last read. */
    @Test
    public void averagesLevelsOfScanBatches() {
        // Clears the static instance so that GetInstance builds a scanner whose receiver belongs
        // to this test's application.
        ReflectionHelpers.setStaticField(WifiScanActivity.class, "imp_", null);
        WifiScanActivity wifi = WifiScanActivity.GetInstance();
        wifi.Init(RuntimeEnvironment.getApplication());
        LocaterPacageManagerTest.wifiScan(LocaterPacageManagerTest.accessPoint("00:1a:2b:3c:4d:01", "lib-wifi", -50));
        LocaterPacageManagerTest.wifiScan(LocaterPacageManagerTest.accessPoint("00:1a:2b:3c:4d:01", "lib-wifi", -60));

        // The entry is BSSID followed by SSID, then '#', the mean level, and a '$' terminator;
        // (-50 + -60) / 2 = -55.
        assertEquals("00:1a:2b:3c:4d:01lib-wifi#-55$", wifi.GetScanResultsRSSI());
        assertEquals("", wifi.GetScanResultsRSSI());
    }
}
