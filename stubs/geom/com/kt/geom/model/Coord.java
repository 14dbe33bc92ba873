/*
 * Stand-in for the separate com.kt.geom geometry library, which can't be had here: only what the
 * map library calls.
 */
package com.kt.geom.model;

/**
 * A coordinate in some reference system. UTMK is the only one here.
 */
public abstract class Coord {
}
