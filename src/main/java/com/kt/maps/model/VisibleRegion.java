package com.kt.maps.model;

import com.kt.geom.model.Coord;

/**
 * The four corners of the map area on the screen; near is the bottom edge, far the top.
 */
public class VisibleRegion {
    public final Coord nearLeft;
    public final Coord nearRight;
    public final Coord farLeft;
    public final Coord farRight;

    /**
     * The corners are stored as given; their order is not checked.
     */
    public VisibleRegion(Coord nearLeft, Coord nearRight, Coord farLeft, Coord farRight) {
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
        this.farLeft = farLeft;
        this.farRight = farRight;
    }
}
