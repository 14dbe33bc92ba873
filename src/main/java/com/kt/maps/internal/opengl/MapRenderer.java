package com.kt.maps.internal.opengl;

import android.opengl.GLSurfaceView;

import com.kt.geom.model.UTMK;
import com.kt.maps.internal.NativeManager;
import com.kt.maps.model.Point;
import com.kt.maps.model.ResourceDescriptor;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the GL surface, its size and the draw calls of the map view to the engine, on the
 * rendering thread. The engine takes its viewport from the surface size.
 */
public class MapRenderer implements GLSurfaceView.Renderer {

    private final NativeManager nativeManager;
    private RendererListener rendererListener;
    /**
     * Set once the first size has reached the engine; it is never reset.
     */
    private boolean surfaceReady;

    public MapRenderer(NativeManager nativeManager) {
        this.nativeManager = nativeManager;
    }

    public void setRendererListener(RendererListener rendererListener) {
        // Set it before the first size, or onSurfaceReady is never heard.
        this.rendererListener = rendererListener;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        long nativeHandle = nativeManager.getNativeHandle();
        // The view may still render while the map is destroyed, after the handle became -1.
        if (nativeHandle > 0) {
            nativeSurfaceCreated(nativeHandle);
        }
    }

    /**
     * The listener hears of the first size only: the map starts once.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle > 0) {
            nativeSurfaceChanged(nativeHandle, width, height);
            if (!surfaceReady && rendererListener != null) {
                surfaceReady = true;
                // This runs on the rendering thread, not the UI thread.
                rendererListener.onSurfaceReady();
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long nativeHandle = nativeManager.getNativeHandle();
        if (nativeHandle > 0) {
            nativeDrawFrame(nativeHandle);
        }
    }

    /**
     * @return the pixel on the view where the map coordinate is drawn
     */
    public Point getViwportPointFromModelPoint(UTMK modelPoint) {
        // Needs a live map, since the handle is passed on unchecked. result[0] is x and result[1]
        // is y, in pixels.
        float[] result = nativeGetViewportPointFromModelPoint(nativeManager.getNativeHandle(), modelPoint.x, modelPoint.y);
        return new Point(result[0], result[1]);
    }

    /**
     * Replaces the engine's built-in images: the image file and the file that lays out the images
     * in it.
     */
    public void setSyetemImage(ResourceDescriptor imgFile, ResourceDescriptor imgInfoFile) {
        // Also needs a live map handle.
        nativeSetSystemImage(nativeManager.getNativeHandle(), imgFile, imgInfoFile);
    }

    /**
     * Each native call takes the handle of this map in the engine.
     */
    private native void nativeSurfaceCreated(long nativeHandle);

    private native void nativeSurfaceChanged(long nativeHandle, int width, int height);

    private native void nativeDrawFrame(long nativeHandle);

    private native float[] nativeGetViewportPointFromModelPoint(long nativeHandle, double x, double y);

    private native void nativeSetSystemImage(long nativeHandle, ResourceDescriptor imgFile, ResourceDescriptor imgInfoFile);
}
