package com.kt.maps.model;

import android.app.Activity;

import com.kt.maps.R;

public final class ResourceDescriptorFactory {

    /**
     * The activity of the map being shown; GMap sets it when it is built and clears it on destroy.
     */
    private static Activity activity;

    private ResourceDescriptorFactory() {
    }

    /**
     * Static, so it holds one activity at a time; a second map replaces the first.
     */
    public static void setActivity(Activity activity) {
        ResourceDescriptorFactory.activity = activity;
    }

    public static ResourceDescriptor fromResource(int resourceId) {
        return new ResourceDescriptor(resourceId);
    }

    public static ResourceDescriptor defaultMarkerIcon() {
        // The SDK's own marker image.
        return fromResource(R.drawable.com_kt_maps_default_marker);
    }
}
