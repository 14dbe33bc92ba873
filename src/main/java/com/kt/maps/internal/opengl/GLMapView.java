/*
 * Shows the map on a GLSurfaceView, whose own thread calls a MapRenderer bound to the engine's
 * handle. Touches go to the TouchEventHandler once one is set. Pause and destroy both map to the
 * view's onPause, and resume maps to onResume.
 */
package com.kt.maps.internal.opengl;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import com.kt.maps.internal.NativeManager;
import com.kt.maps.internal.RenderScheduler;
import com.kt.maps.internal.event.TouchEventHandler;

/**
 * The map view on a {@link GLSurfaceView}, which draws continuously on its own thread; used up to
 * API 23.
 */
public class GLMapView extends GLSurfaceView implements KtGLMapView {

    private final MapRenderer renderer;
    private TouchEventHandler touchEventHandler;

    public GLMapView(Activity activity, RenderScheduler renderScheduler, NativeManager nativeManager) {
        super(activity);
        renderer = new MapRenderer(nativeManager);
    }

    @Override
    public void init() {
        // GLSurfaceView only accepts the client version before setRenderer, which starts the
        // rendering thread, so these two calls keep this order.
        setEGLContextClientVersion(2);
        setRenderer(renderer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until a handler is set, every touch is reported as unhandled.
        return touchEventHandler != null && touchEventHandler.onTouchEvent(event);
    }

    @Override
    public void setTouchEventHandler(TouchEventHandler touchEventHandler) {
        // The handler is initialised before it is stored, so onTouchEvent never reaches one that
        // was not initialised. A null argument fails here.
        touchEventHandler.init(getContext());
        this.touchEventHandler = touchEventHandler;
    }

    @Override
    public Context getGLMapViewContext() {
        return getContext();
    }

    @Override
    public MapRenderer getRenderer() {
        return renderer;
    }

    @Override
    public void setPreserveEGLContextOnPauseForGLMapView(boolean preserveOnPause) {
        // Passed straight to GLSurfaceView, which decides whether the EGL context outlives a
        // pause.
        setPreserveEGLContextOnPause(preserveOnPause);
    }

    @Override
    public int getLayerTypeForGLMapView() {
        return getLayerType();
    }

    @Override
    public View getGLMapView() {
        return this;
    }

    /**
     * The rendering thread ends when the view leaves its window; until then it stays paused.
     */
    @Override
    public void onGLMapViewDestroy() {
        // Destroy only pauses: GLSurfaceView itself ends its thread when the view is detached.
        onPause();
    }

    @Override
    public void onGLMapViewPause() {
        onPause();
    }

    @Override
    public void onGLMapViewResume() {
        onResume();
    }
}
