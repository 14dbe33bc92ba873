/*
 * Stand-in for the native map engine's NativeManager natives (libmapengine is not rebuilt): makes
 * and destroys engines, and keeps the settings, styles and fonts the library hands them.
 */
package stub.mapengine;

import com.kt.maps.internal.NativeHelper;
import com.kt.maps.internal.NativeManager;
import com.kt.maps.model.ResourceDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = NativeManager.class, isInAndroidSdk = false)
public class ShadowNativeManager {

    /** Display density from nativeInitSystem, for the gestures' pixel sizes. */
    static volatile float density = 1f;

    @Implementation
    protected void nativeInitSystem(int densityDpi, float density) {
        ShadowNativeManager.density = density;
    }

    /** NaN or an empty array means the option is unset. */
    @Implementation
    protected long nativeInit(int tilingMode, double centerX, double centerY, float zoom, float rotation, float tilt,
                              double extentLeft, double extentBottom, double extentRight, double extentTop,
                              float minZoom, float maxZoom, float[] tiltZooms, float[] tiltValues,
                              int mapImageRenderingMode) {
        Engine.Camera camera = new Engine.Camera(
                Double.isNaN(centerX) ? Engine.DEFAULT_X : centerX,
                Double.isNaN(centerY) ? Engine.DEFAULT_Y : centerY,
                Float.isNaN(zoom) ? Engine.DEFAULT_ZOOM : zoom,
                Float.isNaN(tilt) ? 0 : tilt,
                Float.isNaN(rotation) ? 0 : rotation);
        double[] extent = Double.isNaN(extentLeft) ? null : new double[]{extentLeft, extentBottom, extentRight, extentTop};
        return new Engine(tilingMode, camera, extent, minZoom, maxZoom, tiltZooms, tiltValues,
                mapImageRenderingMode).handle;
    }

    @Implementation
    protected void nativeDestroy(long handle) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.destroy();
        }
    }

    /** Reads a style through NativeHelper, as the engine reads its files, and makes it current. */
    private static void loadStyle(long handle, ResourceDescriptor styleFile, String how) {
        Engine engine = Engine.get(handle);
        byte[] style = ShadowParcelFileDescriptorDetach.read(NativeHelper.getFileDescriptor(styleFile.getResourceId()));
        if (engine != null && style != null) {
            engine.style = style;
            engine.styleResourceId = styleFile.getResourceId();
            engine.settings.put("styleLoadedBy", how);
        }
    }

    @Implementation
    protected void setStyle(long handle, ResourceDescriptor styleFile) {
        loadStyle(handle, styleFile, "setStyle");
    }

    @Implementation
    protected void setDefaultMapStyle(long handle, ResourceDescriptor styleFile) {
        loadStyle(handle, styleFile, "setDefaultMapStyle");
    }

    @Implementation
    protected void nativeSetStyleAndUpdateCurrentLayer(long handle, ResourceDescriptor styleFile) {
        loadStyle(handle, styleFile, "setStyleAndUpdateCurrentLayer");
    }

    @Implementation
    protected void nativeSetConnectivity(long handle, int type, boolean isConnectivity) {
        Engine.set(handle, "connectivityType", type);
        Engine.set(handle, "connected", isConnectivity);
    }

    @Implementation
    protected void nativeSetClientId(long handle, String clientId) {
        Engine.set(handle, "clientId", clientId);
    }

    @Implementation
    protected void nativeClearImage(long handle) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.images.clear();
        }
    }

    @Implementation
    protected void nativePause(long handle) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.paused = true;
        }
    }

    @Implementation
    protected void nativeResume(long handle) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.paused = false;
        }
    }

    @Implementation
    protected void nativeSetDriveMode(long handle, boolean use) {
        Engine.set(handle, "driveMode", use);
    }

    @Implementation
    protected void nativeSetFontMode(long handle, int mode) {
        Engine.set(handle, "fontMode", mode);
    }

    @Implementation
    protected int nativeGetCurrentFontMode(long handle) {
        Engine engine = Engine.get(handle);
        Object mode = engine == null ? null : engine.settings.get("fontMode");
        return mode == null ? 0 : (Integer) mode;
    }

    @Implementation
    protected void nativeUpdateNetworkLink(long handle) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.requestTraffic(false);
        }
    }

    @Implementation
    protected void setNetworkType(long handle, int type) {
        Engine.set(handle, "networkType", type);
    }

    @Implementation
    protected void setNetworkContentID(long handle, String id) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.setNetworkContentId(id);
        }
    }

    @Implementation
    protected void nativeApplyOverlayLayerBirdView(long handle, boolean use) {
        Engine.set(handle, "birdView", use);
    }

    @Implementation
    protected void nativeApplyStyleElement(long handle, int layer, int paneId, int r, int g, int b, float a,
                                           float strokeWidth, int minZoom) {
        Engine.set(handle, "styleElement:" + layer + ":" + paneId, new float[]{r, g, b, a, strokeWidth, minZoom});
    }
}
