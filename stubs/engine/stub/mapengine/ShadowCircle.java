/*
 * Stand-in for the native map engine's Circle natives (libmapengine is not rebuilt): keeps the
 * circle in the overlay registry.
 */
package stub.mapengine;

import com.kt.geom.model.UTMK;
import com.kt.maps.overlay.Circle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Circle.class, isInAndroidSdk = false)
public class ShadowCircle {

    @Implementation
    protected static long nativeCreate(int nid) {
        return Overlays.create(nid);
    }

    @Implementation
    protected static void nativeSetOrigin(long handle, UTMK origin) {
        Overlays.set(handle, "origin", new UTMK(origin.x, origin.y));
    }

    @Implementation
    protected static void nativeSetRadius(long handle, int radius) {
        Overlays.set(handle, "radius", radius);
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
