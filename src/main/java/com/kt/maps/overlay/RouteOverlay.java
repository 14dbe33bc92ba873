package com.kt.maps.overlay;

import com.kt.geom.model.Coord;

/**
 * Represents overlay for navigation
 */
public interface RouteOverlay {
    void setBufferWidth(double bufferWidth);

    void setStrokeWidth(int strokeWidth);

    int getStrokeColor();

    void setStrokeColor(int strokeColor);

    int getPassedStrokeColor();

    void setPassedStrokeColor(int passedStrokeColor);

    int getPassedFillColor();

    void setPassedFillColor(int passedFillColor);

    /**
     * These overloads differ only in the extra width, fill, gap or period values that are passed
     * along with the split coordinate.
     */
    void setSplitCoord(Coord coord);

    void setSplitCoord(Coord coord, float width);

    void setSplitCoord(Coord coord, float width, float fill, float gap);

    void setSplitCoord(Coord coord, int period);

    void setPeriod(int period);
}
