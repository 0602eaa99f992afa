/*
 * Runs SearchMapImpl against a local LocatingServer. Two fingerprints are inserted with their
 * points, a scan closer to the first one returns that point, and after clearSignature no point is
 * found.
 */
package com.taobao.mteam.blebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taobao.mteam.stub.LocatingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchMapImplTest {
    private LocatingServer mServer;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port; SearchMapImpl.URL is static, so it is repointed before the
        // singleton is used.
        mServer = LocatingServer.start(0, new byte[12]);
        SearchMapImpl.URL = mServer.locationUrl();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * layerId is not a constructor argument, so it is set afterwards.
     */
    private static Point point(double x, double y, int layerId) {
        Point point = new Point(x, y);
        point.layerId = layerId;
        return point;
    }

    /** Inserted fingerprints answer the best point for a scan; after clear there is none. */
    @Test
    public void insertQueryAndClear() {
        SearchMap search = SearchMapImpl.getInstance();
        // A signature lists beacons separated by $, each one an address and a reading split by #.
        assertTrue(search.insertSignature("D03972CD7610#-60$7C669D8F80A4#-85", 90, point(12.5, 30.25, 2)));
        assertTrue(search.insertSignature("D03972CD7610#-90$7C669D8F80A4#-58", 90, point(40.5, 8.75, 3)));

        // The readings -62 and -80 are much nearer the first fingerprint's -60 and -85 than the
        // second's -90 and -58, so the first point wins.
        Point best = search.getBestPointIn("D03972CD7610#-62$7C669D8F80A4#-80", 90, 1);
        assertEquals(12.5, best.X, 1e-9);
        assertEquals(30.25, best.Y, 1e-9);
        assertEquals(2, best.layerId);
        // The angle comes back as the 90 passed with the query.
        assertEquals(90, best.angle);

        // The reply counts the two fingerprints removed.
        assertEquals("cleared 2", search.clearSignature());
        assertNull(search.getBestPointIn("D03972CD7610#-62$7C669D8F80A4#-80", 90, 1));
    }
}
