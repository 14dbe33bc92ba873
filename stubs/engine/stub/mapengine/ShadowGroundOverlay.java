/*
 * Stand-in for the native map engine's GroundOverlay natives (libmapengine is not rebuilt): keeps
 * the bounds and the image in the overlay registry; a resource image is read through NativeHelper
 * as the engine reads its files, a bitmap's pixels are copied.
 */
package stub.mapengine;

import android.graphics.Bitmap;

import com.kt.geom.model.UTMKBounds;
import com.kt.maps.internal.NativeHelper;
import com.kt.maps.model.ResourceDescriptor;
import com.kt.maps.overlay.GroundOverlay;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = GroundOverlay.class, isInAndroidSdk = false)
public class ShadowGroundOverlay {

    @Implementation
    protected static long nativeCreate(int nid) {
        return Overlays.create(nid);
    }

    @Implementation
    protected static void nativeSetBounds(long handle, UTMKBounds bounds) {
        Overlays.set(handle, "bounds", new UTMKBounds(bounds.min().x, bounds.min().y, bounds.max().x, bounds.max().y));
    }

    /** The image file's bytes. */
    @Implementation
    protected static void nativeSetImage(long handle, ResourceDescriptor image) {
        Overlays.set(handle, "image",
                ShadowParcelFileDescriptorDetach.read(NativeHelper.getFileDescriptor(image.getResourceId())));
    }

    @Implementation
    protected static void nativeSetBitmapImage(long handle, Bitmap bitmap, String key) {
        Overlays.set(handle, "image", bitmap.copy(bitmap.getConfig(), false));
        Overlays.set(handle, "imageKey", key);
    }
}
