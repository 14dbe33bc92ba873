/*
 * Gathers settings for a DashedPath through chained setters. Points accumulate in one lazily
 * created list, and buffer width and color are nullable so that unset differs from 0. The circle
 * flag is a plain boolean that defaults to false. DashedPath.setOptions reads points, buffer width
 * and color only when they are set, but always reads the circle flag.
 */
package com.kt.maps.overlay;

import com.kt.geom.model.Coord;
import com.kt.maps.util.LangUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * {@link DashedPath} 생성에 필요한 옵션입니다.
 *
 */
public class DashedPathOptions extends OverlayOptions {

    private List<Coord> points;
    /**
     * Kept as Integer, so only whole buffer widths come through options, while
     * DashedPath.setBufferWidth takes a double.
     */
    private Integer bufferWidth;
    private Integer color;
    /**
     * Has no isSet counterpart, so the default false and an explicit circle(false) look the same.
     */
    private boolean isCircleType;

    @Override
    public DashedPathOptions visible(boolean visible) {
        super.visible(visible);
        return this;
    }

    public boolean isColorSet() {
        return (color != null);
    }

    public int getColor() {
        return LangUtil.checkSet(color, "color");
    }

    public DashedPathOptions color(int color) {
        this.color = color;
        return this;
    }

    public boolean isPointsSet() {
        return (points != null);
    }

    public List<Coord> getPoints() {
        return LangUtil.checkSet(points, "points");
    }

    public DashedPathOptions addPoint(Coord point) {
        if (!isPointsSet()) {
            points = new ArrayList<>();
        }
        points.add(point);
        return this;
    }

    public DashedPathOptions addPoints(List<? extends Coord> points) {
        if (!isPointsSet()) {
            this.points = new ArrayList<>();
        }
        // Appends to any points already added. A null list throws NullPointerException from addAll
        // after the empty list was created.
        this.points.addAll(points);
        return this;
    }

    public DashedPathOptions addPoints(Coord... points) {
        if (!isPointsSet()) {
            this.points = new ArrayList<>();
        }
        Collections.addAll(this.points, points);
        return this;
    }

    public boolean isBufferWidthSet() {
        return (bufferWidth != null);
    }

    public boolean isCircleType() {
        return isCircleType;
    }

    public int getBufferWidth() {
        return LangUtil.checkSet(bufferWidth, "bufferWidth");
    }

    public DashedPathOptions bufferWidth(int bufferWidth) {
        this.bufferWidth = bufferWidth;
        return this;
    }

    public DashedPathOptions circle(boolean isCircleType) {
        this.isCircleType = isCircleType;
        return this;
    }

}
