/*
 * Wraps a natively drawn route overlay whose handle comes from nativeCreate, and keeps a Java copy
 * of each setting next to the native call that sets it. setOptions pushes only the options that
 * were set, in a fixed order, and then always applies the colour mode. setLinks rebuilds the
 * native route from each link's shape, index and colour, sets bounds from every point of every
 * link, and wraps this between turning link loading off and back on. Colour edits use a similar
 * off/on bracket, and also update the cached TrafficRouteLink objects. The path counts as prepared
 * once it has a positive buffer width and a links list; the link-colour methods and the
 * index-based split require this.
 */
package com.kt.maps.overlay;

import android.util.Log;
import android.util.Pair;

import androidx.annotation.ColorInt;

import com.kt.geom.model.Coord;
import com.kt.geom.model.UTMK;
import com.kt.maps.model.ResourceDescriptor;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Getters return the values cached here when a setter last ran; they do not read anything back
 * from the native side.
 */
public class TrafficRoutePath extends Overlay implements RouteOverlay {
    private final String TAG = "TrafficRoutePath";
    public TrafficRoutePath() {
        // Uses the inherited id; every later native call passes the handle stored here as its
        // first argument.
        nativeHandle = nativeCreate(id);
    }

    public TrafficRoutePath(TrafficRoutePathOptions options) {
        // Runs first so that nativeHandle exists before setOptions forwards any value to it.
        this();
        setOptions(options);
    }

    /**
     * Null until setLinks runs; it then holds the caller's list reference as given, and indexes in
     * it match the native link indexes.
     */
    private List<TrafficRouteLink> links;
    /**
     * Stays 0 until setBufferWidth accepts a value, and the setter rejects anything at or below 0,
     * so a positive value means a width was set.
     */
    private double bufferWidth;
    private int strokeWidth;
    private int strokeColor;
    private int passedStrokeColor;
    private int passedFillColor;
    private UTMK splitCoord;
    private boolean hasPeriodicImage;
    private ResourceDescriptor periodicImage;
    private int period;
    private TrafficRoutePathColorMode mode;
    private int disabledColor;
    private int normalColor;

    @Override
    public boolean isPrepared() {
        // Example: after setBufferWidth(5.0) but before setLinks this returns false; after both
        // calls it returns true.
        return bufferWidth > 0 && links != null;
    }

    @Override
    protected boolean requirePrepared() {
        // Throws instead of returning false, so callers can use it as a guard; when it does
        // return, the value is always true.
        if (bufferWidth <= 0) {
            throw new IllegalStateException("bufferWidth is not set");
        }
        if (links ==null) {
            throw new IllegalStateException("links is not set");
        }
        return true;
    }

    public void setOptions(TrafficRoutePathOptions options) {
        // The base class applies its own options first; the steps below push only the values that
        // isXSet reports as present.
        super.setOptions(options);

        // Start index is pushed before the links are rebuilt, and buffer width further down, so a
        // change to this order changes what native state each call sees.
        if (options.isSetStartIndex()) {
            setStartIndex(options.getStartIndex());
        }

        if (options.isLinksSet()) {
            setLinks(options.getLinks());
        }


        if (options.isStrokeWidthSet()) {
            setStrokeWidth(options.getStrokeWidth());
        }

        if (options.isStrokeColorSet()) {
            setStrokeColor(options.getStrokeColor());
        }

        if (options.isPassedStrokeColorSet()) {
            setPassedStrokeColor(options.getPassedStrokeColor());
        }

        if (options.isPassedFillColorSet()) {
            setPassedFillColor(options.getPassedFillColor());
        }

        if (options.isHasPeriodicImageSet()) {
            setHasPeriodicImage(options.getHasPeriodicImage());
        }

        if (options.isPeriodSet()) {
            setPeriod(options.getPeriod());
        }

        if (options.isPeriodicImageSet()) {
            setPeriodicImage(options.getPeriodicImage());
        }

        if (options.isBufferWidthSet()) {
            setBufferWidth(options.getBufferWidth());
        }

        if (options.isSplitCoordSet()) {
            setSplitCoord(options.getSplitCoord());
        }

        if (options.isDisabledColorSet()) {
            setDisabledColor(options.getDisabledColor());
        }

        if (options.isNormalColorSet()) {
            setNormalColor(options.getNormalColor());
        }

        // Runs whether or not a mode was chosen, because the options default to Traffic; with no
        // change, mode value 1 is sent.
        applyPathColorMode(options.getTrafficRoutePathColorMode());
    }

