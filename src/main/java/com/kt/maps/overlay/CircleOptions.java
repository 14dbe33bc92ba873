/*
 * Collects optional circle settings for Circle through chained setters that return this. Each
 * field is nullable, so null means not set and an explicit 0 stays distinguishable.
 * Circle.setOptions checks isXSet before calling the matching getter, which goes through
 * LangUtil.checkSet with the field's name. No value is range-checked here; Circle's setters do
 * that.
 */
package com.kt.maps.overlay;

import com.kt.geom.model.Coord;
import com.kt.maps.util.LangUtil;

/**
 * {@link Circle} 생성에 필요한 옵션입니다.
 *
 */
public class CircleOptions extends OverlayOptions {

    private Coord origin;
    /**
     * Boxed Integer rather than int so that unset (null) differs from an explicit 0: radius(0)
     * makes isRadiusSet true, and Circle then rejects the value.
     */
    private Integer radius;
    private Integer strokeWidth;
    private Integer strokeColor;
    private Integer fillColor;

    @Override
    public CircleOptions visible(boolean visible) {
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
     * Passing null makes isOriginSet false again.
     */
    public CircleOptions origin(Coord origin) {
        this.origin = origin;
        return this;
    }

    public boolean isRadiusSet() {
        return (radius != null);
    }

    public int getRadius() {
        return LangUtil.checkSet(radius, "radius");
    }

    public CircleOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public boolean isStrokeWidthSet() {
        return (strokeWidth != null);
    }

    public int getStrokeWidth() {
        return LangUtil.checkSet(strokeWidth, "strokeWidth");
    }

    public CircleOptions strokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public boolean isStrokeColorSet() {
        return (strokeColor != null);
    }

    public int getStrokeColor() {
        return LangUtil.checkSet(strokeColor, "strokeColor");
    }

    public CircleOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public boolean isFillColorSet() {
        return (fillColor != null);
    }

    public int getFillColor() {
        return LangUtil.checkSet(fillColor, "fillColor");
    }

    public CircleOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }
}
