/*
 * Plain holder of one tile set: an href, an order and unitPerPixel.
 */
package com.kt.maps.internal.model;

public class ImageTileSet {
    public String href;
    public int order;
    public float unitPerPixel;
}
