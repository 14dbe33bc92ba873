/*
 * Drives a native dashed path built from a point list, a buffer width, a circle-mode flag and a
 * color, plus its own visibility call and z-order calls. The constructor only creates the native
 * object and pushes no defaults, so buffer width and points start unset and isPrepared stays false
 * until both are given. Setters validate, call native and cache the value. DashedPathOptions feeds
 * them, and the circle flag is applied on every setOptions call.
 */
package com.kt.maps.overlay;

import com.kt.geom.model.Coord;
import com.kt.geom.model.UTMK;

import java.util.ArrayList;
import java.util.List;

public class DashedPath extends Overlay {

    private List<? extends Coord> points;
    /**
     * Cached copy of the last value given to setCircleMode; false until set.
     */
    private boolean isCircleMode;
    private double bufferWidth;
    /**
     * 0 until setColor is called.
     */
    private int color;

    public DashedPath() {
        nativeHandle = nativeCreate(id);
    }

    public DashedPath(DashedPathOptions options) {
        this();
        setOptions(options);
    }

    /**
     * Unlike the other overlays, visibility goes to DashedPath's own nativeSetVisible, and then to
     * the Java field.
     */
    @Override
    public void setVisible(boolean visible) {
        requireNotRecycled();
        nativeSetVisible(nativeHandle, visible);
        this.visible = visible;
    }

    @Override
    public boolean isPrepared() {
        return (bufferWidth > 0 && points != null);
    }

    @Override
    protected boolean requirePrepared() {
        // bufferWidth is checked before points, so a fresh path reports the buffer width first.
        if (bufferWidth <= 0D) {
            throw new IllegalStateException("bufferWidth is not set");
        }

        if (points == null) {
            throw new IllegalStateException("points is not set");
        }

        return true;
    }

    public void setOptions(DashedPathOptions options) {
        super.setOptions(options);

        if (options.isPointsSet()) {
            setPoints(options.getPoints());
        }

        if (options.isBufferWidthSet()) {
            setBufferWidth(options.getBufferWidth());
        }

        if (options.isColorSet()) {
            setColor(options.getColor());
        }

        // Unlike the other values, circle mode has no isSet check, so options that never called
        // circle(true) switch a path back to false.
        setCircleMode(options.isCircleType());

    }

    public List<? extends Coord> getPoints() {
        requireNotRecycled();
        return points;
    }

    public void setPoints(List<? extends Coord> points) {
        requireNotRecycled();
        int size = points.size();
        if (size < 2) {
            throw new IllegalArgumentException("points.size() < 2");
        }
        nativeSetPoints(nativeHandle, coordListToUTMKArray(points));
        // Cached as a copy, so changes to the caller's list after the call do not alter getPoints.
        this.points = new ArrayList<>(points);
    }

    public boolean isCircleMode() {
        return isCircleMode;
    }

    public void setCircleMode(boolean circleMode) {
        isCircleMode = circleMode;
        nativeSetCircleMode(nativeHandle, circleMode);

    }

    public double getBufferWidth() {
        requireNotRecycled();
        return bufferWidth;
    }

    public void setBufferWidth(double bufferWidth) {
        requireNotRecycled();
        // Options pass an int, widened to double here. A value of 0 or below, such as
        // bufferWidth(0), throws IllegalArgumentException before reaching native.
        if (bufferWidth <= 0D) {
            throw new IllegalArgumentException("bufferWidth <= 0");
        }
        nativeSetBufferWidth(nativeHandle, bufferWidth);
        this.bufferWidth = bufferWidth;
    }

    public int getColor() {
        requireNotRecycled();
        return color;
    }

    public void setColor(int color) {
        requireNotRecycled();
        nativeSetColor(nativeHandle, color);
        this.color = color;
    }

    public void bringToFront() {
        // Passes straight to native with the handle; the Java side keeps no z-order state.
        nativeBringToFront(nativeHandle);

    }

    public void resetZIndex() {
        nativeResetZIndex(nativeHandle);
    }

    private static native long nativeCreate(int id);
    private static native void nativeDelete(long handle);
    private static native void nativeSetCircleMode(long handle, boolean isCircleType);
    private static native void nativeSetPoints(long handle, UTMK[] points);
    private static native void nativeSetBufferWidth(long handle, double bufferWidth);
    private static native void nativeSetColor(long handle, int color);
    protected static native void nativeSetVisible(long handle, boolean visible);
}
