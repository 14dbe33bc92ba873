package com.kt.maps.util;

import com.kt.maps.GMap;

// SKELETON: to be written (issue 7)
public class GTrafficManager {
    public GTrafficManager(GMap.GTrafficStateRequestType type) {
    }

    public void deleteCachedLinks() {
    }
}
