/*
 * Wraps a native route-path overlay: the constructor obtains a handle from nativeCreate with the
 * inherited id, and that handle is passed to every native call. Each property setter first calls
 * requireNotRecycled, then validates its argument, pushes the value to the native side, and only
 * then caches it in a Java field that the matching getter returns. A path counts as prepared only
 * once both a positive buffer width and a points list are set. setOptions copies across only the
 * fields a RoutePathOptions marks as set. The split-coordinate setters convert the position with
 * UTMK.valueOf and forward it without caching it.
 */
package com.kt.maps.overlay;

import android.graphics.Color;

import com.kt.geom.model.Coord;
import com.kt.geom.model.UTMK;
import com.kt.maps.model.ResourceDescriptor;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Because the native call comes before each field assignment, an exception from the native side
 * leaves the cached Java value unchanged.
 */
public class RoutePath extends Overlay implements RouteOverlay {

    private static native long nativeCreate(int id);
    private static native void nativeDelete(long handle);
    private static native void nativeSetHasPeriodicImage(long handle, boolean hasPeriodicImage);
    private static native void nativeSetPeriod(long handle, int periodInMillis);
    private static native void nativeSetPoints(long handle, FloatBuffer coords, int length);
    private static native void nativeSetPeriodicImage(long handle, ResourceDescriptor periodicImageDesc);
    private static native void nativeSetBufferWidth(long handle, double bufferWidth);
    private static native void nativeSetStrokeWidth(long handle, int strokeWidth);
    private static native void nativeSetStrokeColor(long handle, int strokeColor);
    private static native void nativeSetFillColor(long handle, int fillColor);
    private static native void nativeSetSplitCoord(long handle, Coord position);
    private static native void nativeSetSplitCoordAndCourse(long handle, Coord position, float course);
    private static native void nativeSetSplitCoordAndCourseAndDistance(long handle, Coord position, float course, float fulldistance, float driveddistance);
    private static native void nativeSetPassedStrokeColor(long handle, int passedStrokeColor);
    private static native void nativeSetPassedFillColor(long handle, int passedFillColor);


    private List<? extends Coord> points;
    /**
     * Stays 0.0 until setBufferWidth succeeds, and 0.0 keeps isPrepared false.
     */
    private double bufferWidth;
    private boolean hasPeriodicImage;
    private int period;
    private ResourceDescriptor periodicImage;
    /**
     * Stays 0 until a width is set, even though setStrokeWidth itself accepts only values of 1 or
     * more.
     */
    private int strokeWidth;
    private int strokeColor;
    private int fillColor;
    private int passedStrokeColor;
    private int passedFillColor;
    private UTMK splitCoord;

    public RoutePath() {
        // The handle must be assigned before setFillColor runs, because every setter passes
        // nativeHandle to the native side.
        nativeHandle = nativeCreate(id);
        // The fill color starts as white; a RoutePathOptions that sets a fill color overrides it
        // afterwards.
        setFillColor(Color.WHITE);

    }

    public RoutePath(RoutePathOptions options) {
        // Chaining to this() creates the native handle and the white default before any option is
        // applied.
        this();
        setOptions(options);
    }

    @Override
    public boolean isPrepared() {
        // Example: with three points and bufferWidth 0.0 this returns false; after
        // setBufferWidth(12.5) it returns true.
        return (bufferWidth > 0.0) && (points != null);
    }

    @Override
    protected boolean requirePrepared() {
        // Buffer width is checked first, so when neither value is set the message names
        // bufferWidth.
        if (bufferWidth <= 0.0) {
            throw new IllegalStateException("bufferWidth is not set");
        }
        if (points == null) {
            throw new IllegalStateException("points is not set");
        }
        return true;
    }

    public void setOptions(RoutePathOptions options) {
        // Options are applied one setter at a time, so a rejected value such as bufferWidth 0
        // throws partway through and leaves the earlier options already applied. Points and split
        // coordinate come last.
        super.setOptions(options);
        if(options.isStrokeWidthSet()) {
            this.setStrokeWidth(options.getStrokeWidth());
        }
        if(options.isStrokeColorSet()) {
            this.setStrokeColor(options.getStrokeColor());
        }
        if(options.isFillColorSet()) {
            this.setFillColor(options.getFillColor());
        }
        if(options.isPassedStrokeColorSet()) {
            this.setPassedStrokeColor(options.getPassedStrokeColor());
        }
        if(options.isPassedFillColorSet()) {
            this.setPassedFillColor(options.getPassedFillColor());
        }
        if(options.isHasPeriodicImageSet()) {
            this.setHasPeriodicImage(options.getHasPeriodicImage());
        }
        if(options.isPeriodSet()) {
            this.setPeriod(options.getPeriod());
        }
        if(options.isPeriodicImageSet()) {
            this.setPeriodicImage(options.getPeriodicImage());
        }
        if(options.isBufferWidthSet()) {
            this.setBufferWidth(options.getBufferWidth());
        }
        if(options.isPointsSet()) {
            this.setPoints(options.getPoints());
        }
        if(options.isSplitCoordSet()) {
            // The options already store a UTMK, and setSplitCoord passes it through UTMK.valueOf
            // again.
            this.setSplitCoord(options.getSplitCoord());
        }

    }

