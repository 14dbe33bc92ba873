/*
 * Stand-in for the native map engine (libmapengine), a renderer that is not rebuilt here: one map's
 * engine state behind a positive handle, as the Robolectric shadows of this package hand it on. It
 * keeps what the library sets and computes the camera, projection and animation from it; it draws
 * nothing.
 */
package stub.mapengine;

import android.os.SystemClock;

import com.kt.maps.internal.RenderScheduler;
import com.kt.maps.internal.layer.LayerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class Engine {

    /** GMapView indexes a 15-entry table by the integer zoom, so zoom stays below 15. */
    static final float MAX_ZOOM = Math.nextDown(15f);
    static final float DEFAULT_ZOOM = 8f;
    static final double DEFAULT_X = 953000;
    static final double DEFAULT_Y = 1952000;
    static final float DEFAULT_MAX_TILT = (float) Math.toRadians(60);
    static final int STARTED = 0;
    static final int COMPLETED = 1;
    static final int CANCELED = 2;

    private static final AtomicLong lastHandle = new AtomicLong();
    private static final Map<Long, Engine> engines = new ConcurrentHashMap<>();

    /** Where the camera is: centre in UTM-K metres, zoom level, tilt and rotation in radians. */
    public static final class Camera {
        public double x;
        public double y;
        public float zoom;
        public float tilt;
        public float rotation;

        Camera(double x, double y, float zoom, float tilt, float rotation) {
            this.x = x;
            this.y = y;
            this.zoom = zoom;
            this.tilt = tilt;
            this.rotation = rotation;
        }

        Camera copy() {
            return new Camera(x, y, zoom, tilt, rotation);
        }
    }

    public final long handle;
    public final int tileMode;
    public final int mapImageRenderingMode;
    /** Plain settings the library sets, by name. */
    public final Map<String, Object> settings = Collections.synchronizedMap(new HashMap<String, Object>());
    /** Handles of the overlays added, in the order they were added. */
    public final List<Long> overlays = Collections.synchronizedList(new ArrayList<Long>());
    /** Image tiles received in image mode, by "order/row/col". */
    public final Map<String, Object> images = new ConcurrentHashMap<>();
    /** Traffic state of each link, as the library last set it. */
    public final Map<Integer, Integer> linkStates = new ConcurrentHashMap<>();
    /** Set by the image tile stand-in: runs after each camera change in image mode. */
    public volatile Runnable afterCameraChange;
    public final AtomicInteger drawnFrames = new AtomicInteger();
    public final AtomicInteger renderedFrames = new AtomicInteger();
    /** The current style file and the resource it came from. */
    public volatile byte[] style;
    public volatile int styleResourceId;
    public volatile byte[] systemImage;
    public volatile byte[] systemImageInfo;
    public volatile int viewportWidth;
    public volatile int viewportHeight;
    public volatile boolean paused;
    public volatile boolean started;

    volatile LayerManager layerManager;
    volatile RenderScheduler scheduler;

    private Camera camera;
    /** The camera the staged operations lead to, or null when none are staged. */
    private Camera target;
    private float[] pivot;
    private float minZoom = 0;
    private float maxZoom = MAX_ZOOM;
    private float[] maxTiltZooms = {};
    private float[] maxTilts = {};
    private double[] extent;

    private Camera animationStart;
    private Camera animationEnd;
    private long animationStartTime;
    private int animationDuration;
    private int animationTiming;
    private int animationUuid;
    private boolean animating;

    Engine(int tileMode, Camera camera, double[] extent, float minZoom, float maxZoom,
           float[] tiltZooms, float[] tilts, int mapImageRenderingMode) {
        this.handle = lastHandle.incrementAndGet();
        this.tileMode = tileMode;
        this.mapImageRenderingMode = mapImageRenderingMode;
        this.extent = extent;
        if (!Float.isNaN(minZoom)) {
            this.minZoom = minZoom;
        }
        if (!Float.isNaN(maxZoom)) {
            this.maxZoom = maxZoom;
        }
        setMaxTilt(tiltZooms, tilts);
        this.camera = clamp(camera);
        engines.put(handle, this);
    }

    /** The engine behind a handle, or null for 0, -1 and destroyed ones. */
    public static Engine get(long handle) {
        return engines.get(handle);
    }

    void destroy() {
        engines.remove(handle);
        layerManager = null;
        scheduler = null;
    }

    /** Keeps a setting of the engine behind a handle; 0, -1 and destroyed handles are ignored. */
    static void set(long handle, String name, Object value) {
        Engine engine = engines.get(handle);
        if (engine != null) {
            engine.settings.put(name, value);
        }
    }

    /** A flag of the engine under the handle; false once the engine is gone. */
    static boolean flag(long handle, String name) {
        Engine engine = engines.get(handle);
        return engine != null && engine.flag(name);
    }

    public static float resolution(float zoom) {
        return (float) (512 / Math.pow(2, zoom));
    }

    public synchronized Camera camera() {
        return camera.copy();
    }

    public boolean flag(String name) {
        Object value = settings.get(name);
        return value == null || (Boolean) value;
    }

    // ---- limits

    synchronized void setMinZoom(float zoom) {
        minZoom = zoom;
    }

    synchronized void setMaxZoom(float zoom) {
        maxZoom = zoom;
    }

    synchronized void setExtent(double[] extent) {
        this.extent = extent;
    }

    /** Keeps the table sorted by zoom. */
    synchronized void setMaxTilt(float[] zooms, float[] tilts) {
        Integer[] order = new Integer[zooms.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        Arrays.sort(order, (a, b) -> Float.compare(zooms[a], zooms[b]));
        maxTiltZooms = new float[order.length];
        maxTilts = new float[order.length];
        for (int i = 0; i < order.length; i++) {
            maxTiltZooms[i] = zooms[order[i]];
            maxTilts[i] = tilts[order[i]];
        }
    }

    /** The tilt allowed at a zoom: that of the highest table zoom not above it, or the lowest one. */
    synchronized float maxTilt(float zoom) {
        if (maxTilts.length == 0) {
            return DEFAULT_MAX_TILT;
        }
        float tilt = maxTilts[0];
        for (int i = 0; i < maxTiltZooms.length && maxTiltZooms[i] <= zoom; i++) {
            tilt = maxTilts[i];
        }
        return tilt;
    }

    synchronized Camera clamp(Camera c) {
        c.zoom = Math.max(Math.max(0, minZoom), Math.min(Math.min(maxZoom, MAX_ZOOM), c.zoom));
        c.tilt = Math.max(0, Math.min(maxTilt(c.zoom), c.tilt));
        if (extent != null) {
            c.x = Math.max(extent[0], Math.min(extent[2], c.x));
            c.y = Math.max(extent[1], Math.min(extent[3], c.y));
        }
        return c;
    }

    // ---- projection (tilt is left out)

    /** The map coordinate under a viewport pixel. */
    public synchronized double[] toModel(Camera c, float px, float py) {
        double res = resolution(c.zoom);
        double sx = px - viewportWidth / 2.0;
        double sy = viewportHeight / 2.0 - py;
        double cos = Math.cos(c.rotation);
        double sin = Math.sin(c.rotation);
        return new double[]{c.x + (sx * cos + sy * sin) * res, c.y + (-sx * sin + sy * cos) * res};
    }

    public double[] toModel(float px, float py) {
        return toModel(camera(), px, py);
    }

    /** The viewport pixel where a map coordinate is drawn. */
    public synchronized float[] toViewport(double x, double y) {
        double res = resolution(camera.zoom);
        double dx = (x - camera.x) / res;
        double dy = (y - camera.y) / res;
        double cos = Math.cos(camera.rotation);
        double sin = Math.sin(camera.rotation);
        return new float[]{(float) (viewportWidth / 2.0 + dx * cos - dy * sin),
                (float) (viewportHeight / 2.0 - (dx * sin + dy * cos))};
    }

    // ---- staged camera operations, committed by update

    private Camera staged() {
        if (target == null) {
            target = (animating ? animationEnd : camera).copy();
        }
        return target;
    }

    private float[] pivotOrCentre() {
        return pivot != null ? pivot : new float[]{viewportWidth / 2f, viewportHeight / 2f};
    }

    synchronized void moveTo(float x, float y, float zoom, float tiltDegree, float rotationDegree) {
        Camera t = staged();
        t.x = x;
        t.y = y;
        t.zoom = zoom;
        t.tilt = (float) Math.toRadians(tiltDegree);
        t.rotation = (float) Math.toRadians(rotationDegree);
    }

    synchronized void panTo(double x, double y) {
        Camera t = staged();
        t.x = x;
        t.y = y;
    }

    /** Moves the camera by a distance on the viewport, in pixels. */
    synchronized void panBy(float dx, float dy) {
        Camera t = staged();
        double[] centre = toModel(t, viewportWidth / 2f + dx, viewportHeight / 2f + dy);
        t.x = centre[0];
        t.y = centre[1];
    }

    /** Changes zoom and rotation, keeping the map point under the pivot where it is. */
    synchronized void zoomAndRotate(float zoom, float rotation) {
        Camera t = staged();
        float[] p = pivotOrCentre();
        double[] before = toModel(t, p[0], p[1]);
        t.zoom = zoom;
        t.rotation = rotation;
        double[] after = toModel(t, p[0], p[1]);
        t.x += before[0] - after[0];
        t.y += before[1] - after[1];
    }

    synchronized void zoomBy(float amount) {
        Camera t = staged();
        zoomAndRotate(t.zoom + amount, t.rotation);
    }

    synchronized void zoomTo(float zoom) {
        zoomAndRotate(zoom, staged().rotation);
    }

    synchronized void rotateBy(float radian) {
        Camera t = staged();
        zoomAndRotate(t.zoom, t.rotation + radian);
    }

    synchronized void rotateTo(float radian) {
        zoomAndRotate(staged().zoom, radian);
    }

    synchronized void tiltBy(float radian) {
        staged().tilt += radian;
    }

    synchronized void tiltTo(float radian) {
        staged().tilt = radian;
    }

    synchronized void setPivot(float x, float y) {
        pivot = new float[]{x, y};
    }

    /** The centre of the bounds, at the largest zoom that shows them within the padding. */
    synchronized void fitBounds(float minX, float minY, float maxX, float maxY, int padding) {
        Camera t = staged();
        double cos = Math.abs(Math.cos(t.rotation));
        double sin = Math.abs(Math.sin(t.rotation));
        double width = (maxX - minX) * cos + (maxY - minY) * sin;
        double height = (maxX - minX) * sin + (maxY - minY) * cos;
        double res = Math.max(width / (viewportWidth - 2 * padding), height / (viewportHeight - 2 * padding));
        t.x = (minX + maxX) / 2.0;
        t.y = (minY + maxY) / 2.0;
        t.zoom = (float) (Math.log(512 / res) / Math.log(2));
    }

    /**
     * Commits the staged operations: at once for duration 0, else as an animation over frames.
     * Ends in one COMPLETED or CANCELED for the uuid, and cancels an animation still running.
     */
    void update(int duration, int timing, float fps, int uuid) {
        Camera end;
        synchronized (this) {
            end = clamp(staged());
            target = null;
            pivot = null;
        }
        cancelAnimation(false);
        if (duration <= 0) {
            synchronized (this) {
                camera = end;
            }
            cameraChanged(false);
            animationState(COMPLETED, uuid);
            idle();
            return;
        }
        synchronized (this) {
            animationStart = camera.copy();
            animationEnd = end;
            animationStartTime = SystemClock.uptimeMillis();
            animationDuration = duration;
            animationTiming = timing;
            animationUuid = uuid;
            animating = true;
        }
        requestFrame();
    }

    synchronized boolean isAnimating() {
        return animating;
    }

    /** Ends a running animation with CANCELED, then onIdle when the camera stops there. */
    void cancelAnimation(boolean stop) {
        int uuid;
        synchronized (this) {
            if (!animating) {
                return;
            }
            animating = false;
            uuid = animationUuid;
        }
        animationState(CANCELED, uuid);
        if (stop) {
            idle();
        }
    }

    /** One frame: moves an animation along its timing curve. */
    void onRenderFrame() {
        renderedFrames.incrementAndGet();
        boolean done;
        int uuid;
        synchronized (this) {
            if (!animating) {
                return;
            }
            float t = Math.min(1f, (SystemClock.uptimeMillis() - animationStartTime) / (float) animationDuration);
            float f = ease(animationTiming, t);
            Camera a = animationStart;
            Camera b = animationEnd;
            // Clamped, as a + (b - a) * f may round past the limits (zoom to 15).
            camera = clamp(new Camera(a.x + (b.x - a.x) * f, a.y + (b.y - a.y) * f, a.zoom + (b.zoom - a.zoom) * f,
                    a.tilt + (b.tilt - a.tilt) * f, a.rotation + (b.rotation - a.rotation) * f));
            done = t >= 1f;
            animating = !done;
            uuid = animationUuid;
        }
        cameraChanged(false);
        if (done) {
            animationState(COMPLETED, uuid);
            idle();
        }
    }

    /** Progress along GMap.AnimationTiming (by ordinal) at time t in [0, 1]. */
    static float ease(int timing, float t) {
        switch (timing) {
            case 0:
                return t;
            case 1:
                return t * t;
            case 2:
                return t * (2 - t);
            case 4:
                return (float) Math.sin(t * Math.PI / 2);
            case 5:
                return (float) (1 - Math.abs(Math.cos(t * Math.PI * 2.5)) * (1 - t));
            default:
                return t * t * (3 - 2 * t);
        }
    }

    /** A camera set by a gesture: any animation is cancelled and the change reported as a gesture. */
    public void gestureCamera(Camera c) {
        cancelAnimation(false);
        synchronized (this) {
            camera = clamp(c);
        }
        cameraChanged(true);
    }

    // ---- callbacks to the library

    void start() {
        started = true;
        cameraChanged(false);
        idle();
        requestTraffic(true);
    }

    /** Reports the camera and asks for a frame to show it. */
    void cameraChanged(boolean gesture) {
        LayerManager listener = layerManager;
        Camera c = camera();
        if (listener != null && started) {
            double[] farLeft = toModel(c, 0, 0);
            double[] farRight = toModel(c, viewportWidth, 0);
            double[] nearRight = toModel(c, viewportWidth, viewportHeight);
            double[] nearLeft = toModel(c, 0, viewportHeight);
            listener.onViewpointChange(c.x, c.y, c.zoom, c.tilt, c.rotation, farLeft[0], farLeft[1],
                    farRight[0], farRight[1], nearRight[0], nearRight[1], nearLeft[0], nearLeft[1], gesture);
        }
        Runnable afterChange = afterCameraChange;
        if (afterChange != null && started) {
            afterChange.run();
        }
        requestFrame();
    }

    void animationState(int state, int uuid) {
        LayerManager listener = layerManager;
        if (listener != null) {
            listener.onAnimationStateChanged(state, uuid);
        }
    }

    public void idle() {
        LayerManager listener = layerManager;
        if (listener != null) {
            listener.onIdle();
        }
    }

    /** Asks the render scheduler for the next frame; the animation asks again on each one. */
    void requestFrame() {
        RenderScheduler renderScheduler = scheduler;
        if (renderScheduler != null && started) {
            renderScheduler.schedule();
        }
    }

    /**
     * With network type 1 and a content id, asks the library for the states of that content's
     * links on a worker thread: synchronously for the first load, else as an update.
     */
    void requestTraffic(final boolean firstLoad) {
        final Object contentId = settings.get("networkContentId");
        if (!started || !Integer.valueOf(1).equals(settings.get("networkType")) || contentId == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                LayerManager listener = layerManager;
                if (listener == null) {
                    return;
                }
                if (firstLoad) {
                    settings.put("mainLinkStates", listener.onNetworkLayerMainLinksSyncLoaded((String) contentId));
                } else {
                    listener.onNetworkLayerMainLinksLoaded((String) contentId);
                }
            }
        }, "traffic").start();
    }

    /** Keeps the content id; a new one is loaded at once once the map has started. */
    void setNetworkContentId(String id) {
        if (!id.equals(settings.put("networkContentId", id))) {
            requestTraffic(true);
        }
    }

    /** Records {state, n, id1..idn}* as each link's state. */
    void setLinkStates(int[] data) {
        for (int i = 0; i + 1 < data.length; i += 2 + data[i + 1]) {
            for (int j = 0; j < data[i + 1]; j++) {
                linkStates.put(data[i + 2 + j], data[i]);
            }
        }
    }
}
