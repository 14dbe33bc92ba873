package com.kt.maps.internal.opengl;

import android.content.Context;
import android.view.View;

import com.kt.maps.internal.event.TouchEventHandler;

/**
 * The view the map is drawn in: {@link GLMapView} or {@link GLTextureMapView}.
 */
public interface KtGLMapView {

    /**
     * Called once, before the view is used.
     */
    void init();

    /**
     * The handler is initialised with the view's context and must not be null.
     */
    void setTouchEventHandler(TouchEventHandler touchEventHandler);

    Context getGLMapViewContext();

    MapRenderer getRenderer();

    void setPreserveEGLContextOnPauseForGLMapView(boolean preserveOnPause);

    int getLayerTypeForGLMapView();

    View getGLMapView();

    void onGLMapViewDestroy();

    void onGLMapViewPause();

    void onGLMapViewResume();
}
