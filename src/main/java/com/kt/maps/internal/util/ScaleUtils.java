package com.kt.maps.internal.util;

import android.content.Context;
import android.util.TypedValue;

public final class ScaleUtils {

    private ScaleUtils() {
    }

    /**
     * @return dp in pixels on the context's display
     */
    public static float convertDp(float dp, Context context) {
        // For example, 10 dp is 30 px at density 3.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
