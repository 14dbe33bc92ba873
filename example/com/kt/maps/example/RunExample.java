package com.kt.maps.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.ViewGroup;

import com.kt.maps.GMapShared;
import com.kt.maps.GMapView;

import java.io.IOException;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.server.TileServer;

/**
 * Runs the example under Robolectric, doing the host's part: points the library at the tile server
 * stand-in on this machine, builds and resumes the activity, hands the map view its surface when a
 * map was built, and runs the main looper for a while.
 * Run with: mvn -q test -Dtest=RunExample
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws InterruptedException, IOException {
        TileServer tileServer = new TileServer();
        // Has to come before the activity is built, because the map view is made in onCreate and
        // must already point at the stub server.
        GMapShared.setServerUrl(tileServer.url());
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        GMapView mapView = (GMapView) content.getChildAt(0);
        // map is null when no map was built, and then there is no view to hand a surface to.
        if (mapView.map != null) {
            TextureView view = (TextureView) mapView.map.getView();
            // Robolectric never creates a surface, so the listener is called by hand with a 400 by
            // 800 surface.
            view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 400, 800);
        }
        // Each round sleeps 10 ms of real time for background threads and runs 20 ms of main
        // looper time: about 1 s real, 2 s looper time in all.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The activity is torn down before the server stops, so the map never talks to a stopped
        // server while alive.
        controller.pause().stop().destroy();
        tileServer.stop();
    }
}
