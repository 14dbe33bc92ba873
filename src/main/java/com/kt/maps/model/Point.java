package com.kt.maps.model;

/**
 * A point on the screen, or a size, in pixels.
 */
public class Point {
    public float x;
    public float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Copies the coordinates, so later changes to one point don't touch the other.
     */
    public Point(Point point) {
        this(point.x, point.y);
    }
}
