/*
 * Tests how a map view starts and runs against the stub engine. It covers the key check and
 * surface delivery that lead to the ready callback, options from code and from XML attributes
 * together with the zoom, tilt and extent limits they set, and the changes that image-tile mode
 * forces. It also covers the scale bar and logo, pause, resume and detach, the render scheduler's
 * frame loop and FPS measurement, and how fonts, styles and system images reach the engine. Most
 * tests go through MapTestSupport helpers, which show a map and let the main looper run; private
 * fields are read by reflection.
 */
package com.kt.maps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kt.geom.model.UTMK;
import com.kt.geom.model.UTMKBounds;
import com.kt.maps.internal.ConnectivityChangeReciever;
import com.kt.maps.internal.RenderScheduler;
import com.kt.maps.model.ResourceDescriptorFactory;
import com.kt.maps.model.Viewpoint;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stub.mapengine.Engine;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @After
    public void tearDown() {
        MapTestSupport.tearDown();
    }

    private static Viewpoint viewpoint(double x, double y, float zoom, double tilt, double rotation) {
        return new Viewpoint(new UTMK(x, y), zoom, tilt, rotation);
    }

    @Test
    public void showsMapOnceTheSurfaceArrives() {
        final GMap[] ready = new GMap[1];
        final boolean[] onUiThread = new boolean[1];
        // Without this step the view reports a failure instead of a map, as the next test shows.
        MapTestSupport.passKeyCheck();
        GMapView view = new GMapView(MapTestSupport.activity(), new MapOptions().viewpoint(viewpoint(950000, 1950000, 9, 0, 0)));
        view.setOnMapReadyListener(new OnMapReadyListener() {
            @Override
            public void onMapReady(GMap map) {
                ready[0] = map;
                onUiThread[0] = Looper.myLooper() == Looper.getMainLooper();
            }

            @Override
            public void onFailReadyMap(GMapResultCode code) {
            }
        });
        ((Activity) view.getContext()).setContentView(view);
        MapTestSupport.idle();
        // Attaching the view and idling is not enough; the map waits for its drawing surface.
        assertNull(ready[0]);
        MapTestSupport.deliverSurface(view.map);
        MapTestSupport.idleUntil(() -> ready[0] != null);
        GMap map = ready[0];
        // The callback runs on the main looper even though surface delivery may start work
        // elsewhere.
        assertTrue(onUiThread[0]);
        // The map becomes ready even with the EXPIRED result code that the passed key check
        // leaves.
        assertEquals(GMapResultCode.EXPIRED, map.getResultCode());
        Engine engine = MapTestSupport.engine(map);
        assertTrue(engine.started);
        // A frame has been rendered as soon as the map is ready, while drawing to the surface can
        // lag and is waited for.
        assertTrue(engine.renderedFrames.get() > 0);
        MapTestSupport.idleUntil(() -> engine.drawnFrames.get() > 0);
        UTMK center = UTMK.valueOf(map.getViewpoint().center);
        assertEquals(950000, center.x, 0.01);
        assertEquals(1950000, center.y, 0.01);
        assertEquals(9, map.getViewpoint().zoom, 0);
    }

    @Test
    public void withoutKeyTheMapFailsWithEmpty() {
        // Shared state is reset and no key check is passed, so the view has no key to check.
        MapTestSupport.resetShared();
        final List<GMapResultCode> codes = new ArrayList<>();
        GMapView view = new GMapView(MapTestSupport.activity(), new MapOptions());
        view.setOnMapReadyListener(new OnMapReadyListener() {
            @Override
            public void onMapReady(GMap map) {
                // null is recorded for a ready call, so any success would show up in the list and
                // break the equality.
                codes.add(null);
            }

            @Override
            public void onFailReadyMap(GMapResultCode code) {
                codes.add(code);
            }
        });
        ((Activity) view.getContext()).setContentView(view);
        MapTestSupport.idle();
        // Exactly one failure, EMPTY, and no ready call.
        assertEquals(List.of(GMapResultCode.EMPTY), codes);
        assertNull(view.map);
    }

    @Test
    public void optionsReachTheEngine() {
        Map<Float, Float> maxTilt = new HashMap<>();
        // Maximum tilt per zoom level: at most 20 degrees at zoom 12 and 50 at zoom 6.
        maxTilt.put(12f, 20f);
        maxTilt.put(6f, 50f);
        GMap map = MapTestSupport.showMap(new MapOptions()
                .viewpoint(viewpoint(950000, 1950000, 7, 45, 30))
                .maxExtent(new UTMKBounds(900000, 1900000, 1000000, 2000000))
                .minZoom(5).maxZoom(12).maxTilt(maxTilt)
                .panGesturesEnabled(false).zoomGesturesEnabled(false)
                .rotateGesturesEnabled(true).tiltGesturesEnabled(false));
        Viewpoint start = map.getViewpoint();
        assertEquals(7, start.zoom, 0);
        assertEquals(45, start.tilt, 1e-3);
        assertEquals(30, start.rotation, 1e-3);
        assertFalse(map.isPanGesturesEnabled());
        assertFalse(map.isZoomGesturesEnabled());
        assertTrue(map.isRotateGesturesEnabled());
        assertFalse(map.isTiltGesturesEnabled());

        // Every part of the request is beyond a limit: zoom 14, tilt 80 and a centre outside the
        // extent.
        map.change(ViewpointChange.moveTo(viewpoint(2000000, 1000000, 14, 80, 0)));
        Viewpoint limited = map.getViewpoint();
        // Zoom is clamped to maxZoom 12, and tilt to 20, the entry for that zoom.
        assertEquals(12, limited.zoom, 0);
        assertEquals(20, limited.tilt, 1e-3);
        // The centre is clamped into the extent: x 2000000 becomes its maximum, 1000000, and y
        // 1000000 becomes its minimum, 1900000.
        assertEquals(1000000, UTMK.valueOf(limited.center).x, 0.01);
        assertEquals(1900000, UTMK.valueOf(limited.center).y, 0.01);
        map.change(ViewpointChange.zoomTo(1));
        // Zoom 1 is raised to minZoom 5.
        assertEquals(5, map.getViewpoint().zoom, 0);
    }

    /**
     * Builds the XML attribute set used by several tests; tileMode "0" or "1" and the maxTilt
     * string vary, and every other value is fixed.
     */
    private static AttributeSet attributes(String tileMode, String maxTilt) {
        return Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tileMode, tileMode)
                .addAttribute(R.attr.centerX, "955000").addAttribute(R.attr.centerY, "1951000")
                .addAttribute(R.attr.zoom, "10").addAttribute(R.attr.tilt, "30").addAttribute(R.attr.rotation, "15")
                .addAttribute(R.attr.minZoom, "3").addAttribute(R.attr.maxZoom, "13")
                .addAttribute(R.attr.maxTilt, maxTilt)
                .addAttribute(R.attr.panGesturesEnabled, "false").addAttribute(R.attr.tiltGesturesEnabled, "false")
                .build();
    }

    @Test
    public void xmlAttributesReachTheEngine() {
        MapTestSupport.passKeyCheck();
        // "8:40" in the XML means a maximum tilt of 40 degrees at zoom 8.
        GMap map = MapTestSupport.show(new GMapView(MapTestSupport.activity(), attributes("0", "8:40")));
        Viewpoint start = map.getViewpoint();
        assertEquals(955000, UTMK.valueOf(start.center).x, 0.01);
        assertEquals(10, start.zoom, 0);
        assertEquals(30, start.tilt, 1e-3);
        assertEquals(15, start.rotation, 1e-3);
        assertFalse(map.isPanGesturesEnabled());
        assertFalse(map.isTiltGesturesEnabled());
        // Zoom gestures are not set in the attributes and stay enabled.
        assertTrue(map.isZoomGesturesEnabled());
        map.change(ViewpointChange.moveTo(viewpoint(955000, 1951000, 14, 60, 0)));
        // Zoom 14 is clamped to maxZoom 13 from the XML, and tilt 60 is cut to 40 from the maxTilt
        // string.
        assertEquals(13, map.getViewpoint().zoom, 0);
        assertEquals(40, map.getViewpoint().tilt, 1e-3);
    }

    private static MapOptions optionsOf(GMapView view) {
        // The options the view parsed from XML are private, so they are read by reflection.
        return ReflectionHelpers.getField(view, "options");
    }

    @Test
    public void maxTiltStringSkipsBrokenPairs() {
        Activity activity = MapTestSupport.activity();
        Map<Float, Float> expected = new HashMap<>();
        expected.put(10f, 40f);
        expected.put(14f, 20f);
        // "x:y" is not numeric and "12" has no colon, so both are skipped; spaces around the colon
        // in "14 : 20" are tolerated.
        assertEquals(expected, optionsOf(new GMapView(activity, attributes("0", "10:40, x:y, 12, 14 : 20"))).getMaxTilt());
        // A pair with nothing after its colon is not skipped but throws while the view is built.
        assertThrows(java.util.NoSuchElementException.class, () -> new GMapView(activity, attributes("0", "10:")));
    }

    @Test
    public void imageTileModeDropsTilt() {
        // tileMode "1" selects image mode, which drops both the tilt and the maxTilt parsed from
        // the same attributes.
        MapOptions fromXml = optionsOf(new GMapView(MapTestSupport.activity(), attributes("1", "10:40")));
        assertEquals(GMap.TileMode.image, fromXml.getTileMode());
        assertEquals(0, fromXml.getViewpoint().tilt, 0);
        assertNull(fromXml.getMaxTilt());

        Map<Float, Float> maxTilt = new HashMap<>();
        maxTilt.put(10f, 40f);
        // tileMode is set last here, after tilt, maxTilt and tilt gestures were set.
        MapOptions options = new MapOptions().viewpoint(viewpoint(0, 0, 5, 30, 10)).maxTilt(maxTilt)
                .tiltGesturesEnabled(true).tileMode(GMap.TileMode.image);
        assertEquals(0, options.getViewpoint().tilt, 0);
        // Rotation is kept; only tilt-related settings are reset.
        assertEquals(10, options.getViewpoint().rotation, 0);
        assertNull(options.getMaxTilt());
        assertFalse(options.isTiltGesturesEnabled());
        // Image mode also sets the render tick to 50000000.
        assertEquals(50000000L, options.getRenderTick());
        // Negative zoom limits are rejected as soon as they are set.
        assertThrows(IllegalArgumentException.class, () -> new MapOptions().minZoom(-1));
        assertThrows(IllegalArgumentException.class, () -> new MapOptions().maxZoom(-1));
    }

    @Test
    public void scaleBarFollowsTheZoomAndTheLogoIsFetched() {
        GMap map = MapTestSupport.showMap(new MapOptions().viewpoint(viewpoint(950000, 1950000, 8, 0, 0)));
        // The map's own view sits inside the GMapView, which holds the scale bar fields.
        GMapView view = (GMapView) map.getView().getParent();
        TextView label = ReflectionHelpers.getField(view, "mapScale");
        View bar = ReflectionHelpers.getField(view, "mapScaleBar");
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        // At zoom 8 the bar stands for 500 m and is 250 dp wide, so 2 m per dp.
        assertEquals("500 m", label.getText().toString());
        assertEquals((int) (250 * density), bar.getLayoutParams().width);

        map.change(ViewpointChange.zoomTo(2));
        assertEquals("50.0 km", label.getText().toString());
        // At zoom 2 the label is 50.0 km and the width is 50000 / 128 dp, about 390.6 dp, so 128 m
        // per dp: the metres per dp double for each zoom level down from 8.
        assertEquals((int) (50000 / 128f * density), bar.getLayoutParams().width);

        // The logo is fetched in the background from the shared tile server, so the test waits for
        // the request.
        MapTestSupport.idleUntil(() -> MapTestSupport.tileServer().requests().contains("/logo.png"));

        View scaleLayout = ReflectionHelpers.getField(view, "scaleLayout");
        view.setScaleVisible(false);
        assertEquals(View.GONE, scaleLayout.getVisibility());
        view.setScaleVisible(true);
        assertEquals(View.VISIBLE, scaleLayout.getVisibility());
    }

    /**
     * Collects the connectivity receivers currently registered with the application, as
     * Robolectric records them.
     */
    private static List<BroadcastReceiver> connectivityReceivers() {
        List<BroadcastReceiver> receivers = new ArrayList<>();
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper
                : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof ConnectivityChangeReciever) {
                receivers.add(wrapper.getBroadcastReceiver());
            }
        }
        return receivers;
    }

    @Test
    public void lifecyclePausesResumesAndDestroys() {
        GMap map = MapTestSupport.showMap(new MapOptions());
        GMapView view = (GMapView) map.getView().getParent();
        Engine engine = MapTestSupport.engine(map);
        RenderScheduler scheduler = map.getRenderScheduler();

        view.onPause();
        assertTrue(engine.paused);
        // The scheduler's pause flag is private and read by reflection.
        assertTrue((Boolean) ReflectionHelpers.getField(scheduler, "paused"));
        view.onResume();
        assertFalse(engine.paused);
        assertFalse((Boolean) ReflectionHelpers.getField(scheduler, "paused"));
        // Losing window focus pauses the engine like onPause does, and regaining it resumes it.
        view.onWindowFocusChanged(false);
        assertTrue(engine.paused);
        view.onWindowFocusChanged(true);
        assertFalse(engine.paused);

        // One connectivity receiver is registered while the view is attached.
        assertEquals(1, connectivityReceivers().size());
        // The handle is read before detaching because afterwards it reads -1.
        long handle = map.getNativeManager().getNativeHandle();
        ((FrameLayout) view.getParent()).removeView(view);
        // Detaching from the parent tears everything down: the scheduler's executor has
        // terminated, the receiver is unregistered, the engine instance is gone and the map's view
        // is released.
        assertTrue(((ExecutorService) ReflectionHelpers.getField(scheduler, "executor")).isTerminated());
        assertTrue(connectivityReceivers().isEmpty());
        assertNull(Engine.get(handle));
        assertEquals(-1, map.getNativeManager().getNativeHandle());
        assertNull(map.getView());

        // attached again, it holds one new map view and one overlay
        ((Activity) view.getContext()).setContentView(view);
        // Attached again, the view builds a new map, with the map view first and one overlay after
        // it.
        assertEquals(2, view.getChildCount());
        assertSame(view.map.getView(), view.getChildAt(0));
    }

    @Test
    public void viewOnANonActivityContextStaysEmpty() {
        MapTestSupport.passKeyCheck();
        Activity activity = MapTestSupport.activity();
        // A ContextThemeWrapper around the activity is not itself an Activity.
        GMapView view = new GMapView(new ContextThemeWrapper(activity, android.R.style.Theme));
        activity.setContentView(view);
        // Even with the key check passed, no map or overlay view is added.
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void renderLoopRunsFramesAndMeasuresThem() {
        GMap map = MapTestSupport.showMap(new MapOptions());
        Engine engine = MapTestSupport.engine(map);
        RenderScheduler scheduler = map.getRenderScheduler();
        final List<Float> reported = new ArrayList<>();
        scheduler.setOnFpsListener(new RenderScheduler.OnFpsListener() {
            @Override
            public void fps(float fps) {
                reported.add(fps);
            }
        });
        scheduler.startMeasureFps();
        // FPS is measured over a 1500 ms zoom animation, with 1600 ms run so that it ends inside
        // the window.
        map.animate(ViewpointChange.zoomIn(), 1500);
        MapTestSupport.runFor(1600);
        // The measured FPS is positive, and the listener got at least one positive report.
        assertTrue(scheduler.stopMeasureFps() > 0);
        assertFalse(reported.isEmpty());
        assertTrue(reported.get(0) > 0);

        // Runs the map in 20 ms steps until the animation has finished, so no animation frames
        // arrive during the pause checks below.
        MapTestSupport.idleUntil(() -> {
            MapTestSupport.runFor(20);
            return !map.isAnimationInProgress();
        });
        scheduler.pause();
        // A frame scheduled before the pause still runs; the first one asked for now may run at
        // once: only delayed frames are dropped while paused.
        MapTestSupport.sleep(150);
        // Lets any frame scheduled before the pause run out.
        MapTestSupport.idle();
        scheduler.schedule();
        // Frames are counted only after the first schedule(), because that one may run at once.
        int frames = engine.renderedFrames.get();
        scheduler.schedule();
        MapTestSupport.sleep(150);
        MapTestSupport.idle();
        // The second request was a delayed frame, so the pause dropped it.
        assertEquals(frames, engine.renderedFrames.get());
        scheduler.resume();
        // Resuming runs exactly one frame before returning, with no idle needed.
        assertEquals(frames + 1, engine.renderedFrames.get());
    }

    private static byte[] raw(int id) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id)) {
            // Reads the whole raw resource; try-with-resources closes the stream.
            return in.readAllBytes();
        }
    }

    @Test
    public void fontsAndStylesReachTheEngine() throws Exception {
        GMap map = MapTestSupport.showMap(new MapOptions());
        Engine engine = MapTestSupport.engine(map);

        map.setFontMode(GMap.FontMode.Large);
        assertSame(GMap.FontMode.Large, map.getCurrentFontMode());
        // Large mode adds 1 to the font size.
        assertEquals(1, map.getCurrentAddedFontSize());
        map.setUnDefineTypeFont(3);
        // Any explicit added size switches the mode to UnDefine and keeps the value given.
        assertSame(GMap.FontMode.UnDefine, map.getCurrentFontMode());
        assertEquals(3, map.getCurrentAddedFontSize());

        map.setStyle(ResourceDescriptorFactory.fromResource(R.raw.com_kt_maps_tpec_line));
        assertEquals(R.raw.com_kt_maps_tpec_line, engine.styleResourceId);
        assertArrayEquals(raw(R.raw.com_kt_maps_tpec_line), engine.style);
        // The stub engine records which call loaded the style, along with its resource id and
        // bytes.
        assertEquals("setStyle", engine.settings.get("styleLoadedBy"));
        map.setStyle(ResourceDescriptorFactory.fromResource(R.raw.com_kt_maps_style));
        assertArrayEquals(raw(R.raw.com_kt_maps_style), engine.style);
        // Passing the default style resource to setStyle is reported as the default-style load.
        assertEquals("setDefaultMapStyle", engine.settings.get("styleLoadedBy"));
        map.setStyleAndUpdateCurrentLayer(ResourceDescriptorFactory.fromResource(R.raw.com_kt_maps_tpec_line));
        assertEquals("setStyleAndUpdateCurrentLayer", engine.settings.get("styleLoadedBy"));
        map.setDefaultMapStyle();
        // The default style is the com_kt_maps_style resource.
        assertEquals(R.raw.com_kt_maps_style, engine.styleResourceId);

        map.setSyetemImage(ResourceDescriptorFactory.defaultMarkerIcon(),
                ResourceDescriptorFactory.fromResource(R.raw.com_kt_maps_style));
        // The second descriptor's bytes become the system image info, and the marker icon gives a
        // non-empty image.
        assertArrayEquals(raw(R.raw.com_kt_maps_style), engine.systemImageInfo);
        assertTrue(engine.systemImage.length > 0);
    }
}
