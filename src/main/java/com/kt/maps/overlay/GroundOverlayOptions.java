/*
 * Holds optional bounds and image for a GroundOverlay. Each stays null until set through its
 * chained setter, and GroundOverlay.setOptions reads it only when its isSet check passes.
 */
package com.kt.maps.overlay;

import com.kt.geom.model.Bounds;
import com.kt.maps.model.ResourceDescriptor;
import com.kt.maps.util.LangUtil;

/**
 * {@link GroundOverlay} 생성에 필요한 옵션입니다.
 *
 */
public class GroundOverlayOptions extends OverlayOptions {

    private Bounds bounds;
    private ResourceDescriptor image;

    @Override
    public GroundOverlayOptions visible(boolean visible) {
        super.visible(visible);
        return this;
    }

    public boolean isBoundsSet() {
        return (bounds != null);
    }

    public Bounds getBounds() {
        return LangUtil.checkSet(bounds, "bounds");
    }

    public GroundOverlayOptions bounds(Bounds bounds) {
        // Storing null here makes isBoundsSet false, so setOptions skips bounds rather than
        // reaching GroundOverlay's null check.
        this.bounds = bounds;
        return this;
    }

    public boolean isImageSet() {
        return (image != null);
    }

    public ResourceDescriptor getImage() {
        return LangUtil.checkSet(image, "image");
    }

    public GroundOverlayOptions image(ResourceDescriptor image) {
        this.image = image;
        return this;
    }
}
