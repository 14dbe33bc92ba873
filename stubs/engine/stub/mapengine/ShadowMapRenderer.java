/*
 * Stand-in for the native map engine's renderer natives (libmapengine is not rebuilt): records the
 * surface size as the viewport, counts the frames drawn, projects map coordinates onto the
 * viewport and keeps the system image files it reads through NativeHelper.
 */
package stub.mapengine;

import com.kt.maps.internal.NativeHelper;
import com.kt.maps.internal.opengl.MapRenderer;
import com.kt.maps.model.ResourceDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MapRenderer.class, isInAndroidSdk = false)
public class ShadowMapRenderer {

    /** A new size once the map has started changes what it shows, so it is reported. */
    @Implementation
    protected void nativeSurfaceChanged(long handle, int width, int height) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.viewportWidth = width;
            engine.viewportHeight = height;
            if (engine.started) {
                engine.cameraChanged(false);
            }
        }
    }

    @Implementation
    protected void nativeDrawFrame(long handle) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.drawnFrames.incrementAndGet();
        }
    }

    @Implementation
    protected float[] nativeGetViewportPointFromModelPoint(long handle, double x, double y) {
        Engine engine = Engine.get(handle);
        return engine == null ? new float[2] : engine.toViewport(x, y);
    }

    @Implementation
    protected void nativeSetSystemImage(long handle, ResourceDescriptor imgFile, ResourceDescriptor imgInfoFile) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.systemImage = ShadowParcelFileDescriptorDetach.read(NativeHelper.getFileDescriptor(imgFile.getResourceId()));
            engine.systemImageInfo = ShadowParcelFileDescriptorDetach.read(NativeHelper.getFileDescriptor(imgInfoFile.getResourceId()));
        }
    }
}
