package com.telrofen.indoormap;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sylevia.indoormap.mapview.IndoorMapView;
import com.sylevia.indoormap.mapview.JniGLMapRenderer;
import com.sylevia.indoormap.util.IndoorServer;
import com.telrofen.stub.IndoorMapServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndoorMapActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private IndoorMapServer server;
    private ActivityController<IndoorMapActivity> controller;
    private IndoorMapView map;
    private JniGLMapRenderer renderer;
    private ListView floors;

    @Before
    public void setUp() {
        server = IndoorMapServer.start(0);
        IndoorServer.IndoorMapUrl = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the map as NavigationListFragment does for 仙林校区, and drives the GL thread's first frame. */
    private IndoorMapActivity open(String buildingId, int floorIndex) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndoorMapActivity.class)
                .putExtra(IndoorMapDefines.BundleId_BuildingID, buildingId)
                .putExtra(IndoorMapDefines.BundleId_BuildingName, "仙林校区")
                .putExtra(IndoorMapDefines.BundleId_FloorIndex, floorIndex)
                .putExtra(IndoorMapDefines.BundleId_CachePath, tmp.getRoot().getPath());
        controller = Robolectric.buildActivity(IndoorMapActivity.class, intent).setup();
        IndoorMapActivity activity = controller.get();
        map = (IndoorMapView) activity.findViewById(R.id.aliglmap_mapview);
        floors = (ListView) activity.findViewById(R.id.aliglmap_floor_list);
        renderer = ReflectionHelpers.getField(map, "mRender");
        renderer.onSurfaceChanged(null, map.getWidth(), map.getHeight());
        return activity;
    }

    /** Runs GL frames and the main looper until the condition holds. */
    private void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            renderer.onDrawFrame(null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void awaitMap(int floor) {
        await(() -> floors.getCount() == 3 && map.getFloorID() == floor);
    }

    @Test
    public void opensTheBuildingFromTheServerThenFromItsCache() {
        IndoorMapActivity activity = open("B00190Z024", 2);
        assertEquals("仙林校区", ((TextView) activity.findViewById(R.id.title_textview_title)).getText().toString());
        awaitMap(2);
        assertEquals("F2", floors.getItemAtPosition(floors.getCheckedItemPosition()));
        File bin = new File(tmp.getRoot(), "public/cache/B00190Z024_3_150601/bin.bat");
        assertTrue(bin.setLastModified(1000));
        controller.pause().stop().destroy();

        open("B00190Z024", 1);
        awaitMap(1);
        assertEquals("F1", floors.getItemAtPosition(floors.getCheckedItemPosition()));
        assertEquals(1000, bin.lastModified());
    }

    @Test
    public void showsTheLoadingErrors() {
        open("B00190B8E6", 1);
        await(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
        server.stop();
        open("B00190Z024", 1);
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(0, floors.getCount());
    }
}
