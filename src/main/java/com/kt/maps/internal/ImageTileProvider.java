package com.kt.maps.internal;

import android.content.Context;

import com.kt.maps.internal.model.ImageTileSpec;

// SKELETON: to be written (issue 6)
public class ImageTileProvider {
    public ImageTileProvider(Context context, NativeManager nativeManager, ImageTileSpec spec) {
    }

    public void init() {
    }
}
