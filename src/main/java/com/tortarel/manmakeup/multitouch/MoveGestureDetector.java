package com.tortarel.manmakeup.multitouch;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Reports how far the focus (mean position of all pointers) moved since the previous event.
 * A move is reported only when the pointer count is the same as in the previous event, so a
 * finger going down or up resets the reference focus instead of causing a jump.
 */
public class MoveGestureDetector {

    public static class SimpleOnMoveGestureListener {
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnMoveGestureListener mListener;
    private PointF mDelta = new PointF();
    private float mFocusX, mFocusY;
    private int mCount;

    public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int n = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < n; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= n;
        y /= n;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && n == mCount) {
            mDelta = new PointF(x - mFocusX, y - mFocusY);
            mListener.onMove(this);
        }
        mFocusX = x;
        mFocusY = y;
        mCount = n;
        return true;
    }

    public PointF getFocusDelta() {
        return mDelta;
    }
}
