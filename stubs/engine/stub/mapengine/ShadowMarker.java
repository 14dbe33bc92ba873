/*
 * Stand-in for the native map engine's Marker natives (libmapengine is not rebuilt): keeps each
 * property in the overlay registry and answers the position, which a drag may have moved.
 */
package stub.mapengine;

import com.kt.geom.model.Coord;
import com.kt.geom.model.UTMK;
import com.kt.maps.model.Point;
import com.kt.maps.model.ResourceDescriptor;
import com.kt.maps.overlay.Marker;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Marker.class, isInAndroidSdk = false)
public class ShadowMarker {

    @Implementation
    protected static long nativeCreate(int nid) {
        return Overlays.create(nid);
    }

    @Implementation
    protected static void nativeAnimate(long handle, int type) {
        Overlays.set(handle, "animation", type);
    }

    @Implementation
    protected static void nativeSetPosition(long handle, Coord position) {
        UTMK utmk = UTMK.valueOf(position);
        Overlays.set(handle, "position", new UTMK(utmk.x, utmk.y));
    }

    @Implementation
    protected static void nativeSetIcon(long handle, ResourceDescriptor descriptor) {
        Overlays.set(handle, "icon", descriptor);
    }

    @Implementation
    protected static void nativeSetIconSize(long handle, Point size) {
        Overlays.set(handle, "iconSize", new Point(size));
    }

    /** The caption arrives as UTF-16LE bytes. */
    @Implementation
    protected static void nativeSetCaption(long handle, byte[] text) {
        Overlays.set(handle, "caption", new String(text, StandardCharsets.UTF_16LE));
    }

    @Implementation
    protected static void nativeSetCaptionSize(long handle, int size) {
        Overlays.set(handle, "captionSize", size);
    }

    @Implementation
    protected static void nativeSetCaptionColor(long handle, int color) {
        Overlays.set(handle, "captionColor", color);
    }

    @Implementation
    protected static void nativeSetCaptionStrokeColor(long handle, int color) {
        Overlays.set(handle, "captionStrokeColor", color);
    }

    @Implementation
    protected static void nativeSetCaptionPositionType(long handle, int positionType) {
        Overlays.set(handle, "captionPositionType", positionType);
    }

    @Implementation
    protected static void nativeSetRotation(long handle, float degree) {
        Overlays.set(handle, "rotation", degree);
    }

    @Implementation
    protected static void nativeSetDraggable(long handle, boolean flag) {
        Overlays.set(handle, "draggable", flag);
    }

    @Implementation
    protected static void nativeSetFlat(long handle, boolean flag) {
        Overlays.set(handle, "flat", flag);
    }

    @Implementation
    protected static void nativeSetAnchor(long handle, Point anchor) {
        Overlays.set(handle, "anchor", new Point(anchor));
    }

    @Implementation
    protected static UTMK nativeGetPosition(long handle) {
        return position(handle);
    }

    /** A copy of the overlay's position, or null when it has none. */
    static UTMK position(long handle) {
        Overlays.Record record = Overlays.get(handle);
        UTMK position = record == null ? null : (UTMK) record.properties.get("position");
        return position == null ? null : new UTMK(position.x, position.y);
    }
}
