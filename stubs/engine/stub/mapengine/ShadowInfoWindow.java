/*
 * Stand-in for the native map engine's InfoWindow natives (libmapengine is not rebuilt): keeps the
 * window's position, anchor, bitmap and marker link; a linked window stands at its marker.
 */
package stub.mapengine;

import android.graphics.Bitmap;

import com.kt.geom.model.Coord;
import com.kt.geom.model.UTMK;
import com.kt.maps.model.Point;
import com.kt.maps.overlay.InfoWindow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = InfoWindow.class, isInAndroidSdk = false)
public class ShadowInfoWindow {

    @Implementation
    protected static long nativeCreate(int nid) {
        return Overlays.create(nid);
    }

    @Implementation
    protected static void nativeSetMarker(long handle, long markerHandle, boolean linked) {
        Overlays.Record record = Overlays.get(handle);
        if (record == null) {
            return;
        }
        if (linked) {
            record.properties.put("marker", markerHandle);
        } else {
            record.properties.remove("marker");
        }
    }

    @Implementation
    protected static void nativeSetPosition(long handle, Coord position) {
        ShadowMarker.nativeSetPosition(handle, position);
    }

    @Implementation
    protected static void nativeSetAnchor(long handle, Point anchor) {
        Overlays.set(handle, "anchor", new Point(anchor));
    }

    @Implementation
    protected static UTMK nativeGetPosition(long handle) {
        Overlays.Record record = Overlays.get(handle);
        Object marker = record == null ? null : record.properties.get("marker");
        return ShadowMarker.position(marker != null ? (Long) marker : handle);
    }

    /** Takes the rendered window; a bitmap is accepted. */
    @Implementation
    protected static boolean nativeSetInfoWindowBitmapImage(long handle, Bitmap bitmap) {
        Overlays.set(handle, "bitmap", bitmap);
        return bitmap != null;
    }
}
