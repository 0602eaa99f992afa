/*
 * One shadow instance holds the scans, the fingerprints and the last answer, and the methods that
 * change or read these are synchronized. nativeUpdateScan replaces only the latest scan of its
 * kind, while nativeStoreData and nativeLoadMap append fingerprints, with their layer ids in a
 * parallel list. calc merges both scans, a Wi-Fi reading winning on a shared key, unless a
 * non-empty scanResult is passed, and returns the first fingerprint at the smallest distance.
 * nativeClear and nativeDestroy drop fingerprints and scans but keep the layers; layers, steps,
 * heading and pressure are read only by the debug string.
 */
package com.taobao.mteam.stub;

import com.taobao.mteam.localoc.FingerInfo;
import com.taobao.mteam.localoc.LocalLocation;
import com.taobao.mteam.localoc.Point;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the native locating engine (library "blelocaloc", the natives of LocalLocation),
 * served to Robolectric as a shadow (src/test/resources/robolectric.properties). It keeps the
 * layers, the fingerprints stored or loaded, the last scan of each kind (a Wi-Fi scan ends with
 * '$', a BLE one does not), steps and pressure; calcLocation answers the point of the stored
 * fingerprint nearest to both latest scans, or null without data.
 *
 * Data file "localdatafile": 8 bytes "LOCALDAT", the version as int32 little-endian at offset 8,
 * then UTF-8 lines "layerId,x,y,angle,fingerprint" (x longitude, y latitude, fingerprint
 * "key#rssi$key#rssi").
 */
@Implements(value = LocalLocation.class, isInAndroidSdk = false)
public class ShadowLocalLocation {
    private static final int MISSING_RSSI = -100;

    private final Map<Integer, double[]> mLayers = new HashMap<>();
    private final List<FingerInfo> mFingers = new ArrayList<>();
    private final List<Integer> mFingerLayers = new ArrayList<>();
    private final Map<String, Integer> mBleScan = new HashMap<>();
    private final Map<String, Integer> mWifiScan = new HashMap<>();
    private int mSteps;
    private double mHeading;
    private boolean mPressureEnabled;
    private float mPressure;
    private boolean mStarted;
    private Point mLast;

    @Implementation
    protected int nativeInit(String path) {
        return 0;
    }

    @Implementation
    protected int nativeAddLayer(int layerId, double botLeftLon, double botLeftLat, double topRightLon,
            double topRightLat, int width, int height) {
        mLayers.put(layerId, new double[]{botLeftLon, botLeftLat, topRightLon, topRightLat, width, height});
        return 0;
    }

    @Implementation
    protected int nativeStart() {
        mStarted = true;
        return 0;
    }

    @Implementation
    protected int nativeStop() {
        mStarted = false;
        return 0;
    }

    @Implementation
    protected synchronized int nativeUpdateScan(String fingerPrint) {
        Map<String, Integer> kind = fingerPrint != null && fingerPrint.endsWith("$") ? mWifiScan : mBleScan;
        kind.clear();
        kind.putAll(parse(fingerPrint));
        return 0;
    }

    @Implementation
    protected int nativeUpdateStep(int steps, double angle) {
        mSteps = steps;
        mHeading = angle;
        return 0;
    }

    @Implementation
    protected void nativeEnablePressure() {
        mPressureEnabled = true;
    }

    @Implementation
    protected void nativeUpdatePressure(float pressure) {
        mPressure = pressure;
    }

    @Implementation
    protected Point nativeCalcLocation(String scanResult) {
        return calc(scanResult);
    }

    @Implementation
    protected Point nativeCalcLocation(String scanResult, int angle) {
        return calc(scanResult);
    }

    @Implementation
    protected synchronized int nativeStoreData(String source, int layerId, FingerInfo[] fingers) {
        for (FingerInfo finger : fingers) {
            mFingers.add(finger);
            mFingerLayers.add(layerId);
        }
        return fingers.length;
    }

