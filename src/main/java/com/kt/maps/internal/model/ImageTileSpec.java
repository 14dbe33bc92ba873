package com.kt.maps.internal.model;

/**
 * How image tiles are laid out and named, as the engine describes them (GMapShared.makeImageMapSpec).
 */
public class ImageTileSpec {
    public ImageTileBoundingBox boundingBox;
    public ImageTileOrigin origin;
    public ImageTileFormat tileFormat;
    public ImageTileSets tileSets;
    public boolean isHex;
}
