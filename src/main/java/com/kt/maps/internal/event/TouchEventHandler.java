package com.kt.maps.internal.event;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.kt.maps.internal.event.EventManager.UIEvent;

/**
 * Turns the map view's touch events into {@link EventManager} events: the raw touches, the taps,
 * long press and drags that {@link GestureDetector} recognises, and the two-finger gestures
 * (pinch, rotate, tilt and two-finger tap) with the thresholds of {@link GestureConfiguration}.
 */
public class TouchEventHandler {

    /** Two fingers must go down and up within this many milliseconds to make a two-finger tap. */
    private static final int TWOFINGER_TAP_TIMEOUT = 300;

    private final EventManager eventManager;
    private GestureConfiguration configuration;
    private GestureDetector gestureDetector;
    /**
     * Set by the first one-finger scroll and cleared on up or cancel, so each drag sends one
     * DRAGSTART and one DRAGEND.
     */
    private boolean dragging;

    /** Where the two fingers went down: x0, y0, x1, y1. */
    private final float[] twoFingerStart = new float[4];
    private long twoFingerDownTime;
    private boolean twoFingerDown;
    private boolean twoFingerTap;
    private boolean pinching;
    private boolean rotating;
    private boolean tilting;
    /** The span and angle of the last pinch or rotate event, or where the fingers went down. */
    private float lastSpan;
    private float lastAngle;
    private float lastFocusX;
    private float lastFocusY;

    public TouchEventHandler(EventManager eventManager) {
        this.eventManager = eventManager;
    }

