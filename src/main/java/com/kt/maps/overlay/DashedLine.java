/*
 * Mirrors a dashed polyline to a native object. Points, width, color and dash interval are each
 * validated, sent through a native call with the overlay handle, then cached for the getters. The
 * constructor creates the native object and applies width 1 and black; DashedLineOptions can
 * override these and supply points and an interval. Only the points decide whether the line is
 * prepared.
 */
package com.kt.maps.overlay;

import android.graphics.Color;

import com.kt.geom.model.Coord;
import com.kt.geom.model.UTMK;

import java.util.ArrayList;
import java.util.List;

public class DashedLine extends Overlay {

    private List<? extends Coord> points;
    private int width;
    private int color;
    /**
     * Stays 0 until setInterval runs, since the constructor gives no default interval.
     */
    private int interval;

    public DashedLine() {
        nativeHandle = nativeCreate(id);

        setWidth(1);
        setColor(Color.BLACK);
    }

    public DashedLine(DashedLineOptions options) {
        this();
        setOptions(options);
    }

    @Override
    public boolean isPrepared() {
        return points != null;
    }

    @Override
    protected boolean requirePrepared() {
        if (points == null) {
            throw new IllegalStateException("points is not set");
        }

        return true;
    }

    public void setOptions(DashedLineOptions options) {
        super.setOptions(options);

        // Points are applied first, then color, width and interval. A value that fails validation
        // throws after the earlier ones have already reached native.
        if (options.isPointsSet()) {
            setPoints(options.getPoints());
        }

        if (options.isColorSet()) {
            setColor(options.getColor());
        }

        if (options.isWidthSet()) {
            setWidth(options.getWidth());
        }

        if (options.isIntervalSet()) {
            setInterval(options.getInterval());
        }
    }

    public List<? extends Coord> getPoints() {
        requireNotRecycled();
        return points;
    }

    public void setPoints(List<? extends Coord> points) {
        requireNotRecycled();
        // A null list throws NullPointerException here. A list with fewer than two points, such as
        // a single coordinate, is rejected before anything reaches native.
        int size = points.size();
        if (size < 2) {
            throw new IllegalArgumentException("points.size() < 2");
        }
        nativeSetPoints(nativeHandle, coordListToUTMKArray(points));
        // A copy is cached, so later changes to the caller's list do not alter what getPoints
        // returns.
        this.points = new ArrayList<>(points);
    }

    public int getWidth() {
        requireNotRecycled();
        return width;
    }

    public void setWidth(int width) {
        requireNotRecycled();
        if (width < 1) {
            throw new IllegalArgumentException("width < 1");
        }
        nativeSetWidth(nativeHandle, width);
        this.width = width;
    }

    public int getInterval() {
        requireNotRecycled();
        return interval;
    }

    public void setInterval(int interval) {
        requireNotRecycled();
        if (interval < 1) {
            throw new IllegalArgumentException("interval < 1");
        }
        nativeSetInterval(nativeHandle, interval);
        this.interval = interval;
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

    private static native long nativeCreate(int id);
    private static native void nativeDelete(long handle);
    private static native void nativeSetPoints(long handle, UTMK[] points);
    private static native void nativeSetWidth(long handle, int width);
    private static native void nativeSetColor(long handle, int color);
    private static native void nativeSetInterval(long handle, int interval);
}
