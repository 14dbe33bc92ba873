/*
 * Stand-in for the native map engine's DashedPath natives (libmapengine is not rebuilt): keeps the
 * dashed path in the overlay registry, with its own visibility native.
 */
package stub.mapengine;

import com.kt.geom.model.UTMK;
import com.kt.maps.overlay.DashedPath;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DashedPath.class, isInAndroidSdk = false)
public class ShadowDashedPath {

    @Implementation
    protected static long nativeCreate(int nid) {
        return Overlays.create(nid);
    }

    @Implementation
    protected static void nativeSetCircleMode(long handle, boolean circleMode) {
        Overlays.set(handle, "circleMode", circleMode);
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
    protected static void nativeSetColor(long handle, int color) {
        Overlays.set(handle, "color", color);
    }

    @Implementation
    protected static void nativeSetVisible(long handle, boolean visible) {
        Overlays.Record record = Overlays.get(handle);
        if (record != null) {
            record.visible = visible;
        }
    }
}
