/*
 * Stand-in for the native map engine's DashedCircle natives (libmapengine is not rebuilt): keeps
 * the dashed circle in the overlay registry.
 */
package stub.mapengine;

import com.kt.geom.model.UTMK;
import com.kt.maps.overlay.DashedCircle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DashedCircle.class, isInAndroidSdk = false)
public class ShadowDashedCircle {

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
}
