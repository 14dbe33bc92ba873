/*
 * Stand-in for the native map engine's Path natives (libmapengine is not rebuilt): keeps the path
 * in the overlay registry.
 */
package stub.mapengine;

import com.kt.geom.model.UTMK;
import com.kt.maps.overlay.Path;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Path.class, isInAndroidSdk = false)
public class ShadowPath {

    @Implementation
    protected static long nativeCreate(int nid) {
        return Overlays.create(nid);
    }

    @Implementation
    protected static void nativeSetPoints(long handle, UTMK[] points) {
        Overlays.set(handle, "points", Points.copy(points));
    }

    @Implementation
    protected static void nativeSetBufferWidth(long handle, double bufferWidth) {
        Overlays.set(handle, "bufferWidth", bufferWidth);
    }

    @Implementation
    protected static void nativeSetHasArrow(long handle, boolean hasArrow) {
        Overlays.set(handle, "hasArrow", hasArrow);
    }

    @Implementation
    protected static void nativeSetHasLineCap(long handle, boolean hasLineCap) {
        Overlays.set(handle, "hasLineCap", hasLineCap);
    }

    @Implementation
    protected static void nativeSetStrokeWidth(long handle, int strokeWidth) {
        Overlays.set(handle, "strokeWidth", strokeWidth);
    }

    @Implementation
    protected static void nativeSetStrokeColor(long handle, int strokeColor) {
        Overlays.set(handle, "strokeColor", strokeColor);
    }

    @Implementation
    protected static void nativeSetFillColor(long handle, int fillColor) {
        Overlays.set(handle, "fillColor", fillColor);
    }
}
