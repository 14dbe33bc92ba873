/*
 * Checks that camera operations on GMap reach the engine and the listeners: immediate changes,
 * animations and their cancelling, coordinate conversion, zoom, tilt and extent limits, and
 * settings passed through to the engine. Events registers one object as all three listeners and
 * logs each call as a string. take drains that log, so each step is compared only with what it
 * caused. Every test starts from show(), at UTMK(950000, 1950000) with zoom 10, tilt 0 and
 * rotation 0, where res(10) is 0.5 map units per pixel. assertCamera checks the viewpoint and the
 * visible region against the same expected camera, and tearDown resets MapTestSupport after each
 * test.
 */
package com.kt.maps;

import static com.kt.maps.MapTestSupport.HEIGHT;
import static com.kt.maps.MapTestSupport.WIDTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.kt.geom.model.UTMK;
import com.kt.geom.model.UTMKBounds;
import com.kt.maps.internal.layer.LayerManager.AnimationState;
import com.kt.maps.model.Point;
import com.kt.maps.model.Viewpoint;
import com.kt.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.mapengine.Engine;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * The log an immediate change must leave, in this order: one viewpoint change not caused by a
     * gesture, then animation complete, then idle.
     */
    private static final List<String> CHANGED = Arrays.asList("view false", "complete", "idle");

    /** What the map's listeners hear, in order. */
    private static final class Events implements GMap.OnViewpointChangeListener, GMap.OnIdleListener,
            GMap.OnAnimationEndListener {
        /**
         * Entries are "view true" or "view false" (the gesture flag), "idle", "complete" and
         * "cancel".
         */
        final List<String> log = new ArrayList<>();

        /**
         * Replaces any listeners set on the map before, so the log holds only what this object
         * hears.
         */
        Events(GMap map) {
            map.setOnViewpointChangeListener(this);
            map.setOnIdleListener(this);
            map.setOnAnimationEndListener(this);
        }

        public void onViewpointChange(GMap map, Viewpoint viewpoint, boolean gesture) {
            log.add("view " + gesture);
        }

        public void onIdle(GMap map) {
            log.add("idle");
        }

        public void onAnimationComplete() {
            log.add("complete");
        }

        public void onAnimationCancel() {
            log.add("cancel");
        }

        /**
         * Returns a copy and then clears the log, so the next assertion sees only events raised
         * after this call.
         */
        List<String> take() {
            List<String> taken = new ArrayList<>(log);
            log.clear();
            return taken;
        }
    }

    @After
    public void tearDown() {
        MapTestSupport.tearDown();
    }

    private static GMap show() {
        return MapTestSupport.showMap(new MapOptions().viewpoint(new Viewpoint(new UTMK(950000, 1950000), 10, 0, 0)));
    }

    /**
     * Map units per pixel at a zoom, halving with each zoom step: zoom 0 gives 512, zoom 8 gives
     * 2, zoom 10 gives 0.5.
     */
    private static double res(float zoom) {
        return 512 / Math.pow(2, zoom);
    }

    /** Runs frames until the condition holds, within MapTestSupport.idleUntil's attempts. */
    private static void runUntil(BooleanSupplier condition) {
        // The condition is checked before any frames run, so a condition that already holds costs
        // no time; returning false makes idleUntil try again after the 100 ms of frames.
        MapTestSupport.idleUntil(() -> {
            if (condition.getAsBoolean()) {
                return true;
            }
            MapTestSupport.runFor(100);
            return false;
        });
    }

    /**
     * The viewpoint centre is cast to UTMK, as every viewpoint in these tests is built from UTMK.
     */
    private static double x(GMap map) {
        return ((UTMK) map.getViewpoint().center).x;
    }

    /** The viewpoint and the visible region both show this camera. */
    private static void assertCamera(GMap map, double x, double y, float zoom, float tilt, float rotation) {
        // Centre within 0.5 map units, zoom, tilt and rotation within small tolerances; the
        // near-left and far-right corners of the visible region must have the centre as their
        // midpoint, and their distance must equal the viewport diagonal in pixels times res(zoom).
        Viewpoint viewpoint = map.getViewpoint();
        UTMK center = (UTMK) viewpoint.center;
        assertEquals(x, center.x, 0.5);
        assertEquals(y, center.y, 0.5);
        assertEquals(zoom, viewpoint.zoom, 1e-4);
        assertEquals(tilt, viewpoint.tilt, 1e-3);
        assertEquals(rotation, viewpoint.rotation, 1e-3);
        VisibleRegion region = map.getVisibleRegion();
        UTMK nearLeft = (UTMK) region.nearLeft;
        UTMK farRight = (UTMK) region.farRight;
        assertEquals(x, (nearLeft.x + farRight.x) / 2, 0.5);
        assertEquals(y, (nearLeft.y + farRight.y) / 2, 0.5);
        assertEquals(Math.hypot(WIDTH, HEIGHT) * res(zoom), Math.hypot(farRight.x - nearLeft.x, farRight.y - nearLeft.y), 0.5);
    }

    /**
     * Applies the change at once and asserts it raised exactly the CHANGED notifications.
     */
    private static void change(GMap map, Events events, ViewpointChange change) {
        map.change(change);
        assertEquals(CHANGED, events.take());
    }

    @Test
    public void changeAppliesEachOperationAtOnce() {
        GMap map = show();
        Events events = new Events(map);
        // moveTo reports the same three notifications as change.
        map.moveTo(new Viewpoint(new UTMK(951000, 1952000), 9, 30, 45));
        assertEquals(CHANGED, events.take());
        assertCamera(map, 951000, 1952000, 9, 30, 45);
        change(map, events, ViewpointChange.moveTo(new Viewpoint(new UTMK(950000, 1950000), 10, 0, 0)));
        assertCamera(map, 950000, 1950000, 10, 0, 0);
        change(map, events, ViewpointChange.panTo(new UTMK(952000, 1953000)));
        assertCamera(map, 952000, 1953000, 10, 0, 0);
        // At zoom 10 (0.5 units per pixel), panBy(100, -40) moves x by +50 and y by +20, so
        // 952000, 1953000 becomes 952050, 1953020: a negative pixel y raises the map y.
        change(map, events, ViewpointChange.panBy(100, -40));
        assertCamera(map, 952050, 1953020, 10, 0, 0);

        // The bounds are 2000 by 1000 units with centre 951000, 1950500; with 50 px padding their
        // left and right edges land 50 px inside the viewport, and the centre y is what the next
        // zoom check expects.
        change(map, events, ViewpointChange.fitBounds(new UTMKBounds(950000, 1950000, 952000, 1951000), 50));
        assertEquals(951000, x(map), 0.5);
        assertEquals(50, map.getViewportPointFromCoord(new UTMK(950000, 1950500)).x, 0.01);
        assertEquals(WIDTH - 50, map.getViewportPointFromCoord(new UTMK(952000, 1950500)).x, 0.01);

        change(map, events, ViewpointChange.zoomTo(11));
        assertCamera(map, 951000, 1950500, 11, 0, 0);
        // zoomBy(1.5) then zoomIn from 11 gives 13.5.
        change(map, events, ViewpointChange.zoomBy(1.5f));
        change(map, events, ViewpointChange.zoomIn());
        assertCamera(map, 951000, 1950500, 13.5f, 0, 0);
        // zoomOut gives 12.5, rotateTo(90) then rotateBy(-30) gives 60, and tiltTo(20) then
        // tiltBy(10) gives 30, as the next assertion checks.
        change(map, events, ViewpointChange.zoomOut());
        change(map, events, ViewpointChange.rotateTo(90));
        change(map, events, ViewpointChange.rotateBy(-30));
        change(map, events, ViewpointChange.tiltTo(20));
        change(map, events, ViewpointChange.tiltBy(10));
        assertCamera(map, 951000, 1950500, 12.5f, 30, 60);

        // One change of several operations: zoom and rotation keep the map point under the pivot.
        double r = res(12.5f);
        // The operations run in order: rotation back to 0, pan to 950000, 1950000, then zoomBy(1)
        // and rotateTo(30) about the top-left pivot. The expected coordinate is where the top-left
        // corner was after the pan, at zoom 12.5 with no rotation: half the width in pixels left
        // of the centre and half the height above it, because map y grows upward while viewport y
        // grows downward. The zoom ends at 13.5.
        change(map, events, ViewpointChange.builder().rotateTo(0).panTo(new UTMK(950000, 1950000))
                .pivot(new Point(0, 0)).zoomBy(1).rotateTo(30).fullAnimationUpdate(true).build());
        UTMK underPivot = (UTMK) map.getCoordFromViewportPoint(new Point(0, 0));
        assertEquals(950000 - WIDTH / 2.0 * r, underPivot.x, 0.2);
        assertEquals(1950000 + HEIGHT / 2.0 * r, underPivot.y, 0.2);
        assertEquals(13.5f, map.getViewpoint().zoom, 1e-4);
        assertEquals(30, map.getViewpoint().rotation, 1e-3);
        // fullAnimationUpdate is not a camera value but is still passed to the engine as a
        // setting.
        assertEquals(true, MapTestSupport.engine(map).settings.get("fullAnimationUpdate"));
    }

    @Test
    public void animateMovesOverFramesAndCompletes() {
        GMap map = show();
        Events events = new Events(map);
        // The animation counts as in progress as soon as animate returns, before any frame has
        // run.
        map.animate(ViewpointChange.zoomTo(12));
        assertTrue(map.isAnimationInProgress());
        runUntil(() -> !map.isAnimationInProgress());
        assertEquals(12, map.getViewpoint().zoom, 1e-4);
        List<String> log = events.take();
        // The last three entries are CHANGED; every entry before the final "complete" is "view
        // false", so each frame reports a non-gesture viewpoint change.
        assertEquals(CHANGED, log.subList(log.size() - 3, log.size()));
        assertEquals(Collections.singleton("view false"), new HashSet<>(log.subList(0, log.size() - 2)));

        map.animate(ViewpointChange.panTo(new UTMK(951000, 1950000)), 300);
        runUntil(() -> !map.isAnimationInProgress());
        assertCamera(map, 951000, 1950000, 12, 0, 0);

        List<AnimationState> ended = new ArrayList<>();
        // The callback is called once with COMPLETED when the 200 ms animation ends, which is what
        // runUntil waits for.
        map.animate(ViewpointChange.zoomTo(10), 200, GMap.AnimationTiming.EASE_IN, 0f, ended::add);
        runUntil(() -> !ended.isEmpty());
        assertEquals(Collections.singletonList(AnimationState.COMPLETED), ended);
        assertEquals(10, map.getViewpoint().zoom, 1e-4);

        // A negative duration is rejected by both overloads, and no animation is left running
        // afterwards.
        assertThrows(IllegalArgumentException.class, () -> map.animate(ViewpointChange.zoomIn(), -1));
        assertThrows(IllegalArgumentException.class,
                () -> map.animate(ViewpointChange.zoomIn(), -1, GMap.AnimationTiming.LINEAR, 0f, states -> { }));
        assertFalse(map.isAnimationInProgress());
    }

    @Test
    public void stopOrNewAnimationCancels() {
        GMap map = show();
        Events events = new Events(map);
        List<AnimationState> first = new ArrayList<>();
        List<AnimationState> second = new ArrayList<>();
        // A 10 s linear pan over 10000 units, slow enough to be caught in the middle.
        map.animate(ViewpointChange.panTo(new UTMK(960000, 1950000)), 10000, GMap.AnimationTiming.LINEAR, 0f, first::add);
        // Frames run until the centre has moved, while it is still short of the target and the
        // first callback has not been called.
        runUntil(() -> x(map) > 950000);
        assertTrue(x(map) < 960000);
        assertTrue(map.isAnimationInProgress());
        assertTrue(first.isEmpty());

        // Starting a new animation cancels the running one at once: the first callback already
        // holds CANCELED when animate returns.
        map.animate(ViewpointChange.zoomTo(12), 10000, GMap.AnimationTiming.LINEAR, 0f, second::add);
        assertEquals(Collections.singletonList(AnimationState.CANCELED), first);
        assertTrue(map.isAnimationInProgress());
        map.stopAnimation();
        assertEquals(Collections.singletonList(AnimationState.CANCELED), second);
        assertFalse(map.isAnimationInProgress());
        List<String> log = events.take();
        // Leaving out the per-frame view events, the listeners heard one cancel per animation and
        // then a single idle, and never "complete".
        log.removeIf("view false"::equals);
        assertEquals(Arrays.asList("cancel", "cancel", "idle"), log);

        // Once stopped, 500 ms more of frames leave the centre exactly where it was.
        double x = x(map);
        MapTestSupport.runFor(500);
        assertEquals(x, x(map), 0);
    }

    @Test
    public void coordinatesAndViewportPointsAreInverses() {
        GMap map = show();
        // Nine cameras: zoom 0, 6.5 and 14, each with rotation 0, 37 and -120 degrees.
        for (float zoom : new float[]{0, 6.5f, 14}) {
            for (float rotation : new float[]{0, 37, -120}) {
                map.moveTo(new Viewpoint(new UTMK(951000, 1951000), zoom, 0, rotation));
                // The viewport centre must map back to the viewpoint centre within 0.2 map units.
                UTMK center = (UTMK) map.getCoordFromViewportPoint(new Point(WIDTH / 2f, HEIGHT / 2f));
                assertEquals(951000, center.x, 0.2);
                assertEquals(1951000, center.y, 0.2);
                // A coordinate 37 pixels east and 91 pixels south of the centre at this zoom; with
                // rotation its viewport direction changes, so only its distance from the viewport
                // centre, hypot(37, 91) ≈ 97.99 px, is compared.
                UTMK coord = new UTMK(951000 + 37 * res(zoom), 1951000 - 91 * res(zoom));
                Point point = map.getViewportPointFromCoord(coord);
                assertEquals(Math.hypot(37, 91), Math.hypot(point.x - WIDTH / 2f, point.y - HEIGHT / 2f), 0.01);
                UTMK back = (UTMK) map.getCoordFromViewportPoint(point);
                assertEquals(coord.x, back.x, 0.2);
                assertEquals(coord.y, back.y, 0.2);
                // getResolution() must match res(zoom) to a relative tolerance of one part in a
                // million.
                assertEquals(res(zoom), map.getResolution(), res(zoom) * 1e-6);
            }
        }
        // getResolution(zoom) returns the same 512 / 2^zoom for a given zoom: 8 gives 2, 0 gives
        // 512.
        assertEquals(2.0f, map.getResolution(8), 0);
        assertEquals(512f, map.getResolution(0), 0);
    }

    @Test
    public void limitsClampLaterMoves() {
        GMap map = show();
        // Each limit applies to the moves made after it is set: zoomTo(2) under a minimum of 5
        // ends at 5, and zoomTo(13) under a maximum of 11 ends at 11.
        map.setMinZoom(5);
        map.change(ViewpointChange.zoomTo(2));
        assertEquals(5, map.getViewpoint().zoom, 0);
        map.setMaxZoom(11);
        map.change(ViewpointChange.zoomTo(13));
        assertEquals(11, map.getViewpoint().zoom, 0);
        map.setMaxZoom(20);
        map.change(ViewpointChange.zoomTo(18));
        // Even with a maximum of 20, zoomTo(18) ends strictly between 14.99 and 15.
        assertTrue(map.getViewpoint().zoom > 14.99f && map.getViewpoint().zoom < 15);
        // An animation ends on the clamped zoom too, not on a value rounded up to 15.
        map.moveTo(new Viewpoint(new UTMK(950000, 1950000), 6.263f, 0, 0));
        // Starts from an uneven zoom of 6.263 so the animated end value can be checked against the
        // same cap below 15.
        map.animate(ViewpointChange.zoomTo(18), 100);
        runUntil(() -> !map.isAnimationInProgress());
        assertTrue(map.getViewpoint().zoom > 14.99f && map.getViewpoint().zoom < 15);

        // Inserted in descending zoom order; as the two moves show, at zoom 13 a tilt of 70 is cut
        // to 50, and at zoom 8 it is cut to 20.
        Map<Float, Float> maxTilt = new LinkedHashMap<>();
        maxTilt.put(12f, 50f);
        maxTilt.put(6f, 20f);
        map.setMaxTilt(maxTilt);
        map.moveTo(new Viewpoint(new UTMK(950000, 1950000), 13, 70, 0));
        assertEquals(50, map.getViewpoint().tilt, 1e-3);
        map.moveTo(new Viewpoint(new UTMK(950000, 1950000), 8, 70, 0));
        assertEquals(20, map.getViewpoint().tilt, 1e-3);

        // A pan far outside the 20000-unit square extent leaves the centre on the extent's nearest
        // corner, 960000, 1940000, while zoom 8 and tilt 20 from the previous move stay.
        map.setMaxExtent(new UTMKBounds(940000, 1940000, 960000, 1960000));
        map.change(ViewpointChange.panTo(new UTMK(990000, 1900000)));
        assertCamera(map, 960000, 1940000, 8, 20, 0);

        // Negative zooms, a null or empty tilt table and a null extent are each refused with the
        // exception shown.
        assertThrows(IllegalArgumentException.class, () -> map.setMinZoom(-1));
        assertThrows(IllegalArgumentException.class, () -> map.setMaxZoom(-1));
        assertThrows(NullPointerException.class, () -> map.setMaxTilt(null));
        assertThrows(IllegalArgumentException.class, () -> map.setMaxTilt(Collections.<Float, Float>emptyMap()));
        assertThrows(NullPointerException.class, () -> map.setMaxExtent(null));
    }

    @Test
    public void settingsReachTheEngine() {
        GMap map = show();
        Engine engine = MapTestSupport.engine(map);
        Map<String, Object> settings = engine.settings;
        map.setLanguage(GMap.Language.ENGLISH);
        // The language reaches the engine as the number 6, not as the enum constant.
        assertEquals(6, settings.get("language"));

        map.addBuildingFocus(new UTMK(1, 2));
        map.addBuildingFocuses(Arrays.asList(new UTMK(3, 4), new UTMK(5, 6)));
        map.removeBuildingFocus(new UTMK(1, 2));
        // Building focuses reach the engine as a set of "x,y" strings written with Java's double
        // formatting, so UTMK(3, 4) becomes "3.0,4.0"; adding and removing work on that set.
        assertEquals(new HashSet<>(Arrays.asList("3.0,4.0", "5.0,6.0")), new HashSet<>((Set<?>) settings.get("buildingFocuses")));
        map.removeBuildingFocuses(Arrays.asList(new UTMK(3, 4)));
        assertEquals(Collections.singleton("5.0,6.0"), new HashSet<>((Set<?>) settings.get("buildingFocuses")));
        map.clearBuildingFocuses();
        assertTrue(((Set<?>) settings.get("buildingFocuses")).isEmpty());

        map.setBuilding3dEnabled(true);
        map.setBuilding3dMinZoom(12);
        assertEquals(true, settings.get("building3d"));
        assertEquals(12, settings.get("building3dMinZoom"));

        List<UTMK> path = Arrays.asList(new UTMK(1, 2), new UTMK(3, 4));
        // The engine gets an array of the path as UTMK[], the second argument widened to double
        // (20.0), and the last two as floats.
        map.applyPoiPath(path, 20, 10, 14);
        Object[] poiPath = (Object[]) settings.get("poiPath");
        assertEquals(path, Arrays.asList((UTMK[]) poiPath[0]));
        assertEquals(Arrays.asList(20.0, 10f, 14f), Arrays.asList(poiPath).subList(1, 4));
        // A path of a single point, and 0 as the second argument, are both refused.
        assertThrows(IllegalArgumentException.class, () -> map.applyPoiPath(path.subList(0, 1), 20, 10, 14));
        assertThrows(IllegalArgumentException.class, () -> map.applyPoiPath(path, 0, 10, 14));
        map.cancelPoiPath();
        assertNull(settings.get("poiPath"));

        map.applyOverlayLayerBirdView(true);
        assertEquals(true, settings.get("birdView"));
        map.setDriveMode(true);
        assertEquals(true, settings.get("driveMode"));
        map.doNotUseDriveMode();
        assertEquals(false, settings.get("driveMode"));
        map.useDriveMode();
        assertEquals(true, settings.get("driveMode"));
        map.setVanishingPointX(0.75f);
        // Setting 0.75 leaves 0.5 in the engine.
        assertEquals(0.5f, settings.get("vanishingPointX"));
        map.applyStyleElement(3, 7, 10, 20, 30, 0.5f, 2f, 9);
        // The first two arguments form the setting key "styleElement:3:7"; the other six are
        // stored as one float array.
        assertEquals(Arrays.toString(new float[]{10, 20, 30, 0.5f, 2, 9}), Arrays.toString((float[]) settings.get("styleElement:3:7")));
        map.setClientId("client-1");
        assertEquals("client-1", settings.get("clientId"));
        // A cache entry is put in first so the check shows clearImage empties the engine's image
        // cache rather than finding it already empty.
        engine.images.put("8/1/2", new Object());
        map.clearImage();
        assertTrue(engine.images.isEmpty());
    }
}
