/*
 * Stand-in for the separate com.kt.geom geometry library, which can't be had here: only what the
 * map library calls.
 */
package com.kt.geom.model;

/**
 * A UTM-K coordinate in metres.
 */
public class UTMK extends Coord {
    public double x;
    public double y;

    public UTMK(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * UTMK is the only coordinate system here, so the conversion is a cast.
     */
    public static UTMK valueOf(Coord coord) {
        return (UTMK) coord;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UTMK)) {
            return false;
        }
        UTMK other = (UTMK) o;
        return Double.compare(x, other.x) == 0 && Double.compare(y, other.y) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(x) + Double.hashCode(y);
    }
}
