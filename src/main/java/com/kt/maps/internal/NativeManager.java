/*
 * Owns one native map engine instance and relays Java calls to it through the handle nativeInit
 * returns. The constructor gives NativeHelper its context, builds the layer and event managers
 * around this object, and sends display density to the engine. init(MapOptions) must run before
 * any handle-based call. It converts the viewpoint and extent to UTMK and angles from degrees to
 * radians, creates the engine, then initializes layers and applies gesture flags. The handle is 0
 * until init runs and -1 after destroy or recycle; many setters return early on -1, recycle throws
 * on it, and finalize releases the engine only when it is not -1.
 */
package com.kt.maps.internal;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import com.kt.geom.model.Bounds;
import com.kt.geom.model.UTMK;
import com.kt.geom.model.UTMKBounds;
import com.kt.maps.GMap;
import com.kt.maps.MapOptions;
import com.kt.maps.R;
import com.kt.maps.internal.event.EventManager;
import com.kt.maps.internal.layer.LayerManager;
import com.kt.maps.internal.util.Logger;
import com.kt.maps.model.ResourceDescriptor;
import com.kt.maps.model.ResourceDescriptorFactory;
import com.kt.maps.model.Viewpoint;
import com.kt.maps.util.LangUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 엔진 매니저
 */
public final class NativeManager {

