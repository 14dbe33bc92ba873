/*
 * Builder for a TrafficRouteLink. Points accumulate across add calls in a lazily created list, and
 * every setter returns this for chaining.
 */
package com.kt.maps.overlay;

import com.kt.geom.model.Coord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 트래픽 경로의 한 구간을 생성하기 위한 옵션 객체
 */
public class TrafficRouteLinkOptions {

    /**
     * Stays null until the first add call, and null is what isPointSet tests.
     */
    private List<Coord> linkShape;
    /**
     * 경로의 한 구간 색
     */
    private int color = -1;
    /**
     * Tracked separately because -1 is itself a valid color int (opaque white), so the color value
     * alone cannot mark "unset".
     */
    private boolean colorSet;

    /**
     * -1 is the unset sentinel, so calling setLinkId(-1) makes isLinkIdSet report false.
     */
    private int linkId = -1;

    public boolean isPointSet() { return linkShape != null; }
    public TrafficRouteLinkOptions addPoint(Coord point) {
        if ( !isPointSet() )
        {
            linkShape = new ArrayList<>();
        }
        linkShape.add(point);
        return this;
    }

    public TrafficRouteLinkOptions addPoints(Coord... point) {
        if ( !isPointSet() )
        {
            linkShape = new ArrayList<>();
        }
        Collections.addAll(linkShape, point);
        return this;
    }

    public TrafficRouteLinkOptions addPoints(List<? extends Coord> points) {
        if ( !isPointSet() )
        {
            linkShape = new ArrayList<>();
        }
        // A null list throws NullPointerException here, after the empty list has already been
        // created.
        linkShape.addAll(points);
        return this;
    }

    public List<Coord> getLinkShape() {
        // May return null, and otherwise returns the internal list rather than a copy.
        return linkShape;
    }

    public boolean isColorSet() { return colorSet; }
    public TrafficRouteLinkOptions setColor(int color) {
        this.color = color;
        this.colorSet = true;
        return this;
    }

    public int getColor() {
        return color;
    }

    public boolean isLinkIdSet() { return linkId != -1; }
    public TrafficRouteLinkOptions setLinkId(int linkId) {
        this.linkId = linkId;
        return this;
    }

    public int getLinkId() {
        return linkId;
    }

}
