/*
 * Stand-in for the native map engine's Polyline natives (libmapengine is not rebuilt): keeps the
 * line in the overlay registry and measures the points it is given.
 */
package stub.mapengine;

import com.kt.geom.model.UTMK;
import com.kt.maps.overlay.Polyline;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Polyline.class, isInAndroidSdk = false)
public class ShadowPolyline {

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

    /** The sum of the segment lengths of the points as passed. */
    @Implementation
    protected static double nativeGetLength(long handle, UTMK[] points) {
        double length = 0;
        for (int i = 1; i < points.length; i++) {
            length += Math.hypot(points[i].x - points[i - 1].x, points[i].y - points[i - 1].y);
        }
        return length;
    }
}
