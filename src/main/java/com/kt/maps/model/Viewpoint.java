package com.kt.maps.model;

import com.kt.geom.model.Coord;

/**
 * Where the camera looks: its centre, zoom level, and tilt and rotation in degrees.
 */
public class Viewpoint {
    public final Coord center;
    public final float zoom;
    public final float tilt;
    public final float rotation;

    /**
     * Tilt and rotation are narrowed to float and may lose precision.
     */
    public Viewpoint(Coord center, float zoom, double tilt, double rotation) {
        this.center = center;
        this.zoom = zoom;
        this.tilt = (float) tilt;
        this.rotation = (float) rotation;
    }
}
