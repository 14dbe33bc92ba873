/*
 * Stand-in for the native map engine's DashedLine natives (libmapengine is not rebuilt): keeps the
 * dashed line in the overlay registry.
 */
package stub.mapengine;

import com.kt.geom.model.UTMK;
import com.kt.maps.overlay.DashedLine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DashedLine.class, isInAndroidSdk = false)
public class ShadowDashedLine {

    @Implementation
    protected static long nativeCreate(int nid) {
        return Overlays.create(nid);
    }

    @Implementation
    protected static void nativeSetPoints(long handle, UTMK[] points) {
        Overlays.set(handle, "points", Points.copy(points));
    }

    @Implementation
    protected static void nativeSetWidth(long handle, int width) {
        Overlays.set(handle, "width", width);
    }

    @Implementation
    protected static void nativeSetColor(long handle, int color) {
        Overlays.set(handle, "color", color);
    }

    @Implementation
    protected static void nativeSetInterval(long handle, int interval) {
        Overlays.set(handle, "interval", interval);
    }
}
