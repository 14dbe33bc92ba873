/*
 * Keeps a filled circle overlay in step with a native object. The constructor creates the native
 * side from the inherited id and keeps its handle. Each setter calls requireNotRecycled, pushes
 * the value through its native call, and only then caches it in the Java field that the getters
 * return. CircleOptions carries optional values: the options constructor applies the defaults
 * first, then overwrites only the values the options mark as set. A circle counts as prepared once
 * it has both an origin and a positive radius.
 */
package com.kt.maps.overlay;

import android.graphics.Color;

import com.kt.geom.model.Coord;
import com.kt.geom.model.UTMK;

public class Circle extends Overlay {

    private Coord origin;
    private int radius;
    private int strokeWidth;
    private int strokeColor;
    private int fillColor;

    /**
     * Defaults go through the setters, so the native object receives them too: stroke width 1,
     * black stroke, white fill. Radius and origin get no default, so the circle stays unprepared.
     */
    public Circle() {
        nativeHandle = nativeCreate(id);

        setStrokeWidth(1);
        setStrokeColor(Color.BLACK);
        setFillColor(Color.WHITE);
    }

    public Circle(CircleOptions options) {
        // this() runs first so that options with, say, only a radius set still get the default
        // stroke and fill.
        this();
        setOptions(options);
    }

    @Override
    public boolean isPrepared() {
        // setRadius rejects any value not above 0, so a non-zero radius here means a positive one.
        return (radius != 0 && origin != null);
    }

    @Override
    protected boolean requirePrepared() {
        if (radius <= 0) {
            throw new IllegalStateException("radius is not set");
        }

        if (origin == null) {
            throw new IllegalStateException("origin is not set");
        }

        return true;
    }

    public void setOptions(CircleOptions options) {
        super.setOptions(options);

        // Each value is applied only when its isSet check passes, and unset values keep what the
        // circle already has. Setter validation still applies, so options holding radius 0 throw
        // IllegalArgumentException here.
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

        if (options.isFillColorSet()) {
            setFillColor(options.getFillColor());
        }
    }

    public Coord getOrigin() {
        requireNotRecycled();
        return origin;
    }

    public void setOrigin(Coord origin) {
        requireNotRecycled();
        // The Coord is converted to UTMK for the native side; the Java field keeps the caller's
        // Coord as given.
        nativeSetOrigin(nativeHandle, UTMK.valueOf(origin));
        this.origin = origin;
    }

    public int getRadius() {
        requireNotRecycled();
        return radius;
    }

    public void setRadius(int radius) {
        requireNotRecycled();
        // Validation comes before the native call and the field is written after it, so a rejected
        // value leaves both sides unchanged.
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

    public void setStrokeColor(int strokeColor) {
        requireNotRecycled();
        nativeSetStrokeColor(nativeHandle, strokeColor);
        this.strokeColor = strokeColor;
    }

    public int getFillColor() {
        requireNotRecycled();
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        requireNotRecycled();
        nativeSetFillColor(nativeHandle, fillColor);
        this.fillColor = fillColor;
    }

    private static native long nativeCreate(int id);
    private static native void nativeDelete(long handle);
    private static native void nativeSetOrigin(long handle, UTMK origin);
    private static native void nativeSetRadius(long handle, int radius);
    private static native void nativeSetStrokeWidth(long handle, int strokeWidth);
    private static native void nativeSetStrokeColor(long handle, int strokeColor);
    private static native void nativeSetFillColor(long handle, int fillColor);
}
