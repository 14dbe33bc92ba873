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
     * These overloads differ only in the extra course, distance or index values that are passed
     * along with the split coordinate.
     */
    void setSplitCoord(Coord coord);

    void setSplitCoord(Coord coord, float course);

    void setSplitCoord(Coord coord, float course, float fulldistance, float driveddistance);

    void setSplitCoord(Coord coord, int index);

    void setPeriod(int period);
}
