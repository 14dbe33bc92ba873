package com.kt.maps;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;

import com.kt.maps.util.GMapKeyManager;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stub.mapengine.Engine;
import stub.mapengine.ShadowGMapShared;
import stub.server.TileServer;

/**
 * Does the host's part for tests: builds activities, shows maps in them, delivers the surface and
 * runs the main looper; tearDown destroys what was built.
 */
final class MapTestSupport {

    static final int WIDTH = 400;
    static final int HEIGHT = 800;

    private static final List<ActivityController<Activity>> controllers = new ArrayList<>();
    private static TileServer tileServer;

    private MapTestSupport() {
    }

    /** Forgets the process-wide singletons, so the next map starts from the manifest again. */
    static void resetShared() {
        // Nulling the static instance fields makes the next getInstance build a new object.
        // Without this, settings from an earlier test would leak into this one.
        ReflectionHelpers.setStaticField(GMapShared.class, "instance", null);
        ReflectionHelpers.setStaticField(GMapKeyManager.class, "instance", null);
    }

    /**
     * The tile server every map is pointed at, unless a test points it elsewhere: the logo of
     * each map view, and image tiles, come from it.
     */
    static TileServer tileServer() {
        // One server for the whole test run, started on first use. An IOException becomes an
        // AssertionError, so callers need not declare it.
        if (tileServer == null) {
            try {
                tileServer = new TileServer();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        // The URL is only filled in when none is set. A test that already pointed the map at
        // another server keeps that server.
        if (ShadowGMapShared.settings.get("serverUrl") == null) {
            GMapShared.setServerUrl(tileServer.url());
        }
        return tileServer;
    }

    static Activity activity() {
        tileServer();
        // setup() runs create, start and resume, so the activity has a window that setContentView
        // can attach to.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // Kept so tearDown can destroy it. Each test builds a new one.
        controllers.add(controller);
        return controller.get();
    }

    /** Destroys the activities built, and with them their maps and rendering threads. */
    static void tearDown() {
        for (ActivityController<Activity> controller : controllers) {
            // Steps follow the activity lifecycle. clear() then leaves nothing for the next test
            // to destroy twice.
            controller.pause().stop().destroy();
        }
        controllers.clear();
        // Runs the work that destroying the views posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gets behind the key check with the test's own call: the refused licence leaves EXPIRED,
     * which GMapView accepts. A key manager that already found no key is forgotten first.
     */
    static void passKeyCheck() {
        ReflectionHelpers.setStaticField(GMapKeyManager.class, "instance", null);
        GMapKeyManager.getInstance().setExpire();
    }

    static GMap showMap(MapOptions options) {
        passKeyCheck();
        GMapView view = new GMapView(activity(), options);
        return show(view);
    }

    /** Attaches the view to its activity's window, delivers its surface and waits for onMapReady. */
    static GMap show(GMapView view) {
        // A one-element array, so the anonymous listener can write the result that this method
        // returns.
        final GMap[] ready = new GMap[1];
        view.setOnMapReadyListener(new OnMapReadyListener() {
            @Override
            public void onMapReady(GMap map) {
                ready[0] = map;
            }

            @Override
            public void onFailReadyMap(GMapResultCode code) {
                fail("map not ready: " + code);
            }
        });
        ((Activity) view.getContext()).setContentView(view);
        // Runs the work that attaching posts. view.map exists only after it.
        idle();
        assertNotNull("no map built", view.map);
        // The map gets ready only after it has a surface, so the surface goes in before the wait.
        deliverSurface(view.map);
        idleUntil(() -> ready[0] != null);
        return ready[0];
    }

    /** What the host does for a TextureView: hands its listener a surface of the view's size. */
    static void deliverSurface(GMap map) {
        TextureView view = (TextureView) map.getView();
        // Every test computes with this size, e.g. the 400 px width in TrafficTest's zoom.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), WIDTH, HEIGHT);
    }

    static Engine engine(GMap map) {
        return Engine.get(map.getNativeManager().getNativeHandle());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for 6000 attempts (about 30 seconds) at most.
     * (Attempts are counted: System.nanoTime here is Robolectric's clock, which stands still.)
     */
    static void idleUntil(BooleanSupplier condition) {
        // 6000 attempts of a 5 ms sleep each come to about 30 s of real time.
        for (int attempt = 0; !condition.getAsBoolean(); attempt++) {
            if (attempt == 6000) {
                fail("timed out");
            }
            idle();
            // The real sleep lets the render and traffic threads post their work before the next
            // idle.
            sleep(5);
        }
    }

    /**
     * Lets the map run for a while on Robolectric's clock: frames come from the render scheduler's
     * own thread and run on the main looper.
     */
    static void runFor(long millis) {
        // Looper time advances in 20 ms steps, so it rounds up. runFor(30) runs two steps, 40 ms
        // of looper time, with 10 ms of real sleep.
        for (long t = 0; t < millis; t += 20) {
            sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