    /**
     * Builds the gesture detector with the thresholds for the view's context. The map view calls
     * this on the UI thread when it takes the handler; the detector's timers run on the main
     * looper.
     */
    public void init(Context context) {
        configuration = new GestureConfiguration(context);
        // Must run before the first onTouchEvent, which uses the detector built here.
        gestureDetector = new GestureDetector(configuration, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                eventManager.onTouchEvent(UIEvent.TAP, e.getEventTime(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                eventManager.onTouchEvent(UIEvent.DOUBLETAP, e.getEventTime(), e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                eventManager.onTouchEvent(UIEvent.LONGPRESS, e.getEventTime(), e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent downEvent, MotionEvent currentMoveEvent,
                                    float distanceX, float distanceY) {
                // Two fingers pinch, rotate or tilt instead.
                if (currentMoveEvent.getPointerCount() > 1) {
                    return false;
                }
                // The drag starts where the finger went down, so the engine can tell what it
                // grabbed.
                if (!dragging) {
                    dragging = true;
                    // DRAGSTART carries zero distances; the movement comes in the DRAG event that
                    // follows.
                    eventManager.onDragEvent(downEvent, UIEvent.DRAGSTART, 0, 0);
                }
                eventManager.onDragEvent(currentMoveEvent, UIEvent.DRAG, distanceX, distanceY);
                return true;
            }
        }, new Handler(Looper.getMainLooper()));
    }

    /**
     * Sends the raw touch event, then the gestures it completes.
     *
     * @return always true, so that the view keeps receiving the gesture's events
     */
    public boolean onTouchEvent(MotionEvent event) {
        long time = event.getEventTime();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                eventManager.onTouchEvent(UIEvent.TOUCHSTART, time, event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger down starts two-finger tracking. A third finger neither
                // restarts it nor is looked at, since only pointers 0 and 1 are read.
                if (event.getPointerCount() == 2) {
                    startTwoFingers(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                eventManager.onTouchEvent(UIEvent.TOUCHMOVE, time, event.getX(), event.getY());
                // Once the first of two fingers lifts, twoFingerDown is false, so the remaining
                // finger no longer pinches, rotates or tilts.
                if (twoFingerDown && event.getPointerCount() > 1) {
                    moveTwoFingers(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (twoFingerDown && event.getPointerCount() == 2) {
                    endTwoFingers(time);
                }
                break;
            case MotionEvent.ACTION_UP:
                // No two-finger end is needed here; ACTION_POINTER_UP already ended it when the
                // first of the two fingers lifted.
                eventManager.onTouchEvent(UIEvent.TOUCHEND, time, event.getX(), event.getY());
                endDrag(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                eventManager.onTouchEvent(UIEvent.TOUCHCANCEL, time, event.getX(), event.getY());
                if (twoFingerDown) {
                    // A cancelled touch never counts as a two-finger tap, but gestures under way
                    // still get their end events.
                    twoFingerTap = false;
                    endTwoFingers(time);
                }
                endDrag(event);
                break;
        }
        // Runs after the raw event is sent, so TOUCHSTART and TOUCHEND come before the taps and
        // drags they complete.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void endDrag(MotionEvent event) {
        if (dragging) {
            dragging = false;
            eventManager.onDragEvent(event, UIEvent.DRAGEND, 0, 0);
        }
    }

    private void startTwoFingers(MotionEvent event) {
        twoFingerDown = true;
        twoFingerTap = true;
        twoFingerDownTime = event.getEventTime();
        for (int i = 0; i < 2; i++) {
            twoFingerStart[2 * i] = event.getX(i);
            twoFingerStart[2 * i + 1] = event.getY(i);
        }
        lastSpan = span(event);
        lastAngle = angle(event);
        lastFocusX = (event.getX(0) + event.getX(1)) / 2;
        lastFocusY = (event.getY(0) + event.getY(1)) / 2;
    }

    /**
     * Two fingers moving up or down together, side by side, tilt; otherwise a change of their
     * distance pinches and a turn rotates (by a larger angle once pinching), both at once if need
     * be. Moving beyond the two-finger tap slop rules out a two-finger tap.
     */
    private void moveTwoFingers(MotionEvent event) {
        long time = event.getEventTime();
        float focusX = (event.getX(0) + event.getX(1)) / 2;
        float focusY = (event.getY(0) + event.getY(1)) / 2;
        float span = span(event);
        float angle = angle(event);
        float[] dx = new float[2];
        float[] dy = new float[2];
        for (int i = 0; i < 2; i++) {
            dx[i] = event.getX(i) - twoFingerStart[2 * i];
            dy[i] = event.getY(i) - twoFingerStart[2 * i + 1];
            // Once either finger passes the slop, the tap stays ruled out until two fingers go
            // down again.
            if (Math.hypot(dx[i], dy[i]) > configuration.getTwoFingerTapTouchSlop()) {
                twoFingerTap = false;
            }
        }
        // The kind of gesture is only chosen while none has started. Tilt excludes pinch and
        // rotate until the fingers lift, but pinch and rotate may both run.
        if (!tilting && !pinching && !rotating) {
            float threshold = configuration.getTiltBeginThreshold();
            // Both fingers move the same way vertically (product positive), stay about level, and
            // each moves vertically more than the threshold and more than it moves sideways.
            tilting = dy[0] * dy[1] > 0
                    && Math.abs(event.getY(0) - event.getY(1)) < configuration.getMaxTiltVerticalDistance()
                    && Math.abs(dy[0]) > Math.max(threshold, Math.abs(dx[0]))
                    && Math.abs(dy[1]) > Math.max(threshold, Math.abs(dx[1]));
            if (tilting) {
                eventManager.onTiltEvent(UIEvent.TILTSTART, time, focusX, focusY, 0);
            }
        } else if (tilting) {
            // The movement goes over in pixels at the reference density, so it tilts the same on
            // every screen.
            eventManager.onTiltEvent(UIEvent.TILT, time, focusX, focusY, (focusY - lastFocusY)
                    * GestureConfiguration.TILT_ANGLE_FACTOR / configuration.getTiltAngleFactor());
        }
        if (!tilting) {
            // Until a pinch starts, lastSpan is the span at finger down, so the slop is measured
            // from there. Resetting it makes the first PINCH report scale 1.
            if (!pinching && Math.abs(span - lastSpan) > configuration.getMinSpanSlop()
                    && span > configuration.getMinScalingSpan()) {
                pinching = true;
                lastSpan = span;
                eventManager.onPinchEvent(UIEvent.PINCHSTART, time, focusX, focusY, 1, 0, 0, 0);
            }
            float minAngle = pinching ? GestureConfiguration.MIN_ROTATION_ANGLE_IN_SCALE
                    : GestureConfiguration.MIN_ROTATION_ANGLE;
            // The turn is measured from the angle at finger down until rotation starts. Resetting
            // lastAngle makes the first ROTATE report a turn of 0.
            if (!rotating && Math.abs(turn(lastAngle, angle)) > minAngle) {
                rotating = true;
                lastAngle = angle;
                eventManager.onPinchEvent(UIEvent.ROTATESTART, time, focusX, focusY, 1, 0, 0, 0);
            }
            if (pinching || rotating) {
                // One event carries both. It is ROTATE whenever rotating, even while pinching.
                // Scale is against the last event: a span going from 200 to 220 gives 1.1. The
                // focus delta is last minus current, so fingers moving 10 pixels right give -10.
                eventManager.onPinchEvent(rotating ? UIEvent.ROTATE : UIEvent.PINCH, time, focusX, focusY,
                        pinching ? span / lastSpan : 1, rotating ? turn(lastAngle, angle) : 0,
                        lastFocusX - focusX, lastFocusY - focusY);
            }
            // Updated every event, so scale and turn are increments, not totals since the start.
            if (pinching) {
                lastSpan = span;
            }
            if (rotating) {
                lastAngle = angle;
            }
        }
        // Tracked on every move, even before a gesture starts, so the first TILT or PINCH delta is
        // from the previous move.
        lastFocusX = focusX;
        lastFocusY = focusY;
    }

    /** The first of the two fingers goes up: the gestures end, or it was a two-finger tap. */
    private void endTwoFingers(long time) {
        // A two-finger tap needs no finger past the slop, no gesture started, and the first finger
        // up within 300 ms of the second going down.
        if (twoFingerTap && !pinching && !rotating && !tilting
                && time - twoFingerDownTime < TWOFINGER_TAP_TIMEOUT) {
            eventManager.onTouchEvent(UIEvent.TWOFINGER_TAP, time, lastFocusX, lastFocusY);
        }
        if (pinching) {
            eventManager.onPinchEvent(UIEvent.PINCHEND, time, lastFocusX, lastFocusY, 1, 0, 0, 0);
        }
        if (rotating) {
            eventManager.onPinchEvent(UIEvent.ROTATEEND, time, lastFocusX, lastFocusY, 1, 0, 0, 0);
        }
        if (tilting) {
            eventManager.onTiltEvent(UIEvent.TILTEND, time, lastFocusX, lastFocusY, 0);
        }
        // twoFingerTap is left as it is; startTwoFingers sets it again.
        twoFingerDown = false;
        pinching = false;
        rotating = false;
        tilting = false;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    /** The direction from the first finger to the second, in degrees, clockwise on the screen. */
    private static float angle(MotionEvent event) {
        // Screen y grows downward, so a positive angle is clockwise. The range is -180 to 180.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    /** The turn from one direction to another, in degrees between -180 and 180. */
    private static float turn(float from, float to) {
        // From 170 to -170 the difference is -340, which becomes a turn of 20.
        float degree = to - from;
        if (degree > 180) {
            degree -= 360;
        } else if (degree < -180) {
            degree += 360;
        }
        return degree;
    }
}
