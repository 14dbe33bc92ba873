/*
 * Stand-in for the native map engine's LayerManager natives (libmapengine is not rebuilt): the
 * camera operations, limits, projection, added overlays and the map settings, kept by the Engine
 * behind the handle. The LayerManager given to initJni hears the engine's callbacks until destroyJni.
 */
package stub.mapengine;

import com.kt.geom.model.UTMK;
import com.kt.maps.internal.layer.LayerManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = LayerManager.class, isInAndroidSdk = false)
public class ShadowLayerManager {

    @RealObject
    private LayerManager realObject;

    @Implementation
    protected void initJni(long handle) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.layerManager = realObject;
        }
    }

    @Implementation
    protected void destroyJni(long handle) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.layerManager = null;
        }
    }

    @Implementation
    protected void start(long handle) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.start();
        }
    }

    // ---- camera

    @Implementation
    protected void moveTo(long handle, float x, float y, float zoom, float tilt, float rotation) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.moveTo(x, y, zoom, tilt, rotation);
        }
    }

    @Implementation
    protected void panBy(long handle, float dx, float dy) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.panBy(dx, dy);
        }
    }

    @Implementation
    protected void panTo(long handle, float x, float y) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.panTo(x, y);
        }
    }

    @Implementation
    protected void zoomTo(long handle, float zoom) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.zoomTo(zoom);
        }
    }

    @Implementation
    protected void zoomBy(long handle, float amount) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.zoomBy(amount);
        }
    }

    @Implementation
    protected void zoomIn(long handle) {
        zoomBy(handle, 1);
    }

    @Implementation
    protected void zoomOut(long handle) {
        zoomBy(handle, -1);
    }

    @Implementation
    protected void nativeRotateBy(long handle, float radian) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.rotateBy(radian);
        }
    }

    @Implementation
    protected void nativeRotateTo(long handle, float radian) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.rotateTo(radian);
        }
    }

    @Implementation
    protected void nativeTiltBy(long handle, float radian) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.tiltBy(radian);
        }
    }

    @Implementation
    protected void nativeTiltTo(long handle, float radian) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.tiltTo(radian);
        }
    }

    @Implementation
    protected void fitBounds(long handle, float minX, float minY, float maxX, float maxY, int padding) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.fitBounds(minX, minY, maxX, maxY, padding);
        }
    }

    @Implementation
    protected void setPivot(long handle, float x, float y) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.setPivot(x, y);
        }
    }

    @Implementation
    protected void setFullAnimationUpdate(long handle, boolean fullAnimationUpdate) {
        Engine.set(handle, "fullAnimationUpdate", fullAnimationUpdate);
    }

    @Implementation
    protected void setVanishingPointX(long handle, float vanishingPointX) {
        Engine.set(handle, "vanishingPointX", vanishingPointX);
    }

    @Implementation
    protected void update(long handle, int duration, int timing, float fps, int uuid) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.update(duration, timing, fps, uuid);
        }
    }

    @Implementation
    protected void stopAnimation(long handle) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.cancelAnimation(true);
        }
    }

    @Implementation
    protected boolean nativeIsAnimationInProgress(long handle) {
        Engine engine = Engine.get(handle);
        return engine != null && engine.isAnimating();
    }

    @Implementation
    protected float getResolution(long handle) {
        Engine engine = Engine.get(handle);
        return engine == null ? -1 : Engine.resolution(engine.camera().zoom);
    }

    @Implementation
    protected float getResolutionOfZoom(long handle, float zoom) {
        return Engine.resolution(zoom);
    }

    @Implementation
    protected float[] getModelPointFromViewportPoint(long handle, float x, float y) {
        Engine engine = Engine.get(handle);
        if (engine == null) {
            return new float[2];
        }
        double[] point = engine.toModel(x, y);
        return new float[]{(float) point[0], (float) point[1]};
    }

    /** 0: the scheduler keeps its own interval. */
    @Implementation
    protected float nativeGetFPS(long handle) {
        return 0;
    }

    // ---- limits

    @Implementation
    protected void nativeSetMinZoom(long handle, float minZoom) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.setMinZoom(minZoom);
        }
    }

    @Implementation
    protected void nativeSetMaxZoom(long handle, float maxZoom) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.setMaxZoom(maxZoom);
        }
    }

    @Implementation
    protected void nativeSetMaxTilt(long handle, float[] zooms, float[] tilts) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.setMaxTilt(zooms, tilts);
        }
    }

    @Implementation
    protected void nativeSetMaxExtent(long handle, double left, double bottom, double right, double top) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.setExtent(new double[]{left, bottom, right, top});
        }
    }

    // ---- overlays

    @Implementation
    protected void nativeSetLayerManager(long handle, long overlayHandle) {
        Overlays.Record record = Overlays.get(overlayHandle);
        if (record != null) {
            record.engine = handle;
        }
    }

    @Implementation
    protected void nativeAddOverlay(long handle, long overlayHandle) {
        Engine engine = Engine.get(handle);
        if (engine != null && !engine.overlays.contains(overlayHandle)) {
            engine.overlays.add(overlayHandle);
        }
    }

    @Implementation
    protected void nativeRemoveOverlay(long handle, long overlayHandle) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.overlays.remove(overlayHandle);
        }
    }

    /** The ids of the overlays added and visible. */
    @Implementation
    protected int[] nativeGetVisibleOverlays(long handle) {
        Engine engine = Engine.get(handle);
        List<Integer> ids = new ArrayList<>();
        if (engine != null) {
            synchronized (engine.overlays) {
                for (long overlayHandle : engine.overlays) {
                    Overlays.Record record = Overlays.get(overlayHandle);
                    if (record != null && record.visible) {
                        ids.add(record.nid);
                    }
                }
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    // ---- settings

    @Implementation
    protected void nativeSetLayerVisible(long handle, String layerName, boolean visible) {
        Engine.set(handle, "layer:" + layerName, visible);
    }

    @Implementation
    protected boolean nativeIsLayerVisible(long handle, String layerName) {
        return Engine.flag(handle, "layer:" + layerName);
    }

    @Implementation
    protected void nativeSetPanGesturesEnabled(long handle, boolean enabled) {
        Engine.set(handle, "gesture:pan", enabled);
    }

    @Implementation
    protected boolean nativeIsPanGesturesEnabled(long handle) {
        return Engine.flag(handle, "gesture:pan");
    }

    @Implementation
    protected void nativeSetZoomGesturesEnabled(long handle, boolean enabled) {
        Engine.set(handle, "gesture:zoom", enabled);
    }

    @Implementation
    protected boolean nativeIsZoomGesturesEnabled(long handle) {
        return Engine.flag(handle, "gesture:zoom");
    }

    @Implementation
    protected void nativeSetRotateGesturesEnabled(long handle, boolean enabled) {
        Engine.set(handle, "gesture:rotate", enabled);
    }

    @Implementation
    protected boolean nativeIsRotateGestureEnabled(long handle) {
        return Engine.flag(handle, "gesture:rotate");
    }

    @Implementation
    protected void nativeSetTiltGesturesEnabled(long handle, boolean enabled) {
        Engine.set(handle, "gesture:tilt", enabled);
    }

    @Implementation
    protected boolean nativeIsTiltGesturesEnabled(long handle) {
        return Engine.flag(handle, "gesture:tilt");
    }

    @Implementation
    protected void nativeSetLanguage(long handle, int lang) {
        Engine.set(handle, "language", lang);
    }

    @Implementation
    protected void nativeSetNetworkLayerLinkStates(long handle, int[] data) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.setLinkStates(data);
        }
    }

    @Implementation
    protected void nativeSetNetworkLayerType(long handle, int type) {
        Engine.set(handle, "networkType", type);
    }

    @Implementation
    protected void nativeSetNetworkLayerContentID(long handle, String contentId) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.setNetworkContentId(contentId);
        }
    }

    /** Building focuses as "x,y" keys. */
    @SuppressWarnings("unchecked")
    private static java.util.Set<String> focuses(long handle) {
        Engine engine = Engine.get(handle);
        if (engine == null) {
            return new java.util.HashSet<>();
        }
        synchronized (engine.settings) {
            Object focuses = engine.settings.get("buildingFocuses");
            if (focuses == null) {
                focuses = java.util.Collections.synchronizedSet(new java.util.LinkedHashSet<String>());
                engine.settings.put("buildingFocuses", focuses);
            }
            return (java.util.Set<String>) focuses;
        }
    }

    @Implementation
    protected void nativeAddBuildingFocus(long handle, float x, float y) {
        focuses(handle).add(x + "," + y);
    }

    @Implementation
    protected void nativeAddBuildingFocuses(long handle, float[] values) {
        for (int i = 0; i + 1 < values.length; i += 2) {
            nativeAddBuildingFocus(handle, values[i], values[i + 1]);
        }
    }

    @Implementation
    protected void nativeRemoveBuildingFocus(long handle, float x, float y) {
        focuses(handle).remove(x + "," + y);
    }

    @Implementation
    protected void nativeRemoveBuildingFocuses(long handle, float[] values) {
        for (int i = 0; i + 1 < values.length; i += 2) {
            nativeRemoveBuildingFocus(handle, values[i], values[i + 1]);
        }
    }

    @Implementation
    protected void nativeClearBuildingFocuses(long handle) {
        focuses(handle).clear();
    }

    @Implementation
    protected void nativeApplyPoiPath(long handle, UTMK[] points, double bufferWidth, float minZoom, float maxZoom) {
        Engine.set(handle, "poiPath", new Object[]{points, bufferWidth, minZoom, maxZoom});
    }

    @Implementation
    protected void nativeCancelPoiPath(long handle) {
        Engine engine = Engine.get(handle);
        if (engine != null) {
            engine.settings.remove("poiPath");
        }
    }

    @Implementation
    protected void nativeSetBuilding3dEnabled(long handle, boolean enabled) {
        Engine.set(handle, "building3d", enabled);
    }

    @Implementation
    protected void nativeSetBuilding3dMinZoom(long handle, int minLevel) {
        Engine.set(handle, "building3dMinZoom", minLevel);
    }
}
