/*
 * Checks that each overlay type carries its options into the engine under stub.mapengine, reading
 * them back from the property map Overlays keeps under the overlay's native handle. Every test
 * gets a freshly shown map, with its engine looked up by native handle, and tearDown destroys the
 * activity and the map with it. Beyond per-type properties, the tests cover the map's own
 * bookkeeping of overlays (visibility, z-index, removal, clearing), when recycle is allowed, the
 * argument checks that keep bad values from the engine, the closing of polygon rings and caption
 * text surviving its trip through the engine.
 */
package com.kt.maps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Pair;

import com.kt.geom.model.UTMK;
import com.kt.geom.model.UTMKBounds;
import com.kt.maps.model.Point;
import com.kt.maps.model.ResourceDescriptor;
import com.kt.maps.model.ResourceDescriptorFactory;
import com.kt.maps.overlay.Circle;
import com.kt.maps.overlay.CircleOptions;
import com.kt.maps.overlay.DashedCircle;
import com.kt.maps.overlay.DashedCircleOptions;
import com.kt.maps.overlay.DashedLine;
import com.kt.maps.overlay.DashedLineOptions;
import com.kt.maps.overlay.DashedPath;
import com.kt.maps.overlay.DashedPathOptions;
import com.kt.maps.overlay.GroundOverlay;
import com.kt.maps.overlay.GroundOverlayOptions;
import com.kt.maps.overlay.Marker;
import com.kt.maps.overlay.MarkerCaptionOptions;
import com.kt.maps.overlay.MarkerOptions;
import com.kt.maps.overlay.Overlay;
import com.kt.maps.overlay.Path;
import com.kt.maps.overlay.PathOptions;
import com.kt.maps.overlay.Polygon;
import com.kt.maps.overlay.PolygonOptions;
import com.kt.maps.overlay.Polyline;
import com.kt.maps.overlay.PolylineOptions;
import com.kt.maps.overlay.RoutePath;
import com.kt.maps.overlay.RoutePathOptions;
import com.kt.maps.overlay.TrafficRouteLink;
import com.kt.maps.overlay.TrafficRouteLinkOptions;
import com.kt.maps.overlay.TrafficRoutePath;
import com.kt.maps.overlay.TrafficRoutePathColorMode;
import com.kt.maps.overlay.TrafficRoutePathOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.mapengine.Engine;
import stub.mapengine.Overlays;
import stub.mapengine.ShadowTrafficRoutePath;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

    /**
     * A to B is 30 m east and 40 m north, so 50 m; B to C is 60 m north; the polyline test relies
     * on this 110 m total.
     */
    private static final UTMK A = new UTMK(950000, 1950000);
    private static final UTMK B = new UTMK(950030, 1950040);
    private static final UTMK C = new UTMK(950030, 1950100);

    private GMap map;
    private Engine engine;

    @Before
    public void setUp() {
        // showMap gets past the key check, attaches a GMapView to a new activity, delivers its
        // surface and returns only after onMapReady, so each test starts with a live map and
        // engine.
        map = MapTestSupport.showMap(new MapOptions());
        engine = MapTestSupport.engine(map);
    }

    @After
    public void tearDown() {
        MapTestSupport.tearDown();
    }

    /** What the engine holds for an overlay under a property name. */
    private static Object held(Overlay overlay, String name) {
        // Overlays has an entry for a handle from the overlay's construction on, so this also
        // works for overlays never added to a map; a name never set gives null.
        return Overlays.get(overlay.getNativeHandle()).properties.get(name);
    }

    /**
     * Takes name/value pairs, so an odd-length argument list runs past the array end. Wrapping
     * both sides in one-element arrays lets deepEquals compare UTMK[] and UTMK[][] by content;
     * boxed numbers must match in type as well as value, which is why buffer widths are written
     * 6.0 (Double) and widths 5 (Integer).
     */
    private static void assertHeld(Overlay overlay, Object... namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object held = held(overlay, (String) namesAndValues[i]);
            assertTrue(namesAndValues[i] + ": " + held,
                    Arrays.deepEquals(new Object[]{namesAndValues[i + 1]}, new Object[]{held}));
        }
    }

    /**
     * Checks both the boolean addOverlay returns and that the engine's list of added handles now
     * has this overlay.
     */
    private void add(Overlay overlay) {
        assertTrue(map.addOverlay(overlay));
        assertTrue(engine.overlays.contains(overlay.getNativeHandle()));
    }

    @Test
    public void marker() {
        Marker marker = new Marker(new MarkerOptions().position(A).icon(ResourceDescriptorFactory.defaultMarkerIcon())
                .iconSize(new Point(24, 32)).anchor(new Point(0.5f, 1f)).flat(true).rotation(45f).draggable(true)
                .caption("Seoul"));
        // Called before the marker is on a map; the null check further down shows this call leaves
        // no animation in the engine.
        marker.animate(Marker.AnimationType.FLICK);
        add(marker);
        assertHeld(marker, "position", A, "flat", true, "rotation", 45f, "draggable", true, "caption", "Seoul");
        // iconSize and anchor are held as Point objects, so single coordinates are compared rather
        // than whole values.
        assertEquals(32f, ((Point) held(marker, "iconSize")).y, 0);
        assertEquals(0.5f, ((Point) held(marker, "anchor")).x, 0);
        // Replacing the caption with options overwrites the title and adds size, colours and a
        // position type, which the engine holds as the integer 3 for RIGHT.
        marker.setCaption(new MarkerCaptionOptions().setTitle("Busan").setSize(14).setColor(Color.RED)
                .setStrokeColor(Color.WHITE).setPositionType(MarkerCaptionOptions.PositionType.RIGHT));
        assertHeld(marker, "caption", "Busan", "captionSize", 14, "captionColor", Color.RED,
                "captionStrokeColor", Color.WHITE, "captionPositionType", 3);

        // animate reaches the engine only once the marker is on a map
        assertNull(held(marker, "animation"));
        // The same call as before adding, now on a map: the engine holds animation 1 for FLICK.
        marker.animate(Marker.AnimationType.FLICK);
        assertHeld(marker, "animation", 1);
        // bringToFront sets the engine's front flag to true and resetZIndex sets it back to false.
        marker.bringToFront();
        assertHeld(marker, "front", true);
        marker.resetZIndex();
        assertHeld(marker, "front", false);

        // getPosition reads the engine, which a drag may have moved
        Overlays.get(marker.getNativeHandle()).properties.put("position", new UTMK(1, 2));
        assertEquals(new UTMK(1, 2), marker.getPosition());
    }

    @Test
    public void polyline() {
        Polyline line = new Polyline(new PolylineOptions().addPoints(A, B, C).width(5).color(Color.RED));
        add(line);
        assertHeld(line, "points", new UTMK[]{A, B, C}, "width", 5, "color", Color.RED);
        // 50 m plus 60 m from the constants above, to within 1e-6.
        assertEquals(50 + 60, line.getLength(), 1e-6);
    }

    @Test
    public void polygonWithHoles() {
        // The hole is a closed ring, its last point repeating the first, and is held as one entry
        // of a UTMK[][].
        UTMK[] hole = {new UTMK(10, 10), new UTMK(20, 10), new UTMK(20, 20), new UTMK(10, 10)};
        Polygon polygon = new Polygon(new PolygonOptions()
                .addPoints(new UTMK(0, 0), new UTMK(100, 0), new UTMK(100, 50), new UTMK(0, 50))
                .addHole(hole).strokeWidth(2).strokeColor(Color.BLUE).fillColor(Color.GREEN));
        add(polygon);
        assertHeld(polygon, "holes", new UTMK[][]{hole}, "strokeWidth", 2, "strokeColor", Color.BLUE,
                "fillColor", Color.GREEN);
        // 5000 is the outer ring's 100 by 50 metres; the triangular hole, 50 square metres, is not
        // taken off the result.
        assertEquals(5000, polygon.getArea(), 1e-6);
    }

    @Test
    public void circle() {
        Circle circle = new Circle(new CircleOptions().origin(A).radius(50).strokeWidth(3)
                .strokeColor(Color.RED).fillColor(Color.YELLOW));
        add(circle);
        assertHeld(circle, "origin", A, "radius", 50, "strokeWidth", 3, "strokeColor", Color.RED,
                "fillColor", Color.YELLOW);
    }

    @Test
    public void dashedCircle() {
        DashedCircle circle = new DashedCircle(new DashedCircleOptions().origin(A).radius(70).strokeWidth(4)
                .strokeColor(Color.RED));
        add(circle);
        assertHeld(circle, "origin", A, "radius", 70, "strokeWidth", 4, "strokeColor", Color.RED);
    }

    @Test
    public void dashedLine() {
        DashedLine line = new DashedLine(new DashedLineOptions().addPoints(A, B).width(3).color(Color.RED).interval(8));
        add(line);
        assertHeld(line, "points", new UTMK[]{A, B}, "width", 3, "color", Color.RED, "interval", 8);
    }

    @Test
    public void dashedPath() {
        DashedPath path = new DashedPath(new DashedPathOptions().addPoints(A, B, C).bufferWidth(6).color(Color.RED)
                .circle(true));
        add(path);
        // bufferWidth was given as the int 6 but is held as a Double; circle(true) reaches the
        // engine as circleMode.
        assertHeld(path, "points", new UTMK[]{A, B, C}, "bufferWidth", 6.0, "color", Color.RED, "circleMode", true);
        // DashedPath has its own visibility native
        path.setVisible(false);
        // Hiding the only overlay leaves getVisibleOverlays empty.
        assertTrue(map.getVisibleOverlays().isEmpty());
        // A DashedPath built without options reports colour 0.
        assertEquals(0, new DashedPath().getColor());
    }

    @Test
    public void path() {
        Path path = new Path(new PathOptions().addPoints(A, B).bufferWidth(12).strokeWidth(2).strokeColor(Color.RED)
                .fillColor(Color.BLUE).hasArrow(true).hasLineCap(true));
        add(path);
        assertHeld(path, "points", new UTMK[]{A, B}, "bufferWidth", 12.0, "strokeWidth", 2, "strokeColor", Color.RED,
                "fillColor", Color.BLUE, "hasArrow", true, "hasLineCap", true);
    }

    @Test
    public void routePath() {
        ResourceDescriptor image = ResourceDescriptorFactory.defaultMarkerIcon();
        RoutePath route = new RoutePath(new RoutePathOptions().addPoints(A, B, C).bufferWidth(10).strokeWidth(2)
                .strokeColor(Color.RED).passedStrokeColor(Color.GRAY).passedFillColor(Color.LTGRAY)
                .hasPeriodicImage(true).period(1000).periodicImage(image));
        // fillColor was never set in the options, yet the engine holds WHITE for it.
        add(route);
        // the points are read from the FloatBuffer the library leaves unrewound
        assertHeld(route, "points", new UTMK[]{A, B, C}, "bufferWidth", 10.0, "strokeWidth", 2,
                "strokeColor", Color.RED, "fillColor", Color.WHITE, "passedStrokeColor", Color.GRAY,
                "passedFillColor", Color.LTGRAY, "hasPeriodicImage", true, "period", 1000, "periodicImage", image);
        // The point and the three floats reach the engine as splitCoord, course, fullDistance and
        // drivenDistance, in that order.
        route.setSplitCoord(B, 90f, 170f, 50f);
        assertHeld(route, "splitCoord", B, "course", 90f, "fullDistance", 170f, "drivenDistance", 50f);
    }

    @Test
    public void trafficRoutePath() {
        // d lies 1000 m west of A, so the held bounds take their minimum x from d and minimum y
        // from A (949000, 1950000), while C gives both maxima.
        UTMK d = new UTMK(949000, 1950050);
        TrafficRouteLink first = new TrafficRouteLink(Arrays.asList(A, B), Color.GREEN);
        TrafficRouteLink second = new TrafficRouteLink(new TrafficRouteLinkOptions().addPoints(B, C, d)
                .setColor(Color.RED).setLinkId(7));
        // startIndex and the colour mode go to the engine as plain integers: colorMode 2 for
        // Normal here, and 3 for Disabled further down.
        TrafficRoutePath route = new TrafficRoutePath(new TrafficRoutePathOptions().addLinks(first, second)
                .startIndex(1).bufferWidth(8).strokeWidth(2).normalColor(Color.BLUE).disabledColor(Color.GRAY)
                .trafficRoutePathColorMode(TrafficRoutePathColorMode.Normal));
        add(route);
        @SuppressWarnings("unchecked")
        List<ShadowTrafficRoutePath.Link> links = (List<ShadowTrafficRoutePath.Link>) held(route, "links");
        assertEquals(2, links.size());
        assertArrayEquals(new UTMK[]{B, C, d}, links.get(1).points);
        assertEquals(Color.RED, links.get(1).color);
        UTMKBounds bounds = (UTMKBounds) held(route, "bounds");
        assertEquals(new UTMK(949000, 1950000), bounds.min());
        assertEquals(C, bounds.max());
        assertHeld(route, "startIndex", 1, "bufferWidth", 8.0, "strokeWidth", 2, "colorMode", 2,
                "normalColor", Color.BLUE, "disabledColor", Color.GRAY);

        // Recolouring link 0 shows both in the engine's link and in the library's own
        // TrafficRouteLink.
        route.setLinkColor(0, Color.YELLOW);
        assertEquals(Color.YELLOW, links.get(0).color);
        assertEquals(Color.YELLOW, route.getLinks().get(0).getColor());
        // setLinksColor takes (link index, colour) pairs; here link 1 becomes CYAN.
        route.setLinksColor(Collections.singletonList(new Pair<>(1, Color.CYAN)));
        assertEquals(Color.CYAN, links.get(1).color);
        route.applyPathColorMode(TrafficRoutePathColorMode.Disabled);
        // The two-argument setSplitCoord takes a link index, held as splitIndex.
        route.setSplitCoord(C, 1);
        assertHeld(route, "colorMode", 3, "splitCoord", C, "splitIndex", 1);
    }

    @Test
    public void groundOverlay() {
        // The options carry bounds and a resource image; the engine receives the image as the
        // file's bytes.
        GroundOverlay ground = new GroundOverlay(new GroundOverlayOptions().bounds(new UTMKBounds(A, C))
                .image(ResourceDescriptorFactory.defaultMarkerIcon()));
        add(ground);
        UTMKBounds bounds = (UTMKBounds) held(ground, "bounds");
        assertEquals(A, bounds.min());
        assertEquals(C, bounds.max());
        // the engine read the PNG file
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf((byte[]) held(ground, "image"), 4));

        // setImage with a Bitmap replaces the PNG bytes with the Bitmap in the engine; (3, 1) is
        // its last pixel, column 3 of the second row.
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        ground.setImage(bitmap, "tile-1");
        assertEquals(Color.MAGENTA, ((Bitmap) held(ground, "image")).getPixel(3, 1));
        assertHeld(ground, "imageKey", "tile-1");

        // Built with bounds only and never added to a map; setImage alone makes it prepared.
        GroundOverlay fromBitmap = new GroundOverlay(new GroundOverlayOptions().bounds(new UTMKBounds(A, C)));
        fromBitmap.setImage(bitmap, "tile-2");
        assertTrue(fromBitmap.isPrepared());
    }

    @Test
    public void mapKeepsItsOverlays() {
        Marker marker = new Marker(new MarkerOptions().position(A));
        Polyline line = new Polyline(new PolylineOptions().addPoints(A, B));
        add(marker);
        add(line);
        // Compared as sets, since the test does not rely on the order getVisibleOverlays returns.
        assertEquals(new HashSet<>(Arrays.asList(marker, line)), new HashSet<>(map.getVisibleOverlays()));
        line.setVisible(false);
        // The hidden line drops out of getVisibleOverlays while the marker stays.
        assertEquals(Collections.singletonList(marker), new ArrayList<>(map.getVisibleOverlays()));

        // The held zIndex stays 3 after setZIndex(0), so a zero z-index is not passed to the
        // engine.
        line.setZIndex(3);
        line.setZIndex(0);
        assertHeld(line, "zIndex", 3);

        // Removal is checked on three sides: the overlay's added flag, its map and the engine's
        // handle list.
        map.removeOverlay(marker);
        assertFalse(marker.isAdded());
        assertNull(marker.getMap());
        assertFalse(engine.overlays.contains(marker.getNativeHandle()));
        // A removed overlay can be added again; clearOverlays then empties the engine's list and
        // marks the line, too, as not added.
        map.addOverlay(marker);
        map.clearOverlays();
        assertTrue(engine.overlays.isEmpty());
        assertFalse(line.isAdded());
    }

    @Test
    public void recycle() {
        Circle circle = new Circle(new CircleOptions().origin(A).radius(5));
        // The handle is taken before recycle so the engine entry can be looked up afterwards.
        long handle = circle.getNativeHandle();
        add(circle);
        // recycle is refused while the overlay is on a map; once removed, it frees the engine's
        // entry, and a second recycle is refused as well.
        assertThrows(IllegalStateException.class, circle::recycle);
        map.removeOverlay(circle);
        circle.recycle();
        assertNull(Overlays.get(handle));
        assertThrows(IllegalStateException.class, circle::recycle);
    }

    // ---- rules

    @Test
    public void argumentChecks() {
        // One point, for the setters that need at least two.
        List<UTMK> one = Collections.singletonList(A);
        Polyline polyline = new Polyline(new PolylineOptions().addPoints(A, B));
        // This circle has no origin, only radius 5; its held radius and stroke width are checked
        // at the end.
        Circle circle = new Circle(new CircleOptions().radius(5));
        ThrowingRunnable[] refused = {
            // fewer than two points
            () -> polyline.setPoints(one), () -> new DashedLine().setPoints(one), () -> new DashedPath().setPoints(one),
            () -> new Path().setPoints(one), () -> new RoutePath().setPoints(one),
            () -> new Polygon().setHoles(Collections.singletonList(Arrays.asList(A, B, A))),
            // non-positive radius
            () -> circle.setRadius(0), () -> new DashedCircle().setRadius(-1),
            // widths below 1
            () -> polyline.setWidth(0), () -> new DashedLine().setWidth(0), () -> circle.setStrokeWidth(0),
            () -> new DashedCircle().setStrokeWidth(0), () -> new Polygon().setStrokeWidth(0),
            () -> new Path().setStrokeWidth(0), () -> new RoutePath().setStrokeWidth(0),
            () -> new TrafficRoutePath().setStrokeWidth(0),
            // non-positive interval
            () -> new DashedLine().setInterval(0),
            // non-positive buffer widths
            () -> new DashedPath().setBufferWidth(0), () -> new Path().setBufferWidth(0),
            () -> new RoutePath().setBufferWidth(-1), () -> new TrafficRoutePath().setBufferWidth(0),
        };
        // Each call must throw IllegalArgumentException; most targets are fresh overlays, and only
        // polyline and circle are kept for the checks below.
        for (ThrowingRunnable call : refused) {
            assertThrows(IllegalArgumentException.class, call);
        }
        // a refused value never reaches the engine
        assertHeld(polyline, "points", new UTMK[]{A, B}, "width", 1);
        // Neither radius 0 nor stroke width 0 changed the circle: radius 5 from its options and
        // stroke width 1, which was never set, are still held.
        assertHeld(circle, "radius", 5, "strokeWidth", 1);
    }

    @Test
    public void polygonRingIsClosedOnce() {
        UTMK d = new UTMK(950000, 1950100);
        // An open ring gets its first point appended; a ring that already ends on its first point
        // is left as it is, not closed twice.
        Polygon open = new Polygon(new PolygonOptions().addPoints(A, B, d));
        Polygon closed = new Polygon(new PolygonOptions().addPoints(A, B, d, A));
        // Both are read straight after construction, without being added to a map.
        assertArrayEquals(new UTMK[]{A, B, d, A}, (UTMK[]) held(open, "points"));
        assertArrayEquals(new UTMK[]{A, B, d, A}, (UTMK[]) held(closed, "points"));
    }

    @Test
    public void captionGoesAsUtf16le() {
        Marker marker = new Marker();
        // a BOM or a terminating NUL would show in the decoded text
        marker.setCaption("A서울\uD83D\uDE00");
        // The text mixes ASCII, Hangul and a surrogate pair, so the round trip through the engine
        // checks single UTF-16 code units and a two-unit pair alike.
        assertEquals("A서울\uD83D\uDE00", held(marker, "caption"));
    }
}
