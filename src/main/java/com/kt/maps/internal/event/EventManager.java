/*
 * Forwards touch, drag, pinch and tilt gestures to native code, using a handle read from
 * NativeManager on every call. Each public method drops the event while that handle is -1, and
 * otherwise sends the gesture kind to native code as the UIEvent ordinal.
 */
package com.kt.maps.internal.event;

import android.view.MotionEvent;

import com.kt.maps.internal.NativeManager;

public class EventManager {

	private static final String TAG = "EventManager";
	private final NativeManager nativeManager;

	/**
	 * Only the ordinal crosses into native code, so the order of these constants is part of the
	 * contract: inserting or reordering a constant changes what every later value means on the
	 * native side.
	 */
	public enum UIEvent {
		TOUCHCANCEL,
		TOUCHSTART,
		TOUCHMOVE,
		TOUCHEND,
		TAP,
		DOUBLETAP,
		LONGPRESS,
		DRAGSTART,
		DRAG,
		DRAGEND,
		PINCHSTART,
		PINCH,
		PINCHEND,
		TILTSTART,
		TILT,
		TILTEND,
		TWOFINGER_TAP,
		ROTATESTART,
		ROTATE,
		ROTATEEND
	}

	public EventManager(NativeManager nativeManager) {
		this.nativeManager = nativeManager;
	}
	
	public void onDragEvent(MotionEvent ev, UIEvent action, float distanceX, float distanceY) {
		// The handle is read on each call rather than cached, so a handle that becomes valid later
		// is picked up without recreating this object.
		long nativeHandle = this.nativeManager.getNativeHandle();
		if (nativeHandle == -1L) {
			return;
		}
		
		// Both distances are negated before the call, so a distanceX of 10 arrives in native code
		// as -10.
		nativeHandleDragEvent(nativeHandle, action.ordinal(), 
				ev.getEventTime(), ev.getX(), ev.getY(), -distanceX, -distanceY);
	}

	public void onPinchEvent(UIEvent action, long eventTime, float focusX, float focusY, float scale, float degree, float currentSpanX, float currentSpanY) {
		long nativeHandle = this.nativeManager.getNativeHandle();
		if (nativeHandle == -1L) {
			return;
		}
		// The angle is converted from degrees to radians, so 90 becomes about 1.5708. Both span
		// values are negated in the same way as the drag distances.
		nativeHandlePinchEvent(nativeHandle, action.ordinal(), eventTime,
				focusX, focusY, scale, (float) Math.toRadians(degree), -currentSpanX, -currentSpanY);
	}

	public void onTiltEvent(UIEvent action, long eventTime, float x, float y, float deltaY) {
		long nativeHandle = this.nativeManager.getNativeHandle();
		if (nativeHandle == -1L) {
			return;
		}
		nativeHandleTiltEvent(nativeHandle, action.ordinal(), eventTime, x, y, deltaY);
	}
	
	public void onTouchEvent(UIEvent action, long eventTime, float x, float y) {
		long nativeHandle = this.nativeManager.getNativeHandle();
		if (nativeHandle == -1L) {
			return;
		}
		nativeHandleTouchEvent(nativeHandle, action.ordinal(), eventTime, x, y);
	}

	private native void nativeHandleEvent(long ndkController, int e, long eventTime, float[] data, int size);

	private native void nativeHandleTouchEvent(final long ndkController, int eventId, long eventTime, float x, float y);

	private native void nativeHandleDragEvent(long ndkController, int eventId, long eventTime, float x, float y, float deltaX, float deltaY);

	private native void nativeHandlePinchEvent(final long ndkController, int eventId, long eventTime, float centerX, float centerY, float scale, float radian, float deltaX, float deltaY);

	private native void nativeHandleTiltEvent(final long ndkController, int eventId, long eventTime, float x, float y, float deltaY);

}
