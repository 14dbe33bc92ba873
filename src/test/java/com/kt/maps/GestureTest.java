/*
 * Drives a shown map's view with touch events built on Robolectric's clock, and checks taps, long
 * presses, marker taps and drags, map pans, double taps, two-finger taps, pinches, twists and
 * tilts through the listener log and the engine camera. touch keeps the down time and positions
 * from one event to the next, so all events of a gesture share one down time. later advances the
 * main looper, which fires the timers that confirm taps and long presses. setUp sets listeners
 * that write to events, and the tap and long-press entries record whether the reported coordinate
 * equals the one under the last finger down.
 */
package com.kt.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.kt.geom.model.Coord;
import com.kt.geom.model.UTMK;
import com.kt.maps.model.Point;
import com.kt.maps.overlay.Marker;
import com.kt.maps.overlay.MarkerOptions;
import com.kt.maps.overlay.Overlay;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.mapengine.Engine;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {

    /**
     * The second finger, pointer index 1, shifted into the action as MotionEvent expects for
     * pointer down and pointer up.
     */
    private static final int POINTER_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int POINTER_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    private GMap map;
    private View view;
    private Engine engine;
    /**
     * Set on each ACTION_DOWN and given to every later event of the same gesture.
     */
    private long downTime;
    /** Where the last finger went down, and where the first finger is now. */
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * Entries are "tap <bool>", "longpress <bool>", "change <gesture>", "idle", and in the drag
     * test "dragstart", "drag <bool>" and "dragend".
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        map = MapTestSupport.showMap(new MapOptions());
        view = map.getView();
        engine = MapTestSupport.engine(map);
        map.setOnMapTapListener((m, point) -> events.add("tap " + point.equals(at(downX, downY))));
        map.setOnMapLongpressListener((m, point) -> events.add("longpress " + point.equals(at(downX, downY))));
        map.setOnViewpointChangeListener((m, viewpoint, gesture) -> events.add("change " + gesture));
        map.setOnIdleListener(m -> events.add("idle"));
    }

    @After
    public void tearDown() {
        MapTestSupport.tearDown();
    }

    @Test
    public void tapsMarkersAndMap() {
        Marker marker = new Marker(new MarkerOptions().title("Hall").position(at(200, 300)));
        map.addOverlay(marker);
        List<Overlay> tapped = new ArrayList<>();
        // add returns true, so the listener always returns false.
        map.setOnOverlayTapListener((m, overlay) -> tapped.add(overlay) && false);
        // The default 24x24 icon stands on its position by the middle of its bottom edge.
        tap(210, 290);
        // Waiting 300 ms lets the single tap be confirmed; the marker tap also opens the info
        // window.
        later(300);
        assertSame(marker, tapped.get(0));
        assertTrue(map.getInfoWindow().isAdded());

        // A tap away from the marker reaches the map tap listener with the coordinate under the
        // finger and closes the info window.
        tap(50, 600);
        later(300);
        assertTrue(events.contains("tap true"));
        assertFalse(map.getInfoWindow().isAdded());

        // A finger held for 700 ms before lifting is reported as a long press at its down
        // position.
        touch(MotionEvent.ACTION_DOWN, 50, 60);
        later(700);
        touch(MotionEvent.ACTION_UP, 50, 60);
        assertTrue(events.contains("longpress true"));

        List<String> labels = new ArrayList<>();
        map.setOnMapLabelInfoListener((m, point, name) -> labels.add(((UTMK) point).x + " " + name));
        // Called on the layer manager directly, as the engine would; the listener gets the
        // coordinate and the label name.
        map.getNativeManager().getLayerManager().onMapLabelInfo(950000, 1950000, "Hall");
        assertEquals("950000.0 Hall", labels.get(0));
    }

    @Test
    public void dragsMarkerAndMap() {
        // The drag starts at (100, 95), 5 px above the marker's position, so during the drag the
        // position should sit 5 px below the finger.
        Marker marker = new Marker(new MarkerOptions().position(at(100, 100)).draggable(true));
        map.addOverlay(marker);
        map.setOnOverlayDragListener(new GMap.OnOverlayDragListener() {
            @Override
            public void onOverlayDragstart(GMap m, Overlay overlay) {
                events.add("dragstart");
            }

            @Override
            public void onOverlayDrag(GMap m, Overlay overlay) {
                Coord grabbed = at(lastX, lastY + 5);
                events.add("drag " + near(((Marker) overlay).getPosition(), grabbed));
            }

            @Override
            public void onOverlayDragend(GMap m, Overlay overlay) {
                events.add("dragend");
            }
        });
        Engine.Camera before = engine.camera();
        // Two move steps give two drag calls between dragstart and dragend, and the camera does
        // not move while a marker is dragged.
        drag(100, 95, 150, 135);
        assertEquals("[dragstart, drag true, drag true, dragend]", events.toString());
        assertEquals(before.x, engine.camera().x, 0);

        events.clear();
        // A map drag 60 px left and 20 px down moves the camera by 60 and 20 times the resolution
        // at the starting zoom, and idling lets the final idle event arrive.
        drag(300, 500, 240, 520);
        MapTestSupport.idle();
        assertEquals(before.x + 60 * Engine.resolution(before.zoom), engine.camera().x, 1e-6);
        assertEquals(before.y + 20 * Engine.resolution(before.zoom), engine.camera().y, 1e-6);
        assertTrue(events.contains("change true"));
        assertEquals("idle", events.get(events.size() - 1));
    }

    @Test
    public void zoomsRotatesAndTilts() {
        float zoom = engine.camera().zoom;
        // A double tap 100 ms apart zooms in by 1; the two-finger tap zooms back out by 1.
        doubleTap(200, 400, 100);
        assertEquals(zoom + 1, engine.camera().zoom, 1e-4);
        twoFingerTap();
        assertEquals(zoom, engine.camera().zoom, 1e-4);
        // The finger distance doubles from 120 to 240 px after the pinch starts, which gives one
        // zoom step: log2(240 / 120) = 1.
        pinch();
        assertEquals(zoom + 1, engine.camera().zoom, 1e-4);
        // Only the 20 degrees turned after the rotation starts at 10 count, and the clockwise turn
        // shows as -20 degrees of camera rotation, which the engine holds in radians.
        twist();
        assertEquals(-20, Math.toDegrees(engine.camera().rotation), 0.01);
        // Only the 30 px moved after the tilt starts at 10 px count, which here gives a tilt of
        // 30.
        tilt();
        MapTestSupport.idle();
        assertEquals(30, map.getViewpoint().tilt, 0.01);
        assertEquals("idle", events.get(events.size() - 1));
    }

    /** A second tap counts only 40 to 300 ms after the first; otherwise it is a tap of its own. */
    @Test
    public void doubleTapTimingWindow() {
        float zoom = engine.camera().zoom;
        // Taps 350 ms apart are two separate taps, each confirmed after its own wait.
        tap(200, 400);
        later(350);
        tap(200, 400);
        later(350);
        assertEquals("[tap true, tap true]", events.toString());
        // Too soon: the first tap's confirmation is dropped with its timer, as in Android's detector.
        doubleTap(200, 400, 20);
        later(350);
        assertEquals("[tap true, tap true, tap true]", events.toString());
        assertEquals(zoom, engine.camera().zoom, 0);
    }

    /** A finger that stays within the touch slop (8 px here) still taps; beyond it, it drags from where it went down. */
    @Test
    public void touchSlopBeforeDrag() {
        Engine.Camera before = engine.camera();
        // A move of 8 px is still a tap and leaves the camera in place.
        drag(200, 400, 208, 400);
        later(350);
        assertEquals(before.x, engine.camera().x, 0);
        assertEquals("[tap true]", events.toString());

        // At 9 px the drag counts from the down position: the camera moves by all 9 px, not by the
        // 1 px beyond the slop.
        drag(200, 400, 209, 400);
        assertEquals(before.x - 9 * Engine.resolution(before.zoom), engine.camera().x, 1e-6);
    }

    // ---- touches

    private static boolean near(Coord a, Coord b) {
        // Within half a map unit on both axes.
        return Math.abs(((UTMK) a).x - ((UTMK) b).x) < 0.5 && Math.abs(((UTMK) a).y - ((UTMK) b).y) < 0.5;
    }

    private Coord at(float x, float y) {
        return map.getCoordFromViewportPoint(new Point(x, y));
    }

    private static void later(long millis) {
        // Advances the main looper's clock by this much, running every task that falls due, such
        // as gesture timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Sends an event now on Robolectric's clock, with a finger at each x, y pair. */
    private void touch(int action, float... xy) {
        // Pointer ids run from 0 in pair order. lastX and lastY follow the first finger on every
        // event, downX and downY only on ACTION_DOWN. The event uses pressure and size 1,
        // precision 1, no meta, button or edge state, and a touchscreen source; it is recycled
        // once dispatched.
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
            downX = xy[0];
            downY = xy[1];
        }
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        lastX = xy[0];
        lastY = xy[1];
        MotionEvent event = MotionEvent.obtain(downTime, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(float x, float y) {
        // The finger stays down 50 ms before lifting.
        touch(MotionEvent.ACTION_DOWN, x, y);
        later(50);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void doubleTap(float x, float y, long gap) {
        tap(x, y);
        // The gap runs from the first finger up to the second finger down.
        later(gap);
        tap(x, y);
    }

    /** One finger goes down, moves to the end in two steps and goes up. */
    private void drag(float x0, float y0, float x1, float y1) {
        // Goes through the midpoint, with 20 ms between events.
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        later(20);
        touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        later(20);
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        later(20);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    /** Two fingers go down at the first four values (x0, y0, x1, y1), move through the others and go up. */
    private void twoFingers(float... steps) {
        // Steps come in groups of four, one position for each finger; with only four values the
        // loop adds no moves and the fingers lift where they went down. The final 350 ms wait lets
        // pending timers and camera changes finish.
        touch(MotionEvent.ACTION_DOWN, steps[0], steps[1]);
        touch(POINTER_DOWN, steps[0], steps[1], steps[2], steps[3]);
        int last = 0;
        for (int i = 4; i < steps.length; i += 4) {
            later(20);
            touch(MotionEvent.ACTION_MOVE, steps[i], steps[i + 1], steps[i + 2], steps[i + 3]);
            last = i;
        }
        later(20);
        touch(POINTER_UP, steps[last], steps[last + 1], steps[last + 2], steps[last + 3]);
        touch(MotionEvent.ACTION_UP, steps[last], steps[last + 1]);
        later(350);
    }

    private void twoFingerTap() {
        // Two fingers 100 px apart go down and up without moving.
        twoFingers(150, 400, 250, 400);
    }

    /** The fingers' distance grows from 120 px, where the pinch starts, to 240. */
    private void pinch() {
        // The distance goes 100, then 120, then 240 px.
        twoFingers(150, 400, 250, 400, 140, 400, 260, 400, 80, 400, 320, 400);
    }

    /** Fingers 200 px apart about the viewport centre turn clockwise by 10 degrees, where the rotation starts, then to 30. */
    private void twist() {
        // Adding the sine to y, which grows downward, makes a growing angle turn the fingers
        // clockwise on screen about (200, 400).
        int[] degrees = {0, 10, 30};
        float[] steps = new float[12];
        for (int i = 0; i < 3; i++) {
            double angle = Math.toRadians(degrees[i]);
            steps[4 * i] = 200 - (float) (100 * Math.cos(angle));
            steps[4 * i + 1] = 400 - (float) (100 * Math.sin(angle));
            steps[4 * i + 2] = 200 + (float) (100 * Math.cos(angle));
            steps[4 * i + 3] = 400 + (float) (100 * Math.sin(angle));
        }
        twoFingers(steps);
    }

    /** Two fingers side by side move up 10 px, where the tilt starts, then 30 px more. */
    private void tilt() {
        // Both fingers keep their 100 px spacing and move up 10 px, then to 40 px above where they
        // started.
        twoFingers(150, 400, 250, 400, 150, 390, 250, 390, 150, 360, 250, 360);
    }
}
