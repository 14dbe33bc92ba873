/*
 * Turns a stream of MotionEvents into down, tap, double-tap, long-press, scroll and fling
 * callbacks, driven by onTouchEvent and by delayed messages on an internal Handler. onTouchEvent
 * keeps per-gesture flags and copies of the last down and up events. ACTION_DOWN posts TAP and
 * LONG_PRESS messages; when GestureHandler later receives them, it confirms a single tap or calls
 * dispatchLongPress. Movement, extra pointers, UP and CANCEL remove those messages before they
 * fire. Thresholds come from a GestureConfiguration and are squared once in init, so distances are
 * compared without square roots.
 */
package com.kt.maps.internal.event;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.kt.maps.internal.util.Logger;

/**
 * Custom implementation of default GestureDetector
 * This uses some extra information to detect gesture
 */
public class GestureDetector {

    /**
     * All timeouts are in milliseconds. A long press fires at down time plus TAP_TIMEOUT +
     * LONGPRESS_TIMEOUT = 680 ms. DOUBLE_TAP_TIMEOUT is both the delay before a single tap is
     * confirmed and the longest gap allowed between a first up and a second down.
     */
    private static final int TWOFINGER_TIMEOUT = 300;
    private static final int LONGPRESS_TIMEOUT = 500;
    private static final int TAP_TIMEOUT = 180;
    private static final int DOUBLE_TAP_TIMEOUT = 300;
    private static final int DOUBLE_TAP_MIN_TIME = 40;

    // constants for Message.what used by GestureHandler below
    private static final int LONG_PRESS = 1;
    private static final int TAP = 2;
    /**
     * No case in handleMessage handles TWOFINGER. The detector only checks whether a TWOFINGER
     * message is pending through hasMessages, so it works purely as a timer.
     */
    private static final int TWOFINGER = 3;

    private final Handler mHandler;
    private final OnGestureListener mListener;
    /**
     * While this is null, no TAP message is posted and double taps are never detected.
     */
    private OnDoubleTapListener mDoubleTapListener;

    /**
     * The three slop values are stored squared for comparison with squared distances.
     * longPressSlop and longPressTouchSlop are stored exactly as the configuration gives them.
     */
    private int touchSlopSquare;
    private int doubleTapTouchSlopSquare;
    private int doubleTapSlopSquare;
    private int longPressSlop;
    private int longPressTouchSlop;
    private boolean stillDown;
    /**
     * Set when the TAP timer fires while the finger is still down; the following UP then reports
     * onSingleTapConfirmed directly.
     */
    private boolean deferConfirmSingleTap;
    private boolean longPressInProgress;
    /**
     * These region flags become true on each DOWN and are cleared once the focus moves past the
     * matching slop or a gesture is cancelled.
     */
    private boolean alwaysInTapRegion;
    private boolean alwaysInDoubleTapRegion;
    private boolean alwaysInLongPressRegion;

    /**
     * Both events are private copies from MotionEvent.obtain, owned by this detector and recycled
     * when replaced.
     */
    private MotionEvent currentDownEvent;
    private MotionEvent previousUpEvent;

    private boolean isDoubleTapping;

    /**
     * lastFocus is the focus at the last reported scroll and yields the step deltas. downFocus is
     * the focus at the last DOWN or POINTER_UP and yields the total displacement that is checked
     * against the slops.
     */
    private float lastFocusX;
    private float lastFocusY;
    private float downFocusX;
    private float downFocusY;

    private int maximumFlingVelocity;
    private int minimumFlingVelocity;

    private VelocityTracker mVelocityTracker;

    public static interface OnDoubleTapListener {
        boolean onSingleTapConfirmed(MotionEvent e);
        boolean onDoubleTap(MotionEvent e);
        boolean onDoubleTapEvent(MotionEvent e);
    }

    public static interface OnGestureListener {

        boolean onDown(MotionEvent e);

        void onShowPress(MotionEvent e);

        boolean onSingleTapUp(MotionEvent e);

        boolean onScroll(MotionEvent downEvent, MotionEvent currentMoveEvent,
                         float distanceX, float distanceY);

