package com.kt.maps.internal;

/**
 * Type of GMapShared's image map spec client field. The spec itself comes from the engine
 * (GMapShared.makeImageMapSpec), so nothing creates a client.
 */
public class ImageMapSpecClient {
}
