/*
 * Builder that collects optional route-path settings for RoutePath.setOptions. Each value sits in
 * a nullable field where null means unset; the is*Set methods report whether a value is present,
 * and the getters pass the field to LangUtil.checkSet. Every setter returns this, so calls can be
 * chained. Points accumulate across repeated add calls rather than replacing earlier ones, and the
 * split coordinate is converted to UTMK when it is set.
 */
package com.kt.maps.overlay;

import com.kt.geom.model.Coord;
import com.kt.geom.model.UTMK;
import com.kt.maps.model.ResourceDescriptor;
import com.kt.maps.util.LangUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoutePathOptions extends OverlayOptions {

    /**
     * Created lazily by the first add call. Once created it counts as set even if it is empty.
     */
    private List<Coord> points;
    private Double bufferWidth;
    private Integer strokeWidth;
    private Integer strokeColor;
    private Integer fillColor;
    private Integer passedStrokeColor;
    private Integer passedFillColor;
    private UTMK splitCoord;
    private Integer period;
    private ResourceDescriptor periodicImage;
    private Boolean hasPeriodicImage;


    @Override
    public RoutePathOptions visible(boolean visible) {
        // Overridden only to narrow the return type, so chaining keeps RoutePathOptions methods
        // available.
        super.visible(visible);
        return this;
    }

    public boolean isPointsSet() { return points != null; }
    public List<Coord> getPoints() {
        // Returns the internal list, so changes the caller makes through it show up in these
        // options.
        return LangUtil.checkSet(points, "points");
    }
    public RoutePathOptions addPoint(Coord point) {
        if ( !isPointsSet() )
        {
            points = new ArrayList<Coord>();
        }
        // Appends rather than replaces. For example, addPoint(a) followed by addPoints(b, c) gives
        // [a, b, c]. A null point is stored as-is.
        points.add(point);
        return this;
    }
    public RoutePathOptions addPoints(List<? extends Coord> points) {
        if ( !isPointsSet() )
        {
            this.points = new ArrayList<Coord>();
        }
        // A null list throws NullPointerException from addAll, but only after an empty list has
        // been created, so isPointsSet then returns true.
        this.points.addAll(points);
        return this;
    }
    public RoutePathOptions addPoints(Coord... points) {
        if ( !isPointsSet() )
        {
            this.points = new ArrayList<Coord>();
        }
        // A null varargs array fails inside Collections.addAll in the same way.
        Collections.addAll(this.points, points);
        return this;
    }

    public boolean isBufferWidthSet() { return bufferWidth != null; }
    public double getBufferWidth() {
        return LangUtil.checkSet(bufferWidth, "bufferWidth");
    }
    public RoutePathOptions bufferWidth(double bufferWidth) {
        this.bufferWidth = bufferWidth;
        return this;
    }

    public boolean isStrokeWidthSet() { return strokeWidth != null; }
    public int getStrokeWidth() {
        return LangUtil.checkSet(strokeWidth, "strokeWidth");
    }
    public RoutePathOptions strokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public boolean isStrokeColorSet() { return strokeColor != null; }
    public int getStrokeColor() {
        return LangUtil.checkSet(strokeColor, "strokeColor");
    }
    public RoutePathOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public boolean isPassedStrokeColorSet() { return passedStrokeColor != null; }
    public int getPassedStrokeColor() {
        return LangUtil.checkSet(passedStrokeColor, "passedStrokeColor");
    }
    public RoutePathOptions passedStrokeColor(int passedStrokeColor) {
        this.passedStrokeColor = passedStrokeColor;
        return this;
    }

    public boolean isFillColorSet() { return fillColor != null; }
    public int getFillColor() {
        return LangUtil.checkSet(fillColor, "fillColor");
    }
    public RoutePathOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public boolean isPassedFillColorSet() { return passedFillColor != null; }
    public int getPassedFillColor() {
        return LangUtil.checkSet(passedFillColor, "passedFillColor");
    }
    public RoutePathOptions passedFillColor(int passedFillColor) {
        this.passedFillColor = passedFillColor;
        return this;
    }

    public boolean isSplitCoordSet() { return splitCoord != null; }
    public Coord getSplitCoord() {
        return LangUtil.checkSet(splitCoord, "splitCoord");
    }
    public RoutePathOptions splitCoord(Coord splitCoord) {
        // The conversion happens at set time, so getSplitCoord always returns a UTMK value.
        this.splitCoord = UTMK.valueOf(splitCoord);
        return this;
    }

    public boolean isHasPeriodicImageSet() { return hasPeriodicImage != null; }
    public boolean getHasPeriodicImage() {
        return LangUtil.checkSet(hasPeriodicImage, "hasPeriodicImage");
    }
    public RoutePathOptions hasPeriodicImage(boolean hasPeriodicImage) {
        this.hasPeriodicImage = hasPeriodicImage;
        return this;
    }

    public boolean isPeriodicImageSet() { return periodicImage != null; }
    public ResourceDescriptor getPeriodicImage() {
        return LangUtil.checkSet(periodicImage, "periodicImage");
    }
    public RoutePathOptions periodicImage(ResourceDescriptor periodicImage) {
        this.periodicImage = periodicImage;
        return this;
    }

    public boolean isPeriodSet() { return period != null; }
    public int getPeriod() {
        return LangUtil.checkSet(period, "period");
    }
    public RoutePathOptions period(int period) {
        this.period = period;
        return this;
    }
}
