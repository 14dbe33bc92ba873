/*
 * Builds a map view with a starting viewpoint and shows it as the activity's content. The map
 * reports back through one listener: on success it gets a marker and a camera animation to that
 * marker, and on failure the key check's result code is printed. When the animation finishes, its
 * state and the resulting viewpoint are printed through describe.
 */
package com.kt.maps.example;

import android.app.Activity;
import android.os.Bundle;

import com.kt.geom.model.UTMK;
import com.kt.maps.GMap;
import com.kt.maps.GMapResultCode;
import com.kt.maps.GMapView;
import com.kt.maps.MapOptions;
import com.kt.maps.OnMapReadyListener;
import com.kt.maps.ViewpointChange;
import com.kt.maps.internal.layer.LayerManager;
import com.kt.maps.model.Viewpoint;
import com.kt.maps.overlay.Marker;
import com.kt.maps.overlay.MarkerOptions;

/**
 * Shows a map, adds a marker on it and moves the camera to the marker. The map needs the app's
 * API key in the manifest meta-data "GMapApiKey"; without it the key check fails.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The start is centred at UTMK (953000, 1952000) at zoom 8.
        MapOptions options = new MapOptions().viewpoint(new Viewpoint(new UTMK(953000, 1952000), 8, 0, 0));
        GMapView mapView = new GMapView(this, options);
        // The listener is set before the view becomes the content view, and it handles both
        // outcomes of building the map.
        mapView.setOnMapReadyListener(new OnMapReadyListener() {
            @Override
            public void onMapReady(final GMap map) {
                System.out.println("map ready");
                // The marker is offset by +2000 in x and -2000 in y from the starting centre, so
                // the pan has a visible distance to cover.
                Marker marker = new Marker(new MarkerOptions().position(new UTMK(955000, 1950000)).title("Marker"));
                map.addOverlay(marker);
                // The camera target is read back from the marker after it is added. 300, DEFAULT
                // and 0 are passed on as the animation's duration, timing and bounce.
                map.animate(ViewpointChange.panTo(marker.getPosition()), 300, GMap.AnimationTiming.DEFAULT, 0,
                        new GMap.OnAnimationCompleteListener() {
                            @Override
                            public void onAnimationComplete(LayerManager.AnimationState state) {
                                // map is final so this inner listener can read the viewpoint once
                                // the animation reports its end state.
                                System.out.println("camera " + state + " at " + describe(map.getViewpoint()));
                            }
                        });
            }

            @Override
            public void onFailReadyMap(GMapResultCode code) {
                System.out.println("map not ready: key check " + code);
            }
        });
        setContentView(mapView);
    }

    private static String describe(Viewpoint viewpoint) {
        // The centre is converted with UTMK.valueOf so that it can be read as UTMK x and y. For
        // example, it prints "centre (955000.0, 1950000.0), zoom 8.0".
        UTMK center = UTMK.valueOf(viewpoint.center);
        return String.format("centre (%.1f, %.1f), zoom %.1f", center.x, center.y, viewpoint.zoom);
    }
}
