/*
 * Stand-in for the native map engine's natives common to all overlays (libmapengine is not
 * rebuilt): deletion, visibility and drawing order, kept in the overlay registry.
 */
package stub.mapengine;

import com.kt.maps.overlay.Overlay;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Overlay.class, isInAndroidSdk = false)
public class ShadowOverlay {

    @Implementation
    protected static void nativeDelete(long handle) {
        Overlays.delete(handle);
    }

    @Implementation
    protected static void nativeSetVisible(long handle, boolean visible) {
        Overlays.Record record = Overlays.get(handle);
        if (record != null) {
            record.visible = visible;
        }
    }

    @Implementation
    protected static void nativeSetZIndex(long handle, int zIndex) {
        Overlays.set(handle, "zIndex", zIndex);
    }

    @Implementation
    protected static void nativeBringToFront(long handle) {
        Overlays.set(handle, "front", true);
    }

    @Implementation
    protected static void nativeResetZIndex(long handle) {
        Overlays.set(handle, "front", false);
        Overlays.set(handle, "zIndex", 0);
    }
}
