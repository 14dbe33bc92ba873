/*
 * Paces native frame rendering so that each frame is drawn on the UI thread. A single-thread
 * scheduled executor fires runner, which counts a pending post, posts runnerOnUiThread to the
 * activity, and reports FPS about once per second. The UI-side runnable uncounts the post, stamps
 * lastTickInNanos and renders if the handle is positive. schedule() finds the delay from the layer
 * manager's FPS or a fixed interval, minus the time since the last tick, and drops the request
 * while a post is still pending. runnerCountLockObj guards the counters that the executor and UI
 * threads share.
 */
package com.kt.maps.internal;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import com.kt.maps.internal.util.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RenderScheduler {
    private static final String TAG = "RenderScheduler";

    private final NativeManager nativeManager;
    /**
     * Counts posts queued to the UI thread that have not run yet; while it is positive, schedule()
     * returns without queuing more.
     */
    public int runnerCount = 0;
    private final Object runnerCountLockObj = new Object();

    /**
     * 60 ms between frames, which is about 16.7 frames per second.
     */
    private static final long RENDER_INTERVAL_IN_NANOS = 60_000_000;
    private static final long ACCELERATED_INTERVAL_IN_NANOS = 50_000_000;
    private static final int FPS_EVENT_PERIOD_IN_MILLIS = 1_000;
    private Activity activity;
    private Runnable runnerOnUiThread = new Runnable() {
        @Override
        public void run() {
            synchronized (runnerCountLockObj) {
                // The count drops before rendering, so a schedule() call made while this frame
                // draws is not refused as pending.
                runnerCount--;
            }
            // The tick is stamped before rendering, so the next delay is measured from the start
            // of this frame.
            lastTickInNanos = System.nanoTime();
            long nativeHandle = nativeManager.getNativeHandle();
            // This skips both the 0 handle before init and the -1 handle after release.
            if (nativeHandle > 0) {
                onRenderFrame(nativeHandle);
            }
            synchronized (runnerCountLockObj) {
                // These counters go up even when no frame was drawn because the handle was not
                // positive.
                renderedCount++;
                renderedCountPerSecond++;
            }
        }
    };
    private ScheduledExecutorService executor;
    private Runnable runner = new Runnable() {
        @Override
        public void run() {
            synchronized (runnerCountLockObj) {
                runnerCount++;
            }
            // When runner runs on the UI thread itself, as from start(), runOnUiThread executes
            // the frame at once instead of queuing it.
            activity.runOnUiThread(runnerOnUiThread);

            if (fpsListener != null) {
                long currentTime = SystemClock.uptimeMillis();
                long t = currentTime - lastFpsEventTime;
                if (t >= FPS_EVENT_PERIOD_IN_MILLIS) {
                    float fps;
                    synchronized (runnerCountLockObj) {
                        // For example, 45 frames counted over t = 1500 ms gives 45 / 1.5 = 30 fps.
                        fps = (float) (renderedCountPerSecond / (t / 1000.0));
                        renderedCountPerSecond = 0;
                    }
                    fpsListener.fps(fps);

                    lastFpsEventTime = currentTime;
                }
            }
        }
    };
    private long renderTick;

    private boolean started;
    public long lastTickInNanos;
    private boolean paused;

    // measure FPS
    private int renderedCount;
    private long measureStartTime;
    private int renderedCountPerSecond;
    private long lastFpsEventTime;
    private OnFpsListener fpsListener;

    public RenderScheduler(Activity activity, NativeManager nativeManager, long tick) {
        this.renderTick = tick;
        this.activity = activity;
        this.nativeManager = nativeManager;
        // With one thread, scheduled runners never overlap each other.
        executor = Executors.newSingleThreadScheduledExecutor();
        initJni(nativeManager.getNativeHandle());
    }

    public void start() {
        started = true;
        // Runs on the caller's thread with no delay, which starts the frame chain.
        runner.run();
    }

    public void schedule() {
        schedule(false);
    }

    public void schedule(boolean accelerated) {
        synchronized (runnerCountLockObj) {
            if (runnerCount > 0) {
                Log.i(TAG, "runner counter : " + runnerCount + "UI Thread queue");
                return;
            }
        }
        float fps = nativeManager.getLayerManager().getFPS();
        long intervalInNanos;
        if (fps > 0) {
            // At 30 fps the interval is 33,333,333 ns.
            intervalInNanos = (long) (1_000_000_000 / fps);
        } else {
            // Accelerated requests use the tick given to the constructor; other requests use the
            // fixed 60 ms.
            intervalInNanos = accelerated ? renderTick : RENDER_INTERVAL_IN_NANOS;
        }
        // With a 60 ms interval and a last tick 25 ms ago, t is 35 ms. Once 60 ms or more have
        // passed, the frame is due now.
        long t = intervalInNanos - (System.nanoTime() - lastTickInNanos);
        if (t <= 0) {
            // A due frame runs at once on the calling thread; paused holds back only delayed
            // frames.
            runner.run();
        } else {
            if (!paused) {
                executor.schedule(runner, t, TimeUnit.NANOSECONDS);
            }
        }
    }

    public void pause() {
        // A runner that is already scheduled still fires; only later delayed scheduling stops.
        paused = true;
    }

    public void resume() {
        if (paused) {
            paused = false;
            // The chain restarts only if start() was called earlier.
            if (started) {
                runner.run();
            }
        }
    }

    private native void onRenderFrame(long handle);

    private native void initJni(long handle);

    private native void destroyJni(long handle);

    public void destroy() {
        try {
            // A frame already scheduled still runs, at most a second from now; none after it.
            executor.shutdown();
            executor.awaitTermination(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Logger.e(TAG, "failed to terminate executor", e);
        }

        // The native side is released only after the executor has stopped or the one-second wait
        // has ended.
        destroyJni(nativeManager.getNativeHandle());

        activity = null;
    }

    public void startMeasureFps() {
        renderedCount = 0;
        measureStartTime = SystemClock.uptimeMillis();
    }

    public float stopMeasureFps() {
        // For example, 120 frames over 4000 ms gives 30. Called in the same millisecond as
        // startMeasureFps, the floating-point division gives Infinity, or NaN with no frames.
        return (float) (renderedCount / ((SystemClock.uptimeMillis() - measureStartTime) / 1000.0));
    }

    public void setOnFpsListener(OnFpsListener listener) {
        // The executor thread reads this on every run; null stops FPS reports.
        fpsListener = listener;
    }

    public interface OnFpsListener {
        void fps(float fps);
    }
}
