package com.kt.maps.internal.event;

import android.view.MotionEvent;

// SKELETON: to be written (issue 4)
public class TouchEventHandler {
    private final EventManager eventManager;

    public TouchEventHandler(EventManager eventManager) {
        this.eventManager = eventManager;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
