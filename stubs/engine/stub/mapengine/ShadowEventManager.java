/*
 * Stand-in for the native map engine's gesture handling (libmapengine is not rebuilt): the events
 * TouchEventHandler sends through EventManager, on the UI thread, become hit tests on the added
 * markers, marker drags and camera moves, reported to the engine's LayerManager. Each camera
 * gesture honours its gesture flag and ends in onIdle.
 */
package stub.mapengine;

import android.graphics.BitmapFactory;

import com.kt.geom.model.UTMK;
import com.kt.maps.internal.NativeHelper;
import com.kt.maps.internal.event.EventManager;
import com.kt.maps.internal.event.EventManager.UIEvent;
import com.kt.maps.internal.layer.LayerManager;
import com.kt.maps.model.Point;
import com.kt.maps.model.ResourceDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = EventManager.class, isInAndroidSdk = false)
public class ShadowEventManager {

    /** The handle of the marker being dragged, or 0. */
    private long draggedMarker;

    /** Taps and presses: the overlay or map point under the finger; double and two-finger taps zoom. */
    @Implementation
    protected void nativeHandleTouchEvent(long handle, int eventId, long eventTime, float x, float y) {
        Engine engine = Engine.get(handle);
        LayerManager layerManager = engine == null ? null : engine.layerManager;
        if (layerManager == null) {
            return;
        }
        UIEvent event = UIEvent.values()[eventId];
        if (event == UIEvent.TAP || event == UIEvent.LONGPRESS) {
            long marker = event == UIEvent.TAP ? markerAt(engine, x, y) : 0;
            double[] point = engine.toModel(x, y);
            if (marker != 0) {
                layerManager.onOverlayTap(Overlays.get(marker).nid);
            } else if (event == UIEvent.TAP) {
                layerManager.onMapTap((float) point[0], (float) point[1]);
            } else {
                layerManager.onMapLongpress((float) point[0], (float) point[1]);
            }
        } else if ((event == UIEvent.DOUBLETAP || event == UIEvent.TWOFINGER_TAP) && engine.flag("gesture:zoom")) {
            move(engine, x, y, x, y, event == UIEvent.DOUBLETAP ? 1 : -1, 0);
            engine.idle();
        }
    }

    /** A drag that starts on a draggable marker moves it; any other drag pans the map. */
    @Implementation
    protected void nativeHandleDragEvent(long handle, int eventId, long eventTime, float x, float y,
                                         float deltaX, float deltaY) {
        Engine engine = Engine.get(handle);
        LayerManager layerManager = engine == null ? null : engine.layerManager;
        if (layerManager == null) {
            return;
        }
        UIEvent event = UIEvent.values()[eventId];
        if (event == UIEvent.DRAGSTART) {
            long marker = markerAt(engine, x, y);
            if (marker != 0 && Boolean.TRUE.equals(Overlays.get(marker).properties.get("draggable"))) {
                draggedMarker = marker;
                layerManager.onOverlayDragstart(Overlays.get(marker).nid);
            }
        } else if (draggedMarker != 0) {
            Overlays.Record record = Overlays.get(draggedMarker);
            if (event == UIEvent.DRAG) {
                double[] from = engine.toModel(x - deltaX, y - deltaY);
                double[] to = engine.toModel(x, y);
                UTMK position = (UTMK) record.properties.get("position");
                Overlays.set(draggedMarker, "position",
                        new UTMK(position.x + to[0] - from[0], position.y + to[1] - from[1]));
                layerManager.onOverlayDrag(record.nid);
            } else {
                draggedMarker = 0;
                layerManager.onOverlayDragend(record.nid);
            }
        } else if (event == UIEvent.DRAG) {
            if (engine.flag("gesture:pan")) {
                move(engine, x - deltaX, y - deltaY, x, y, 0, 0);
            }
        } else {
            engine.idle();
        }
    }