        void onLongPress(MotionEvent e);

        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                        float velocityY);
    }

    /**
     * Every callback does nothing or returns false, so a subclass overrides only what it needs.
     * Because it implements both interfaces, passing one to the constructor also registers it for
     * double-tap callbacks.
     */
    public static class SimpleOnGestureListener implements OnGestureListener, OnDoubleTapListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent downEvent, MotionEvent currentMoveEvent,
                                float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }
    }

    /**
     * Creates a GestureDetector with the supplied listener.
     * This constructor is the same as calling
     * {@link #GestureDetector(GestureConfiguration, OnGestureListener, Handler)}
     * with a null handler.
     *
     * @param configuration the gesture configuration
     * @param listener the listener invoked for all the callbacks, this must
     * not be null.
     *
     * @throws NullPointerException if {@code listener} is null.
     */
    public GestureDetector(GestureConfiguration configuration, OnGestureListener listener) {
        this(configuration, listener, null);
    }

    /**
     * A non-static inner class, so its messages read and change this detector's fields. They run
     * on the looper chosen in the constructor.
     */
    @SuppressLint("HandlerLeak")
    private class GestureHandler extends Handler {

        GestureHandler() {
            super();
        }

        GestureHandler(Handler handler) {
            super(handler.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // A TAP message reaches here only if no second DOWN removed it within
            // DOUBLE_TAP_TIMEOUT, which makes the tap a confirmed single tap.
            switch (msg.what) {
                case LONG_PRESS:
                    dispatchLongPress();
                    break;
                case TAP:
                    // If the user's finger is currently down,
                    // do not count it as a confirmed tap
                    if (mDoubleTapListener != null) {
                        if (!stillDown) {
                            mDoubleTapListener.onSingleTapConfirmed(currentDownEvent);
                        } else {
                            deferConfirmSingleTap = true;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Creates a GestureDetector with the supplied listener.
     * Without a handler, this constructor may only be used from a
     * {@link Thread} that has called {@link android.os.Looper#prepare()}.
     *
     * @param configuration the gesture configuration
     * @param listener the listener invoked for all the callbacks, this must
     * not be null.
     * @param handler the handler that will allow you to post message.
     *
     * @throws NullPointerException if {@code listener} is null.
     */
    public GestureDetector(GestureConfiguration configuration, OnGestureListener listener, Handler handler) {
        // The supplied handler only lends its looper. Messages still go to a new GestureHandler so
        // that handleMessage sees them.
        if (handler != null) {
            mHandler = new GestureHandler(handler);
        } else {
            mHandler = new GestureHandler();
        }

        mListener = listener;

        // A listener that implements both interfaces also becomes the double-tap listener;
        // setOnDoubleTapListener(null) can turn that off later.
        if (listener instanceof OnDoubleTapListener) {
            setOnDoubleTapListener((OnDoubleTapListener) listener);
        }

        init(configuration);
    }

    private void init(GestureConfiguration configuration) {
        if (mListener == null) {
            throw new NullPointerException("OnGestureListener must not be null");
        }

        final int touchSlop = configuration.getTouchSlop();
        final int doubleTapTouchSlop = configuration.getDoubleTapTouchSlop();
        final int doubleTapSlop = configuration.getDoubleTapSlop();

        // For example, a touchSlop of 16 px gives touchSlopSquare 256, so the focus must move more
        // than 16 px from the down point before scrolling starts.
        this.touchSlopSquare = touchSlop * touchSlop;
        this.doubleTapTouchSlopSquare = doubleTapTouchSlop * doubleTapTouchSlop;
        this.doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
        this.longPressSlop = configuration.getLongpressSlop();
        this.longPressTouchSlop = configuration.getLongpressTouchSlop();
        this.maximumFlingVelocity = configuration.getMaximumFlingVelocity();
    }

    /**
     * Sets the listener which will be called for double-tap and related
     * gestures.
     *
     * @param onDoubleTapListener the listener invoked for all the callbacks, or
     * null to stop listening for double-tap gestures.
     */
    public void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener) {
        mDoubleTapListener = onDoubleTapListener;
    }

    /**
     * Analyzes the given motion event and if applicable triggers the
     * appropriate callbacks on the {@link OnGestureListener} supplied.
     *
     * @param ev The current motion event.
     * @return true if the {@link OnGestureListener} consumed the event,
     *              else false.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();

        // The tracker is created lazily here and recycled on UP or CANCEL, so each gesture
        // measures velocity from fresh samples.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        boolean handled = false;

        // The focus is the mean of all pointers, leaving out the one lifting on POINTER_UP. With
        // pointers at x 100, 200 and 300 and index 2 lifting, focusX is 300 / 2 = 150.
        final int pointerUp =
                (action == MotionEvent.ACTION_POINTER_UP) ? ev.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        final int count = ev.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (pointerUp == i) {
                continue;
            }
            sumX += ev.getX(i);
            sumY += ev.getY(i);
        }
        final int div = action == MotionEvent.ACTION_POINTER_UP ? count - 1 : count;
        final float focusX = sumX / div;
        final float focusY = sumY / div;

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Cancel long press and taps
                cancelTaps();
                break;
            case MotionEvent.ACTION_DOWN:
                // A pending TAP means the previous tap is still inside DOUBLE_TAP_TIMEOUT. It is
                // removed in every case, so this new down stops that tap from being confirmed.
                if (mDoubleTapListener != null) {
                    boolean hadTapMessage = mHandler.hasMessages(TAP);
                    if (hadTapMessage) mHandler.removeMessages(TAP);
                    // The previous tap becomes a double tap only with its down and up events, a
                    // pending TAP, and a passing isConsideredDoubleTap. Otherwise a new TAP is
                    // posted, and it confirms this tap 300 ms later unless another down arrives
                    // first.
                    if ((currentDownEvent != null)
                            && (previousUpEvent != null)
                            && hadTapMessage
                            && isConsideredDoubleTap(currentDownEvent, previousUpEvent, ev)) {
                        // This is a second tap
                        isDoubleTapping = true;
                        // Give a callback with the first tap of the double-tap
                        handled |= mDoubleTapListener.onDoubleTap(currentDownEvent);
                        // Give a callback with down event of the double-tap
                        handled |= mDoubleTapListener.onDoubleTapEvent(ev);
                    } else {
                        // This is a first tap
                        mHandler.sendEmptyMessageDelayed(TAP, DOUBLE_TAP_TIMEOUT);
                    }
                }

                lastFocusX = focusX;
                downFocusX = focusX;
                lastFocusY = focusY;
                downFocusY = focusY;
                if (currentDownEvent != null) {
                    currentDownEvent.recycle();
                }
                currentDownEvent = MotionEvent.obtain(ev);
                alwaysInTapRegion = true;
                alwaysInDoubleTapRegion = true;
                stillDown = true;
                longPressInProgress = false;
                alwaysInLongPressRegion = true;
                deferConfirmSingleTap = false;
                mHandler.removeMessages(LONG_PRESS);
                // The long press is timed from the event's down time and not from now. With
                // downTime 1000, LONG_PRESS fires at uptime 1680.
                long longPressTimeout = TAP_TIMEOUT + LONGPRESS_TIMEOUT;
                mHandler.sendEmptyMessageAtTime(LONG_PRESS, currentDownEvent.getDownTime()
                        + longPressTimeout);
                handled |= mListener.onDown(ev);
                break;

            case MotionEvent.ACTION_MOVE:
                // Each delta is previous minus current, so a focus moving right by 10 px gives dx
                // = -10, and onScroll receives it with that sign.
                final float dx = lastFocusX - focusX;
                final float dy = lastFocusY - focusY;
                if (isDoubleTapping) {
                    // Give the move events of the double-tap
                    handled |= mDoubleTapListener.onDoubleTapEvent(ev);
                } else if (mHandler.hasMessages(TWOFINGER)) {
                    // Ignore moves shortly after a pointer went up
                } else {
                    // Total displacement since downFocus is truncated to ints and squared once,
                    // then compared with all three squared limits below.
                    int deltaX = (int) (focusX - downFocusX);
                    int deltaY = (int) (focusY - downFocusY);
                    int distance = (deltaX * deltaX) + (deltaY * deltaY);
                    // In the tap region, or during a long press, scrolling starts only past touch
                    // slop. The first scroll leaves the tap region and cancels pending TAP and
                    // LONG_PRESS. Since lastFocus still equals downFocus, that first delta covers
                    // the whole move: with touchSlopSquare 256, a move to (10,13) gives 269 and
                    // scrolls with dx = -10 and dy = -13.
                    if (longPressInProgress
                            || alwaysInTapRegion) {
                        if (distance > touchSlopSquare) {
                            handled = mListener.onScroll(currentDownEvent, ev, dx, dy);
                            lastFocusX = focusX;
                            lastFocusY = focusY;
                            if (alwaysInTapRegion) {
                                alwaysInTapRegion = false;
                                mHandler.removeMessages(TAP);
                                mHandler.removeMessages(LONG_PRESS);
                            }
                        }
                    } else if (Math.abs(dx) >= 1.0f || Math.abs(dy) >= 1.0f) {
                        Logger.d(GestureDetector.class, "scroll: {},{}", dx, dy);
                        handled = mListener.onScroll(currentDownEvent, ev, dx, dy);
                        lastFocusX = focusX;
                        lastFocusY = focusY;
                    }

                    // Once cleared, this stays false until the next DOWN, and
                    // isConsideredDoubleTap then rejects the next tap.
                    if (alwaysInDoubleTapRegion) {
                        if (distance > doubleTapTouchSlopSquare) {
                            alwaysInDoubleTapRegion = false;
                        }
                    }

                    if (!longPressInProgress && alwaysInLongPressRegion) {
                        Logger.d("LongPress", "distance: {}", distance);
                        // longPressSlop is compared with the squared distance as stored. With
                        // longPressSlop 500, a displacement of 22 px (484) keeps the long press
                        // pending and 23 px (529) cancels it.
                        if (distance > longPressSlop) {
                            mHandler.removeMessages(LONG_PRESS);
                            alwaysInLongPressRegion = false;
                        } else {
                            int scrollDistance = (int) (dx*dx + dy*dy);
                            Logger.d("LongPress", "scrollDistance: {}", scrollDistance);
                            // A large single step also removes the timer, but leaves
                            // alwaysInLongPressRegion set.
                            if (scrollDistance > longPressTouchSlop) {
                                mHandler.removeMessages(LONG_PRESS);
                            } else if (currentDownEvent == null) {
                                throw new NullPointerException("mCurrentDownEvent is null");
                            }
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                stillDown = false;
                MotionEvent currentUpEvent = MotionEvent.obtain(ev);
                // Exactly one branch runs: it ends a double tap, ends a long press without a tap
                // or fling, reports a tap (confirming it now if the TAP timer already fired while
                // down), or checks for a fling.
                if (isDoubleTapping) {
                    // Finally, give the up event of the double-tap
                    handled |= mDoubleTapListener.onDoubleTapEvent(ev);
                } else if (longPressInProgress) {
                    mHandler.removeMessages(TAP);
                    longPressInProgress = false;
                } else if (alwaysInTapRegion) {
                    handled = mListener.onSingleTapUp(ev);
                    if (deferConfirmSingleTap && mDoubleTapListener != null) {
                        mDoubleTapListener.onSingleTapConfirmed(ev);
                    }
                } else {
                    // A fling must travel the minimum tap distance
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    final int pointerId = ev.getPointerId(0);
                    // Velocity is in pixels per second (units 1000), capped at
                    // maximumFlingVelocity, and taken from the pointer at index 0. onFling runs
                    // when either axis exceeds minimumFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                    final float velocityY = velocityTracker.getYVelocity(pointerId);
                    final float velocityX = velocityTracker.getXVelocity(pointerId);

                    if ((Math.abs(velocityY) > minimumFlingVelocity)
                            || (Math.abs(velocityX) > minimumFlingVelocity)) {
                        handled = mListener.onFling(currentDownEvent, ev, velocityX, velocityY);
                    }
                }
                // The copy kept here is the first-up event that the next DOWN passes to
                // isConsideredDoubleTap.
                if (previousUpEvent != null) {
                    previousUpEvent.recycle();
                }
                // Hold the event we obtained above - listeners may have changed the original.
                previousUpEvent = currentUpEvent;
                if (mVelocityTracker != null) {
                    // This may have been cleared when we called out to the
                    // application above.
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                // The pending TAP message is kept on purpose, so the next DOWN can still detect a
                // double tap.
                isDoubleTapping = false;
                deferConfirmSingleTap = false;
                mHandler.removeMessages(LONG_PRESS);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Reset the focus and start the two-finger timeout
                lastFocusX = focusX;
                downFocusX = focusX;
                lastFocusY = focusY;
                downFocusY = focusY;
                alwaysInTapRegion = true;
                alwaysInDoubleTapRegion = true;
                mHandler.removeMessages(TWOFINGER);
                mHandler.sendEmptyMessageDelayed(TWOFINGER, TWOFINGER_TIMEOUT);
                // If the lifting pointer and any remaining pointer move in opposite directions,
                // their velocity dot product is negative, and the tracker is cleared so a later UP
                // does not compute a fling from that motion. For example, vX 100 against -50 gives
                // -5000.
                mVelocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                final int pointerIndex = ev.getActionIndex();
                final int pointerId = ev.getPointerId(pointerIndex);
                final float vX = mVelocityTracker.getXVelocity(pointerId);
                final float vY = mVelocityTracker.getYVelocity(pointerId);
                for (int i = 0; i < count; i++) {
                    if (i == pointerIndex) {
                        continue;
                    }
                    final int otherId = ev.getPointerId(i);
                    if (vX * mVelocityTracker.getXVelocity(otherId)
                            + vY * mVelocityTracker.getYVelocity(otherId) < 0) {
                        mVelocityTracker.clear();
                        break;
                    }
                }
                break;
        }
        return handled;
    }

    /**
     * Removes all pending messages, recycles the tracker and clears every flag. The retained down
     * and up events are kept, and the next event obtains a new tracker.
     */
    private void cancel() {
        mHandler.removeMessages(LONG_PRESS);
        mHandler.removeMessages(TAP);
        mHandler.removeMessages(TWOFINGER);
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        isDoubleTapping = false;
        stillDown = false;
        alwaysInTapRegion = false;
        alwaysInDoubleTapRegion = false;
        alwaysInLongPressRegion = false;
        deferConfirmSingleTap = false;
        longPressInProgress = false;
    }

    /**
     * Like cancel, but it keeps the velocity tracker and stillDown, so the touch can continue as a
     * scroll.
     */
    private void cancelTaps() {
        mHandler.removeMessages(LONG_PRESS);
        mHandler.removeMessages(TAP);
        mHandler.removeMessages(TWOFINGER);

        isDoubleTapping = false;
        alwaysInTapRegion = false;
        alwaysInDoubleTapRegion = false;
        alwaysInLongPressRegion = false;
        deferConfirmSingleTap = false;
        longPressInProgress = false;
    }

    /**
     * alwaysInDoubleTapRegion still describes the first tap here, because DOWN resets it only
     * after this check. The gap from first up to second down must be 40 to 300 ms. The downs must
     * also be closer than doubleTapSlop: with a slop of 200 (square 40000), downs 150 px apart
     * give 22500 and pass.
     */
    private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp,
                                          MotionEvent secondDown) {
        if (!alwaysInDoubleTapRegion) {
            Logger.d(GestureDetector.class, "mAlwaysInBiggerTapRegion: false");
            return false;
        }

        long deltaTime = secondDown.getEventTime() - firstUp.getEventTime();
        if (deltaTime > DOUBLE_TAP_TIMEOUT || deltaTime < DOUBLE_TAP_MIN_TIME) {
            Logger.d(GestureDetector.class, "deltaTime: {}", deltaTime);
            return false;
        }

        // Coordinates are truncated to ints before subtracting, so fractions of a pixel are
        // dropped.
        int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
        int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
        Logger.d(GestureDetector.class, "calculated: {}, mDoubleTapTouchSlopSquare: {}",
                (deltaX * deltaX + deltaY * deltaY), doubleTapSlopSquare);
        return (deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquare);
    }

    /**
     * cancel clears every timer, including TAP, so no single tap gets confirmed. Then stillDown
     * and longPressInProgress are set, so later moves need touch slop to scroll and the UP ends
     * the gesture without a tap or fling.
     */
    private void dispatchLongPress() {
        cancel();
        stillDown = true;
        longPressInProgress = true;
        mListener.onLongPress(currentDownEvent);
    }
}