    /**
     * Changes one link's colour. Negative indexes and those at or past the link count are logged
     * and ignored. The cached TrafficRouteLink is updated too.
     */
    public void setLinkColor(int linkIndex, @ColorInt int color){
        requirePrepared();
        if(links == null){
            Log.w(TAG, "link is not setting");
            return;
        }

        // Example: with 3 links, indexes 0 to 2 pass, while -1 and 3 are logged and ignored with
        // no native call.
        if(linkIndex < 0 || linkIndex >= links.size()){
            Log.w(TAG, "linkIndex > linkSize");
            return;
        }

        // Link colour loading is turned off before the change and back on after it, the same
        // bracket that setLinksColor uses around a batch.
        nativeLoadLinkColorInfo(nativeHandle, false);
        nativeSetLinkColor(nativeHandle, linkIndex, color);
        // Keeps the cached link in step with the native colour, so getLinks shows the new colour.
        links.get(linkIndex).setColor(color);
        nativeLoadLinkColorInfo(nativeHandle, true);
    }

    /**
     * Each pair holds a link index and a colour. The native colour and the cached link are both
     * updated. An index out of range throws from links.get after the native call for that index
     * has already run; the load-on call still runs.
     */
    public void setLinksColor(List<Pair<Integer, Integer>> colorInfoList){
        requirePrepared();

        //set jni objects
        nativeLoadLinkColorInfo(nativeHandle, false);
        try {
            for (Pair<Integer, Integer> colorInfo : colorInfoList) {
                // Unboxing a null index or colour throws NullPointerException; the finally block
                // still turns loading back on.
                int index = colorInfo.first;
                int color = colorInfo.second;
                nativeSetLinkColor(nativeHandle, index, color);
                links.get(index).setColor(color);
            }
        } finally {
            nativeLoadLinkColorInfo(nativeHandle, true);
        }

    }

    public List<TrafficRouteLink> getLinks() {
        // Returns the same list object that setLinks stored, or null if no links were set yet.
        requireNotRecycled();
        return links;
    }


    public void setStartIndex(int startIndex){
        requireNotRecycled();
        // Not cached in a field, so this class has no getter for the start index.
        nativeSetStartIndex(nativeHandle, startIndex);
    }
    public void setLinks(List<TrafficRouteLink> links) {
        requireNotRecycled();
        // Old native links are cleared first so that only the links sent in this call remain,
        // indexed 0 to size-1.
        nativeClearLinks(nativeHandle);

        // Native link loading stays off while the links are sent one by one, and is turned back on
        // only after the bounds are set.
        nativeLoadLinkInfo(nativeHandle, false);
        //set jni objects
        List<Coord> points = new ArrayList<>();
        for (int i = 0; i < links.size(); i++) {
            points.addAll(links.get(i).getLinkShape());
            // Sends the shape through coordListToUTMKFloatBuffer, together with its point count,
            // its position i and the link's own colour.
            nativeSetLink(nativeHandle, coordListToUTMKFloatBuffer(links.get(i).getLinkShape()), links.get(i).getLinkShape().size(), i, links.get(i).getColor());
        }
        nativeSetBounds(nativeHandle, coordListToUTMKArray(points));
        nativeLoadLinkInfo(nativeHandle, true);
        // Assigned only after all native calls return, so isPrepared turns true only once the
        // native side has the full link set.
        this.links = links;
    }

    public double getBufferWidth() {
        requireNotRecycled();
        return bufferWidth;
    }

