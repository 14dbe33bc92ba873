/*
 * Converts fixed gesture thresholds into pixel values for the current display, once per
 * construction. Each base value is multiplied by the screen density, or by 1.5 times the density
 * on extra-large layouts, and then rounded to an int. The getters return these stored results, and
 * the quick-scale flag comes from the app's target SDK.
 */
package com.kt.maps.internal.event;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.kt.maps.internal.util.Logger;

/**
 * Configuration values for event
 */
public class GestureConfiguration {

    /**
     * Base values before scaling. The derived constants use integer division, so
     * TILT_BEGIN_THRESHOLD is 8 / 4 = 2 and TWOFINGER_TAP_TOUCH_SLOP is 4 before density is
     * applied.
     */
    private static final int TOUCH_SLOP = 8;
    private static final int DOUBLE_TAP_TOUCH_SLOP = TOUCH_SLOP;
    private static final int DOUBLE_TAP_SLOP = 100;
    private static final int TWOFINGER_TAP_TOUCH_SLOP = TOUCH_SLOP / 2;
    private static final int MIN_SCALING_TOUCH_MAJOR = 48;
    private static final int MIN_SCALING_SPAN = 27;
    private static final int MIN_SPAN_SLOP = 15;
    private static final int LONGPRESS_TOUCH_SLOP = 63;
    private static final int LONGPRESS_SLOP = 250;
    private static final int TILT_BEGIN_THRESHOLD = TOUCH_SLOP / 4;
    private static final int MAX_TILT_VERTICAL_DISTANCE = 150;
    private static final int MAXIMUM_FLING_VELOCITY = 8000;
    /**
     * These public angle constants are not scaled by density. MIN_ROTATION_ANGLE_IN_SCALE works
     * out to 4 × 6.25 = 25.
     */
    public static final float MIN_ROTATION_ANGLE = 4F;
    public static final float MIN_ROTATION_ANGLE_IN_SCALE = MIN_ROTATION_ANGLE * 6.25F;
    public static final int TILT_ANGLE_FACTOR = 100;

    private final int minScalingTouchMajor;
    private final int minScalingSpan;
    private final int touchSlop;
    private final int doubleTapTouchSlop;
    private final int doubleTapSlop;
    private final int tiltBeginThreshold;
    private final int maxTiltVerticalDistance;
    private final int longpressTouchSlop;
    private final int longpressSlop;
    private final boolean quickScaleEnabled;
    private final int twoFingerTapTouchSlop;
    private final int minSpanSlop;
    private final int tiltAngleFactor;
    private final int maximumFlingVelocity;

    public GestureConfiguration(Context context) {
        Resources res = context.getResources();
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        Configuration configuration = res.getConfiguration();

        float density = displayMetrics.density;
        float sizeAndDensity;

        // Extra-large layouts get an extra factor of 1.5, so density 2.0 becomes 3.0 and every
        // threshold below grows by half again.
        if (configuration.isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
            sizeAndDensity = density * 1.5f;
        } else {
            sizeAndDensity = density;
        }

        // Adding 0.5 before the int cast rounds non-negative values to the nearest whole pixel.
        // For example, MIN_SPAN_SLOP 15 at density 1.5 gives 22.5 + 0.5 = 23.0, which becomes 23
        // instead of truncating to 22.
        minSpanSlop = (int) (MIN_SPAN_SLOP * sizeAndDensity + 0.5f);
        minScalingTouchMajor = (int) (MIN_SCALING_TOUCH_MAJOR * sizeAndDensity + 0.5f);
        minScalingSpan = (int) (MIN_SCALING_SPAN * sizeAndDensity + 0.5f);
        touchSlop = (int) (TOUCH_SLOP * sizeAndDensity + 0.5f);
        doubleTapTouchSlop = (int) (DOUBLE_TAP_TOUCH_SLOP * sizeAndDensity + 0.5f);
        doubleTapSlop = (int) (DOUBLE_TAP_SLOP * sizeAndDensity + 0.5f);
        tiltBeginThreshold = (int) (TILT_BEGIN_THRESHOLD * sizeAndDensity + 0.5f);
        maxTiltVerticalDistance = (int) (MAX_TILT_VERTICAL_DISTANCE * sizeAndDensity + 0.5f);
        longpressTouchSlop = (int) (LONGPRESS_TOUCH_SLOP * sizeAndDensity + 0.5f);
        longpressSlop = (int) (LONGPRESS_SLOP * sizeAndDensity + 0.5f);
        twoFingerTapTouchSlop = (int) (TWOFINGER_TAP_TOUCH_SLOP * sizeAndDensity + 0.5f);
        tiltAngleFactor = (int) (TILT_ANGLE_FACTOR * sizeAndDensity + 0.5f);
        // The fling limit is scaled like the distances, so 8000 at density 2 becomes 16000.
        maximumFlingVelocity = (int) (MAXIMUM_FLING_VELOCITY * sizeAndDensity + 0.5f);

        // This depends on the app's target SDK and not on the device: it is true only when
        // targetSdkVersion is above 18.
        quickScaleEnabled = context.getApplicationInfo().targetSdkVersion > 18;

        Logger.d(GestureConfiguration.class, "density: {}, sizeAndDensity: {}", density, sizeAndDensity);
    }

    /**
     * Every getter returns a value fixed at construction, so a change in density or screen layout
     * needs a new instance.
     */
    public int getTiltAngleFactor() {
        return tiltAngleFactor;
    }

    public int getMinScalingTouchMajor() {
        return minScalingTouchMajor;
    }

    public int getMinScalingSpan() {
        return minScalingSpan;
    }

    public int getTouchSlop() {
        return touchSlop;
    }

    public int getDoubleTapTouchSlop() {
        return doubleTapTouchSlop;
    }

    public int getDoubleTapSlop() {
        return doubleTapSlop;
    }

    public int getMaxTiltVerticalDistance() {
        return maxTiltVerticalDistance;
    }

    public int getLongpressTouchSlop() {
        return longpressTouchSlop;
    }

    public int getLongpressSlop() {
        return longpressSlop;
    }

    public boolean isQuickScaleEnabled() {
        return quickScaleEnabled;
    }

    public int getTiltBeginThreshold() {
        return tiltBeginThreshold;
    }

    public int getTwoFingerTapTouchSlop() {
        return twoFingerTapTouchSlop;
    }

    public int getMinSpanSlop() {
        return minSpanSlop;
    }

    public int getMaximumFlingVelocity() {
        return maximumFlingVelocity;
    }
}