    /**
     * Pinch and rotate: zooms by log2(scale) and turns the map with the fingers about the focus,
     * which pans along with the fingers.
     */
    @Implementation
    protected void nativeHandlePinchEvent(long handle, int eventId, long eventTime, float centerX, float centerY,
                                          float scale, float radian, float deltaX, float deltaY) {
        Engine engine = Engine.get(handle);
        if (engine == null) {
            return;
        }
        UIEvent event = UIEvent.values()[eventId];
        if (event == UIEvent.PINCH || event == UIEvent.ROTATE) {
            float pan = engine.flag("gesture:pan") ? 1 : 0;
            move(engine, centerX - deltaX * pan, centerY - deltaY * pan, centerX, centerY,
                    engine.flag("gesture:zoom") ? Math.log(scale) / Math.log(2) : 0,
                    engine.flag("gesture:rotate") ? -radian : 0);
        } else if (event == UIEvent.PINCHEND || event == UIEvent.ROTATEEND) {
            engine.idle();
        }
    }

    /** Tilt: one degree for each pixel the fingers move up, down to flat when they move down. */
    @Implementation
    protected void nativeHandleTiltEvent(long handle, int eventId, long eventTime, float x, float y, float deltaY) {
        Engine engine = Engine.get(handle);
        if (engine == null) {
            return;
        }
        UIEvent event = UIEvent.values()[eventId];
        if (event == UIEvent.TILT && engine.flag("gesture:tilt")) {
            Engine.Camera camera = engine.camera();
            camera.tilt -= (float) Math.toRadians(deltaY);
            engine.gestureCamera(camera);
        } else if (event == UIEvent.TILTEND) {
            engine.idle();
        }
    }

    /**
     * Moves the camera so that the map point under (fromX, fromY) comes under (toX, toY), zooming
     * and turning about it.
     */
    private static void move(Engine engine, float fromX, float fromY, float toX, float toY,
                             double zoomBy, double rotateBy) {
        Engine.Camera camera = engine.camera();
        double[] before = engine.toModel(camera, fromX, fromY);
        camera.zoom += zoomBy;
        camera.rotation += rotateBy;
        engine.clamp(camera);
        double[] after = engine.toModel(camera, toX, toY);
        camera.x += before[0] - after[0];
        camera.y += before[1] - after[1];
        engine.gestureCamera(camera);
    }

    /**
     * The topmost visible added marker whose icon box (its icon size, else the image's, placed by
     * its anchor in icon pixels, else by the middle of its bottom edge) holds the viewport point,
     * or 0. Markers brought to front are above the rest, then higher z-indexes, then later ones.
     */
    private static long markerAt(Engine engine, float x, float y) {
        List<Long> handles;
        synchronized (engine.overlays) {
            handles = new ArrayList<>(engine.overlays);
        }
        long found = 0;
        int foundRank = Integer.MIN_VALUE;
        for (long handle : handles) {
            Overlays.Record record = Overlays.get(handle);
            Object icon = record == null ? null : record.properties.get("icon");
            UTMK position = record == null ? null : (UTMK) record.properties.get("position");
            if (!(icon instanceof ResourceDescriptor) || position == null || !record.visible) {
                continue;
            }
            Point size = (Point) record.properties.get("iconSize");
            if (size == null) {
                size = imageSize((ResourceDescriptor) icon);
            }
            Point anchor = (Point) record.properties.get("anchor");
            if (anchor == null) {
                anchor = new Point(size.x / 2, size.y);
            }
            float[] at = engine.toViewport(position.x, position.y);
            float left = at[0] - anchor.x;
            float top = at[1] - anchor.y;
            Object zIndex = record.properties.get("zIndex");
            int rank = (zIndex == null ? 0 : (Integer) zIndex)
                    + (Boolean.TRUE.equals(record.properties.get("front")) ? Integer.MAX_VALUE / 2 : 0);
            if (x >= left && x < left + size.x && y >= top && y < top + size.y && rank >= foundRank) {
                found = handle;
                foundRank = rank;
            }
        }
        return found;
    }

    /** The size of an icon's image, read as the engine reads resources. */
    private static Point imageSize(ResourceDescriptor icon) {
        byte[] bytes = ShadowParcelFileDescriptorDetach.read(NativeHelper.getFileDescriptor(icon.getResourceId()));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        return new Point(options.outWidth, options.outHeight);
    }
}
