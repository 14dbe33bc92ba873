package com.kt.maps.internal.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids for overlays, unique within the process. The engine reports taps and drags by these ids.
 */
public final class UUID {

    /**
     * Starts at 0, so the first id is 1; after Integer.MAX_VALUE the ids turn negative.
     */
    private static final AtomicInteger lastId = new AtomicInteger();

    private UUID() {
    }

    public static int genId() {
        return lastId.incrementAndGet();
    }
}
