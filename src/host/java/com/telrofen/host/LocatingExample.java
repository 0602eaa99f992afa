package com.telrofen.host;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.taobao.mteam.blelocater.LocaterLocationNotify;
import com.taobao.mteam.blelocater.LocaterPacageManager;
import com.taobao.mteam.localoc.loader.DownloadDataLoader;
import com.taobao.mteam.stub.LocatingServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's example of the BLE locating library (com.taobao.mteam) used as its caller uses it:
 * it serves its own fingerprint data from the locating-server stand-in, loads it with
 * DownloadDataLoader, starts LocaterPacageManager on the file and prints each onLocationChanged,
 * while it hands the device a Wi-Fi scan at each of its points through Robolectric, the app's host here.
 */
public class LocatingExample {
    /** Lines "layerId,longitude,latitude,angle,fingerprint": three points and the Wi-Fi heard at each. */
    private static final String DATA = "1,120.106100,30.298900,0,00:1a:2b:3c:4d:01lib-wifi#-45$00:1a:2b:3c:4d:02lib-wifi#-80\n"
            + "1,120.107700,30.299500,0,00:1a:2b:3c:4d:01lib-wifi#-65$00:1a:2b:3c:4d:02lib-wifi#-60\n"
            + "2,120.109300,30.300200,0,00:1a:2b:3c:4d:01lib-wifi#-85$00:1a:2b:3c:4d:03lib-wifi#-50\n";
    /** The walk: the levels (access points 01, 02, 03) of one Wi-Fi scan at each step. */
    private static final int[][] WALK = {{-47, -78, -100}, {-63, -62, -100}, {-86, -100, -52}};

    public static void main(String[] args) {
        // bindService creates the service, as Android does
        System.setProperty("robolectric.bindRealServices", "true");
        Result result = JUnitCore.runClasses(Walk.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs the walk in Robolectric's sandbox (not a test: the host's part). */
    @RunWith(RobolectricTestRunner.class)
    public static class Walk {
        @Test
        public void run() throws Exception {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write("LOCALDAT".getBytes(StandardCharsets.US_ASCII));
            data.write(new byte[]{1, 0, 0, 0});
            data.write(DATA.getBytes(StandardCharsets.UTF_8));
            LocatingServer server = LocatingServer.start(0, data.toByteArray());
            DownloadDataLoader.CONFIG_URL = server.configUrl();
            Application app = RuntimeEnvironment.getApplication();

            // the caller's part
            String[] file = new String[1];
            new DownloadDataLoader().load(app, path -> file[0] = path);
            runUntil(() -> file[0] != null);
            List<String> fixes = Collections.synchronizedList(new ArrayList<String>());
            LocaterLocationNotify notify = location -> {
                fixes.add(String.format(Locale.US, "layer %d, lon %.4f, lat %.4f", location.layer, location.lon,
                        location.lat));
                System.out.println(fixes.get(fixes.size() - 1));
            };
            LocaterPacageManager manager = LocaterPacageManager.getInstance(app);
            manager.startLocating(notify, file[0]);
            shadowOf(Looper.getMainLooper()).idle();

            // the device's part
            for (int[] levels : WALK) {
                List<ScanResult> scan = new ArrayList<>();
                String heard = "-- Wi-Fi scan:";
                for (int i = 0; i < levels.length; i++) {
                    if (levels[i] > -100) {
                        ScanResult ap = new ScanResult();
                        ap.BSSID = "00:1a:2b:3c:4d:0" + (i + 1);
                        ap.SSID = "lib-wifi";
                        ap.level = levels[i];
                        scan.add(ap);
                        heard += " " + ap.BSSID + " " + ap.level + " dBm";
                    }
                }
                System.out.println(heard);
                wifiScan(app, scan);
                String before = fixes.isEmpty() ? "" : fixes.get(fixes.size() - 1);
                // the scan is read within 11 passes of 100 ms; each pass with a fix reports it
                runUntil(() -> !fixes.isEmpty() && !fixes.get(fixes.size() - 1).equals(before));
            }
            manager.stopLocating(notify);
            server.stop();
        }

        /** One scan batch reaches the scan receiver; the rescan it asks for finds nothing more. */
        private static void wifiScan(Application app, List<ScanResult> results) {
            ShadowWifiManager wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
            wifi.setScanResults(results);
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            shadowOf(Looper.getMainLooper()).runOneTask();
            wifi.setScanResults(Collections.<ScanResult>emptyList());
        }

        /** Runs the main looper 100 ms at a time (the locate thread follows the same clock), for at most 20 s. */
        private static void runUntil(BooleanSupplier done) throws InterruptedException {
            long deadline = System.currentTimeMillis() + 20000;
            while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(1);
            }
        }
    }
}
