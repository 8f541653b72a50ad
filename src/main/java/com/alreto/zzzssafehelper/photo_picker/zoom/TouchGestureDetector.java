/*
 * Turns raw MotionEvents into drag, fling and pinch-scale callbacks on an OnGestureListener, using
 * one of three nested detectors chosen by API level in create. BaseTouchDetector follows one
 * pointer: it reports drags once movement passes touch slop, and it reports a fling on lift when
 * tracked speed reaches the minimum fling velocity. MultiTouchGestureDetector adds an active
 * pointer id so coordinates follow a single finger while others go down and up. ScaleTouchDetector
 * passes each event to a ScaleGestureDetector for pinch scaling before the drag path runs.
 * Instances come from create, which assigns the listener that all callbacks use.
 */
package com.alreto.zzzssafehelper.photo_picker.zoom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public abstract class TouchGestureDetector {

    public static interface OnGestureListener {

        public void onDrag(float dx, float dy);

        public void onFling(float startX, float startY, float velocityX,
                            float velocityY);

        public void onScale(float scaleFactor, float focusX, float focusY);
    }

    /**
     * Assigned by create after construction; every callback below calls it without a null check.
     */
    OnGestureListener listener;

    public static TouchGestureDetector create(Context context,
                                              OnGestureListener listener) {
        TouchGestureDetector detector;
        // API 1-4 gets the single-pointer detector, 5-7 the pointer-aware one and 8 and up also
        // pinch scaling, matching the @TargetApi levels on the subclasses.
        if (Build.VERSION.SDK_INT < 5) {
            detector = new BaseTouchDetector(context);
        } else if (Build.VERSION.SDK_INT < 8) {
            detector = new MultiTouchGestureDetector(context);
        } else {
            detector = new ScaleTouchDetector(context);
        }
        detector.listener = listener;
        return detector;
    }

    public abstract boolean onTouchEvent(MotionEvent ev);

    /**
     * True only while ScaleTouchDetector's ScaleGestureDetector has a gesture in progress; the
     * other two detectors always return false.
     */
    public abstract boolean isScaling();

    private static class BaseTouchDetector extends TouchGestureDetector {

        /**
         * Obtained on DOWN, then recycled and nulled on UP or CANCEL, so it is null between
         * gestures; the null checks cover MOVE or UP events that arrive without a DOWN.
         */
        private VelocityTracker velocityTracker;
        /**
         * Reset to false on each DOWN; once the slop is crossed it stays true for the rest of the
         * gesture.
         */
        private boolean dragging;

        /**
         * Holds the position of the last reported drag, not of the last event, so before dragging
         * starts the slop is measured from the DOWN point.
         */
        float lastX;
        float lastY;

        final float touchSlop;
        final float minFlingVelocity;

        public BaseTouchDetector(Context context) {
            final ViewConfiguration configuration = ViewConfiguration
                    .get(context);
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            touchSlop = configuration.getScaledTouchSlop();
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Unmasked action: only primary down, move, up and cancel match here, and secondary
            // pointer actions fall through to the final return.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(ev);

                    lastX = getX(ev);
                    lastY = getY(ev);
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    final float x = getX(ev);
                    final float y = getY(ev);

                    final float dx = x - lastX;
                    final float dy = y - lastY;

                    if (!dragging) {
                        // Use Pythagoras to see if drag length is larger than
                        // touch slop
                        dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                    }

                    if (dragging) {
                        listener.onDrag(dx, dy);
                        // Anchors move only after a reported drag, so each onDrag delta is
                        // relative to the previous reported position.
                        lastX = x;
                        lastY = y;

                        if (velocityTracker != null) {
                            // Only dragged moves feed the tracker, so velocity is built from the
                            // DOWN event plus the dragged moves.
                            velocityTracker.addMovement(ev);
                        }
                    }
                    break;
                }
                // Cancel drops the tracker without a fling; dragging stays as it is until the next
                // DOWN resets it.
                case MotionEvent.ACTION_CANCEL:
                    // Recycle Velocity Tracker
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                case MotionEvent.ACTION_UP: {
                    if (dragging) {
                        if (velocityTracker != null) {
                            lastX = getX(ev);
                            lastY = getY(ev);

                            // Compute velocity in pixels per second
                            velocityTracker.addMovement(ev);
                            // Units of 1000 give pixels per second, the same unit as
                            // minFlingVelocity.
                            velocityTracker.computeCurrentVelocity(1000);

                            final float vX = velocityTracker.getXVelocity();
                            final float vY = velocityTracker.getYVelocity();

                            // If the velocity reaches minFlingVelocity,
                            // perform a fling
                            if ((Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity)) {
                                // Velocities are negated, so a finger moving right at 300 px/s is
                                // reported as velocityX -300; the start point is the lift
                                // position.
                                listener.onFling(lastX, lastY, -vX, -vY);
                            }
                        }
                    }

                    // Recycle Velocity Tracker
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                }
            }

            // Every event is consumed, whatever its action.
            return true;
        }

        /**
         * Override this method in MultiTouchGestureDetector to change the value
         * got from Event i.e. the active pointer x/y value.
         */
        float getX(MotionEvent event) {
            return event.getX();
        }

        /**
         * @see #getX(MotionEvent)
         */
        float getY(MotionEvent event) {
            return event.getY();
        }

        @Override
        public boolean isScaling() {
            return false;
        }
    };

    @TargetApi(5)
    private static class MultiTouchGestureDetector extends BaseTouchDetector {

        private int activePointerId = MotionEvent.INVALID_POINTER_ID;
        /**
         * Recomputed before each pass to the base handler, and getX/getY read coordinates at this
         * index.
         */
        private int activePointerIndex = 0;

        public MultiTouchGestureDetector(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Masking removes the pointer-index bits, so POINTER_UP is recognised for any finger.
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = ev.getPointerId(0);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = ev.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // This was our active pointer going up. Choose a
                        // new active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        activePointerId = ev.getPointerId(newPointerIndex);
                        lastX = ev.getX(newPointerIndex);
                        lastY = ev.getY(newPointerIndex);
                    }
                    break;
            }

            // findPointerIndex returns -1 when the id is not in the event, and the getX/getY
            // fallback handles that case; after UP the invalid id falls back to pointer id 0.
            activePointerIndex = ev.findPointerIndex(
                    activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId
                            : 0);
            return super.onTouchEvent(ev);
        }

        @Override
        float getX(MotionEvent event) {
            // Fall back to MotionEvent#getX() if the indexed lookup fails
            try {
                return event.getX(activePointerIndex);
            } catch (Exception e) {
                return event.getX();
            }
        }

        @Override
        float getY(MotionEvent event) {
            try {
                return event.getY(activePointerIndex);
            } catch (Exception e) {
                return event.getY();
            }
        }

    };

    @TargetApi(8)
    private static class ScaleTouchDetector extends MultiTouchGestureDetector {
        private final ScaleGestureDetector scaleDetector;

        public ScaleTouchDetector(Context context) {
            super(context);
            // scaleListener is a field initialiser, which runs before this constructor body, so it
            // is already non-null here.
            scaleDetector = new ScaleGestureDetector(context, scaleListener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The scale detector sees every event first, so a pinch can still produce drags of the
            // active pointer.
            scaleDetector.onTouchEvent(ev);
            return super.onTouchEvent(ev);
        }

        @Override
        public boolean isScaling() {
            return scaleDetector.isInProgress();
        }

        private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                listener.onScale(detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                // Returning true resets the detector's baseline, so each onScale factor is
                // relative to the previous call, not to the gesture start.
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning true lets the scale gesture begin, so onScale is called afterwards.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }
        };
    }
}
