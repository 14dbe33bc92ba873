/*
 * Plain holder of an x and y pair, the origin of an image tile spec.
 */
package com.kt.maps.internal.model;

public class ImageTileOrigin {
    public double x;
    public double y;
}
