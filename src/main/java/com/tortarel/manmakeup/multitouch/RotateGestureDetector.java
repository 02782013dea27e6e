package com.tortarel.manmakeup.multitouch;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports how far the line from the first to the second pointer turned since the previous
 * event, while two or more pointers are down and their count has not changed.
 */
public class RotateGestureDetector {

    public static class SimpleOnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnRotateGestureListener mListener;
    private float mAngle, mDelta;
    private int mCount;

    public RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int n = event.getPointerCount();
        if (n < 2) {
            mCount = n;
            return true;
        }
        float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
                event.getX(1) - event.getX(0)));
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && n == mCount) {
            // Positive = counter-clockwise on screen (y down); callers subtract it for postRotate.
            mDelta = mAngle - angle;
            if (mDelta > 180) {
                mDelta -= 360;
            } else if (mDelta <= -180) {
                mDelta += 360;
            }
            mListener.onRotate(this);
        }
        mAngle = angle;
        mCount = n;
        return true;
    }

    public float getRotationDegreesDelta() {
        return mDelta;
    }
}