    @Override
    public void setBufferWidth(double bufferWidth) {
        requireNotRecycled();
        // Zero and negative widths throw before the native call, so neither the native value nor
        // the cached value changes.
        if (bufferWidth <= 0) {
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
        // The flag and the period and image set below are each forwarded separately; none of them
        // checks the others.
        nativeSetHasPeriodicImage(nativeHandle, hasPeriodicImage);
        this.hasPeriodicImage = hasPeriodicImage;
    }

    public int getPeriod() {
        requireNotRecycled();
        return period;
    }

    @Override
    public void setPeriod(int period) {
        requireNotRecycled();
        nativeSetPeriod(nativeHandle, period);
        this.period = period;
    }

    public ResourceDescriptor getPeriodicImage() {
        requireNotRecycled();
        return periodicImage;
    }

    public void setPeriodicImage(ResourceDescriptor periodicImage) {
        requireNotRecycled();
        // The descriptor is forwarded and cached as given.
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
        // The smallest accepted width is 1; a width of 0 throws IllegalArgumentException.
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

    @Override
    @Deprecated
    public void setSplitCoord(Coord splitCoord) {
        requireNotRecycled();
        if (splitCoord == null)
            throw new NullPointerException("position");
        // The coordinate is converted to UTMK before the native call and is not stored in the
        // splitCoord field.
        nativeSetSplitCoord(nativeHandle, UTMK.valueOf(splitCoord));
    }

    @Override
    @Deprecated
    public void setSplitCoord(Coord splitCoord, float course) {
        requireNotRecycled();
        if (splitCoord == null)
            throw new NullPointerException("position");
        // Same as the one-argument form, but also sends the course angle.
        nativeSetSplitCoordAndCourse(nativeHandle, UTMK.valueOf(splitCoord), course);
    }

    @Override
    public void setSplitCoord(Coord splitCoord, float course, float fulldistance, float driveddistance) {
        requireNotRecycled();
        if (splitCoord == null)
            throw new NullPointerException("position");
        // Also sends the full distance and the driven distance together with the course in a
        // single native call.
        nativeSetSplitCoordAndCourseAndDistance(nativeHandle, UTMK.valueOf(splitCoord), course, fulldistance, driveddistance);
    }

    @Override
    public void setSplitCoord(Coord splitCoord, int index) {
        // Unlike the other split variants, this one needs links and a buffer width, and throws
        // IllegalStateException if either is missing.
        requirePrepared();
        if (splitCoord == null)
            throw new NullPointerException("position");
        nativeSetSplitCoordWithIndex(nativeHandle, splitCoord, index);
    }

    public void setDisabledColor(int color) {
        // Caches the colour and forwards it with no recycled check; the active colour mode is
        // chosen separately through applyPathColorMode.
        disabledColor = color;
        nativeSetDisabledColor(nativeHandle, color);
    }

    public void setNormalColor(int color) {
        normalColor = color;
        nativeSetNormalColor(nativeHandle, color);
    }

    public void applyPathColorMode(TrafficRoutePathColorMode colorMode) {
        // Sends the mode's integer value, for example Normal sends 2 and Disabled sends 3.
        nativeApplyNormalColor(nativeHandle, colorMode.getModeValue());
    }

    public void bringToFront() {
        // Only changes the draw order in native code; nothing about the order is cached here.
        nativeBringToFront(nativeHandle);
    }

    public void resetZIndex() {
        nativeResetZIndex(nativeHandle);
    }

    /**
     * All native methods are static and act on the handle passed in, not on this Java object.
     */
    private static native long nativeCreate(int id);

    private static native void nativeSetBounds(long handle, UTMK[] coord);

    private static native void nativeSetHasPeriodicImage(long handle, boolean hasPeriodicImage);

    private static native void nativeSetPeriod(long handle, int period);

    private static native void nativeClearLinks(long handle);

    /**
     * pointCount tells native code how many points to read from the shape buffer.
     */
    private static native void nativeSetLink(long handle, FloatBuffer shape, int pointCount, int linkIndex, int color);

    private static native void nativeSetPeriodicImage(long handle, ResourceDescriptor image);

    private static native void nativeSetBufferWidth(long handle, double bufferWidth);

    private static native void nativeSetStrokeWidth(long handle, int strokeWidth);

    private static native void nativeSetStrokeColor(long handle, int color);

    private static native void nativeSetLinkColor(long handle, int linkIndex, int color);

    /**
     * Called with false before colour edits and true after them.
     */
    private static native void nativeLoadLinkColorInfo(long handle, boolean enable);

    private static native void nativeSetSplitCoord(long handle, Coord coord);

    private static native void nativeSetSplitCoordAndCourse(long handle, Coord coord, float course);

    private static native void nativeSetSplitCoordAndCourseAndDistance(long handle, Coord coord, float course, float fulldistance, float driveddistance);

    private static native void nativeSetSplitCoordWithIndex(long handle, Coord coord, int index);

    private static native void nativeSetPassedStrokeColor(long handle, int passedStrokeColor);

    private static native void nativeSetPassedFillColor(long handle, int passedFillColor);

    private static native void nativeSetStartIndex(long handle, int startIndex);

    /**
     * Called with false before links are rebuilt and true after the bounds are set.
     */
    private static native void nativeLoadLinkInfo(long handle, boolean enable);

    private static native void nativeSetNormalColor(long handle, int normalColor);

    private static native void nativeSetDisabledColor(long handle, int disabledColor);

    private static native void nativeApplyNormalColor(long handle, int colorMode);
}
