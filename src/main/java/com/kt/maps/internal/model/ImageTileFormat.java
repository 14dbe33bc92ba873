/*
 * Holds tile width, height and the file extension that ImageTileProvider appends to tile paths.
 */
package com.kt.maps.internal.model;

public class ImageTileFormat {
    public int width;
    public int height;
    public String extension;
}
