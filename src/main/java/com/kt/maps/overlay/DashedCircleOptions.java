/*
 * Holds optional dashed-circle settings that DashedCircle.setOptions reads. Each field stays null
 * until its chained setter is called, getters go through LangUtil.checkSet, and nothing is
 * range-checked here.
 */
package com.kt.maps.overlay;

import com.kt.geom.model.Coord;
import com.kt.maps.util.LangUtil;

public class DashedCircleOptions extends OverlayOptions {

    private Coord origin;
    /**
     * Boxed so that not set differs from 0: radius(0) is stored, and only DashedCircle.setRadius
     * rejects it with IllegalArgumentException.
     */
    private Integer radius;
    private Integer strokeWidth;
    private Integer strokeColor;

    @Override
    public DashedCircleOptions visible(boolean visible) {
        super.visible(visible);
        return this;
    }

    public boolean isOriginSet() {
        return (origin != null);
    }

    public Coord getOrigin() {
        return LangUtil.checkSet(origin, "origin");
    }

    /**
     * Returns this for chaining, as visible and the other setters do; passing null leaves origin
     * reported as not set.
     */
    public DashedCircleOptions origin(Coord origin) {
        this.origin = origin;
        return this;
    }

    public boolean isRadiusSet() {
        return (radius != null);
    }

    public int getRadius() {
        return LangUtil.checkSet(radius, "radius");
    }

    public DashedCircleOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public boolean isStrokeWidthSet() {
        return (strokeWidth != null);
    }

    public int getStrokeWidth() {
        return LangUtil.checkSet(strokeWidth, "strokeWidth");
    }

    public DashedCircleOptions strokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public boolean isStrokeColorSet() {
        return (strokeColor != null);
    }

    public int getStrokeColor() {
        return LangUtil.checkSet(strokeColor, "strokeColor");
    }

    public DashedCircleOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

}
