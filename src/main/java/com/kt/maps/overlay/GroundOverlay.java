/*
 * Binds an image to a bounds area through a native object. Bounds are converted to UTMKBounds for
 * native, and the image comes either as a ResourceDescriptor or as a Bitmap with a key. Each
 * setter rejects null with NullPointerException, caches the Java value where it has a field, and
 * calls native. The overlay counts as prepared once bounds exist and either kind of image has been
 * set, though requirePrepared checks only bounds.
 */
package com.kt.maps.overlay;

import android.graphics.Bitmap;

import com.kt.geom.model.Bounds;
import com.kt.geom.model.UTMKBounds;
import com.kt.maps.model.ResourceDescriptor;

public class GroundOverlay extends Overlay {

    private Bounds bounds;
    private ResourceDescriptor image;
    /**
     * Records that setImage(Bitmap, String) ran, because that path leaves the image field null.
     */
    private boolean bitmapImageSet;

    public GroundOverlay() {
        // No defaults are applied, so a new overlay has neither bounds nor image.
        nativeHandle = nativeCreate(id);
    }

    public GroundOverlay(GroundOverlayOptions options) {
        this();
        setOptions(options);
    }

    @Override
    public boolean isPrepared() {
        return (bounds != null && (image != null || bitmapImageSet));
    }

    @Override
    protected boolean requirePrepared() {
        if (bounds == null) {
            throw new IllegalStateException("bounds is not set");
        }

        return true;
    }

    public void setOptions(GroundOverlayOptions options) {
        super.setOptions(options);

        if (options.isBoundsSet()) {
            setBounds(options.getBounds());
        }

        // Only ResourceDescriptor images come through options; a Bitmap must be set afterwards
        // with setImage(Bitmap, String).
        if (options.isImageSet()) {
            setImage(options.getImage());
        }
    }

    public Bounds getBounds() {
        requireNotRecycled();
        return bounds;
    }

    public void setBounds(Bounds bounds) {
        requireNotRecycled();
        if (bounds == null) {
            throw new NullPointerException("bounds");
        }
        this.bounds = bounds;
        // The Java field keeps the caller's Bounds; only the native side gets the UTMKBounds
        // conversion.
        nativeSetBounds(nativeHandle, UTMKBounds.valueOf(bounds));
    }

    public ResourceDescriptor getImage() {
        requireNotRecycled();
        return image;
    }

    public void setImage(ResourceDescriptor image) {
        requireNotRecycled();
        if (image == null) {
            throw new NullPointerException("image");
        }
        this.image = image;
        nativeSetImage(nativeHandle, image);
    }

    /**
     * The Bitmap variant does not update the image field, so getImage ignores images set this way;
     * isPrepared counts them.
     */
    public void setImage(Bitmap image, String key) {
        requireNotRecycled();
        if (image == null) {
            throw new NullPointerException("image");
        }
        nativeSetBitmapImage(nativeHandle, image, key);
        bitmapImageSet = true;
    }

    private static native long nativeCreate(int id);
    private static native void nativeDelete(long handle);
    private static native void nativeSetBounds(long handle, UTMKBounds bounds);
    private static native void nativeSetImage(long handle, ResourceDescriptor image);
    private static native void nativeSetBitmapImage(long handle, Bitmap bitmap, String key);
}
