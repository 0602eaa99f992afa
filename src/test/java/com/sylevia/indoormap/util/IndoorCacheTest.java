/*
 * Saves a parsed building into IndoorCache under a temporary indoor folder and reloads it, and
 * checks that a 512-byte cache file is not loaded. After a second save with a changed header,
 * loadBuilding must return the newer entry and the older cache directory must be gone.
 */
package com.sylevia.indoormap.util;

import com.sylevia.indoormap.model.IndoorBuilding;
import com.sylevia.indoormap.sdk.binary.Building;
import com.sylevia.indoormap.sdk.binary.Header;
import com.sylevia.indoormap.sdk.binary.IndoorParser;
import com.sylevia.indoormap.sdk.binary.IndoorParserTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class IndoorCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void reloadsTheLatestSavedBuilding() throws Exception {
        // Points the cache at the temporary folder; entries go under public/cache there.
        AsFolders.setIndoorFolderPath(tmp.getRoot().getPath());
        byte[] data = IndoorParserTest.buildingData();
        Building b = IndoorParser.parseData(data);
        // Attaches the raw bytes so saveBuilding has the file content to write.
        b.setByteArray(data);
        IndoorCache.saveBuilding("B00190Z024", b);
        // The second Header argument, 4, replaces 3 in the cache directory name, so this save
        // makes a distinct entry.
        b.setHeader(new Header(3, 4, data.length));
        IndoorBuilding saved = IndoorCache.saveBuilding("B00190Z024", b);

        IndoorBuilding loaded = IndoorCache.loadBuilding("B00190Z024");
        assertEquals("仙林校区图书馆", loaded.getBuildingName());
        // The loaded path points into the directory written by the second save.
        assertEquals(new File(tmp.getRoot(), "public/cache/B00190Z024_4_150601/building.a").getPath(), loaded.getIndoorPath());
        assertEquals(saved.getIndoorPath(), loaded.getIndoorPath());
        // Saving the newer entry removed the older directory.
        assertFalse(new File(tmp.getRoot(), "public/cache/B00190Z024_3_150601").exists());
    }

    @Test
    public void refusesABuildingFileOf512BytesOrLess() throws Exception {
        AsFolders.setIndoorFolderPath(tmp.getRoot().getPath());
        File dir = new File(tmp.getRoot(), "public/cache/B00190Z024_3_150601");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "building.a"))) {
            // A 512-byte building.a in a matching entry directory is not loaded, so loadBuilding
            // returns null.
            out.write(new byte[512]);
        }
        assertNull(IndoorCache.loadBuilding("B00190Z024"));
    }
}
