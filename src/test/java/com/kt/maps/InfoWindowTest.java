/*
 * Tests the info window against the stub engine: a marker's shared window, a window drawn by an
 * app adapter, a free window with its own position, and windows that are refused because they have
 * no view. A window counts as shown only when the Java object reports it is added and the engine
 * also holds its native handle. The view is drawn to a bitmap that the engine stores as an overlay
 * property. Each test starts from a map at zoom 8 with one titled marker added.
 */
package com.kt.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.kt.geom.model.UTMK;
import com.kt.maps.model.Point;
import com.kt.maps.model.Viewpoint;
import com.kt.maps.overlay.InfoWindow;
import com.kt.maps.overlay.InfoWindowOptions;
import com.kt.maps.overlay.Marker;
import com.kt.maps.overlay.MarkerOptions;
import com.kt.maps.overlay.Overlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.mapengine.Engine;
import stub.mapengine.Overlays;

@RunWith(RobolectricTestRunner.class)
public class InfoWindowTest {

    /**
     * One kilometre east and one kilometre north of the starting centre, so showing the window
     * makes the camera pan.
     */
    private static final UTMK AT = new UTMK(951000, 1951000);

    private GMap map;
    private Engine engine;
    private Marker marker;

    @Before
    public void setUp() {
        map = MapTestSupport.showMap(new MapOptions().viewpoint(new Viewpoint(new UTMK(950000, 1950000), 8, 0, 0)));
        engine = MapTestSupport.engine(map);
        marker = new Marker(new MarkerOptions().position(AT).title("Gwanghwamun").subTitle("Jongno-gu"));
        map.addOverlay(marker);
    }

    @After
    public void tearDown() {
        MapTestSupport.tearDown();
    }

    private static Bitmap bitmap(Overlay window) {
        // Reads the drawn view that the stub engine recorded for the overlay's native handle.
        return (Bitmap) Overlays.get(window.getNativeHandle()).properties.get("bitmap");
    }

    private boolean shown(Overlay window) {
        // Both sides are checked, so a window added in Java but never handed to the engine, or the
        // reverse, does not count as shown.
        return window.isAdded() && engine.overlays.contains(window.getNativeHandle());
    }

    @Test
    public void markerShowsDefaultWindow() {
        InfoWindow window = map.getInfoWindow();
        marker.showInfoWindow();
        assertTrue(shown(window));
        // The map's single shared window is linked to whichever marker opened it.
        assertSame(marker, window.getMarker());
        // The default adapter is asked again here only to inspect the text it fills in from the
        // marker's title and subtitle.
        View view = map.getDefaultInfoWindowAdapter().getInfoWindowView(map, window);
        assertEquals("Gwanghwamun", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals("Jongno-gu", ((TextView) view.findViewById(R.id.subTitle)).getText().toString());
        // the engine got that view drawn at its wanted size
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Bitmap bitmap = bitmap(window);
        assertEquals(view.getMeasuredWidth(), bitmap.getWidth());
        assertEquals(view.getMeasuredHeight(), bitmap.getHeight());

        // the camera pans to the marker (500 ms by default)
        MapTestSupport.runFor(700);
        // A tolerance of half a unit allows for rounding at the end of the animation.
        assertEquals(AT.x, engine.camera().x, 0.5);
        assertEquals(AT.y, engine.camera().y, 0.5);

        // the window follows its marker
        marker.setPosition(new UTMK(952000, 1952000));
        // Moving the marker moves its open window too, without a separate call on the window.
        assertEquals(new UTMK(952000, 1952000), window.getPosition());

        marker.hideInfoWindow();
        assertFalse(shown(window));
        // Hiding both removes the overlay from the engine and unlinks the marker.
        assertNull(window.getMarker());
    }

    @Test
    public void appAdapterRendersAndMapTapCloses() {
        // A one-element array lets the anonymous adapter record the window it was asked to draw.
        final InfoWindow[] asked = new InfoWindow[1];
        map.setInfoWindowAdapter(new InfoWindow.InfoWindowAdapter() {
            @Override
            public View getInfoWindowView(GMap gmap, InfoWindow window) {
                asked[0] = window;
                TextView view = new TextView(MapTestSupport.activity());
                view.setText("custom");
                return view;
            }
        });
        InfoWindow window = map.getInfoWindow();
        window.open(marker);
        assertTrue(shown(window));
        // The app adapter replaced the default one and was called with this same window during
        // open.
        assertSame(window, asked[0]);
        assertTrue(bitmap(window).getWidth() > 0);

        // A tap at the marker's model coordinates, cast to float, goes through the layer manager
        // and closes the window.
        map.getNativeManager().getLayerManager().onMapTap((float) AT.x, (float) AT.y);
        assertFalse(shown(window));
    }

    @Test
    public void windowWithItsOwnPosition() {
        // An anchor of (0.5, 1) puts the window's bottom centre on its position.
        InfoWindow window = new InfoWindow(new InfoWindowOptions().position(AT).anchor(new Point(0.5f, 1f))
                .title("Here"));
        assertTrue(map.addOverlay(window));
        assertTrue(shown(window));
        assertEquals(AT, window.getPosition());
        // The anchor's y value is passed through unchanged to the engine's overlay properties.
        assertEquals(1f, ((Point) Overlays.get(window.getNativeHandle()).properties.get("anchor")).y, 0);
        assertTrue(bitmap(window).getWidth() > 0);
    }

    @Test
    public void windowWithoutViewIsRefused() {
        // a free window with nothing to show is not added
        InfoWindow free = new InfoWindow(new InfoWindowOptions().position(AT));
        assertFalse(map.addOverlay(free));
        assertFalse(shown(free));

        // a marker-linked window whose adapter gives no view is refused
        map.setInfoWindowAdapter(new InfoWindow.InfoWindowAdapter() {
            @Override
            public View getInfoWindowView(GMap gmap, InfoWindow window) {
                // A null view here makes the window unshowable.
                return null;
            }
        });
        marker.showInfoWindow();
        assertFalse(shown(map.getInfoWindow()));
        // and is left unlinked from the marker
        assertNull(map.getInfoWindow().getMarker());
        // The engine side is cleared too, not only the Java link.
        assertNull(Overlays.get(map.getInfoWindow().getNativeHandle()).properties.get("marker"));
    }
}
