package com.kt.maps.model;

/**
 * Names an image or style file for the engine, which reads it through
 * {@link com.kt.maps.internal.NativeHelper#getFileDescriptor(int)}. Made by
 * {@link ResourceDescriptorFactory}.
 */
public class ResourceDescriptor {
    /**
     * For fromResource, an Android resource id such as an R.drawable entry.
     */
    private final int resourceId;

    ResourceDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
