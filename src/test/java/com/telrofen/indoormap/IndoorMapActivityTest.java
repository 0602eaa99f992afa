/*
 * Robolectric tests that drive IndoorMapActivity end to end against a local IndoorMapServer. Each
 * test opens the activity with a building ID, a floor index and a temporary cache folder. It then
 * alternates GL frames and main-looper idling until the map reports that floor. Touch helpers
 * build MotionEvents by hand and feed them to the map's child view, so taps, long presses, drags
 * and two-finger pinches go through the map's own gesture handling. Search results are passed back
 * from IndoorSearchActivity explicitly. Beacon scans enter through SensoroManager, and the
 * location and paths the engine received are read back from ShadowJniGLMap.
 */
package com.telrofen.indoormap;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylevia.indoormap.mapview.IndoorCompassWidget;
import com.sylevia.indoormap.mapview.IndoorMapView;
import com.sylevia.indoormap.mapview.IndoorScaleWidget;
import com.sylevia.indoormap.mapview.MapState;
import com.sylevia.indoormap.mapview.PoiMapCell;
import com.sylevia.indoormap.mapview.PointD;
import com.sylevia.indoormap.mapview.JniGLMapManager;
import com.sylevia.indoormap.mapview.JniGLMapRenderer;
import com.sensoro.beacon.kit.Beacon;
import com.sensoro.cloud.SensoroManager;
import com.sylevia.indoormap.util.IndoorServer;
import com.telrofen.indoormap.ibencon.BeaconOpt;
import com.telrofen.stub.IndoorMapServer;
import com.telrofen.stub.ShadowJniGLMap;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndoorMapActivityTest {
    /**
     * JUnit gives each test a new folder, which serves as the cache root, so a building cached by
     * one test never feeds another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private IndoorMapServer server;
    private ActivityController<IndoorMapActivity> controller;
    private IndoorMapView map;
    private JniGLMapRenderer renderer;
    private ListView floors;
    /**
     * Time of the last ACTION_DOWN; every later event of the same gesture carries it as its down
     * time.
     */
    private long downTime;
    /**
     * Intent of the last search that was started, kept so pick can deliver the result against that
     * same request.
     */
    private Intent searchIntent;

    @Before
    public void setUp() {
        server = IndoorMapServer.start(0);
        // Set before any activity is opened, so every load in the test goes to this server.
        IndoorServer.IndoorMapUrl = server.url();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Clears the BeaconOpt singleton by reflection, so an instance created under an earlier
        // test's activity is not reused.
        ReflectionHelpers.setStaticField(BeaconOpt.class, "sInstance", null);
        // Clears the engine state the shadow recorded (open flag, location, paths) between tests.
        ShadowJniGLMap.reset();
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
        // setup() runs create, start, resume and makes the activity visible, so the views are laid
        // out before they are looked up.
        controller = Robolectric.buildActivity(IndoorMapActivity.class, intent).setup();
        IndoorMapActivity activity = controller.get();
        map = (IndoorMapView) activity.findViewById(R.id.aliglmap_mapview);
        floors = (ListView) activity.findViewById(R.id.aliglmap_floor_list);
        // The renderer is read from the private mRender field because no GL thread runs here; the
        // test calls its surface and frame methods itself.
        renderer = ReflectionHelpers.getField(map, "mRender");
        renderer.onSurfaceChanged(null, map.getWidth(), map.getHeight());
        return activity;
    }

    /** Runs GL frames and the main looper until the condition holds. */
    private void await(BooleanSupplier condition) {
        // A ten-second wall-clock limit makes the test fail instead of looping forever when the
        // condition never holds.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            // Each pass draws one frame and then runs pending main-thread tasks, so work handed
            // between the GL side and the UI side advances in turn.
            renderer.onDrawFrame(null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void awaitMap(int floor) {
        // Three entries in the floor list show the building has loaded; the floor ID shows which
        // floor the map is on.
        await(() -> floors.getCount() == 3 && map.getFloorID() == floor);
    }

    @Test
    public void opensTheBuildingFromTheServerThenFromItsCache() {
        IndoorMapActivity activity = open("B00190Z024", 2);
        assertEquals("仙林校区", ((TextView) activity.findViewById(R.id.title_textview_title)).getText().toString());
        awaitMap(2);
        assertEquals("F2", floors.getItemAtPosition(floors.getCheckedItemPosition()));
        File bin = new File(tmp.getRoot(), "public/cache/B00190Z024_3_150601/bin.bat");
        // An old modified time is stamped on the cached file, so the second open can show whether
        // it rewrote the file.
        assertTrue(bin.setLastModified(1000));
        controller.pause().stop().destroy();

        open("B00190Z024", 1);
        awaitMap(1);
        assertEquals("F1", floors.getItemAtPosition(floors.getCheckedItemPosition()));
        // The time is still 1000, so the second open read the cached file without downloading or
        // writing it again.
        assertEquals(1000, bin.lastModified());
    }

    @Test
    public void showsTheLoadingErrors() {
        // The server has no building under this ID, which gives the 没有数据 toast. With the server
        // then stopped, a known building also fails, giving a second toast and an empty floor
        // list.
        open("B0019000000", 1);
        await(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
        server.stop();
        open("B00190Z024", 1);
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(0, floors.getCount());
    }

    @Test
    public void switchesFloors() {
        open("B00190Z024", 2);
        awaitMap(2);
        // Position 0 is F1, so the map moves to floor ID 1.
        floors.performItemClick(null, 0, 0);
        awaitMap(1);
        assertEquals(0, floors.getCheckedItemPosition());
        final boolean[] failed = {false};
        // The building has no floor 9, so only the fail callback runs and the map stays on floor
        // 1.
        map.loadMapFloor(9, new IndoorMapView.OnLoadFloorListener() {
            public void onLoadFloorSuceess() {
            }

            public void onLoadFloorFail() {
                failed[0] = true;
            }
        });
        await(() -> failed[0]);
        assertEquals(1, map.getFloorID());
    }

    @Test
    public void zoomsWithinItsLimitsWithTheScaleBar() {
        open("B00190Z024", 2);
        awaitMap(2);
        // zoomIn returns 1 while it still changes the scale; one step takes 1 to 1.2.
        assertEquals(1, map.zoomIn());
        assertEquals(1.2f, map.getScale(), 0.001f);
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart make a double tap, which doubles the scale from 1.2 to 2.4.
        touch(MotionEvent.ACTION_DOWN, t, x, y);
        touch(MotionEvent.ACTION_UP, t + 20, x, y);
        touch(MotionEvent.ACTION_DOWN, t + 100, x, y);
        touch(MotionEvent.ACTION_UP, t + 120, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2.4f, map.getScale(), 0.001f);
        while (map.zoomIn() == 1) ;
        assertEquals(3f, map.getScale(), 0f);
        assertEquals("20米", scaleBar());
        while (map.zoomOut() == 1) ;
        assertEquals(0.5f, map.getScale(), 0f);
        assertEquals("80米", scaleBar());
        // Fingers spreading from 90 to 150 px without turning enlarge the view. From 0.5 the
        // factor 150/90 would give about 0.83, but only more than 0.6 is required.
        pinch(x, y, 90, 150, 0);
        assertTrue(map.getScale() > 0.6f);
    }

    @Test
    public void rotatesWithTheCompassPansAndRestoresTheView() {
        open("B00190Z024", 2);
        awaitMap(2);
        IndoorCompassWidget compass = (IndoorCompassWidget) controller.get().findViewById(R.id.aliglmap_compass);
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        // Radius held at 100 while the fingers turn 30 degrees rotates the map without zooming,
        // and the compass angle follows it.
        pinch(x, y, 100, 100, 30);
        assertEquals(30f, (float) ReflectionHelpers.getField(compass, "mCurRotationAngle"), 0.5f);
        compass.performClick();
        assertEquals(0f, (float) ReflectionHelpers.getField(compass, "mCurRotationAngle"), 0f);

        // The state is saved after the compass reset and before the pan, so restoring it brings
        // back this centre and scale 1.
        MapState state = map.saveState();
        PointD before = map.getCenterToLocationXY();
        long t = SystemClock.uptimeMillis();
        // A one-finger drag of 100 px to the right shifts the centre by -100/360000 in x and
        // leaves y unchanged.
        touch(MotionEvent.ACTION_DOWN, t, x, y);
        touch(MotionEvent.ACTION_MOVE, t + 20, x + 50, y);
        touch(MotionEvent.ACTION_MOVE, t + 40, x + 100, y);
        touch(MotionEvent.ACTION_UP, t + 60, x + 100, y);
        PointD after = map.getCenterToLocationXY();
        assertEquals(-100 / 360000.0, after.x - before.x, 1e-7);
        assertEquals(0, after.y - before.y, 1e-9);

        map.zoomIn();
        map.restoreState(state);
        // The restored centre is only reached after further frames, hence the wait.
        await(() -> Math.abs(map.getCenterToLocationXY().x - before.x) < 1e-9);
        assertEquals(1f, map.getScale(), 0.001f);
    }

    @Test
    public void keepsTheBuildingFloorAndViewAcrossARotation() {
        IndoorMapActivity activity = open("B00190Z024", 2);
        awaitMap(2);
        map.zoomIn();
        pinch(map.getWidth() / 2f, map.getHeight() / 2f, 100, 100, 30);
        float rotation = JniGLMapManager.getRotate();
        PointD centre = map.getCenterToLocationXY();
        RuntimeEnvironment.setQualifiers("+land");
        // assertSame shows the activity handled the change without being recreated; the new
        // landscape size is then given to the renderer by hand.
        controller.configurationChange();
        assertSame(activity, controller.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.getWidth() > map.getHeight());
        renderer.onSurfaceChanged(null, map.getWidth(), map.getHeight());
        awaitMap(2);
        // Scale 1.2 from the zoomIn, the pinch rotation and the centre must all survive the
        // change.
        assertEquals(1.2f, map.getScale(), 0.001f);
        assertEquals(rotation, JniGLMapManager.getRotate(), 0f);
        assertEquals(centre.x, map.getCenterToLocationXY().x, 1e-9);
        assertEquals(centre.y, map.getCenterToLocationXY().y, 1e-9);
    }

    /** The system recreates the screen from its saved state, as after its process was ended in the background. */
    @Test
    public void opensTheBuildingAgainWhenTheSystemRecreatesTheScreen() {
        open("B00190Z024", 2);
        awaitMap(2);
        // recreate builds a new activity from the saved instance state, so the map, floor list and
        // renderer are looked up again and the surface size is given anew.
        controller.recreate();
        map = (IndoorMapView) controller.get().findViewById(R.id.aliglmap_mapview);
        floors = (ListView) controller.get().findViewById(R.id.aliglmap_floor_list);
        renderer = ReflectionHelpers.getField(map, "mRender");
        renderer.onSurfaceChanged(null, map.getWidth(), map.getHeight());
        awaitMap(2);
    }

    @Test
    public void tapShowsAShopLongPressMarksItTapUnmarksIt() {
        open("B00190Z024", 2);
        awaitMap(2);
        // The shop's screen position comes from the map's own projection, so the taps hit it at
        // any scale or offset.
        PointF shop = map.getCoordOnScreen(118.9604 - 250e-6, 32.1141, 2, 0);
        tap(shop.x, shop.y);
        assertEquals("中文图书阅览室", ShadowToast.getTextOfLatestToast());
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, shop.x, shop.y);
        // Holding for 1000 ms on the looper before lifting makes a long press, which marks shop
        // S0201 without a toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        touch(MotionEvent.ACTION_UP, t + 1000, shop.x, shop.y);
        PoiMapCell mark = new PoiMapCell("S0201", null, 0, 0, 2);
        assertTrue(map.containsMarker(mark));
        // A tap on the marked shop removes the mark instead of showing another toast. A tap at (2,
        // 2) hits no shop and shows none.
        tap(shop.x, shop.y);
        assertFalse(map.containsMarker(mark));
        assertEquals(1, ShadowToast.shownToastCount());
        tap(2, 2);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void leavingClosesTheEngine() {
        IndoorMapActivity activity = open("B00190Z024", 2);
        awaitMap(2);
        assertTrue(ShadowJniGLMap.isEngineOpen());
        // The left title button finishes the activity, but the engine stays open until destroy
        // runs.
        activity.findViewById(R.id.title_imagebutton_left).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(ShadowJniGLMap.isEngineOpen());
    }

    @Test
    public void searchesAShopByNameOrAliasAndMarksItOnItsFloor() {
        IndoorMapActivity activity = open("B00190Z024", 2);
        awaitMap(2);
        IndoorSearchActivity search = openSearch(activity);
        EditText edit = (EditText) search.findViewById(R.id.aliglmap_search_edit);
        ListView list = (ListView) search.findViewById(R.id.aliglmap_search_list);
        edit.setText("阅览室");
        // 阅览室 matches three shops, 书店 matches none and shows the empty view, and 咨询台 matches a
        // shop by its second name. The list item shows both names joined by two spaces.
        assertEquals(3, list.getCount());
        edit.setText("书店");
        assertEquals(View.VISIBLE, search.findViewById(R.id.aliglmap_search_none).getVisibility());
        edit.setText("咨询台");
        assertEquals("总服务台  服务台", list.getItemAtPosition(0));
        pick(activity, search, 0);
        await(() -> map.getFloorID() == 1);
        // Picking the result switches the map to the shop's floor, 1, and marks the shop there.
        assertTrue(map.containsMarker(new PoiMapCell("S0101", null, 0, 0, 1)));
    }

    @Test
    public void searchesShopsByTheirTypeNameAndGoesToThePickedOne() {
        IndoorMapActivity activity = open("B00190Z024", 1);
        awaitMap(1);
        IndoorSearchActivity search = openSearch(activity);
        ((EditText) search.findViewById(R.id.aliglmap_search_edit)).setText("会议室");
        ListView list = (ListView) search.findViewById(R.id.aliglmap_search_list);
        assertEquals(1, list.getCount());
        assertEquals("研讨室  会议室", list.getItemAtPosition(0));
        pick(activity, search, 0);
        await(() -> map.getFloorID() == 2);
        assertTrue(map.containsMarker(new PoiMapCell("S0202", null, 0, 0, 2)));
    }

    @Test
    public void theNearestListedBeaconLocatesTheReader() {
        IndoorMapActivity activity = open("B00190Z024", 1);
        awaitMap(1);
        locate(activity);
        // The engine receives x and y as the test coordinates times 3600, with floor 2 as the
        // third value.
        assertArrayEquals(new double[]{118.96015 * 3600, 32.1141 * 3600, 2}, ShadowJniGLMap.getLocation(), 1e-6);
    }

    @Test
    public void routesFromTheReaderToAPickedShopFloorByFloor() {
        IndoorMapActivity activity = open("B00190Z024", 1);
        awaitMap(1);
        locate(activity);
        IndoorSearchActivity search = openSearch(activity);
        ((EditText) search.findViewById(R.id.aliglmap_search_edit)).setText("新书");
        pick(activity, search, 0);
        // The path on floor 2 has two points and starts at the reader. The shop on floor 1 is only
        // marked once that floor is shown.
        await(() -> ShadowJniGLMap.getPath(2) != null && ShadowJniGLMap.getPath(2).size() == 2 && map.getFloorID() == 2);
        assertEquals(118.96015 * 3600, ShadowJniGLMap.getPath(2).get(0).x, 1e-6);
        assertFalse(map.containsMarker(new PoiMapCell("S0102", null, 0, 0, 1)));
        floors.performItemClick(null, 0, 0);
        await(() -> ShadowJniGLMap.getPath(1).size() == 2 && map.containsMarker(new PoiMapCell("S0102", null, 0, 0, 1)));
        // After switching to F1, its two-point path ends at the shop's x.
        assertEquals((118.9604 + 250e-6) * 3600, ShadowJniGLMap.getPath(1).get(1).x, 1e-6);
    }

    /** Three scans in which the beacon of F2's reading room is the nearest listed one (one not listed is nearer). */
    private void locate(IndoorMapActivity activity) {
        ArrayList<Beacon> scan = new ArrayList<>(Arrays.asList(new Beacon("0117C5A2E999", "u", 1, 9, -50, 0.2),
                new Beacon("0117C5A2E201", "u", 1, 3, -60, 0.5), new Beacon("0117C5A2E101", "u", 1, 1, -65, 1.0),
                new Beacon("0117C5A2E102", "u", 1, 2, -70, 1.2)));
        for (int i = 0; i < 3; i++) {
            // The same list is delivered three times through the manager's scan callback.
            SensoroManager.getInstance(activity).onBeacons(scan);
        }
        await(() -> map.getFloorID() == 2);
    }

    private IndoorSearchActivity openSearch(IndoorMapActivity activity) {
        activity.findViewById(R.id.title_imagebutton_right).performClick();
        // Robolectric records the started activity instead of starting it, so the search screen is
        // built from the recorded intent.
        searchIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(IndoorSearchActivity.class, searchIntent).setup().get();
    }

    private void pick(IndoorMapActivity activity, IndoorSearchActivity search, int position) {
        ((ListView) search.findViewById(R.id.aliglmap_search_list)).performItemClick(null, position, 0);
        assertTrue(search.isFinishing());
        ShadowActivity shadow = shadowOf(search);
        // Robolectric passes no result between activities, so the search's result code and intent
        // are handed to the map activity against the intent that started it.
        shadowOf(activity).receiveResult(searchIntent, shadow.getResultCode(), shadow.getResultIntent());
    }

    private String scaleBar() {
        IndoorScaleWidget bar = (IndoorScaleWidget) controller.get().findViewById(R.id.aliglmap_scale);
        // The widget is drawn onto an off-screen 240 by 30 bitmap before its private mStrScale
        // text is read.
        bar.draw(new Canvas(Bitmap.createBitmap(240, 30, Bitmap.Config.ARGB_8888)));
        return ReflectionHelpers.getField(bar, "mStrScale");
    }

    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, x, y);
        touch(MotionEvent.ACTION_UP, t + 20, x, y);
        // The 500 ms idle lets delayed tap handling run before the caller checks its result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Two fingers around (x, y): their distance from the centre goes from r0 to r1 while they turn by degrees. */
    private void pinch(float x, float y, float r0, float r1, float degrees) {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, x - r0, y);
        // The second finger goes down at index 1 (shifted into the action), with both fingers r0
        // to either side of the centre.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), t, x - r0, y, x + r0, y);
        for (int i = 1; i <= 6; i++) {
            // Six steps interpolate angle and radius. For r0 = 90, r1 = 150 and 0 degrees, step 3
            // gives r = 120 and fingers at x ± 120 on the same row.
            double a = Math.toRadians(degrees * i / 6), r = r0 + (r1 - r0) * i / 6;
            float dx = (float) (r * Math.cos(a)), dy = (float) (r * Math.sin(a));
            touch(MotionEvent.ACTION_MOVE, t + 20 * i, x - dx, y - dy, x + dx, y + dy);
        }
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), t + 140, x - r1, y, x + r1, y);
        touch(MotionEvent.ACTION_UP, t + 160, x - r1, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void touch(int action, long time, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        if (action == MotionEvent.ACTION_DOWN) downTime = time;
        // Pointer IDs equal their index, one per (x, y) pair. The event goes straight to
        // onTouchEvent of the map's child at index 0.
        map.getChildAt(0).onTouchEvent(MotionEvent.obtain(downTime, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
