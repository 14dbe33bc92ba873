/*
 * Plain holder for one traffic segment of a route: its ARGB color, a link id and the coordinates
 * that make up its shape. It has no validation of its own. Fields the options leave unset keep
 * Java defaults: color 0, link id 0 and a null shape.
 */
package com.kt.maps.overlay;

import androidx.annotation.ColorInt;

import com.kt.geom.model.Coord;

import java.util.List;

public class TrafficRouteLink {

    private int color;
    private int linkId;
    private List<? extends Coord> linkShape;

    public TrafficRouteLink(List<? extends Coord> points, @ColorInt int spanColor) {
        color = spanColor;
        // Only the reference is kept, so later changes to the caller's list are visible through
        // getLinkShape.
        this.linkShape = points;
    }

    public TrafficRouteLink(TrafficRouteLinkOptions options){
        if (options.isColorSet()){
            color = options.getColor();
        }

        if (options.isPointSet()){
            this.linkShape = options.getLinkShape();
        }

        if (options.isLinkIdSet()){
            // An options object without a link id leaves this at 0, not at the options' -1
            // sentinel.
            linkId = options.getLinkId();
        }
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public int getLinkId() {
        return linkId;
    }

    public List<? extends Coord> getLinkShape() {
        return linkShape;
    }
}
