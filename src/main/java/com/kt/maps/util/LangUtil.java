package com.kt.maps.util;

import java.util.List;

public final class LangUtil {

    private LangUtil() {
    }

    /**
     * Returns the value of an option, or throws when it was never set.
     *
     * @throws IllegalStateException if value is null
     */
    public static <T> T checkSet(T value, String name) {
        if (value == null) {
            throw new IllegalStateException(name + " is not set");
        }
        return value;
    }

    /**
     * Unboxes each element in list order; a null element throws NullPointerException, and an empty
     * list gives an empty array.
     */
    public static float[] toArray(List<Float> list) {
        float[] result = new float[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }
}
