/*
 * Shows the map on a TextureView with its own RenderThread, which owns an EGL14 context on the
 * SurfaceTexture. Surface callbacks start the thread, pass it new sizes and stop it. Pause, resume
 * and destroy set flags that the thread checks under the shared lock. The thread draws only when
 * the RenderScheduler's tick has moved on, and checks again every FRAME_WAIT_MILLIS.
 */
package com.kt.maps.internal.opengl;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.kt.maps.internal.NativeManager;
import com.kt.maps.internal.RenderScheduler;
import com.kt.maps.internal.event.TouchEventHandler;

/**
 * The map view on a {@link TextureView}; used above API 23. It renders on its own thread with
 * EGL14 on the SurfaceTexture it is handed, and draws once after each frame of the
 * {@link RenderScheduler}.
 */
public class GLTextureMapView extends TextureView implements KtGLMapView, TextureView.SurfaceTextureListener {

    /** How long the rendering thread waits before it looks for a new frame again. */
    private static final long FRAME_WAIT_MILLIS = 16;
    /**
     * Asks for an RGBA 8888 config with a 16-bit depth buffer that supports OpenGL ES 2.
     */
    private static final int[] CONFIG_ATTRIBUTES = {
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_DEPTH_SIZE, 16, EGL14.EGL_NONE
    };
    /**
     * Requests an ES 2 context, matching the config's renderable type.
     */
    private static final int[] CONTEXT_ATTRIBUTES = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};

    /**
     * Only its lastTickInNanos is read, to tell whether a new frame is due.
     */
    private final RenderScheduler renderScheduler;
    private final MapRenderer renderer;
    private TouchEventHandler touchEventHandler;
    /** Guards the state below, which the rendering thread reads. */
    private final Object lock = new Object();
    /**
     * Null before the surface exists and after stopRendering. Each surface gets a new thread.
     */
    private RenderThread renderThread;
    /**
     * Read by the thread at each paused pass, so a change takes effect on the next pause check.
     */
    private boolean preserveEGLContextOnPause;
    /**
     * While true, the thread parks in lock.wait() instead of drawing.
     */
    private boolean paused;

    public GLTextureMapView(Activity activity, RenderScheduler renderScheduler, NativeManager nativeManager) {
        super(activity);
        this.renderScheduler = renderScheduler;
        renderer = new MapRenderer(nativeManager);
    }

    @Override
    public void init() {
        setSurfaceTextureListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchEventHandler != null && touchEventHandler.onTouchEvent(event);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The size is set before start, so the first pass that builds the context reports it.
        synchronized (lock) {
            renderThread = new RenderThread(surface);
            renderThread.setSize(width, height);
            renderThread.start();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        synchronized (lock) {
            // Only records the size. The thread reports it to the renderer on its next pass,
            // outside the lock.
            renderThread.setSize(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The thread releases EGL itself, on the thread where the context is current.
        stopRendering();
        // Returning true lets the TextureView release the SurfaceTexture once this returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private void stopRendering() {
        synchronized (lock) {
            if (renderThread != null) {
                // done is read under this lock at the top of each pass and before each wait, so
                // the thread exits on its next check.
                renderThread.done = true;
                renderThread = null;
                // Wakes a thread that is parked while paused or in its frame wait, so it can see
                // done and exit at once.
                lock.notifyAll();
            }
        }
    }

    @Override
    public void setTouchEventHandler(TouchEventHandler touchEventHandler) {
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
        synchronized (lock) {
            // Takes effect the next time the thread finds the view paused, when it decides whether
            // to release EGL.
            preserveEGLContextOnPause = preserveOnPause;
        }
    }

    @Override
    public int getLayerTypeForGLMapView() {
        return getLayerType();
    }

    @Override
    public View getGLMapView() {
        return this;
    }

    @Override
    public void onGLMapViewDestroy() {
        stopRendering();
    }

    @Override
    public void onGLMapViewPause() {
        synchronized (lock) {
            // No wake-up is needed: the thread notices on its next pass, at most one frame wait
            // later.
            paused = true;
        }
    }

    @Override
    public void onGLMapViewResume() {
        synchronized (lock) {
            // Wakes the thread from its paused lock.wait(), so it rebuilds EGL if needed and
            // resumes drawing.
            paused = false;
            lock.notifyAll();
        }
    }

    /**
     * All EGL calls and renderer callbacks run on this thread. Its fields other than the EGL
     * handles are read and written only under the view's lock.
     */
    private class RenderThread extends Thread {
        private final SurfaceTexture surfaceTexture;
        private int width;
        private int height;
        private boolean sizeChanged;
        private boolean done;
        private EGLDisplay display;
        private EGLContext context;
        private EGLSurface surface;

        RenderThread(SurfaceTexture surfaceTexture) {
            super("GLTextureMapView");
            this.surfaceTexture = surfaceTexture;
        }

        /**
         * Called under the view's lock. sizeChanged makes the next pass report this size once.
         */
        void setSize(int width, int height) {
            this.width = width;
            this.height = height;
            sizeChanged = true;
        }

        @Override
        public void run() {
            // Starting from the current tick means nothing is drawn until the scheduler ticks
            // again.
            long drawnTick = renderScheduler.lastTickInNanos;
            try {
                while (true) {
                    // Zero means no new size was taken this pass, so onSurfaceChanged is skipped.
                    int newWidth = 0;
                    int newHeight = 0;
                    synchronized (lock) {
                        if (done) {
                            break;
                        }
                        if (paused) {
                            // Without preservation the context is given up while paused and made
                            // anew on resume, when the renderer hears of the surface again.
                            if (!preserveEGLContextOnPause && context != null) {
                                // Released on this thread, where the context is current, before
                                // waiting.
                                releaseEgl();
                            }
                            lock.wait();
                            continue;
                        }
                        // A context made for the first time or after a paused release is reported
                        // as a new surface. sizeChanged is forced so the engine also gets the size
                        // again.
                        if (context == null) {
                            createEgl();
                            renderer.onSurfaceCreated(null, null);
                            sizeChanged = true;
                        }
                        if (sizeChanged) {
                            sizeChanged = false;
                            newWidth = width;
                            newHeight = height;
                        }
                    }
                    // Renderer calls run outside the lock, so the UI thread is not held while the
                    // engine works.
                    if (newWidth > 0) {
                        renderer.onSurfaceChanged(null, newWidth, newHeight);
                    }
                    long tick = renderScheduler.lastTickInNanos;
                    // For example, if the tick is still the one already drawn, this pass draws
                    // nothing and just waits again.
                    if (tick != drawnTick) {
                        drawnTick = tick;
                        renderer.onDrawFrame(null);
                        // Shows the frame just drawn on the TextureView.
                        EGL14.eglSwapBuffers(display, surface);
                    }
                    synchronized (lock) {
                        // A stop that happened during the pass skips the wait, and the loop exits
                        // at the top.
                        if (!done) {
                            // Ends early when stopRendering or resume calls notifyAll; otherwise
                            // the next pass comes after about 16 ms.
                            lock.wait(FRAME_WAIT_MILLIS);
                        }
                    }
                }
            } catch (InterruptedException e) {
                // The view is gone.
            }
            // Reached after a stop or an interrupt, so the context is freed on the thread that
            // made it current.
            releaseEgl();
        }

        private void createEgl() {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            EGL14.eglInitialize(display, version, 0, version, 1);
            EGLConfig[] configs = new EGLConfig[1];
            // Takes the first config that matches CONFIG_ATTRIBUTES; the count of matches is
            // discarded.
            EGL14.eglChooseConfig(display, CONFIG_ATTRIBUTES, 0, configs, 0, 1, new int[1], 0);
            context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, CONTEXT_ATTRIBUTES, 0);
            // The window surface is built on the SurfaceTexture handed to this thread, so drawing
            // lands in this view.
            surface = EGL14.eglCreateWindowSurface(display, configs[0], surfaceTexture, new int[]{EGL14.EGL_NONE}, 0);
            // The context stays current on this thread for every later renderer call and swap.
            EGL14.eglMakeCurrent(display, surface, surface, context);
        }

        private void releaseEgl() {
            // Also lets a second call, such as a paused release followed by exit, do nothing.
            if (context == null) {
                return;
            }
            // Unbinds before destroying so the surface and context are not current when they are
            // freed.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglTerminate(display);
            // A null context tells the loop to rebuild EGL on its next active pass.
            context = null;
        }
    }
}
