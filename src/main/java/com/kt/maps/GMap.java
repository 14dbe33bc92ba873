/*
 * Wraps a native map engine behind one facade that Android code drives. The constructor builds a
 * NativeManager, a RenderScheduler and a GL view, either a surface view or a texture view, and
 * registers a connectivity receiver. When the renderer reports that its surface is ready, work is
 * posted to the UI thread. There it builds an image tile provider if the tile mode is image, calls
 * the ready listener, and then starts the layer manager and render scheduler. Nearly all public
 * methods forward to the NativeManager or its LayerManager. onPause, onResume and destroy order
 * the lifecycle calls across the view, the scheduler and the native side.
 */
package com.kt.maps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.Keep;

import com.kt.geom.model.Bounds;
import com.kt.geom.model.Coord;
import com.kt.geom.model.UTMK;
import com.kt.geom.model.UTMKBounds;
import com.kt.maps.internal.ConnectivityChangeReciever;
import com.kt.maps.internal.ImageTileProvider;
import com.kt.maps.internal.NativeManager;
import com.kt.maps.internal.RenderScheduler;
import com.kt.maps.internal.event.TouchEventHandler;
import com.kt.maps.internal.layer.LayerManager;
import com.kt.maps.internal.opengl.GLMapView;
import com.kt.maps.internal.opengl.GLTextureMapView;
import com.kt.maps.internal.opengl.KtGLMapView;
import com.kt.maps.internal.opengl.RendererListener;
import com.kt.maps.model.Point;
import com.kt.maps.model.ResourceDescriptor;
import com.kt.maps.model.ResourceDescriptorFactory;
import com.kt.maps.model.Viewpoint;
import com.kt.maps.model.VisibleRegion;
import com.kt.maps.overlay.InfoWindow;
import com.kt.maps.overlay.Overlay;
import com.kt.maps.util.AndroidUtil;
import com.kt.maps.util.GMapKeyManager;

