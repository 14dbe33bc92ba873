package com.kt.maps;

// SKELETON: to be written (issue 7)
public class GMapRoadType {
    public void init(GMapShared shared) {
    }
}
