/*
 * A list of ImageTileSet entries plus a profile string, held by ImageTileSpec.
 */
package com.kt.maps.internal.model;

import java.util.List;

public class ImageTileSets {
    public List<ImageTileSet> tileSetList;
    public String profile;
}