import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GMap {

    /**
     * Integer codes for the two rendering view kinds; the constructor picks its view from
     * MapOptions.isUsingGLSurfaceView, not from these values.
     */
    public static final int MapOption_GLSurfaceView = 0;
    public static final int MapOption_GLTextureView = 1;

    /**
     * Source-retention annotation with no members, so it is discarded at compile time and exists
     * only for source-level checks.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MapViewCategory {};

    public static final String STATE_HAS_SAVED_STATE = "kt_map_savedState";

    /**
     * Read from the GMapKeyManager singleton rather than from this instance, so every GMap in the
     * process reports the same code.
     */
    public GMapResultCode getResultCode() {
        return GMapKeyManager.getInstance().getResultCode();
    }

    /**
     * Holds the application context taken from the activity, not the activity itself; used to read
     * raw resources and to reach GMapShared.
     */
    public Context context;

    private final String TAG = "GMap";

    /**
     * Process-wide GMapShared obtained from the application context; supplies the image map spec
     * when the surface becomes ready.
     */
    GMapShared shared;

    /**
     * Font size modes handed to the native manager; Large is 1, Normal 0, Small -1, and UnDefine
     * (-2) marks a custom size set through setUnDefineTypeFont.
     */
    public enum FontMode {
        Large(1),
        Normal(0),
        Small(-1),
        UnDefine(-2);

        int value;
        FontMode(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    public enum TileMode {
        vector,
        image;

        /**
         * Any int other than 0 or 1 falls back to vector, so fromValue(5) returns vector.
         */
        public static TileMode fromValue(int val){
            switch(val) {
                case 0:
                    return vector;
                case 1:
                    return image;
                default:
                    return vector;
            }
        }

        /**
         * Inverse of fromValue: vector maps to 0 and image to 1, so fromValue(m.getValue()) gives
         * m back for both constants.
         */
        public int getValue(){
            switch (this) {
                case vector:
                    return 0;
                case image:
                    return 1;
                default:
                    return 0;
            }
        }
    }

    private static final int IMAGE_MAP_MAX_ZOOM = 14;

    @Keep
    private static final int CONNECTION_TIMEOUT = 3;
    @Keep
    private static final int READ_TIMEOUT = 5;

    @Keep
    private static final String IMAGE_MAP_SPEC_BASE_URL = CONST_URL.URL;

    private final class CONST_URL {
        public static final String URL = "http://tiles.example/TileResource/BaseMap/256/";
    }

    /**
     * Created once in the constructor and passed to the scheduler, view, receiver and tile
     * provider, so all of them share one native engine.
     */
    private final NativeManager nativeManager;

    /**
     * Either a GLMapView or a GLTextureMapView; destroy sets it to null, and getView,
     * getViewportPointFromCoord and setSyetemImage return early in that case.
     */
    private KtGLMapView view;
    /**
     * Checked only at the moment the surface-ready work runs on the UI thread; a listener set
     * after that point is not called for that surface.
     */
    private OnMapReadyListener onMapReadyListener;
    /**
     * Registered on the view's context in the constructor and unregistered in destroy, which must
     * run while view is still non-null.
     */
    private BroadcastReceiver receiver;

    /**
     * Fixed at construction; it decides whether an ImageTileProvider is created when the surface
     * is ready.
     */
    private TileMode tileMode;
    /**
     * Stays null unless the tile mode is image and the surface has become ready.
     */
    private ImageTileProvider imageTileProvider;

    /**
     * Started only after the ready listener has run; pause, resume and destroy are mirrored from
     * the map's lifecycle.
     */
    private RenderScheduler renderScheduler;

    /**
     * Construction order matters: the NativeManager is created and initialized first because the
     * scheduler, view, touch handler and receiver all take it or its event manager as an argument.
     */
    GMap(final Activity activity, MapOptions options) {

        context = activity.getApplicationContext();

        shared = GMapShared.getInstance(context);


        nativeManager = new NativeManager(this, activity);
        nativeManager.init(options);

        // A null tile mode in the options defaults to vector.
        if (options.getTileMode() == null) {
            tileMode = TileMode.vector;
        } else {
            tileMode = options.getTileMode();
        }

        // The render tick from the options sets how the scheduler drives native rendering.
        renderScheduler = new RenderScheduler(activity, nativeManager, options.getRenderTick());

        // Gives the descriptor factory the activity before any view exists; destroy resets it to
        // null.
        ResourceDescriptorFactory.setActivity(activity);
        // A surface view is used when the options ask for it; otherwise a texture view is used.
        if (options.isUsingGLSurfaceView()) {
            view = new GLMapView(activity, renderScheduler, nativeManager);
        } else{
            view = new GLTextureMapView(activity,renderScheduler,nativeManager);
        }

        // Forwards connectivity broadcasts to the native manager; it is registered below for
        // ConnectivityManager.CONNECTIVITY_ACTION.
        receiver = new ConnectivityChangeReciever(nativeManager);
        // init runs before the touch handler and renderer listener are attached, so both are set
        // on an initialized view.
        view.init();
        view.setTouchEventHandler(new TouchEventHandler(nativeManager.getEventManager()));
        IntentFilter filter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);

        view.getGLMapViewContext().registerReceiver(receiver, filter);
        view.getRenderer().setRendererListener(new RendererListener() {
            @Override
            public void onSurfaceReady() {
                Log.d("MapTest", "get onSurfaceReady");
                // Posting with runOnUiThread makes the tile provider setup, the ready callback and
                // the start calls run on the activity's UI thread, whatever thread reports the
                // surface.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("MapTest", "get onSurfaceReady Thread");
                        // In image mode the tile provider is built from the shared image map spec
                        // and initialized before the ready listener runs, so tile loading is in
                        // place when the user's code first sees the map.
                        if (tileMode == TileMode.image) {
                            imageTileProvider = new ImageTileProvider(activity.getApplicationContext(), nativeManager,
                                    shared.getImageMapSpec());
                            imageTileProvider.init();
                        }
                        if (onMapReadyListener != null) {
                            Log.d("MapTest", "onMapReady call");
                            onMapReadyListener.onMapReady(GMap.this);
                        }
                        // The layer manager and scheduler start only after the listener returns,
                        // so overlays or viewpoints set in onMapReady are in place before
                        // scheduled rendering begins.
                        nativeManager.getLayerManager().start();
                        renderScheduler.start(); //start renderScheduler
                    }
                });
            }
        });
        // Asks the view to keep its EGL context across pauses, as
        // GLSurfaceView.setPreserveEGLContextOnPause does, so GL resources need not be rebuilt on
        // resume.
        view.setPreserveEGLContextOnPauseForGLMapView(true);

        Log.d("MapTest", "getLayerType : "+view.getLayerTypeForGLMapView()+", viewType : "+options.isUsingGLSurfaceView());
    }

    /**
     * Clears the cached traffic links before refreshing.
     */
    public void updateNetworkLink() {
        updateNetworkLink(true);
    }

    /**
     * With isCacheClear true, the traffic manager's cached links are deleted before the native
     * refresh; with false, only the native refresh runs.
     */
    public void updateNetworkLink(boolean isCacheClear) {
        if (isCacheClear) {
            GMapShared.getInstance(context).getTrafficManager().deleteCachedLinks();
        }
        nativeManager.updateNetworkLink();
    }

    /**
     * Tracked here because the native side is given the mode but this class reads it back from
     * this field; it starts as Normal.
     */
    private FontMode currentFontMode = FontMode.Normal;

    public void setFontMode(FontMode mode) {
        nativeManager.setFontMode(mode);
        this.currentFontMode = mode;
    }

    /**
     * Records UnDefine as the mode; the added size itself is read back through
     * getCurrentAddedFontSize.
     */
    public void setUnDefineTypeFont(int addSize) {
        nativeManager.setFontModeUnDefine(addSize);
        this.currentFontMode = FontMode.UnDefine;
    }

    public FontMode getCurrentFontMode() {
        return currentFontMode;
    }

    /**
     * Comes from the native manager's getCurrentFontMode as an int, not from the currentFontMode
     * field.
     */
    public int getCurrentAddedFontSize() {
        return nativeManager.getCurrentFontMode();
    }

    public TileMode getTileMode() {
        return tileMode;
    }

    /**
     * Returns the Android View to put in a layout, or null once destroy has run.
     */
    public View getView() {
        if (view == null) {
            return null;
        }
        return view.getGLMapView();
    }

    public KtGLMapView getADTGLMapView() {
        return view;
    }

    NativeManager getNativeManager() {
        return nativeManager;
    }

    /**
     * Teardown order: the receiver is unregistered while the view and its context still exist. The
     * scheduler stops before the native manager is destroyed. The scale listener is cleared
     * through the layer manager while nativeManager is still live. The view is destroyed last, and
     * then the references are dropped.
     */
    void destroy() {
        Log.d(TAG, "----- destroy invoked..");

        view.getGLMapViewContext().unregisterReceiver(receiver);
        ResourceDescriptorFactory.setActivity(null);
        renderScheduler.destroy();
        setOnMapScaleListener(null);
        nativeManager.destroy();
        view.onGLMapViewDestroy();

        view = null;
        receiver = null;
        onMapReadyListener = null;
    }


    /**
     * Package-private so that only code in this package registers the ready callback.
     */
    void setOnMapReadyListener(OnMapReadyListener listener){
        onMapReadyListener = listener;
    }

    /**
     * get the current viewpoint
     */
    public Viewpoint getViewpoint() {
        return nativeManager.getLayerManager().getViewpoint();
    }

    /**
     * check if animation is in progress
     *
     * @return true: animation in progress
     *         false: no animation
     */
    public boolean isAnimationInProgress() {
        return nativeManager.getLayerManager().isAnimationInProgress();
    }

    /**
     * Returns the currently visible region of the map.
     **/
    public VisibleRegion getVisibleRegion() {
        return nativeManager.getLayerManager().getVisibleRegion();
    }

    /**
     * Set the specified viewpoint immediately the viewpoint is valid.
     */
    public void change(ViewpointChange viewpointChange) {
        AndroidUtil.checkUiThread();
        // Applies at once: a duration of 0, DEFAULT timing and no bounce.
        viewpointChange.apply(this, 0, AnimationTiming.DEFAULT, 0f);
    }

    /**
     * Animate the current viewpoint to the end result of the specified viewpoint change.
     */
    public void animate(ViewpointChange viewpointChange) {
        AndroidUtil.checkUiThread();
        // Uses a default duration of 500 ms, and its DEFAULT timing comes through the two-argument
        // overload.
        animate(viewpointChange, 500);
    }

    /**
     * Animate the current viewpoint to the end result of the specified viewpoint change, with
     * the specified animation duration. It is the same as calling{@link #animate
     * (ViewpointChange, int, AnimationTiming)}.with the {@link AnimationTiming#DEFAULT AnimationTiming.DEFAULT}.
     * @param viewpointChange {@link ViewpointChange}
     * @param animationDuration Animation duration in milliseconds
     * @throws IllegalArgumentException if animationDuration is negative
     */
    public void animate(ViewpointChange viewpointChange, int animationDuration) {
        AndroidUtil.checkUiThread();
        animate(viewpointChange, animationDuration, AnimationTiming.DEFAULT);
    }

    /**
     * Easing curves passed through to ViewpointChange.apply; change() uses DEFAULT.
     */
    public enum AnimationTiming {
        LINEAR,
        EASE_IN,
        EASE_OUT,
        EASE_IN_OUT,
        SIN,
        DROP,
        DEFAULT
    }

    /**
     * The FloatRange annotation documents 0 to 1 for lint tools only; this method passes the ratio
     * through without checking it.
     */
    public void setVanishingPointX(@FloatRange(from = 0.0f, to = 1.0f) float ratio)
    {
        nativeManager.getLayerManager().setVanishingPointX(ratio);
    }

    /**
     * Traffic states that a GTrafficLayerAdaptor returns from speedToState.
     */
    public enum GTrafficState {
        GTrafficUnknown,  //정보 없음
        GTrafficLight,    //원활
        GTrafficSlow,     //서행
        GTrafficDelay,    //지체
        GTrafficCongested //정체
    }

    /**
     * Road types with Korean display names; getIntValue maps them in declaration order to codes 61
     * to 68.
     */
    public enum GRoadTypeString {
        GDETAILED_ROAD            ("상세도로/단지내도로"),
        GSMALL_ROAD               ("소로"),
        GMIDDLE_ROAD              ("중로"),
        GBIG_ROAD                 ("대로"),
        GPROVINCIAL_ROAD          ("국가지원지방도/지방도"),
        GNATIONAL_ROAD            ("국도"),
        GCITY_HIGHWAY             ("도시고속도로"),
        GHIGHWAY                  ("고속도로");

        private String value;

        GRoadTypeString(String arg) {
            value = arg;
        }

        public String getValue() {
            return value;
        }

        public int getIntValue(){
            switch (this) {
                case GDETAILED_ROAD:
                    return 61;
                case GSMALL_ROAD:
                    return 62;
                case GMIDDLE_ROAD:
                    return 63;
                case GBIG_ROAD:
                    return 64;
                case GPROVINCIAL_ROAD:
                    return 65;
                case GNATIONAL_ROAD:
                    return 66;
                case GCITY_HIGHWAY :
                    return 67;
                case GHIGHWAY :
                    return 68;
            }
            // The switch covers every constant, but javac still needs a return after a switch on
            // an enum; 63 is that fallback.
            return 63;
        }
    }
    
    /**
     * Request types whose string values, "max" and "pane", come from the adaptor's
     * setTypeForRequestSpeedToState.
     */
    public enum GTrafficStateRequestType {
        GMAX ("max"),
        GPANE ("pane");

        private String value;

        GTrafficStateRequestType(String arg) {
            value = arg;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Adds no bounce; the duration check happens in the four-argument overload.
     */
    public void animate(ViewpointChange viewpointChange,
                                                   int animationDuration,
                                                   AnimationTiming animationTiming) {
        animate(viewpointChange, animationDuration, animationTiming, 0f);
    }

    public void animate(ViewpointChange viewpointChange,
                                                   int animationDuration,
                                                   AnimationTiming animationTiming,
                                                   float bounce) {
        AndroidUtil.checkUiThread();

        // Only negative values are rejected: -1 throws, while 0 passes and applies the change with
        // no duration.
        if (animationDuration < 0) {
            throw  new IllegalArgumentException("the value of duration must be positive: "+animationDuration);
        }

        viewpointChange.apply(this, animationDuration, animationTiming, bounce);
    }


    /**
     * Same check as the four-argument overload, but the change is applied with a listener that
     * receives the LayerManager's animation state when it ends.
     */
    public void animate(ViewpointChange viewpointChange,
                                                   int animationDuration,
                                                   AnimationTiming animationTiming,
                                                   float bounce,
                                                   OnAnimationCompleteListener listener) {
        AndroidUtil.checkUiThread();

        if (animationDuration < 0) {
            throw  new IllegalArgumentException("the value of duration must be positive: "+animationDuration);
        }

        viewpointChange.apply(this, animationDuration, animationTiming, bounce, listener);
    }

    public interface OnAnimationCompleteListener{
        public void onAnimationComplete(LayerManager.AnimationState state);
    }

    public void stopAnimation() {
        AndroidUtil.checkUiThread();
        nativeManager.getLayerManager().stopAnimation();
    }

    /**
     * Immediate, with no animation, because it goes through change().
     */
    public void moveTo(Viewpoint viewpoint) {
        change(ViewpointChange.moveTo(viewpoint));
    }

    /**
     * Converts a screen point to a map Coord through the layer manager; it must be called on the
     * UI thread.
     */
    public Coord getCoordFromViewportPoint(Point viewportPoint) {
        AndroidUtil.checkUiThread();
        return nativeManager.getLayerManager().getModelPointFromViewportPoint(viewportPoint);
    }

    public Point getViewportPointFromCoord(Coord modelPoint) {
        AndroidUtil.checkUiThread();
        if(view == null){
            return null;
        }
        // The Coord is turned into UTMK before the renderer projects it; this returns null after
        // destroy.
        return view.getRenderer().getViwportPointFromModelPoint(UTMK.valueOf(modelPoint));
    }

    public float getResolution() {
        return nativeManager.getLayerManager().getResolution();
    }

    public float getResolution(float zoom) {
        return nativeManager.getLayerManager().getResolution(zoom);
    }

    /**
     * The overlay gets this map and the layer manager before it is added, so both are set by the
     * time the layer manager holds it; the result is the layer manager's add result.
     */
    public boolean addOverlay(Overlay overlay) {
        AndroidUtil.checkUiThread();

        overlay.setMap(this);

        setLayermanager(overlay);//newLayerManager set of Overlay

        return nativeManager.getLayerManager().addOverlay(overlay);

    }

    public void setLayermanager(Overlay overlay) {
        nativeManager.getLayerManager().setLayermanager(overlay);
    }

    /**
     * remove an overlay from the overlay layer
     */
    public void removeOverlay(Overlay overlay) {
        AndroidUtil.checkUiThread();

        // The overlay's map link is cleared before the layer manager removes it.
        overlay.setMap(null);
        nativeManager.getLayerManager().removeOverlay(overlay);
    }

    /**
     *remove all overlay from the overlay layer
     */
    public void clearOverlays() {
        AndroidUtil.checkUiThread();
        nativeManager.getLayerManager().clearOverlays();
    }

    public Collection<Overlay> getVisibleOverlays() {
        AndroidUtil.checkUiThread();
        return nativeManager.getLayerManager().getVisibleOverlays();
    }

    /**
     * The gesture flag tells whether the viewpoint change came from a touch gesture.
     */
    public interface OnViewpointChangeListener {
        void onViewpointChange(GMap map, Viewpoint viewpoint, boolean gesture);
    }
    public interface OnIdleListener {
        void onIdle(GMap map);
    }


    public interface OnAnimationEndListener {
        void onAnimationComplete();

        void onAnimationCancel();
    }


    public interface OnMapTapListener {
        void onMapTap(GMap map, Coord mapPoint);
    }


    public interface OnMapLabelInfoListener {
        void onMapLabelInfo(GMap map, Coord mapPoint, String name);
    }

    public interface OnMapLongpressListener {
        void onMapLongpress(GMap map, Coord mapPoint);
    }


    public interface OnMapScaleListener {
        void onMapScaleChanged(float resolution, float zoom);
    }

    public interface OnOverlayTapListener {
        boolean onOverlayTap(GMap map, Overlay overlay);
    }
    public interface OnOverlayDragListener {
        void onOverlayDragstart(GMap map, Overlay overlay);
        void onOverlayDrag(GMap map, Overlay overlay);
        void onOverlayDragend(GMap map, Overlay overlay);
    }

    /**
     * Each listener setter below stores its listener in the layer manager, not in this class;
     * destroy passes null to clear the scale listener.
     */
    public void setOnViewpointChangeListener(
            OnViewpointChangeListener viewpointChangeListener) {
        nativeManager.getLayerManager().setOnViewpointChangeListener(viewpointChangeListener);
    }


    public void setOnIdleListener(OnIdleListener idleListener) {
        nativeManager.getLayerManager().setOnIdleListener(idleListener);
    }

    public void setOnAnimationEndListener(OnAnimationEndListener animationEndListener) {
        nativeManager.getLayerManager().setOnAnimationEndListener(animationEndListener);
    }

    public void setOnMapTapListener(OnMapTapListener listener) {
        nativeManager.getLayerManager().setMapTapListener(listener);
    }

    public void setOnMapLabelInfoListener(OnMapLabelInfoListener listener) {
        nativeManager.getLayerManager().setMapLabelInfoListener(listener);
    }

    public void setOnMapLongpressListener(OnMapLongpressListener listener) {
        nativeManager.getLayerManager().setMapLongpressListener(listener);
    }

    public void setOnMapScaleListener(OnMapScaleListener listener) {
        nativeManager.getLayerManager().setMapScaleListener(listener);
    }


    public void setOnOverlayTapListener(OnOverlayTapListener listener) {
        nativeManager.getLayerManager().setOverlayTapListener(listener);
    }
    public void setOnOverlayDragListener(OnOverlayDragListener listener){
        nativeManager.getLayerManager().setOverlayDragListener(listener);
    }

    public RenderScheduler getRenderScheduler() {
        return renderScheduler;
    }

    /**
     * Pause runs from the view inward to the scheduler and then the native manager; onResume runs
     * the reverse, so the view resumes only after the native side and scheduler are running.
     */
    void onPause() {
        Log.v(TAG, "GMap onPause");

        view.onGLMapViewPause();
        renderScheduler.pause();
        getNativeManager().pause();
    }

    void onResume() {
        Log.v(TAG, "GMap onResume");

        getNativeManager().resume();
        renderScheduler.resume();
        view.onGLMapViewResume();
    }

    void onDestroy() {
    }

    /**
     * The adapter lives in the layer manager; getDefaultInfoWindowAdapter returns the layer
     * manager's built-in one.
     */
    public void setInfoWindowAdapter(InfoWindow.InfoWindowAdapter infoWindowAdapter) {
        getNativeManager().getLayerManager().setInfoWindowAdapter(infoWindowAdapter);
    }


    public InfoWindow.InfoWindowAdapter getInfoWindowAdapter() {
        return getNativeManager().getLayerManager().getInfoWindowAdapter();
    }

    public InfoWindow.InfoWindowAdapter getDefaultInfoWindowAdapter() {
        return getNativeManager().getLayerManager().getDefaultInfoWindowAdapter();

    }

    public InfoWindow getInfoWindow() {
        return getNativeManager().getLayerManager().getInfoWindow();
    }

    /**
     * Language codes 5, 6 and 7 identify the language to the layer manager.
     */
    public enum Language {
        KOREAN(5),
        ENGLISH(6),
        CHINESE(7);

        private final int lang;

        Language(int lang) {
            this.lang = lang;
        }

        public int getLang() {
            return lang;
        }
    }

    public void setLanguage(Language language) {
        nativeManager.getLayerManager().setLanguage(language);
    }


    public void setStyle(ResourceDescriptor styleFile) {
        // A descriptor whose resource id is the bundled default style goes through
        // setDefaultMapStyle instead of being loaded as a custom style.
        if(styleFile.getResourceId() == R.raw.com_kt_maps_style) {
            getNativeManager().setDefaultMapStyle();
        }else {
            getNativeManager().setStyle(styleFile);
        }
    }

    public void setDefaultMapStyle(){
        getNativeManager().setDefaultMapStyle();
    }

    /**
     * Unlike setStyle, this has no default-style check and calls a separate native method.
     */
    public void setStyleAndUpdateCurrentLayer(ResourceDescriptor styleFile) {
        getNativeManager().setStyleAndUpdateCurrentLayer(styleFile);
    }

    public void setSyetemImage(ResourceDescriptor imgFile, ResourceDescriptor imgInfoFile) {
        // Ignored silently after destroy, because the renderer is reached through the view.
        if(view == null){
            return;
        }
        view.getRenderer().setSyetemImage(imgFile, imgInfoFile);

    }

    /**
     * Building focus calls take map Coords and forward them one by one or as lists to the layer
     * manager.
     */
    public void addBuildingFocus(Coord mapPoint) {
        getNativeManager().getLayerManager().addBuildingFocus(mapPoint);
    }

    public void addBuildingFocuses(List<Coord> mapPointList) {
        getNativeManager().getLayerManager().addBuildingFocuses(mapPointList);
    }

    public void removeBuildingFocus(Coord mapPoint) {
        getNativeManager().getLayerManager().removeBuildingFocus(mapPoint);
    }

    public void removeBuildingFocuses(List<Coord> mapPointList) {
        getNativeManager().getLayerManager().removeBuildingFocuses(mapPointList);
    }

    public void clearBuildingFocuses() {
        getNativeManager().getLayerManager().clearBuildingFocuses();
    }

    public void setClientId(String clientId) {
        getNativeManager().setClientId(clientId);
    }

    /**
     * The points, buffer width and zoom range are passed to the layer manager unchanged;
     * cancelPoiPath undoes it.
     */
    public void applyPoiPath(List<? extends Coord> points, double bufferWidth, float zoomLevelMin, float zoomLevelMax) {
        getNativeManager().getLayerManager().applyPoiPath(points, bufferWidth, zoomLevelMin, zoomLevelMax);
    }

    public void cancelPoiPath() {
        getNativeManager().getLayerManager().cancelPoiPath();
    }

    public void setBuilding3dEnabled(boolean enabled) {
        getNativeManager().getLayerManager().setBuilding3dEnabled(enabled);
    }

    public void setBuilding3dMinZoom(int zoom) {
        getNativeManager().getLayerManager().setBuilding3dMinZoom(zoom);
    }

    public interface GTrafficLayerAdaptor {
        GTrafficStateRequestType setTypeForRequestSpeedToState();
        GTrafficState speedToState(int linkId, int speed);
    }

    /**
     * Initializes GMapRoadType with the GMapShared instance from the passed context, not the
     * field, on every call, and then registers the adaptor with the layer manager.
     */
    public void setGTrafficLayerAdaptor(GTrafficLayerAdaptor adaptor, Context context){
        new GMapRoadType().init(GMapShared.getInstance(context));
        getNativeManager().getLayerManager().setOnNetworkTrafficAdaptor(adaptor);
    }

    /**
     * Link ids are grouped under Byte keys and passed unchanged to the layer manager.
     */
    public void setNetworkLayerLinkStates(Map<Byte, ? extends Collection<Integer>> linkStates) {
        getNativeManager().getLayerManager().setNetworkLayerLinkStates(linkStates);
    }

    /**
     * Visibility methods address layers by fixed names: LOW_BASE, BASE, ROAD, BUILDING, OVERLAY,
     * LOWLEVEL_LABEL, LABEL and NETWORK; each name must match one the layer manager knows.
     */
    public void setLowLevelLayerVisible(boolean visible) {
        getNativeManager().getLayerManager().setLayerVisible("LOW_BASE", visible);
    }

    public boolean isLowLevelLayerVisible() {
        return getNativeManager().getLayerManager().isLayerVisible("LOW_BASE");
    }

    public void setBackgroundLayerVisible(boolean visible) {
        getNativeManager().getLayerManager().setLayerVisible("BASE", visible);
    }

    public boolean isBackgroundLayerVisible() {
        return getNativeManager().getLayerManager().isLayerVisible("BASE");
    }

    public void setRoadLayerVisible(boolean visible) {
        getNativeManager().getLayerManager().setLayerVisible("ROAD", visible);
    }

    public boolean isRoadLayerVisible() {
        return getNativeManager().getLayerManager().isLayerVisible("ROAD");
    }

    public void setBuildingLayerVisible(boolean visible) {
        getNativeManager().getLayerManager().setLayerVisible("BUILDING", visible);
    }

    public boolean isBuildingLayerVisible() {
        return getNativeManager().getLayerManager().isLayerVisible("BUILDING");
    }

    public void setOverlayLayerVisible(boolean visible) {
        getNativeManager().getLayerManager().setLayerVisible("OVERLAY", visible);
    }

    public boolean isOverlayLayerVisible() {
        return getNativeManager().getLayerManager().isLayerVisible("OVERLAY");
    }

    public void setLowLevelLabelLayerVisible(boolean visible) {
        getNativeManager().getLayerManager().setLayerVisible("LOWLEVEL_LABEL", visible);
    }

    public boolean isLowLevelLabelLayerVisible() {
        return getNativeManager().getLayerManager().isLayerVisible("LOWLEVEL_LABEL");
    }

    public void setLabelLayerVisible(boolean visible) {
        getNativeManager().getLayerManager().setLayerVisible("LABEL", visible);
    }

    public boolean isLabelLayerVisible() {
        return getNativeManager().getLayerManager().isLayerVisible("LABEL");
    }

    public void setNetworkLayerVisible(boolean visible) {
        getNativeManager().getLayerManager().setLayerVisible("NETWORK", visible);
    }

    /**
     * Reads the whole raw JSON resource into memory, parses it and returns the array under
     * content[content_id]. A missing key, a parse error or a read error is caught, printed, and
     * turned into a null return.
     */
    public JSONArray getMainLinks(String content_id) {

        try {
            InputStream in_s = context.getResources().openRawResource(R.raw.com_kt_maps_tpec_line);
            byte[] b = new byte[in_s.available()];
            in_s.read(b);
            in_s.close();
            String jsonStr = new String(b);
            JSONObject json = new JSONObject(jsonStr);
            JSONObject content = json.getJSONObject("content");

            return content.getJSONArray(content_id);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Parses the same resource. If content has an array for content_id, it sets network type 1 and
     * the content id, then fits the view to that id's bounds. Otherwise it sets type 0. Any
     * exception is caught and printed, so nothing is thrown to the caller.
     */
    public void setMainTrafficID(String content_id) {

        try {
            InputStream in_s = context.getResources().openRawResource(R.raw.com_kt_maps_tpec_line);
            byte[] b = new byte[in_s.available()];
            in_s.read(b);
            in_s.close();
            String jsonStr = new String(b);
            JSONObject json = new JSONObject(jsonStr);
            JSONObject content = json.getJSONObject("content");

            JSONArray links = content.optJSONArray(content_id);

            if( links != null ) {
                getNativeManager().setNetworkType(1);

                getNativeManager().setNetworkContentID(content_id);

                // If the bounds entry is missing, the exception comes after the network type and
                // id are already set, so those stay changed but the viewpoint does not move.
                JSONObject bounds = json.getJSONObject("bounds");

                JSONObject content_id_bounds = bounds.getJSONObject(content_id);

                // Each side is padded by 10000. For example, lower=100000, left=200000,
                // upper=150000, right=260000 gives a start point of UTMK(90000, 190000) and a
                // destination of UTMK(160000, 270000).
                UTMK startPoint = new UTMK(content_id_bounds.getDouble("lower")-10000, content_id_bounds.getDouble("left")-10000);
                UTMK destPoint = new UTMK(content_id_bounds.getDouble("upper")+10000, content_id_bounds.getDouble("right")+10000);
                UTMKBounds destBounds = new UTMKBounds(
                        startPoint,
                        destPoint
                );

                ViewpointChange viewpointChange = ViewpointChange.fitBounds( destBounds, 0);

                // Applied at once through change(), which requires the UI thread.
                change(viewpointChange);

            } else {
                getNativeManager().setNetworkType(0);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

    }
    public boolean isNetworkLayerVisible() {
        return getNativeManager().getLayerManager().isLayerVisible("NETWORK");
    }

    /**
     * Gesture flags are stored in the layer manager, and each getter reads them back from there.
     */
    public void setPanGesturesEnabled(boolean flag) {
        nativeManager.getLayerManager().setPanGesturesEnabled(flag);
    }
    public boolean isPanGesturesEnabled() {
        return nativeManager.getLayerManager().isPanGesturesEnabled();
    }

    public void setZoomGesturesEnabled(boolean flag) {
        nativeManager.getLayerManager().setZoomGesturesEnabled(flag);
    }
    public boolean isZoomGesturesEnabled() {
        return nativeManager.getLayerManager().isZoomGesturesEnabled();
    }

    public void setRotateGesturesEnabled(boolean flag) {
        nativeManager.getLayerManager().setRotateGesturesEnabled(flag);
    }

    public boolean isRotateGesturesEnabled() {
        return nativeManager.getLayerManager().isRotateGesturesEnabled();
    }

    public void setTiltGesturesEnabled(boolean flag) {
        nativeManager.getLayerManager().setTiltGesturesEnabled(flag);
    }

    public boolean isTiltGesturesEnabled() {
        return nativeManager.getLayerManager().isTiltGesturesEnabled();
    }

    /**
     * Zoom limits, the tilt map and the extent are handed to the layer manager as given; nothing
     * here checks them.
     */
    public void setMinZoom(float minZoom) {
        nativeManager.getLayerManager().setMinZoom(minZoom);
    }

    public void setMaxZoom(float maxZoom) {
        nativeManager.getLayerManager().setMaxZoom(maxZoom);
    }

    public void setMaxTilt(Map<Float, Float> tiltConstraint) {
        nativeManager.getLayerManager().setMaxTilt(tiltConstraint);
    }

    public void setMaxExtent(Bounds extent) {
        nativeManager.getLayerManager().setMaxExtent(extent);
    }

    /**
     * Forwards the bird view flag for the overlay layer to the native manager.
     */
    public void applyOverlayLayerBirdView(boolean isUseBirdView) {
        nativeManager.applyBirdView(isUseBirdView);
    }

    public void clearImage() {
        nativeManager.clearImage();
    }

    /**
     * Kept for existing callers; useDriveMode and doNotUseDriveMode make the same call with true
     * and false.
     */
    @Deprecated
    public void setDriveMode(boolean isDriveMode) {
        nativeManager.setDriveMode(isDriveMode);
    }
    public void useDriveMode() {
        nativeManager.setDriveMode(true);
    }
    public void doNotUseDriveMode() {
        nativeManager.setDriveMode(false);
    }

    /**
     * Color channels go through as ints with alpha as a float, along with the stroke width and
     * minimum zoom, for the given layer and pane id.
     */
    public void applyStyleElement(int layer, int paneId, int r, int g, int b, float a, float strokeWidth, int minZoom) {
        nativeManager.applyStyleElement(layer, paneId, r, g, b, a, strokeWidth, minZoom);
    }
}
