/*
 * Java front end to a native positioning library: a lazily created singleton forwards scans,
 * steps, pressure readings and map data to native methods and returns their results. Construction
 * initialises the native side and registers layer -1 plus layers 1 through 7, all with identical
 * bounds and size. A file path, set by init or loadData, gates storing fingerprints and computing
 * locations. The started flag, set by start and cleared by stop, gates scan and step updates.
 * Computed points pass through LocateAdjuster before they are returned.
 */
package com.taobao.mteam.localoc;

import android.content.Context;

import java.io.File;
import java.util.List;

public class LocalLocation {
    private static LocalLocation sLocalLocation;
    private boolean mIsStarted;
    private String sFileName;

    /**
     * Synchronized so that concurrent first calls build only one instance, and so run the native
     * init and layer setup once.
     */
    public static synchronized LocalLocation getInstance() {
        if (sLocalLocation == null) {
            sLocalLocation = new LocalLocation();
        }
        return sLocalLocation;
    }

    private LocalLocation() {
        nativeInit(null) ;

        // Layer -1 and layers 1 to 7 get the same corner coordinates and a 960 by 1899 size, so
        // eight layers exist before any map is loaded.
        this.addLayer(-1, 120.105507D, 30.298380D, 120.109895D, 30.300598D,
                960, 1899) ;
        for (int i = 1; i <= 7; i++) {
            this.addLayer(i, 120.105507D, 30.298380D, 120.109895D, 30.300598D,
                    960, 1899) ;
        }
    }

    public int updateScan(String fingerPrint) {
        // Returns -1 without touching native code until start has been called.
        return !this.mIsStarted ? -1 : nativeUpdateScan(fingerPrint) ;
    }

    public int addLayer(int layerId, double botLeftLongitude, double botLeftLatitude, double topRightLongitude, double topRightLatitud, int width,
            int height) {
        return nativeAddLayer(layerId, botLeftLongitude, botLeftLatitude,
                topRightLongitude, topRightLatitud, width, height) ;
    }

    /**
     * The flag is set before nativeStart runs, so the instance counts as started whatever the
     * native result. A repeated call returns 1 and skips the native call.
     */
    public int start() {
        if (!this.mIsStarted) {
            this.mIsStarted = true;
            return nativeStart() ;
        }
        return 1;
    }

    public int reback(String filename) {
        return nativeReback(filename) ;
    }

    public int stop() {
        // Stopping an instance that is not started returns -1 and skips nativeStop.
        if (!this.mIsStarted) {
            return -1;
        }
        this.mIsStarted = false;
        return nativeStop() ;
    }

    public int updateStep(int step, double angle) {
        return !this.mIsStarted ? -1 : nativeUpdateStep(step, angle) ;
    }

    public int loadData(String fileName) {
        // The name is stored even when null, and a null name then also disables storeData and
        // calcLocation until init or loadData sets a path again.
        this.sFileName = fileName ;
        return this.sFileName != null ? nativeLoadMap(this.sFileName) : -1 ;
    }

    public static String getLocalStorageFilePath(Context context) {
        // Without external storage the internal files dir is used, as DataLoader does.
        File dir = context.getExternalFilesDir(null) ;
        if (dir == null) {
            dir = context.getFilesDir() ;
        }
        String path = dir.getAbsolutePath() ;
        // The result is the chosen directory's absolute path with "/localdatafile" appended.
        return path + "/localdatafile" ;
    }

    public void init(Context context) {
        // A null context leaves any earlier file name unchanged.
        if (context != null)
            this.sFileName = getLocalStorageFilePath(context) ;
    }

    public void destroy() {
        nativeDestroy() ;
    }

    public void clear() {
        // The file's delete result is ignored, and native state is cleared even when no file name
        // is set.
        if (this.sFileName != null) {
            File file = new File(this.sFileName) ;
            file.delete() ;
        }
        nativeClear() ;
    }

    public void storeData(String mac, int layerId, List<FingerInfo> loc) {
        // Returns silently, storing nothing, when the list is null or empty, the MAC is null, or
        // no file name is set.
        if ((loc == null) || (mac == null) || (loc.size() <= 0)
                || (this.sFileName == null)) {
            return;
        }
        int size = loc.size();
        // The list is copied into an array because the native method takes FingerInfo[].
        FingerInfo[] fingers = new FingerInfo[size];
        for (int i = 0; i < size; i++)
            fingers[i] = loc.get(i) ;
        nativeStoreData(mac, layerId, fingers) ;
    }

    public Point calcLocation(String scanResult) {
        // Null when there is no scan string or no file name. Otherwise the native point goes
        // through LocateAdjuster, which returns it unchanged unless adjustment is on.
        if ((scanResult == null) || (this.sFileName == null)) return null;
        Point point = nativeCalcLocation(scanResult);
        return LocateAdjuster.getInstance().adjust(point);
    }

    public Point calcLocation(String scanResult, int angle) {
        if ((scanResult == null) || (this.sFileName == null)) return null;
        Point point = nativeCalcLocation(scanResult, angle);
        return LocateAdjuster.getInstance().adjust(point);
    }

    public String getDebugString() {
        return nativeGetDebugString() ;
    }

    public void enablePressure() {
        nativeEnablePressure() ;
    }

    public void updatePressure(float pressure) {
        nativeUpdatePressure(pressure) ;
    }

    public void reInit() {
        nativeReinit() ;
    }

    protected void finalize() throws Throwable {
        super.finalize() ;
        // Native teardown also runs when the object is collected, after the superclass finalizer.
        nativeDestroy() ;
    }

    private native int nativeUpdateScan(String fingerPrint);

    private native int nativeStart();

    private native int nativeStop();

    private native int nativeInit(String paramString);

    private native int nativeAddLayer(int layerId, double botLeftLongitude, double botLeftLatitude, double topRightLongitude, double topRightLatitude,
            int width, int height);

    private native int nativeUpdateStep(int step, double angle);

    private native Point nativeCalcLocation(String scanResult);

    private native void nativeClear();

    private native int nativeStoreData(String mac, int layerId, FingerInfo[] fingers);

    private native String nativeGetDebugString();

    private native Point nativeCalcLocation(String scanResult, int angle);

    private native int nativeLoadMap(String fileName);

    private native void nativeDestroy();

    private native void nativeEnablePressure();

    private native void nativeUpdatePressure(float pressure);

    private native int nativeReinit();

    private native int nativeReback(String filename);

    static {
        // Runs when the class is loaded, so the library is present before the constructor's
        // nativeInit call.
        System.loadLibrary("blelocaloc");
    }
}
