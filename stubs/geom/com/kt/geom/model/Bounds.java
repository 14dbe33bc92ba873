/*
 * Stand-in for the separate com.kt.geom geometry library, which can't be had here: only what the
 * map library calls.
 */
package com.kt.geom.model;

/**
 * A rectangle in some reference system. UTMKBounds is the only one here.
 */
public abstract class Bounds {
}
