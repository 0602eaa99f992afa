/*
 * Tests how the data file reaches local storage. Versions are made by overwriting byte 8 of the
 * bundled asset, so the loaders are expected to read the version from that byte. The tests cover
 * four cases: the asset is copied when it is newer, the file is downloaded from LocatingServer
 * when that is newer, updateData unpacks a zip, and a newer local file is never replaced. Each
 * test starts with the local file deleted, and stops its server afterwards.
 */
package com.taobao.mteam.localoc.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.taobao.mteam.blelocater.BleLocationManager;
import com.taobao.mteam.blelocater.LocatingTests;
import com.taobao.mteam.blelocater.UpdateDataNotifier;
import com.taobao.mteam.stub.LocatingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {
    private Application mApp;
    private File mLocal;
    private LocatingServer mServer;
    private String mLoaded;
    private Boolean mFinished;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Deleting a missing file just returns false, so setUp works whether or not an earlier
        // test left a file behind.
        mLocal = new File(DataLoader.getLocalStorageFilePath(mApp));
        mLocal.delete();
    }

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    /**
     * The version is written as one byte, so values above 127 would wrap. assetCopiedWhenNewer
     * compares the copy with dataFile(1), which means the shipped asset already holds 1 at byte 8.
     */
    private byte[] dataFile(int version) throws Exception {
        try (InputStream in = mApp.getAssets().open("localdatafile")) {
            byte[] data = in.readAllBytes();
            data[8] = (byte) version;
            return data;
        }
    }

    private void startServer(byte[] data) throws Exception {
        // Port 0 takes any free port. The loader's static config URL is pointed at this server so
        // DownloadDataLoader asks it for the version.
        mServer = LocatingServer.start(0, data);
        DownloadDataLoader.CONFIG_URL = mServer.configUrl();
    }

    @Test
    public void assetCopiedWhenNewer() throws Exception {
        // With no local file, the asset's version 1 wins. The assertions follow without idling, so
        // the copy and the callback complete inside load.
        new AssetDataLoader().load(mApp, path -> mLoaded = path);

        assertEquals(mLocal.getAbsolutePath(), mLoaded);
        assertArrayEquals(dataFile(1), Files.readAllBytes(mLocal.toPath()));
    }

    @Test
    public void downloadedWhenServerNewer() throws Exception {
        // Local version 1 against server version 5. The download runs off the main thread, hence
        // idleUntil.
        Files.write(mLocal.toPath(), dataFile(1));
        startServer(dataFile(5));

        new DownloadDataLoader().load(mApp, path -> mLoaded = path);
        LocatingTests.idleUntil(() -> mLoaded != null);

        assertEquals(mLocal.getAbsolutePath(), mLoaded);
        assertArrayEquals(dataFile(5), Files.readAllBytes(mLocal.toPath()));
    }

    /** updateData replaces the local file by the first entry of a downloaded zip. */
    @Test
    public void updateDataUnpacksZip() throws Exception {
        startServer(dataFile(6));

        // updateData is given the zip URL directly. onFinished(true) means the zip's first entry
        // has replaced the local file.
        BleLocationManager.getInstance(mApp).updateData(mApp, mServer.zipUrl(), new UpdateDataNotifier() {
            @Override
            public void onProgress(long downloadSize, long filesize) {
            }

            @Override
            public void onFinished(boolean result) {
                mFinished = result;
            }
        });
        LocatingTests.idleUntil(() -> mFinished != null);

        assertTrue(mFinished);
        assertArrayEquals(dataFile(6), Files.readAllBytes(mLocal.toPath()));
    }

    @Test
    public void olderDataFileIsNotCopied() throws Exception {
        // Local version 9 is newer than both the asset (1) and the server (5), so neither loader
        // may overwrite it.
        Files.write(mLocal.toPath(), dataFile(9));
        startServer(dataFile(5));

        new AssetDataLoader().load(mApp, path -> mLoaded = path);
        assertArrayEquals(dataFile(9), Files.readAllBytes(mLocal.toPath()));

        // Cleared so the next assertion shows that DownloadDataLoader itself reported the path. It
        // does so without idling because nothing needs downloading.
        mLoaded = null;
        new DownloadDataLoader().load(mApp, path -> mLoaded = path);
        assertEquals(mLocal.getAbsolutePath(), mLoaded);
        assertArrayEquals(dataFile(9), Files.readAllBytes(mLocal.toPath()));
    }
}
