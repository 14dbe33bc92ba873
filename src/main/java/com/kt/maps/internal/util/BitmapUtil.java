package com.kt.maps.internal.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public final class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * Measures and lays out a detached view at its wanted size and draws it into a new bitmap.
     */
    public static Bitmap getViewBitmap(View view) {
        // UNSPECIFIED lets the view take whatever size its content wants.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // A zero measured width or height makes createBitmap throw; ARGB_8888 keeps transparency.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
