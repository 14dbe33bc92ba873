/*
 * Holds a box's minimum and maximum x and y as four public doubles.
 */
package com.kt.maps.internal.model;

public class ImageTileBoundingBox {
    public double minx;
    public double miny;
    public double maxx;
    public double maxy;
}
