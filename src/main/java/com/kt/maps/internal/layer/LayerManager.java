/*
 * Bridges a native map engine and Android app code. Public methods take app-side values such as
 * degrees, Coord, Bounds and Point, convert them to UTMK coordinates, radians or flat arrays, and
 * forward them to native methods keyed by the handle from NativeManager; when that handle is -1
 * they do nothing or return a default. In the other direction, the on* methods receive camera,
 * idle, animation, gesture, overlay and traffic events. Some post listener calls to the UI thread
 * through the Activity, while others call listeners directly and report whether one handled the
 * event. The instance keeps the latest viewpoint and visible region, a registry of added overlays
 * by id, per-animation completion listeners keyed by a rolling id, and one shared info window that
 * map taps and long presses hide.
 */
package com.kt.maps.internal.layer;

import android.app.Activity;
import android.content.res.Resources;
import android.text.SpannableString;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.kt.geom.model.Bounds;
import com.kt.geom.model.Coord;
import com.kt.geom.model.UTMK;
import com.kt.geom.model.UTMKBounds;
import com.kt.maps.GMap;
import com.kt.maps.R;
import com.kt.maps.internal.NativeManager;
import com.kt.maps.internal.util.GMapTrafficAdaptor;
import com.kt.maps.model.Point;
import com.kt.maps.model.Viewpoint;
import com.kt.maps.model.VisibleRegion;
import com.kt.maps.overlay.InfoWindow;
import com.kt.maps.overlay.Marker;
import com.kt.maps.overlay.Overlay;
import com.kt.maps.util.GTrafficStateData;
import com.kt.maps.util.LangUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listeners are plain fields that each on* method copies into a local once per event, so a
 * listener replaced while an event is being handled does not change which listener that event
 * reaches.
 */
public class LayerManager {

    /**
     * Layer names as strings; setLayerVisible and isLayerVisible take a layer name as a String and
     * hand it to native code unchanged.
     */
    public static final String LOWLEVEL_LAYER = "LOW_BASE";
    public static final String BACKGROUND_LAYER = "BASE";
    public static final String ROAD_LAYER = "ROAD";
    public static final String BUILDING_LAYER = "BUILDING";
    public static final String OVERLAY_LAYER = "OVERLAY";
    public static final String LOWLEVEL_LABEL_LAYER = "LOWLEVEL_LABEL";
    public static final String LABEL_LAYER = "LABEL";
    public static final String NETWORK_LAYER = "NETWORK";
    private static final long TIMEOUT = 100;

    private final NativeManager nativeManager;

    /**
     * Added overlays keyed by Overlay.getId(). addOverlay and removeOverlay keep this in step with
     * the native side, and callbacks that report an id resolve it here, getting null for an id
     * never added or already removed.
     */
    private SparseArray<Overlay> overlays = new SparseArray<Overlay>();

    private GMap.OnViewpointChangeListener onViewpointChangeListener;

    private GMap.OnIdleListener onIdleListener;

    private GMap.OnAnimationEndListener onAnimationEndListener;

    /**
     * Wraps the current idle listener. setOnIdleListener rebuilds or clears it and onIdle posts
     * it, so it is null exactly when no idle listener is set.
     */
    private Runnable idleRunner;

    /**
     * Last camera state reported by onViewpointChange; null until the first report.
     */
    private Viewpoint viewpoint;

    /**
     * Last visible corner region from onViewpointChange; null until the first report.
     */
    private VisibleRegion visibleRegion;

    private GMap.OnMapLongpressListener mMapLongpressListener;

    private GMap.OnMapTapListener mMapTapListener;

    private GMap.OnMapLabelInfoListener mMapLabelInfoListener;

    private GMap.OnMapScaleListener mMapScaleListener;

    /**
     * Adaptor supplied by the app. It is copied into trafficAdaptor at the start of every
     * network-layer callback, so setting it later still takes effect on the next load.
     */
    private GMap.GTrafficLayerAdaptor onNetworkTrafficAdaptor;

    /**
     * Created lazily on the first network-layer callback for the current map, then reused for all
     * later callbacks.
     */
    private GMapTrafficAdaptor trafficAdaptor;

    private GMap.OnOverlayDragListener mOverlayDragListener;

    private GMap.OnOverlayTapListener mOverlayTapListener;

    private Activity activity;

    /**
     * Completion listeners keyed by the id passed to native update; each entry is removed after it
     * fires once.
     */
    private Map<Integer, GMap.OnAnimationCompleteListener> animationCompleteListeners;

    /**
     * Built-in adapter created in initInfoWindow. It is kept apart from currentInfoWindowAdapter,
     * which stays null until setInfoWindowAdapter is called.
     */
    private InfoWindow.InfoWindowAdapter defaultInfoWindowAdapter;

    private InfoWindow.InfoWindowAdapter currentInfoWindowAdapter;

    /**
     * Single info window instance; hideInfoWindow removes it from its map when it has been added.
     */
    private InfoWindow infoWindow;

    /**
     * initInfoWindow runs before activity is assigned. This order works because the default
     * adapter reads the activity field only when a view is requested, not when it is built.
     */
    public LayerManager(NativeManager nativeManager, Activity activity) {
        this.nativeManager = nativeManager;

        initInfoWindow();
        this.activity = activity;
        animationCompleteListeners = new HashMap<Integer, GMap.OnAnimationCompleteListener>();
    }

    /**
     * Releases the native side first, then drops the Activity reference that UI-thread posting and
     * info window inflation depend on.
     */
    public void destroy() {
        destroyJni(nativeManager.getNativeHandle());
        activity = null;
    }

