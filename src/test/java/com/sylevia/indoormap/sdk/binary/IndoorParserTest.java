/*
 * Fetches a library building's indoor-map data from a local IndoorMapServer and checks what
 * IndoorParser.parseData builds from it. The checks cover the header version, the building info
 * and outline, the floors with their shop, pub and con lists, and the category list. Input that is
 * too short or one byte too long must be refused. buildingData is public so other tests can parse
 * the same bytes.
 */
package com.sylevia.indoormap.sdk.binary;

import com.telrofen.stub.IndoorMapServer;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class IndoorParserTest {

    /** The building data of 仙林校区 as the indoor-map server sends it, without the status byte. */
    public static byte[] buildingData() throws Exception {
        // Port 0 picks a free port; the finally block stops the server even when the read or the
        // assertion fails.
        IndoorMapServer server = IndoorMapServer.start(0);
        try (InputStream in = new URL(server.url() + "/v3/indoor/indoormaps?poiid=B00190Z024&version=0").openStream()) {
            byte[] body = in.readAllBytes();
            // The response's first byte is a status that must be 0; parseData receives only the
            // bytes after it.
            assertEquals(0, body[0]);
            return Arrays.copyOfRange(body, 1, body.length);
        } finally {
            server.stop();
        }
    }

    @Test
    public void readsTheBuildingItsFloorsShopsAndCategories() throws Exception {
        Building b = IndoorParser.parseData(buildingData());
        assertEquals(3, b.getHeader().getVersion());
        assertEquals("B00190Z024", b.getBuildingInfo().getPId());
        assertEquals("仙林校区图书馆", b.getBuildingInfo().getNameCn());
        // A delta of 0 requires the longitude to be exactly 118.9604.
        assertEquals(118.9604, b.getBuildingInfo().getCenterPoint().getLng(), 0);
        assertEquals(4, b.getBuildingOutlineList().size());
        // Floor indexes and names come back in floor order.
        assertEquals(Arrays.asList(1, 2, 3), b.getFloorIndexList());
        assertEquals(Arrays.asList("F1", "F2", "F3"), b.getFloorNameList());
        Floor f2 = b.getFloorList().get(1);
        assertEquals(2, f2.getFloorInfo().getIndex());
        assertEquals("中文图书阅览室", f2.getShopList().get(0).getShopInfo().getName());
        // A new OffsetPoint is compared, so OffsetPoint's equals must compare coordinates.
        assertEquals(new OffsetPoint(0, 300), f2.getShopList().get(0).getOutlineList().get(2));
        assertEquals(new OffsetPoint(-250, 0), f2.getShopList().get(0).getShopInfo().getShopFont().getShopFontAnchor());
        assertEquals(1, f2.getPubList().size());
        assertEquals(3, f2.getConList().get(1).getToFloor());
        assertEquals("学习空间", b.getClassfy().getClassInfoList().get(1).getClassfyName());
        assertEquals(Arrays.asList(1006, 1007), b.getClassfy().getClassInfoList().get(0).getSubTypeList());
    }

    @Test
    public void refusesDataCutShortOrOfAnotherLength() throws Exception {
        byte[] data = buildingData();
        // A copy cut to 100 bytes must throw IllegalArgumentException rather than read past the
        // end.
        assertThrows(IllegalArgumentException.class, () -> IndoorParser.parseData(Arrays.copyOf(data, 100)));
        // One extra byte is refused too, so the length must match exactly rather than merely
        // suffice.
        assertThrows(IllegalArgumentException.class, () -> IndoorParser.parseData(Arrays.copyOf(data, data.length + 1)));
    }
}
