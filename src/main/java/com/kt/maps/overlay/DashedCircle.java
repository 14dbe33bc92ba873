/*
 * Drives a native dashed circle outline the same way Circle does, without a fill. The constructor
 * creates the native object from the inherited id and applies default stroke settings through the
 * setters. Each setter calls requireNotRecycled, validates, calls native and then caches the value
 * for its getter. DashedCircleOptions supplies optional values that override the defaults, and the
 * circle is prepared only with an origin and a positive radius.
 */
package com.kt.maps.overlay;

import android.graphics.Color;

import androidx.annotation.ColorInt;

import com.kt.geom.model.Coord;
import com.kt.geom.model.UTMK;

public class DashedCircle extends Overlay {

    private Coord origin;
    private int radius;
    private int strokeWidth;
    private int strokeColor;

    /**
     * Stroke width 1 and a black stroke are pushed to native. Origin and radius stay unset, so
     * isPrepared is false until both are given.
     */
    public DashedCircle() {
        nativeHandle = nativeCreate(id);

        setStrokeWidth(1);
        setStrokeColor(Color.BLACK);
    }

    public DashedCircle(DashedCircleOptions options) {
        this();
        setOptions(options);
    }

    @Override
    public boolean isPrepared() {
        return (radius != 0 && origin != null);
    }

    @Override
    protected boolean requirePrepared() {
        // Radius is checked before origin, so a circle missing both reports the radius first.
        if (radius <= 0) {
            throw new IllegalStateException("radius is not set");
        }

        if (origin == null) {
            throw new IllegalStateException("origin is not set");
        }

        return true;
    }

    public void setOptions(DashedCircleOptions options) {
        super.setOptions(options);

        // Options apply in the order origin, radius, stroke width, stroke color. A rejected value
        // throws partway through, and the earlier values stay applied.
        if (options.isOriginSet()) {
            setOrigin(options.getOrigin());
        }

        if (options.isRadiusSet()) {
            setRadius(options.getRadius());
        }

        if (options.isStrokeWidthSet()) {
            setStrokeWidth(options.getStrokeWidth());
        }

        if (options.isStrokeColorSet()) {
            setStrokeColor(options.getStrokeColor());
        }
    }

    public Coord getOrigin() {
        requireNotRecycled();
        return origin;
    }

    public void setOrigin(Coord origin) {
        requireNotRecycled();
        nativeSetOrigin(nativeHandle, UTMK.valueOf(origin));
        this.origin = origin;
    }

    public int getRadius() {
        requireNotRecycled();
        return radius;
    }

    public void setRadius(int radius) {
        requireNotRecycled();
        if (radius <= 0) {
            throw new IllegalArgumentException("radius <= 0");
        }
        nativeSetRadius(nativeHandle, radius);
        this.radius = radius;
    }

    public int getStrokeWidth() {
        requireNotRecycled();
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        requireNotRecycled();
        if (strokeWidth < 1) {
            throw new IllegalArgumentException("strokeWidth < 1");
        }
        nativeSetStrokeWidth(nativeHandle, strokeWidth);
        this.strokeWidth = strokeWidth;
    }

    public int getStrokeColor() {
        requireNotRecycled();
        return strokeColor;
    }

    public void setStrokeColor(@ColorInt int strokeColor) {
        requireNotRecycled();
        nativeSetStrokeColor(nativeHandle, strokeColor);
        this.strokeColor = strokeColor;
    }

    private static native long nativeCreate(int id);
    private static native void nativeDelete(long handle);
    private static native void nativeSetOrigin(long handle, UTMK origin);
    private static native void nativeSetRadius(long handle, int radius);
    private static native void nativeSetStrokeWidth(long handle, int strokeWidth);
    private static native void nativeSetStrokeColor(long handle, int strokeColor);
}
