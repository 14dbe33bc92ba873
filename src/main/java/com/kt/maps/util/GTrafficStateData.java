package com.kt.maps.util;

/**
 * Traffic states of a list of links, handed back to the engine: value[i] is the
 * {@link com.kt.maps.GMap.GTrafficState} ordinal of the i-th link asked for.
 */
public class GTrafficStateData {
    /**
     * Null until assigned, since the class sets no default.
     */
    public int[] value;
}