    public List<? extends Coord> getPoints() {
        requireNotRecycled();
        // Returns the stored list itself, not a copy.
        return points;
    }
    public void setPoints(List<? extends Coord> points) {
        requireNotRecycled();
        // A null list fails here with a NullPointerException, before any native call.
        int length = points.size();
        // A path needs at least two points. An options list that was created but left empty
        // reaches this check and is rejected.
        if (length < 2) {
            throw new IllegalArgumentException("points.size() < 2");
        }
        nativeSetPoints(nativeHandle, coordListToUTMKFloatBuffer(points), length);
        // The list is copied, so later changes to the caller's list do not change what getPoints
        // returns.
        this.points = new ArrayList<>(points);
    }

    public double getBufferWidth() {
        requireNotRecycled();
        return bufferWidth;
    }
    @Override
    public void setBufferWidth(double bufferWidth) {
        requireNotRecycled();
        // Zero is rejected along with negatives, which matches the strictly-positive test in
        // isPrepared.
        if (bufferWidth <= 0.0) {
            throw new IllegalArgumentException("bufferWidth <= 0");
        }
        nativeSetBufferWidth(nativeHandle, bufferWidth);
        this.bufferWidth = bufferWidth;
    }

    public boolean getHasPeriodicImage() {
        requireNotRecycled();
        return hasPeriodicImage;
    }
    public void setHasPeriodicImage(boolean hasPeriodicImage) {
        requireNotRecycled();
        nativeSetHasPeriodicImage(nativeHandle, hasPeriodicImage);
        this.hasPeriodicImage = hasPeriodicImage;
    }

    public int getPeriod() {
        requireNotRecycled();
        return period;
    }
    @Override
    public void setPeriod(int periodInMillis) {
        requireNotRecycled();
        // No range check is made here, so zero or negative periods go straight to the native side.
        nativeSetPeriod(nativeHandle, periodInMillis);
        period = periodInMillis;
    }

    public ResourceDescriptor getPeriodicImage() {
        requireNotRecycled();
        return periodicImage;
    }
    public void setPeriodicImage(ResourceDescriptor periodicImage) {
        requireNotRecycled();
        // No null check is made, so null is forwarded unchanged.
        nativeSetPeriodicImage(nativeHandle, periodicImage);
        this.periodicImage = periodicImage;
    }

    public int getStrokeWidth() {
        requireNotRecycled();
        return strokeWidth;
    }
    @Override
    public void setStrokeWidth(int strokeWidth) {
        requireNotRecycled();
        if (strokeWidth < 1) {
            throw new IllegalArgumentException("strokeWidth < 1");
        }
        nativeSetStrokeWidth(nativeHandle, strokeWidth);
        this.strokeWidth = strokeWidth;
    }

    @Override
    public int getStrokeColor() {
        requireNotRecycled();
        return strokeColor;
    }
    @Override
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

    @Override
    public int getPassedStrokeColor() {
        requireNotRecycled();
        return passedStrokeColor;
    }
    @Override
    public void setPassedStrokeColor(int passedStrokeColor) {
        requireNotRecycled();
        nativeSetPassedStrokeColor(nativeHandle, passedStrokeColor);
        this.passedStrokeColor = passedStrokeColor;
    }


    @Override
    public int getPassedFillColor() {
        requireNotRecycled();
        return passedFillColor;
    }
    @Override
    public void setPassedFillColor(int passedFillColor) {
        requireNotRecycled();
        nativeSetPassedFillColor(nativeHandle, passedFillColor);
        this.passedFillColor = passedFillColor;
    }


    /**
     * split coordinate를 설정한다.(UTM-K로 변환되어 설정됨)
     */
    @Override
    @Deprecated
    public void setSplitCoord(Coord position) {
        requireNotRecycled();
        if (position == null) {
            throw new NullPointerException("position");
        }

        // Nothing is cached on the Java side, so no getter can read this value back.
        nativeSetSplitCoord(nativeHandle, UTMK.valueOf(position));
    }

    /**
     * split coordinate, course를 설정한다.(UTM-K로 변환되어 설정됨)
     */
    @Override
    @Deprecated
    public void setSplitCoord(Coord position, float course) {
        requireNotRecycled();
        if (position == null) {
            throw new NullPointerException("position");
        }

        nativeSetSplitCoordAndCourse(nativeHandle, UTMK.valueOf(position), course);
    }

    /**
     * split Coord, course, fulldistance, driveddistance를 설정한다.(UTM-K로 변환되어 설정됨)
     * @param position position
     * @param course 진행 방향
     * @param fulldistance 총 거리
     * @param driveddistance 지나온 총거리
     */
    @Override
    public void setSplitCoord(Coord position, float course, float fulldistance, float driveddistance) {
        requireNotRecycled();
        if (position == null) {
            throw new NullPointerException("position");
        }

        nativeSetSplitCoordAndCourseAndDistance(nativeHandle, UTMK.valueOf(position), course, fulldistance, driveddistance);
    }

    /**
     * @param position position
     * @param index ignored
     */
    @Override
    public void setSplitCoord(Coord position, int index) {
        // The index is dropped, and the call delegates to the single-argument overload.
        setSplitCoord(position);
    }

    public void bringToFront(){
        // Unlike the setters, this does not call requireNotRecycled before using the handle.
        nativeBringToFront(nativeHandle);
    }
    public void resetZIndex(){
        nativeResetZIndex(nativeHandle);
    }
}
