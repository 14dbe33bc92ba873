package com.kt.maps.util;

import android.os.Looper;

public final class AndroidUtil {

    private AndroidUtil() {
    }

    /**
     * @throws IllegalStateException when called off the main thread
     */
    public static void checkUiThread() {
        // Compares loopers, so a background thread with a Looper of its own still throws.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the UI thread");
        }
    }
}
