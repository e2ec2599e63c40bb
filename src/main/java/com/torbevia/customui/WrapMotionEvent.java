package com.torbevia.customui;

import android.view.MotionEvent;

/**
 * The touch event as TouchImageView reads it: each call is passed to the wrapped MotionEvent.
 */
public class WrapMotionEvent {
    protected MotionEvent event;

    protected WrapMotionEvent(MotionEvent event) {
        this.event = event;
    }

    /**
     * The only way to get one from outside the package or subclasses, as the constructor is
     * protected; each call makes a new wrapper.
     */
    public static WrapMotionEvent wrap(MotionEvent event) {
        return new WrapMotionEvent(event);
    }

    public int getAction() {
        return event.getAction();
    }

    public float getX() {
        return event.getX();
    }

    public float getY() {
        return event.getY();
    }

    /**
     * pointerIndex counts from 0 to getPointerCount() - 1 within this event; getPointerId turns it
     * into the id that follows a finger across events.
     */
    public float getX(int pointerIndex) {
        return event.getX(pointerIndex);
    }

    public float getY(int pointerIndex) {
        return event.getY(pointerIndex);
    }

    public int getPointerCount() {
        return event.getPointerCount();
    }

    public int getPointerId(int pointerIndex) {
        return event.getPointerId(pointerIndex);
    }
}