    // NDK 초기화
    static {
        // On releases before KitKat, the shared C++ runtime is loaded explicitly so that it is
        // already present when the engine library loads.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            System.loadLibrary("c++_shared");
        }
        System.loadLibrary("mapengine");
    }

    /** 라이브러리에 전달되는 값 */
    private long nativeHandle;
    /** core-map의 GMap 객체 */
    private final GMap map;
    /** layer loader */
    private final LayerManager layerManager;
    /** event helper */
    private final EventManager eventManager;

    /**
     *
     * @return long - 라이브러리에서 사용하는 객체 handle
     */
    public long getNativeHandle() {
        // Returns 0 before init and -1 after destroy or recycle; RenderScheduler draws frames only
        // while this value is positive.
        return nativeHandle;
    }

    /**
     * Constructor
     *
     * @param map - 개발자들이 사용하는 {@link GMap} 객체
     * @param activity -
     */
    public NativeManager(GMap map, Activity activity) {
        // This runs first, so any NativeHelper file lookup made during the rest of construction
        // already has a context.
        NativeHelper.setContext(activity);

        this.map = map;
        this.layerManager = new LayerManager(this, activity);
        this.eventManager = new EventManager(this);

        // This system-wide setup takes no handle and happens at construction, before init creates
        // the engine instance.
        initSystem(activity);
    }

    public GMap getMap() {
        return map;
    }

    public LayerManager getLayerManager() {
        return layerManager;
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    /**
     * System Initialize
     *
     * @param activity -
     */
    private void initSystem(Activity activity) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        // On a typical high-density phone this gives densityDpi 480 and density 3.0, and both are
        // passed to the engine as they are.
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        nativeInitSystem(outMetrics.densityDpi, outMetrics.density);

    }

    /**
     * Initialize Engine
     *
     * @param options -
     */
    public void init(MapOptions options) {
        // Every value starts as NaN and keeps it unless the options set it; the empty tilt arrays
        // likewise mean no per-zoom tilt limits were given.
        double centerX = Double.NaN;
        double centerY = Double.NaN;
        float zoom = Float.NaN;
        float rotation = Float.NaN;
        float tilt = Float.NaN;
        double extentLeft = Double.NaN;
        double extentRight = Double.NaN;
        double extentTop = Double.NaN;
        double extentBottom = Double.NaN;
        float minZoom = Float.NaN;
        float maxZoom = Float.NaN;
        float[] tiltZooms = {};
        float[] tiltValues = {};

        if (options != null) {
            Viewpoint viewpoint = options.getViewpoint();
            if (viewpoint != null) {
                // The engine works in UTMK coordinates, so the center is projected and sent as x
                // and y.
                UTMK utmk = UTMK.valueOf(viewpoint.center);
                centerX = utmk.x;
                centerY = utmk.y;
                zoom = viewpoint.zoom;
                // Angles go to the engine in radians: a rotation of 90 degrees becomes about
                // 1.5708.
                rotation = (float) Math.toRadians(viewpoint.rotation);
                tilt = (float) Math.toRadians(viewpoint.tilt);
            }

            Bounds maxExtent = options.getMaxExtent();
            if (maxExtent != null) {
                // The min corner gives left and bottom, and the max corner gives right and top.
                UTMKBounds utmkMaxExtent = UTMKBounds.valueOf(maxExtent);
                extentLeft = utmkMaxExtent.min().x;
                extentBottom = utmkMaxExtent.min().y;
                extentRight = utmkMaxExtent.max().x;
                extentTop = utmkMaxExtent.max().y;
            }

            // The getter returns a boxed Float, so it is checked for null before unboxing into the
            // primitive.
            if (options.getMinZoom() != null) {
                minZoom = options.getMinZoom();
            }

            if (options.getMaxZoom() != null) {
                maxZoom = options.getMaxZoom();
            }
            Map<Float, Float> maxTilt = options.getMaxTilt();
            if (maxTilt != null && !maxTilt.isEmpty()) {
                // Tilts are built in the same order as the copied keys, so tiltZooms[i] pairs with
                // tiltValues[i]. For {16→30, 18→60} the result is [16, 18] and about [0.5236,
                // 1.0472], in the map's own iteration order.
                List<Float> zooms = new ArrayList<>(maxTilt.keySet());
                List<Float> tilts = new ArrayList<>();
                for (float zoomVal : zooms) {
                    tilts.add((float) Math.toRadians(maxTilt.get(zoomVal)));
                }
                tiltZooms = LangUtil.toArray(zooms);
                tiltValues = LangUtil.toArray(tilts);
            }

        }
        // -1 means no tile mode; a null options gives no tile mode and MapOptions' default
        // rendering mode 0.
        int tilingModeValue = options == null || options.getTileMode() == null ? -1 : options.getTileMode().getValue();
        // The returned handle replaces the 0 default and is passed to every later native call.
        nativeHandle = nativeInit(tilingModeValue, centerX, centerY, zoom, rotation, tilt,
                extentLeft, extentBottom, extentRight, extentTop, minZoom, maxZoom,
                tiltZooms, tiltValues, options == null ? 0 : options.getMapImageRenderingMode());

        // Layer setup runs only after nativeHandle has been set. Each gesture flag is applied only
        // when the options set it explicitly, so a null leaves LayerManager's own setting in
        // place.
        layerManager.init();
        if (options != null) {
            Boolean panGesturesEnabled = options.isPanGesturesEnabled();
            if (panGesturesEnabled != null) {
                layerManager.setPanGesturesEnabled(panGesturesEnabled);
            }
            Boolean zoomGesturesEnabled = options.isZoomGesturesEnabled();
            if (zoomGesturesEnabled != null) {
                layerManager.setZoomGesturesEnabled(zoomGesturesEnabled);
            }
            Boolean rotateGesturesEnabled = options.isRotateGesturesEnabled();
            if (rotateGesturesEnabled != null) {
                layerManager.setRotateGesturesEnabled(rotateGesturesEnabled);
            }
            Boolean tiltGesturesEnabled = options.isTiltGesturesEnabled();
            if (tiltGesturesEnabled != null) {
                layerManager.setTiltGesturesEnabled(tiltGesturesEnabled);
            }
        }
    }

    /**
     * 이미 recycle 되었는지 확인
     *
     * @return boolean - 이미 recycle된것이면 true 아니면 false
     */
    protected final boolean isRecycled() {
        // -1 is the value destroy and recycle write once the engine has been released.
        return nativeHandle == -1;
    }

    protected final void requireNotRecycled() {
        if (isRecycled()) {
            throw new IllegalStateException("recycled");
        }
    }

    /**
     * recycle -
     */
    public final void recycle() {
        // Calling recycle a second time, or after destroy, throws IllegalStateException.
        requireNotRecycled();
        Logger.v("NativeManager", "recycled");
        nativeDestroy(nativeHandle);
        // Setting -1 marks the engine as released, so finalize will not release it again.
        nativeHandle = -1;
    }

    /** {@inheritDoc} */
    @Override
    protected void finalize() throws Throwable {
        try {
            // This releases the engine only if neither recycle nor destroy ran; super.finalize
            // runs in finally even if the native call throws.
            if (!isRecycled()) {
                Logger.v("NativeManager", "finalized");
                nativeDestroy(nativeHandle);
            }
        } finally {
            super.finalize();
        }
    }

    public void updateNetworkLink() {
        nativeUpdateNetworkLink(nativeHandle);
    }

    /**
     * @param mode - normal font , expanded font 
     */
    public void setFontMode(GMap.FontMode mode) {
        nativeSetFontMode(nativeHandle, mode.getValue());
    }

    /**
     * The raw int is passed through with no enum check, for modes that have no constant in
     * GMap.FontMode.
     */
    public void setFontModeUnDefine(int mode) {
        //no define enum on java level
        nativeSetFontMode(nativeHandle, mode);
    }

    /**
     * @return fontmode (normal font , expanded font)
     */
    public int getCurrentFontMode() {
        return nativeGetCurrentFontMode(nativeHandle);
    }

    public void destroy() {
        // Layers are torn down before the engine they belong to, and the handle is then marked -1.
        layerManager.destroy();
        nativeDestroy(nativeHandle);
        nativeHandle = -1;
    }

    public void setStyle(ResourceDescriptor styleFile) {
        // Like the setters below, this does nothing once the engine has been released.
        if (nativeHandle == -1) {
            return;
        }
        setStyle(nativeHandle, styleFile);
    }

    public void setDefaultMapStyle() {
        if (nativeHandle == -1) {
            return;
        }
        // The default style comes from the library's bundled raw resource rather than from a file
        // the caller supplies.
        setDefaultMapStyle(nativeHandle, ResourceDescriptorFactory.fromResource(R.raw.com_kt_maps_style));
    }

    public void setStyleAndUpdateCurrentLayer(ResourceDescriptor styleFile) {
        if (nativeHandle == -1) {
            return;
        }
        nativeSetStyleAndUpdateCurrentLayer(nativeHandle, styleFile);
    }

    public void setConnectivity(int type, boolean isConnectivity) {
        if (nativeHandle == -1) {
            return;
        }
        nativeSetConnectivity(nativeHandle, type, isConnectivity);
    }

    public void setClientId(String clientId) {
        if (nativeHandle == -1) {
            return;
        }
        nativeSetClientId(nativeHandle, clientId);
    }

    public void clearImage() {
        if (nativeHandle == -1) {
            return;
        }
        nativeClearImage(nativeHandle);
    }

    public void pause() {
        if (nativeHandle == -1) {
            return;
        }
        nativePause(nativeHandle);
    }

    public void resume() {
        if (nativeHandle == -1) {
            return;
        }
        nativeResume(nativeHandle);
    }

    public void setNetworkType(int type) {
        if (nativeHandle == -1) {
            return;
        }
        setNetworkType(nativeHandle, type);
    }

    public void applyBirdView(boolean use) {
        nativeApplyOverlayLayerBirdView(nativeHandle, use);
    }

    public void setNetworkContentID(String id) {
        if (nativeHandle == -1) {
            return;
        }
        setNetworkContentID(nativeHandle, id);
    }

    public void applyStyleElement(int layer, int paneId, int r, int g, int b, float a, float strokeWidth, int minZoom) {
        nativeApplyStyleElement(nativeHandle, layer, paneId, r, g, b, a, strokeWidth, minZoom);
    }

    public void setDriveMode(boolean use) {
        nativeSetDriveMode(nativeHandle, use);
    }

    private native void setStyle(long handle, ResourceDescriptor styleFile);

    private native void setDefaultMapStyle(long handle, ResourceDescriptor styleFile);

    /**
     * The extent arguments come in left, bottom, right, top order, which differs from the order
     * the locals are declared in init.
     */
    private native long nativeInit(int tilingMode, double centerX, double centerY, float zoom, float rotation, float tilt,
                                   double extentLeft, double extentBottom, double extentRight, double extentTop, float minZoom, float maxZoom,
                                   float[] tiltZooms, float tiltValues[], int mapImageRenderingMode);

    private native void nativeDestroy(long handle);

    /**
     * The only native entry here that takes no handle; it acts for all engine instances.
     */
    private native void nativeInitSystem(int densityDpi, float density);

    private native void nativeSetConnectivity(long handle, int type, boolean isConnectivity);

    private native void nativeSetClientId(long handle, String clientId);

    private native void nativeClearImage(long handle);

    private native void nativePause(long handle);

    private native void nativeResume(long handle);

    private native void nativeSetDriveMode(long handle, boolean use);

    private native void nativeSetStyleAndUpdateCurrentLayer(long handle, ResourceDescriptor styleFile);

    /**
     * @param mode - normal font , expanded font
     */
    private native void nativeSetFontMode(long handle, int mode);

    private native int nativeGetCurrentFontMode(long handle);

    private native void nativeUpdateNetworkLink(long handle);

    private native void setNetworkType(long handle, int type);

    private native void setNetworkContentID(long handle, String id);

    private native void nativeApplyOverlayLayerBirdView(long handle, boolean use);

    private native void nativeApplyStyleElement(long handle, int layer, int paneId, int r, int g, int b, float a, float strokeWidth, int minZoom);
}
