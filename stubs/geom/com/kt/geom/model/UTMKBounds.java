/*
 * Stand-in for the separate com.kt.geom geometry library, which can't be had here: only what the
 * map library calls.
 */
package com.kt.geom.model;

/**
 * A rectangle in UTM-K, from its lower-left to its upper-right corner.
 */
public class UTMKBounds extends Bounds {
    private final UTMK min;
    private final UTMK max;

    public UTMKBounds(UTMK min, UTMK max) {
        this.min = min;
        this.max = max;
    }

    public UTMKBounds(double minX, double minY, double maxX, double maxY) {
        this(new UTMK(minX, minY), new UTMK(maxX, maxY));
    }

    /**
     * UTMKBounds is the only bounds type here, so the conversion is a cast.
     */
    public static UTMKBounds valueOf(Bounds bounds) {
        return (UTMKBounds) bounds;
    }

    public UTMK min() {
        return min;
    }

    public UTMK max() {
        return max;
    }
}
