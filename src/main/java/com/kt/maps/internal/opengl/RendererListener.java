package com.kt.maps.internal.opengl;

/**
 * MapRenderer tells it when the engine first has a surface size.
 */
public interface RendererListener {
    /**
     * Called once, from the rendering thread, when the surface has its size.
     */
    void onSurfaceReady();
}