    /** Returns the number of fingerprints read, or -1 for a missing or foreign file. */
    @Implementation
    protected synchronized int nativeLoadMap(String path) {
        try {
            byte[] data = Files.readAllBytes(new File(path).toPath());
            if (data.length < 12 || !new String(data, 0, 8, StandardCharsets.US_ASCII).equals("LOCALDAT")) {
                return -1;
            }
            int count = 0;
            for (String line : new String(data, 12, data.length - 12, StandardCharsets.UTF_8).split("\n")) {
                String[] f = line.split(",", 5);
                if (f.length == 5) {
                    FingerInfo finger = new FingerInfo();
                    finger.x = Double.parseDouble(f[1]);
                    finger.y = Double.parseDouble(f[2]);
                    finger.angle = Integer.parseInt(f[3]);
                    finger.fingerprint = f[4];
                    nativeStoreData(path, Integer.parseInt(f[0]), new FingerInfo[]{finger});
                    count++;
                }
            }
            return count;
        } catch (Exception e) {
            return -1;
        }
    }

    @Implementation
    protected synchronized void nativeClear() {
        mFingers.clear();
        mFingerLayers.clear();
        mBleScan.clear();
        mWifiScan.clear();
    }

    @Implementation
    protected synchronized String nativeGetDebugString() {
        return "layers=" + mLayers.size() + " fingerprints=" + mFingers.size() + " scan=" + (mBleScan.size()
                + mWifiScan.size()) + " steps=" + mSteps + " heading=" + mHeading + " pressure=" + (mPressureEnabled ? mPressure : "off")
                + " started=" + mStarted + " last=" + (mLast == null ? "none" : mLast.x + "," + mLast.y);
    }

    @Implementation
    protected void nativeDestroy() {
        nativeClear();
    }

    @Implementation
    protected synchronized int nativeReinit() {
        mBleScan.clear();
        mWifiScan.clear();
        mSteps = 0;
        return 0;
    }

    /** Replaying a recorded run is not part of this stand-in. */
    @Implementation
    protected int nativeReback(String file) {
        return -1;
    }

    private synchronized Point calc(String scanResult) {
        Map<String, Integer> scan = new HashMap<>(mBleScan);
        scan.putAll(mWifiScan);
        scan = scanResult == null || scanResult.isEmpty() ? scan : parse(scanResult);
        if (scan.isEmpty() || mFingers.isEmpty()) {
            return null;
        }
        int best = 0;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < mFingers.size(); i++) {
            double d = distance(scan, parse(mFingers.get(i).fingerprint));
            if (d < bestDistance) {
                best = i;
                bestDistance = d;
            }
        }
        FingerInfo finger = mFingers.get(best);
        mLast = new Point(finger.x, finger.y, mFingerLayers.get(best), bestDistance);
        return mLast;
    }

    /** Parses "key#rssi$key#rssi", a trailing or leading '$' allowed. */
    public static Map<String, Integer> parse(String fingerPrint) {
        Map<String, Integer> rssi = new HashMap<>();
        for (String item : fingerPrint == null ? new String[0] : fingerPrint.split("\\$")) {
            int sharp = item.lastIndexOf('#');
            if (sharp > 0) {
                rssi.put(item.substring(0, sharp), Integer.parseInt(item.substring(sharp + 1).trim()));
            }
        }
        return rssi;
    }

    /** Euclidean distance of two fingerprints over all keys of both, a missing key at -100. */
    public static double distance(Map<String, Integer> a, Map<String, Integer> b) {
        Set<String> keys = new HashSet<>(a.keySet());
        keys.addAll(b.keySet());
        double sum = 0;
        for (String key : keys) {
            double d = a.getOrDefault(key, MISSING_RSSI) - b.getOrDefault(key, MISSING_RSSI);
            sum += d * d;
        }
        return Math.sqrt(sum);
    }
}