    private native void initJni(long nativeHandle);

    /**
     * Native setup is a step separate from the constructor and uses whatever handle NativeManager
     * returns at call time.
     */
    public void init() {
        initJni(nativeManager.getNativeHandle());
    }

    private native void destroyJni(long nativeHandle);

    /**
     * Builds the default info window adapter and the shared InfoWindow instance.
     */
    private void initInfoWindow() {
        defaultInfoWindowAdapter = new InfoWindow.InfoWindowAdapter() {
            @Override
            public View getInfoWindowView(GMap map, InfoWindow infoWindow) {
                if (infoWindow == null) {
                    return null;
                }

                String title = null;
                String subTitle = null;

                // A window attached to a marker shows the marker's title and subtitle; otherwise
                // it shows its own texts. For example, a marker titled "Cafe" with no subtitle
                // yields a view showing only the title row.
                Marker marker = infoWindow.getMarker();

                if (marker == null) {
                    title = infoWindow.getTitle();
                    subTitle = infoWindow.getSubTitle();
                } else {
                    title = marker.getTitle();
                    subTitle = marker.getSubTitle();
                }

                // With neither text there is nothing to show, so no view is produced.
                if (title == null && subTitle == null) {
                    return null;
                }

                // Inflated with a null parent, using whichever activity is held when the view is
                // requested.
                View view = activity.getLayoutInflater().inflate(R.layout.com_kt_maps_infowindow, null);
                if (view == null) {
                    throw new Resources.NotFoundException("R.layout.com_kt_maps_infowindow");
                }

                return render(view, title, subTitle);
            }

            // Each missing text collapses its TextView to height 0, so the layout does not keep an
            // empty row.
            private View render(View view, String title, String subTitle) {
                TextView titleView = (TextView) view.findViewById(R.id.title);
                if (title != null) {
                    SpannableString titleText = new SpannableString(title);
                    titleView.setText(titleText);
                } else {
                    titleView.setHeight(0);
                }

                TextView subTitleView = (TextView) view.findViewById(R.id.subTitle);
                if (subTitle != null) {
                    SpannableString subTitleText = new SpannableString(subTitle);
                    subTitleView.setText(subTitleText);
                } else {
                    subTitleView.setHeight(0);
                }
                return view;
            }
        };

        infoWindow = new InfoWindow();
    }

