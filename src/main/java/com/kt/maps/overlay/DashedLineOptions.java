/*
 * Builds the settings for a DashedLine. Points from any mix of addPoint and addPoints calls
 * accumulate in one lazily created list. Width, color and interval are nullable and count as set
 * once their chained setter runs. DashedLine.setOptions checks each isSet method before reading a
 * getter, and all validation, such as requiring at least two points, happens there.
 */
package com.kt.maps.overlay;

import com.kt.geom.model.Coord;
import com.kt.maps.util.LangUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * {@link DashedLine} 생성에 필요한 옵션입니다.
 *
 */
public class DashedLineOptions extends OverlayOptions {

    /**
     * Null until the first add. Every add appends, and none replaces or clears earlier points.
     */
    private List<Coord> points;
    private Integer width;
    private Integer color;
    private Integer interval;

    @Override
    public DashedLineOptions visible(boolean visible) {
        super.visible(visible);
        return this;
    }

    public boolean isPointsSet() {
        return (points != null);
    }

    public List<Coord> getPoints() {
        // Returns the internal list itself; DashedLine.setPoints copies it before caching.
        return LangUtil.checkSet(points, "points");
    }

    public DashedLineOptions addPoint(Coord point) {
        if (!isPointsSet()) {
            points = new ArrayList<>();
        }
        points.add(point);
        return this;
    }

    public DashedLineOptions addPoints(List<? extends Coord> points) {
        if (!isPointsSet()) {
            this.points = new ArrayList<>();
        }
        // A null list throws NullPointerException from addAll after the empty list has been
        // created, so isPointsSet is then true with no points.
        this.points.addAll(points);
        return this;
    }

    public DashedLineOptions addPoints(Coord... points) {
        if (!isPointsSet()) {
            this.points = new ArrayList<>();
        }
        Collections.addAll(this.points, points);
        return this;
    }

    public boolean isIntervalSet() {
        return (interval != null);
    }

    public int getInterval() {
        return LangUtil.checkSet(interval, "interval");
    }

    /**
     * Not validated here; DashedLine.setInterval refuses one below 1.
     */
    public DashedLineOptions interval(int interval) {
        this.interval = interval;
        return this;
    }


    public boolean isWidthSet() {
        return (width != null);
    }

    public int getWidth() {
        return LangUtil.checkSet(width, "width");
    }

    public DashedLineOptions width(int width) {
        this.width = width;
        return this;
    }

    public boolean isColorSet() {
        return (color != null);
    }

    public int getColor() {
        return LangUtil.checkSet(color, "color");
    }

    public DashedLineOptions color(int color) {
        this.color = color;
        return this;
    }

}
