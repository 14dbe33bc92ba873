package com.kt.maps.internal.util;

import com.kt.maps.GMap;
import com.kt.maps.util.GTrafficStateData;

import org.json.JSONArray;

import java.io.IOException;

// SKELETON: to be written (issue 7)
public class GMapTrafficAdaptor {
    public GMapTrafficAdaptor(GMap map) {
    }

    public void setAdaptor(GMap.GTrafficLayerAdaptor adaptor) {
    }

    public void linksLoaded(int[] linkIds) {
    }

    public void linksLoaded(JSONArray linkIds) {
    }

    public GTrafficStateData linksSyncLoaded(int[] linkIds) throws IOException {
        return new GTrafficStateData();
    }

    public GTrafficStateData linksSyncLoaded(JSONArray linkIds) throws IOException {
        return new GTrafficStateData();
    }
}