    /**
     * Receives the new camera state: the center in UTMK, tilt and rotation in radians, the four
     * corners of the visible area, and whether a gesture caused the change. It stores a fresh
     * Viewpoint and VisibleRegion, then posts the listener calls to the UI thread.
     */
    public void onViewpointChange(
            double centerX,
            double centerY,
            float zoom,
            float tiltRadian,
            float rotationRadian,
            double farLeftX, double farLeftY,
            double farRightX, double farRightY,
            double nearRightX, double nearRightY,
            double nearLeftX, double nearLeftY,
            boolean gesture
    ) {
        // Tilt and rotation are stored in degrees. For example, a tiltRadian of 0.5236 becomes
        // about 30.
        viewpoint = new Viewpoint(
                new UTMK(centerX, centerY)
                , zoom
                , Math.toDegrees(tiltRadian)
                , Math.toDegrees(rotationRadian)
        );
        // Corners arrive as far-left, far-right, near-right, near-left, but VisibleRegion takes
        // near-left, near-right, far-left, far-right, so they are reordered here.
        visibleRegion = new VisibleRegion(
                new UTMK(nearLeftX, nearLeftY)
                , new UTMK(nearRightX, nearRightY)
                , new UTMK(farLeftX, farLeftY)
                , new UTMK(farRightX, farRightY)
        );

        // Copied into a local so the posted runnable keeps this listener even if the field is
        // replaced before it runs.
        final GMap.OnViewpointChangeListener listener = onViewpointChangeListener;
        if (listener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The viewpoint field is read when the runnable runs on the UI thread. If
                        // a newer change has been stored by then, the listener receives that newer
                        // value.
                        listener.onViewpointChange(
                                nativeManager.getMap()
                                , viewpoint
                                , gesture
                        );
                    } catch (Throwable t) {
                        // Logs under a fixed tag and rethrows, so the failure still surfaces on
                        // the UI thread. Rethrowing a Throwable compiles because the try block can
                        // only throw unchecked types.
                        Log.e("CallbackException", "Exception when invoking OnViewpointChangeListener");
                        throw t;
                    }
                }
            });
        }

        final GMap.OnMapScaleListener scaleListener = mMapScaleListener;
        if (scaleListener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Resolution is queried from native code when the runnable runs, and is paired
                    // with the zoom captured from this callback.
                    scaleListener.onMapScaleChanged(getResolution(), zoom);
                }
            });
        }
    }

    /**
     * Reads the field once, so a concurrent setOnIdleListener cannot null it between the check and
     * the post.
     */
    public void onIdle() {
        Runnable idleRunner = this.idleRunner;
        if (idleRunner != null) {
            runOnUiThread(idleRunner);
        }
    }

    public enum AnimationState {
        STARTED,
        COMPLETED,
        CANCELED
    }

    /**
     * Counter behind completion ids. With MAX_ANIMATION_SIZE at 10000 it yields ids 0 through
     * 9999.
     */
    private static int animationUUID = 0;
    private final int MAX_ANIMATION_SIZE = 10000;

    /**
     * Returns the current counter and advances it, wrapping at MAX_ANIMATION_SIZE. For example, at
     * 9999 it returns 9999 and the counter becomes 10000; the next call resets it and returns 0.
     * Ids never reach -1, the value update sends when there is no completion listener.
     */
    private synchronized int getAnimationUUID() {
        if (animationUUID < MAX_ANIMATION_SIZE) {
            return animationUUID++;
        } else {
            animationUUID = 0;
            return animationUUID++;
        }
    }

    /**
     * animationState is an ordinal of AnimationState: 0 STARTED, 1 COMPLETED, 2 CANCELED. Any
     * other value throws ArrayIndexOutOfBoundsException on the calling thread before anything is
     * posted. The end listener hears only about COMPLETED and CANCELED.
     */
    public void onAnimationStateChanged(int animationState, final int UUID) {
        final AnimationState state = AnimationState.values()[animationState];
        final GMap.OnAnimationEndListener listener = onAnimationEndListener;
        runOnUiThread(new Runnable() {
            public void run() {
                if (listener != null) {
                    if (state == AnimationState.COMPLETED) {
                        listener.onAnimationComplete();
                    } else if (state == AnimationState.CANCELED) {
                        listener.onAnimationCancel();
                    }
                }

                // The first state that arrives for this id, including STARTED, goes to its
                // completion listener. The listener is then removed, so it fires at most once.
                // This map access happens on the UI thread.
                GMap.OnAnimationCompleteListener completeListener = animationCompleteListeners.get(UUID);
                if (completeListener != null) {
                    completeListener.onAnimationComplete(state);
                    animationCompleteListeners.remove(UUID);
                }
            }
        });
    }

    /**
     * Read once per viewpoint change and posted to the UI thread; setting null stops the
     * notifications.
     */
    public void setOnViewpointChangeListener(GMap.OnViewpointChangeListener listener) {
        onViewpointChangeListener = listener;
    }

    /**
     * The runnable captures the listener passed in, not the field. Passing null clears idleRunner,
     * so onIdle then posts nothing.
     */
    public void setOnIdleListener(final GMap.OnIdleListener listener) {
        onIdleListener = listener;
        if (onIdleListener != null) {
            idleRunner = new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        try {
                            listener.onIdle(nativeManager.getMap());
                        } catch (Throwable t) {
                            Log.e("CallbackException", "Exception when invoking OnIdleListener");
                            throw t;
                        }
                    }
                }
            };
        } else {
            idleRunner = null;
        }
    }

    public void setOnAnimationEndListener(GMap.OnAnimationEndListener listener) {
        onAnimationEndListener = listener;
    }

    /**
     * A handle of -1 makes this a no-op, the same guard used by nearly every native forwarder
     * below. The language travels to native code as the integer from getLang().
     */
    public void setLanguage(GMap.Language language) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        nativeSetLanguage(nativeHandle, language.getLang());
    }

    private native void nativeSetLanguage(long nativeHandle, int lang);

    /**
     * Returns the cached value from the last onViewpointChange rather than asking native code, so
     * it is null before the first change.
     */
    public Viewpoint getViewpoint() {
        return viewpoint;
    }

    /* default : false */
    public boolean isAnimationInProgress() {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return false;
        }

        return nativeIsAnimationInProgress(nativeHandle);
    }

    private native boolean nativeIsAnimationInProgress(long nativeHandle);

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }

    /**
     * Returns -1 when there is no native handle, so callers can tell this case apart from a real
     * resolution.
     */
    public float getResolution() {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return -1;
        }
        return getResolution(nativeHandle);
    }

    /**
     * Gives the resolution for any zoom rather than the current one, also returning -1 without a
     * handle.
     */
    public float getResolution(float zoom) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return -1;
        }
        return getResolutionOfZoom(nativeHandle, zoom);
    }

    private native float getResolution(long nativeHandle);

    private native float getResolutionOfZoom(long nativeHandle, float zoom);


    /**
     * Native code returns an array with x at index 0 and y at index 1, which is wrapped here as
     * UTMK. Returns null when there is no handle.
     */
    public UTMK getModelPointFromViewportPoint(Point point) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return null;
        }

        float[] result = getModelPointFromViewportPoint(nativeHandle, point.x, point.y);
        return new UTMK(result[0], result[1]);
    }

    public native float[] getModelPointFromViewportPoint(long nativeHandle, float x, float y);

    /**
     * The center is converted to UTMK and narrowed to float. Zoom, tilt and rotation are passed
     * exactly as the Viewpoint holds them, with no conversion here.
     */
    public void moveTo(Viewpoint viewpoint) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        UTMK center = UTMK.valueOf(viewpoint.center);
        moveTo(nativeHandle, (float) center.x, (float) center.y,
                viewpoint.zoom, viewpoint.tilt, viewpoint.rotation);
    }

    private native void moveTo(long nativeHandle, float x, float y, float zoom, float tilt, float rotation);

    /**
     * Delegates to the float overload, which holds the handle check.
     */
    public void panBy(Point delta) {
        panBy(delta.x, delta.y);
    }

    public void panBy(float dx, float dy) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        panBy(nativeHandle, dx, dy);
    }

    private native void panBy(long nativeHandle, float dx, float dy);

    /**
     * Any Coord is converted to UTMK before its x and y are narrowed to float.
     */
    public void panTo(Coord center) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        UTMK utmk = UTMK.valueOf(center);
        panTo(nativeHandle, (float) utmk.x, (float) utmk.y);
    }

    private native void panTo(long nativeHandle, float x, float y);

    public void zoomTo(float zoom) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        zoomTo(nativeHandle, zoom);
    }

    private native void zoomTo(long nativeHandle, float zoom);

    public void zoomBy(float amount) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }
        zoomBy(nativeHandle, amount);
    }

    private native void zoomBy(long nativeHandle, float amount);

    public void zoomIn() {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        zoomIn(nativeHandle);
    }

    private native void zoomIn(long nativeHandle);

    public void zoomOut() {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        zoomOut(nativeHandle);
    }

    private native void zoomOut(long nativeHandle);

    /**
     * Takes degrees and passes radians; for example, 90 becomes about 1.5708. rotateTo, tiltBy and
     * tiltTo convert the same way.
     */
    public void rotateBy(float rotationDeg) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        nativeRotateBy(nativeHandle, (float) Math.toRadians(rotationDeg));
    }

    private native void nativeRotateBy(long nativeHandle, float rotationRadian);

    public void rotateTo(float rotationDegree) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        nativeRotateTo(nativeHandle, (float) Math.toRadians(rotationDegree));
    }

    private native void nativeRotateTo(long nativeHandle, float rotationRadian);


    public void tiltBy(float tiltDegree) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        nativeTiltBy(nativeHandle, (float) Math.toRadians(tiltDegree));
    }

    private native void nativeTiltBy(long nativeHandle, float tiltRadian);

    public void tiltTo(float tiltDegree) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        nativeTiltTo(nativeHandle, (float) Math.toRadians(tiltDegree));
    }

    private native void nativeTiltTo(long nativeHandle, float tiltRadian);

    /**
     * Bounds in any coordinate system are converted to UTMK and sent as min and max corners
     * narrowed to float, together with the padding.
     */
    public void fitBounds(Bounds bounds, int padding) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        UTMKBounds utmkBounds = UTMKBounds.valueOf(bounds);
        fitBounds(nativeHandle,
                (float) utmkBounds.min().x, (float) utmkBounds.min().y,
                (float) utmkBounds.max().x, (float) utmkBounds.max().y,
                padding
        );
    }

    public native void fitBounds(long nativeHandle, float minX, float minY, float maxX, float maxY, int padding);

    public void setPivot(Point pivot) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        setPivot(nativeHandle, pivot.x, pivot.y);
    }

    public native void setPivot(long nativeHandle, float x, float y);

    /**
     * Maps an input in 0..1 onto -1..1 by v*2-1: 0 gives -1, 0.5 gives 0 and 1 gives 1. The value
     * is not clamped, so 2 gives 3.
     */
    public void setVanishingPointX(float vanishingPointX) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }
        vanishingPointX *= 2;
        vanishingPointX -= 1;
        setVanishingPointX(nativeHandle, vanishingPointX);
    }

    private native void setVanishingPointX(long nativeHandle, float vanishingPointX);

    /**
     * Shortcut that uses AnimationTiming.DEFAULT and an fps of 0.
     */
    public void update(int duration) {
        update(duration, GMap.AnimationTiming.DEFAULT, 0);
    }

    /**
     * The timing is sent as its ordinal, so the order of AnimationTiming's constants is what
     * native code receives. -1 as the last argument marks that no completion listener is
     * registered.
     */
    public void update(int duration, GMap.AnimationTiming animationTiming, float fps) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        update(nativeHandle, duration, animationTiming.ordinal(), fps, -1);
    }

    /**
     * Registers the listener under a new id before the native call, so a state change reported for
     * that id can find it. A null listener is stored but never fires, because the lookup treats
     * null as absent.
     */
    public void update(int duration, GMap.AnimationTiming animationTiming, float fps,
                       GMap.OnAnimationCompleteListener completeListener) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }
        int completUUID = getAnimationUUID();
        animationCompleteListeners.put(completUUID, completeListener);
        update(nativeHandle, duration, animationTiming.ordinal(), fps, completUUID);
    }

    private native void update(long nativeHandle, int duration, int timing, float fps, int completUUID);

    /**
     * Runs only when nativeManager is non-null and its handle is not 0; otherwise it logs an error
     * and returns.
     */
    public void start() {
        if (nativeManager != null && nativeManager.getNativeHandle() != 0) {
            start(nativeManager.getNativeHandle());
        } else {
            Log.e("nativeMananager", "Exception NativeManager is null");
        }
    }

    private native void start(long nativeHandle);

    public void setFullAnimationUpdate(boolean fullAnimationUpdate) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        setFullAnimationUpdate(nativeHandle, fullAnimationUpdate);
    }

    private native void setFullAnimationUpdate(long nativeHandle, boolean fullAnimationUpdate);

    /**
     * Returns null for an id that is not in the registry.
     */
    protected Overlay getOverlay(int id) {
        return overlays.get(id);
    }

    /**
     * Passes the overlay's native handle to native code; the Java-side registry is left unchanged.
     */
    public void setLayermanager(Overlay overlay) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        nativeSetLayerManager(nativeHandle, overlay.getNativeHandle());
    }

    /**
     * Overlay.setAdded(true) decides the outcome. When it returns false, the overlay is neither
     * registered nor sent to native code, and false is returned.
     */
    public boolean addOverlay(Overlay overlay) {
        final long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return false;
        }

        boolean result = overlay.setAdded(true);
        if (result) {
            overlays.append(overlay.getId(), overlay);
            nativeAddOverlay(nativeHandle, overlay.getNativeHandle());
        }
        return result;
    }

    /**
     * Runs in order: native removal, then removal from the registry, then clearing the added flag.
     * For an overlay never added, native removal and setAdded(false) still run, and removing an
     * absent key from the SparseArray does nothing.
     */
    public void removeOverlay(Overlay overlay) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        nativeRemoveOverlay(nativeHandle, overlay.getNativeHandle());
        overlays.remove(overlay.getId());
        overlay.setAdded(false);
    }

    /**
     * Iterates over a clone because removeOverlay deletes from overlays, which would shift the
     * indices of the live array during the loop.
     */
    public void clearOverlays() {
        SparseArray<Overlay> cloneOverlay = overlays.clone();
        int overlaysSize = cloneOverlay.size();

        for (int i = 0; i < overlaysSize; i++) {
            removeOverlay(cloneOverlay.valueAt(i));
        }
    }

    /**
     * Native code returns the ids of visible overlays, which are resolved through the registry in
     * the same order. An id absent from the registry yields a null element. Returns an empty list
     * without a handle.
     */
    public Collection<Overlay> getVisibleOverlays() {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return Collections.emptyList();
        }

        int[] ids = nativeGetVisibleOverlays(nativeHandle);
        List<Overlay> list = new ArrayList<Overlay>(ids.length);
        for (int i : ids) {
            list.add(getOverlay(i));
        }
        return list;
    }

    private native void nativeAddOverlay(long nativeHandle, long overlayHandle);

    private native void nativeSetLayerManager(long nativeHandle, long overlayHandle);

    private native void nativeRemoveOverlay(long nativeHandle, long overlayHandle);

    private native int[] nativeGetVisibleOverlays(long nativeHandle);

    public void setMapLongpressListener(GMap.OnMapLongpressListener listener) {
        mMapLongpressListener = listener;
    }

    public void setMapTapListener(GMap.OnMapTapListener listener) {
        mMapTapListener = listener;
    }

    public void setMapLabelInfoListener(GMap.OnMapLabelInfoListener listener) {
        mMapLabelInfoListener = listener;
    }

    /**
     * The scale listener is called from onViewpointChange on the UI thread, with the resolution at
     * that moment and the reported zoom.
     */
    public void setMapScaleListener(GMap.OnMapScaleListener listener) {
        mMapScaleListener = listener;
    }

    public void setOverlayDragListener(GMap.OnOverlayDragListener listener) {
        mOverlayDragListener = listener;
    }

    public void setOverlayTapListener(GMap.OnOverlayTapListener listener) {
        mOverlayTapListener = listener;
    }

    /**
     * Hides the shared info window first, even when no listener is set. The coordinates are
     * wrapped as UTMK without conversion. Returns true only when a listener was invoked.
     */
    public boolean onMapLongpress(float x, float y) {
        hideInfoWindow();

        GMap.OnMapLongpressListener listener = mMapLongpressListener;
        if (listener == null) {
            return false;
        }

        UTMK point = new UTMK(x, y);
        try {
            listener.onMapLongpress(nativeManager.getMap(), point);
        } catch (Throwable t) {
            Log.e("CallbackException", "Exception when invoking OnMapLongpressListener");
            throw t;
        }

        return true;
    }

    /**
     * Same flow as onMapLongpress, with the label text passed to the listener unchanged.
     */
    public boolean onMapLabelInfo(float x, float y, String strInfo) {
        hideInfoWindow();

        GMap.OnMapLabelInfoListener listener = mMapLabelInfoListener;
        if (listener == null) {
            return false;
        }

        UTMK point = new UTMK(x, y);

        try {
            listener.onMapLabelInfo(nativeManager.getMap(), point, strInfo);
        } catch (Throwable t) {
            Log.e("CallbackException", "Exception when invoking OnMapLabelInfoListener");
            throw t;
        }

        return true;
    }

    /**
     * Returns false when no tap listener is set, so the caller can treat the tap as unhandled; the
     * info window is hidden either way.
     */
    public boolean onMapTap(float x, float y) {
        hideInfoWindow();

        GMap.OnMapTapListener listener = mMapTapListener;
        if (listener == null) {
            return false;
        }

        UTMK point = new UTMK(x, y);
        try {
            listener.onMapTap(nativeManager.getMap(), point);
        } catch (Throwable t) {
            Log.e("CallbackException", "Exception when invoking OnMapTapListener");
            throw t;
        }

        return true;
    }

    /**
     * Returns false without calling anything when no drag listener is set or the id is unknown.
     * onOverlayDragend and onOverlayDragstart make the same checks and call the matching listener
     * method.
     */
    public boolean onOverlayDrag(int id) {
        GMap.OnOverlayDragListener listener = mOverlayDragListener;
        if (listener == null) {
            return false;
        }

        Overlay overlay = getOverlay(id);
        if (overlay == null) {
            return false;
        }

        try {
            listener.onOverlayDrag(nativeManager.getMap(), overlay);
        } catch (Throwable t) {
            Log.e("CallbackException", "Exception when invoking OnOverlayDragListener");
            throw t;
        }

        return true;
    }

    public boolean onOverlayDragend(int id) {
        GMap.OnOverlayDragListener listener = mOverlayDragListener;
        if (listener == null) {
            return false;
        }

        Overlay overlay = getOverlay(id);
        if (overlay == null) {
            return false;
        }

        try {
            listener.onOverlayDragend(nativeManager.getMap(), overlay);
        } catch (Throwable t) {
            Log.e("CallbackException", "Exception when invoking OnOverlayDragListener");
            throw t;
        }

        return true;
    }

    public boolean onOverlayDragstart(int id) {
        GMap.OnOverlayDragListener listener = mOverlayDragListener;
        if (listener == null) {
            return false;
        }

        Overlay overlay = getOverlay(id);
        if (overlay == null) {
            return false;
        }

        try {
            listener.onOverlayDragstart(nativeManager.getMap(), overlay);
        } catch (Throwable t) {
            Log.e("CallbackException", "Exception when invoking OnOverlayDragListener");
            throw t;
        }

        return true;
    }

    /**
     * The id is checked before the listener, so taps on unknown ids never reach it. A listener
     * returning true consumes the tap; otherwise a Marker shows its info window. The result is
     * false in that case too, so true means only that the listener consumed the tap.
     */
    public boolean onOverlayTap(int id) {
        Overlay overlay = getOverlay(id);
        if (overlay == null) {
            return false;
        }

        GMap.OnOverlayTapListener listener = mOverlayTapListener;
        if (listener != null) {
            boolean consumed = false;
            try {
                consumed = listener.onOverlayTap(nativeManager.getMap(), overlay);
            } catch (Throwable t) {
                Log.e("CallbackException", "Exception when invoking OnOverlayTapListener");
                throw t;
            }

            if (consumed) {
                return true;
            }
        }

        if (overlay instanceof Marker) {
            ((Marker) overlay).showInfoWindow();
        }
        return false;
    }

    private native void nativeSetNetworkLayerLinkStates(long nativeHandle, int[] data);

    private native void nativeSetNetworkLayerType(long nativeHandle, int type);

    private native void nativeSetNetworkLayerContentID(long nativeHandle, String contentId);

    /**
     * Creates the traffic adaptor for the current map on first use and refreshes its app adaptor
     * on every call, then hands over the loaded link ids.
     */
    public void onNetworkLayerLinksLoaded(int[] linkIds, int level, int row, int column) {
        if (trafficAdaptor == null) {
            trafficAdaptor = new GMapTrafficAdaptor(nativeManager.getMap());
        }

        if (onNetworkTrafficAdaptor != null) {
            trafficAdaptor.setAdaptor(onNetworkTrafficAdaptor);
        }
        trafficAdaptor.linksLoaded(linkIds);
    }

    /**
     * Synchronous variant that returns per-link values from GTrafficStateData. On IOException the
     * stack trace is printed and the value of a freshly constructed GTrafficStateData is returned
     * instead.
     */
    public int[] onNetworkLayerLinksSyncLoaded(int[] linkIds) {
        if (trafficAdaptor == null) {
            trafficAdaptor = new GMapTrafficAdaptor(nativeManager.getMap());
        }

        if (onNetworkTrafficAdaptor != null) {
            trafficAdaptor.setAdaptor(onNetworkTrafficAdaptor);
        }

        GTrafficStateData data = new GTrafficStateData();
        try {
            data = trafficAdaptor.linksSyncLoaded(linkIds);
            return data.value;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data.value;
    }

    /**
     * Looks up the map's main links for contentId and resolves them like
     * onNetworkLayerLinksSyncLoaded, with the same IOException fallback.
     */
    public int[] onNetworkLayerMainLinksSyncLoaded(String contentId) {
        if (trafficAdaptor == null) {
            trafficAdaptor = new GMapTrafficAdaptor(nativeManager.getMap());
        }

        if (onNetworkTrafficAdaptor != null) {
            trafficAdaptor.setAdaptor(onNetworkTrafficAdaptor);
        }

        GTrafficStateData data = new GTrafficStateData();
        try {
            data = trafficAdaptor.linksSyncLoaded(nativeManager.getMap().getMainLinks(contentId));
            return data.value;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data.value;
    }

    /**
     * Asynchronous counterpart that passes the main links for contentId to linksLoaded.
     */
    public void onNetworkLayerMainLinksLoaded(String contentId) {
        if (trafficAdaptor == null) {
            trafficAdaptor = new GMapTrafficAdaptor(nativeManager.getMap());
        }

        if (onNetworkTrafficAdaptor != null) {
            trafficAdaptor.setAdaptor(onNetworkTrafficAdaptor);
        }
        trafficAdaptor.linksLoaded(nativeManager.getMap().getMainLinks(contentId));
    }

    public void setOnNetworkTrafficAdaptor(GMap.GTrafficLayerAdaptor adaptor) {
        onNetworkTrafficAdaptor = adaptor;
    }

    /**
     * Flattens the map into one int array: for each entry, the state key, then the number of link
     * ids, then the ids. For example, {1: [10, 11], 2: [20]} becomes [1, 2, 10, 11, 2, 1, 20],
     * following the map's entry order. A negative Byte key stays negative after widening.
     */
    public void setNetworkLayerLinkStates(Map<Byte, ? extends Collection<Integer>> linkStates) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        List<Integer> list = new ArrayList<Integer>();
        for (Map.Entry<Byte, ? extends Collection<Integer>> e : linkStates.entrySet()) {
            list.add(Integer.valueOf(e.getKey()));

            Collection<Integer> linkIdList = e.getValue();
            list.add(linkIdList.size());
            list.addAll(linkIdList);
        }

        int[] data = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            data[i] = list.get(i);
        }

        nativeSetNetworkLayerLinkStates(nativeHandle, data);
    }

    public void setNetworkLayerType(int type) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        nativeSetNetworkLayerType(nativeHandle, type);
    }

    public void setNetworkLayerContentID(String contentId) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        nativeSetNetworkLayerContentID(nativeHandle, contentId);
    }

    /**
     * Posts through the Activity, which runs the task immediately when already on the UI thread
     * and queues it otherwise.
     */
    private void runOnUiThread(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    public void stopAnimation() {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        stopAnimation(nativeHandle);
    }

    private native void stopAnimation(long nativeHandle);

    /**
     * Removes the window only when it is added, so calling this on every tap while no window is
     * shown does nothing.
     */
    private void hideInfoWindow() {
        if (infoWindow.isAdded()) {
            infoWindow.getMap().removeOverlay(infoWindow);
        }
    }

    /**
     * Only stores the adapter. After setting null, getInfoWindowAdapter returns null, while the
     * built-in adapter remains available from getDefaultInfoWindowAdapter.
     */
    public void setInfoWindowAdapter(InfoWindow.InfoWindowAdapter adapter) {
        currentInfoWindowAdapter = adapter;
    }

    public InfoWindow.InfoWindowAdapter getInfoWindowAdapter() {
        return currentInfoWindowAdapter;
    }

    public InfoWindow.InfoWindowAdapter getDefaultInfoWindowAdapter() {
        return defaultInfoWindowAdapter;
    }

    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    /**
     * Forwarded unchanged to native code. Without a handle the call is ignored, and isLayerVisible
     * then reports false.
     */
    public void setLayerVisible(String layerName, boolean visible) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        nativeSetLayerVisible(nativeHandle, layerName, visible);
    }

    public boolean isLayerVisible(String layerName) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return false;
        }

        return nativeIsLayerVisible(nativeHandle, layerName);
    }

    /**
     * Without a handle, the gesture setters are ignored and the matching getters report false,
     * whatever was set earlier.
     */
    public void setPanGesturesEnabled(boolean isEnabled) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        nativeSetPanGesturesEnabled(nativeHandle, isEnabled);
    }

    public boolean isPanGesturesEnabled() {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return false;
        }

        return nativeIsPanGesturesEnabled(nativeHandle);
    }

    public void setZoomGesturesEnabled(boolean isEnabled) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        nativeSetZoomGesturesEnabled(nativeHandle, isEnabled);
    }

    public boolean isZoomGesturesEnabled() {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return false;
        }

        return nativeIsZoomGesturesEnabled(nativeHandle);
    }

    public void setRotateGesturesEnabled(boolean isEnabled) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        nativeSetRotateGesturesEnabled(nativeHandle, isEnabled);
    }

    public boolean isRotateGesturesEnabled() {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return false;
        }

        return nativeIsRotateGestureEnabled(nativeHandle);
    }

    public void setTiltGesturesEnabled(boolean isEnabled) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        nativeSetTiltGesturesEnabled(nativeHandle, isEnabled);
    }

    public boolean isTiltGesturesEnabled() {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return false;
        }

        return nativeIsTiltGesturesEnabled(nativeHandle);
    }

    /**
     * The negative check runs after the handle check, so with no handle even a negative value is
     * ignored silently. With a valid handle, -1 throws IllegalArgumentException and 0 is accepted.
     * No comparison with the maximum zoom is made here.
     */
    public void setMinZoom(float minZoom) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        if (minZoom < 0) {
            throw new IllegalArgumentException("minZoom: " + minZoom);
        }
        nativeSetMinZoom(nativeHandle, minZoom);
    }

    /**
     * Same rules as setMinZoom, applied to the upper limit.
     */
    public void setMaxZoom(float maxZoom) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        if (maxZoom < 0) {
            throw new IllegalArgumentException("maxZoom: " + maxZoom);
        }
        nativeSetMaxZoom(nativeHandle, maxZoom);
    }

    /**
     * Each entry pairs a zoom with a maximum tilt in degrees. Keys are copied in keySet order and
     * their tilts are looked up in that same order and converted to radians, so the two arrays
     * stay index-aligned. For example, {10f: 30f} gives zooms [10] and tilts [about 0.5236]. A
     * null tilt value fails on unboxing.
     */
    public void setMaxTilt(Map<Float, Float> maxTilt) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        if (maxTilt == null) {
            throw new NullPointerException("maxTilt is null.");
        }
        if (maxTilt.isEmpty()) {
            throw new IllegalArgumentException("maxTilt is empty.");
        }

        List<Float> zoomValues = new ArrayList<Float>(maxTilt.keySet());
        List<Float> tiltValues = new ArrayList<Float>();

        for (Float _zoom : zoomValues) {
            tiltValues.add((float) Math.toRadians(maxTilt.get(_zoom)));
        }

        float[] zooms = LangUtil.toArray(zoomValues);
        float[] tilts = LangUtil.toArray(tiltValues);

        nativeSetMaxTilt(nativeHandle, zooms, tilts);
    }

    /**
     * Converted to UTMK and sent as left = min x, bottom = min y, right = max x, top = max y, kept
     * as double rather than narrowed to float as in fitBounds.
     */
    public void setMaxExtent(Bounds maxExtent) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return;
        }

        if (maxExtent == null) {
            throw new NullPointerException("maxExtent is null.");
        }

        UTMKBounds utmkMaxExtent = UTMKBounds.valueOf(maxExtent);
        double left = utmkMaxExtent.min().x;
        double bottom = utmkMaxExtent.min().y;
        double right = utmkMaxExtent.max().x;
        double top = utmkMaxExtent.max().y;

        nativeSetMaxExtent(nativeHandle, left, bottom, right, top);
    }

    /**
     * Returns 0 without a handle.
     */
    public float getFPS() {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle == -1) {
            return 0;
        }

        return nativeGetFPS(nativeHandle);
    }

    private native void nativeSetLayerVisible(long nativeHandle, String layerName, boolean isVisible);

    private native boolean nativeIsLayerVisible(long nativeHandle, String layerName);

    private native void nativeSetPanGesturesEnabled(long nativeHandle, boolean isEnabled);

    private native boolean nativeIsPanGesturesEnabled(long nativeHandle);

    private native void nativeSetZoomGesturesEnabled(long nativeHandle, boolean isEnabled);

    private native boolean nativeIsZoomGesturesEnabled(long nativeHandle);

    private native void nativeSetRotateGesturesEnabled(long nativeHandle, boolean isEnabled);

    private native boolean nativeIsRotateGestureEnabled(long nativeHandle);

    private native void nativeSetTiltGesturesEnabled(long nativeHandle, boolean isEnabled);

    private native boolean nativeIsTiltGesturesEnabled(long nativeHandle);

    private native void nativeSetMinZoom(long nativeHandle, float minZoom);

    private native void nativeSetMaxZoom(long nativeHandle, float maxZoom);

    private native void nativeSetMaxTilt(long nativeHandle, float[] zooms, float[] tilts);

    private native void nativeSetMaxExtent(long nativeHandle, double left, double bottom, double right, double top);

    private native float nativeGetFPS(long nativeHandle);

    /**
     * Converts the coordinate to UTMK and narrows it to float for native code.
     */
    public void addBuildingFocus(Coord coord) {
        long handle = nativeManager.getNativeHandle();
        if (handle == -1) {
            return;
        }

        UTMK utmkCoord = UTMK.valueOf(coord);
        nativeAddBuildingFocus(handle, (float) utmkCoord.x, (float) utmkCoord.y);
    }

    /**
     * Packs the coordinates into one float array as x0, y0, x1, y1, so two coordinates give four
     * floats. An empty list sends an empty array.
     */
    public void addBuildingFocuses(List<Coord> coordList) {
        long handle = nativeManager.getNativeHandle();
        if (handle == -1) {
            return;
        } else {
            float[] valArr = new float[coordList.size() * 2];
            for (int i = 0; i < coordList.size(); i++) {
                UTMK utmk = UTMK.valueOf(coordList.get(i));
                valArr[i * 2] = (float) utmk.x;
                valArr[i * 2 + 1] = (float) utmk.y;
            }
            nativeAddBuildingFocuses(handle, valArr);
        }
    }

    public void removeBuildingFocus(Coord coord) {
        long handle = nativeManager.getNativeHandle();
        if (handle == -1) {
            return;
        }

        UTMK utmkCoord = UTMK.valueOf(coord);
        nativeRemoveBuildingFocus(handle, (float) utmkCoord.x, (float) utmkCoord.y);
    }

    /**
     * Uses the same x, y packing as addBuildingFocuses.
     */
    public void removeBuildingFocuses(List<Coord> coordList) {
        long handle = nativeManager.getNativeHandle();
        if (handle == -1) {
            return;
        } else {
            float[] valArr = new float[coordList.size() * 2];

            for (int i = 0; i < coordList.size(); i++) {
                UTMK utmk = UTMK.valueOf(coordList.get(i));
                valArr[i * 2] = (float) utmk.x;
                valArr[i * 2 + 1] = (float) utmk.y;
            }

            nativeRemoveBuildingFocuses(handle, valArr);
        }
    }

    public void clearBuildingFocuses() {
        long handle = nativeManager.getNativeHandle();
        if (handle == -1) {
            return;
        }
        nativeClearBuildingFocuses(handle);
    }

    /**
     * Requires at least two points and a positive bufferWidth, but checks them only after the
     * handle test, so without a handle bad input is ignored. Points are converted to UTMK into an
     * array with the same indices as the list; filling it from the end does not change the order.
     */
    public void applyPoiPath(List<? extends Coord> points, double bufferWidth, float minZoom, float maxZoom) {
        long handle = nativeManager.getNativeHandle();
        if (handle == -1) {
            return;
        }

        int size = points.size();

        if (size < 2) {
            throw new IllegalArgumentException("points.size() < 2");
        }

        if (bufferWidth <= 0) {
            throw new IllegalArgumentException("bufferWidth <= 0");
        }

        UTMK[] utmks = new UTMK[size];

        for (int i = size - 1; 0 <= i; i--) {
            utmks[i] = UTMK.valueOf(points.get(i));
        }

        nativeApplyPoiPath(handle, utmks, bufferWidth, minZoom, maxZoom);
    }

    public void cancelPoiPath() {
        long handle = nativeManager.getNativeHandle();
        if (handle == -1) {
            return;
        }


        nativeCancelPoiPath(handle);
    }

    public void setBuilding3dEnabled(boolean enable) {
        long handle = nativeManager.getNativeHandle();
        if (handle == -1) {
            return;
        }


        nativeSetBuilding3dEnabled(handle, enable);
    }

    /**
     * Takes an int level, whereas setMinZoom takes a float zoom.
     */
    public void setBuilding3dMinZoom(int minLevel) {
        long handle = nativeManager.getNativeHandle();
        if (handle == -1) {
            return;
        }


        nativeSetBuilding3dMinZoom(handle, minLevel);
    }

    private native void nativeAddBuildingFocus(long handle, float x, float y);

    private native void nativeAddBuildingFocuses(long handle, float[] valArr);

    private native void nativeRemoveBuildingFocus(long handle, float x, float y);

    private native void nativeRemoveBuildingFocuses(long handle, float[] valArr);

    private native void nativeClearBuildingFocuses(long handle);

    /**
     * Receives an array of UTMK objects rather than a packed float array like the building focus
     * methods.
     */
    private native void nativeApplyPoiPath(long handle, UTMK[] utmks, double bufferWidth, float minZoom, float maxZoom);

    private native void nativeCancelPoiPath(long handle);

    private native void nativeSetBuilding3dEnabled(long handle, boolean enable);

    private native void nativeSetBuilding3dMinZoom(long handle, int minLevel);

}
