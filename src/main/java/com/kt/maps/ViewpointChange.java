/*
 * Records camera moves as a list of deferred calls on the engine's layer manager and replays them
 * when a map applies the change. Builder collects one Operation per call, and build freezes a copy
 * of that list. Each static factory is a one-operation shortcut through the builder. apply fetches
 * the map's layer manager, runs every operation in the order it was added, and then calls update
 * once with the duration, timing, bounce and optional listener. Because update comes last, the
 * engine shows only the combined end state.
 */
package com.kt.maps;

import com.kt.geom.model.Bounds;
import com.kt.geom.model.Coord;
import com.kt.maps.internal.layer.LayerManager;
import com.kt.maps.model.Point;
import com.kt.maps.model.Viewpoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A move of the camera, handed to {@link GMap#change}, {@link GMap#animate} or
 * {@link GMap#moveTo}. The engine takes the operations in order and shows their end result,
 * at once or as one animation. Several operations go into one change through {@link #builder()}.
 */
public final class ViewpointChange {

    /**
     * An Operation is one layer manager call whose arguments were captured when the builder method
     * ran.
     */
    private interface Operation {
        void run(LayerManager layerManager);
    }

    /**
     * This list is only iterated, never changed, so the same change can be applied again and
     * replays every operation each time.
     */
    private final List<Operation> operations;

    private ViewpointChange(List<Operation> operations) {
        this.operations = operations;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each factory builds a change with exactly one operation. Use builder() to combine several
     * operations.
     */
    public static ViewpointChange moveTo(Viewpoint viewpoint) {
        return builder().moveTo(viewpoint).build();
    }

    public static ViewpointChange panTo(Coord center) {
        return builder().panTo(center).build();
    }

    /**
     * @param dx pixels to the right
     * @param dy pixels down
     */
    public static ViewpointChange panBy(float dx, float dy) {
        return builder().panBy(dx, dy).build();
    }

    public static ViewpointChange zoomTo(float zoom) {
        return builder().zoomTo(zoom).build();
    }

    public static ViewpointChange zoomBy(float amount) {
        return builder().zoomBy(amount).build();
    }

    public static ViewpointChange zoomIn() {
        return builder().zoomIn().build();
    }

    public static ViewpointChange zoomOut() {
        return builder().zoomOut().build();
    }

    public static ViewpointChange rotateTo(float degree) {
        return builder().rotateTo(degree).build();
    }

    public static ViewpointChange rotateBy(float degree) {
        return builder().rotateBy(degree).build();
    }

    public static ViewpointChange tiltTo(float degree) {
        return builder().tiltTo(degree).build();
    }

    public static ViewpointChange tiltBy(float degree) {
        return builder().tiltBy(degree).build();
    }

    /**
     * Shows the bounds as large as they fit in the view, with padding pixels left around them.
     */
    public static ViewpointChange fitBounds(Bounds bounds, int padding) {
        return builder().fitBounds(bounds, padding).build();
    }

    void apply(GMap map, int duration, GMap.AnimationTiming timing, float bounce) {
        // The operations only set up the target; update is what makes the engine show it, here
        // with no completion listener.
        run(map).update(duration, timing, bounce);
    }

    void apply(GMap map, int duration, GMap.AnimationTiming timing, float bounce,
               GMap.OnAnimationCompleteListener listener) {
        // This is the same as the other apply, but the listener is passed to update so the caller
        // hears when the move ends.
        run(map).update(duration, timing, bounce, listener);
    }

    private LayerManager run(GMap map) {
        // Order matters here. For example, builder().pivot(p).zoomIn() sets the pivot before the
        // zoom runs, so the zoom keeps p in place, while the reverse order zooms first. With an
        // empty list, only update runs.
        LayerManager layerManager = map.getNativeManager().getLayerManager();
        for (Operation operation : operations) {
            operation.run(layerManager);
        }
        return layerManager;
    }

    /**
     * Collects operations for one change, in the order they are to run.
     */
    public static final class Builder {
        /**
         * This list grows with each builder call and is never cleared.
         */
        private final List<Operation> operations = new ArrayList<Operation>();

        private Builder() {
        }

        public ViewpointChange build() {
            // The copy keeps built changes independent. For example, building after panTo, then
            // adding zoomIn and building again, gives one change with 1 operation and one with 2.
            return new ViewpointChange(new ArrayList<Operation>(operations));
        }

        private Builder add(Operation operation) {
            // Returning this lets calls be chained.
            operations.add(operation);
            return this;
        }

        public Builder moveTo(final Viewpoint viewpoint) {
            // The operation keeps the Viewpoint object itself and hands it to the layer manager
            // only when the change is applied.
            return add(new Operation() {
                @Override
                public void run(LayerManager layerManager) { layerManager.moveTo(viewpoint); }
            });
        }

        public Builder panTo(final Coord center) {
            return add(new Operation() {
                @Override
                public void run(LayerManager layerManager) { layerManager.panTo(center); }
            });
        }

        public Builder panBy(final float dx, final float dy) {
            return add(new Operation() {
                @Override
                public void run(LayerManager layerManager) { layerManager.panBy(dx, dy); }
            });
        }

        public Builder zoomTo(final float zoom) {
            return add(new Operation() {
                @Override
                public void run(LayerManager layerManager) { layerManager.zoomTo(zoom); }
            });
        }

        public Builder zoomBy(final float amount) {
            return add(new Operation() {
                @Override
                public void run(LayerManager layerManager) { layerManager.zoomBy(amount); }
            });
        }

        public Builder zoomIn() {
            return add(new Operation() {
                @Override
                public void run(LayerManager layerManager) { layerManager.zoomIn(); }
            });
        }

        public Builder zoomOut() {
            return add(new Operation() {
                @Override
                public void run(LayerManager layerManager) { layerManager.zoomOut(); }
            });
        }

        public Builder rotateTo(final float degree) {
            return add(new Operation() {
                @Override
                public void run(LayerManager layerManager) { layerManager.rotateTo(degree); }
            });
        }

        public Builder rotateBy(final float degree) {
            return add(new Operation() {
                @Override
                public void run(LayerManager layerManager) { layerManager.rotateBy(degree); }
            });
        }

        public Builder tiltTo(final float degree) {
            return add(new Operation() {
                @Override
                public void run(LayerManager layerManager) { layerManager.tiltTo(degree); }
            });
        }

        public Builder tiltBy(final float degree) {
            return add(new Operation() {
                @Override
                public void run(LayerManager layerManager) { layerManager.tiltBy(degree); }
            });
        }

        public Builder fitBounds(final Bounds bounds, final int padding) {
            // bounds and padding are captured together and passed in one call, so padding applies
            // only to this fit.
            return add(new Operation() {
                @Override
                public void run(LayerManager layerManager) { layerManager.fitBounds(bounds, padding); }
            });
        }

        /**
         * Sets the point on the view, in pixels, that later zoom and rotate operations keep in
         * place.
         */
        public Builder pivot(final Point pivot) {
            // pivot is queued like any other operation rather than set at once, so only zoom and
            // rotate operations added after it see it.
            return add(new Operation() {
                @Override
                public void run(LayerManager layerManager) { layerManager.setPivot(pivot); }
            });
        }

        public Builder fullAnimationUpdate(final boolean fullAnimationUpdate) {
            // This flag reaches the layer manager in sequence with the moves, before update runs.
            return add(new Operation() {
                @Override
                public void run(LayerManager layerManager) { layerManager.setFullAnimationUpdate(fullAnimationUpdate); }
            });
        }
    }
}
