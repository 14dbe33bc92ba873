/*
 * Stand-in for the native map engine's Polygon natives (libmapengine is not rebuilt): keeps the
 * polygon in the overlay registry and measures the area of the ring it is given.
 */
package stub.mapengine;

import com.kt.geom.model.UTMK;
import com.kt.maps.overlay.Polygon;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Polygon.class, isInAndroidSdk = false)
public class ShadowPolygon {

    @Implementation
    protected static long nativeCreate(int nid) {
        return Overlays.create(nid);
    }

    @Implementation
    protected static void nativeSetPoints(long handle, UTMK[] points) {
        Overlays.set(handle, "points", Points.copy(points));
    }

    @Implementation
    protected static void nativeSetHoles(long handle, UTMK[][] holes) {
        UTMK[][] copy = new UTMK[holes.length][];
        for (int i = 0; i < holes.length; i++) {
            copy[i] = Points.copy(holes[i]);
        }
        Overlays.set(handle, "holes", copy);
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

    /** The shoelace area of the ring as passed. */
    @Implementation
    protected static double nativeGetArea(long handle, UTMK[] points) {
        double twice = 0;
        for (int i = 0; i < points.length; i++) {
            UTMK a = points[i];
            UTMK b = points[(i + 1) % points.length];
            twice += a.x * b.y - b.x * a.y;
        }
        return Math.abs(twice) / 2;
    }
}
