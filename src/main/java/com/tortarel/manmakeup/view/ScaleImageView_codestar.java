/*
 * Keeps the source bitmap untouched and draws into a separate ARGB_8888 copy, so the erased image
 * can always be rebuilt from the original plus the list of strokes. Each stroke stores a path in
 * bitmap coordinates together with its width. Undo and redo move strokes between mStrokes and
 * mRedo, and then redraw replays every remaining stroke onto a fresh copy. mMatrix maps bitmap to
 * view. It is reset to mFit on a size change, the move and scale detectors post onto it in zoom
 * mode, and erase mode uses its inverse to turn touches into bitmap points.
 */
package com.tortarel.manmakeup.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.tortarel.manmakeup.globalclass.CommonMethod;
import com.tortarel.manmakeup.multitouch.MoveGestureDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a bitmap fitted to the view. While CommonMethod.flag_eraseActi is true a finger erases
 * the image to transparent; otherwise one finger pans and two fingers pinch-zoom.
 */
public class ScaleImageView_codestar extends View {

    /**
     * The width is fixed in bitmap pixels when the stroke starts, so a later zoom does not change
     * how the stroke replays.
     */
    private static class Stroke {
        final Path path = new Path();
        final float width;

        Stroke(float width) {
            this.width = width;
        }
    }

    private final Bitmap mOriginal;
    private final Bitmap mBitmap;
    private final Canvas mCanvas;
    private final Paint mPaint = new Paint();
    private final Matrix mMatrix = new Matrix();
    /**
     * Fit-centre matrix for the current view size. resetZoom returns mMatrix to it, and isZoomed
     * compares against it.
     */
    private final Matrix mFit = new Matrix();
    private final List<Stroke> mStrokes = new ArrayList<>();
    /**
     * Strokes that were undone and not yet redone. Any new stroke empties this list.
     */
    private final List<Stroke> mRedo = new ArrayList<>();
    private Stroke mStroke;
    private int mBrushSize = 30;
    private final MoveGestureDetector mMoveDetector;
    private final ScaleGestureDetector mScaleDetector;

    public ScaleImageView_codestar(Context context, Bitmap bitmap) {
        super(context);
        mOriginal = bitmap;
        // A blank copy the same size as the source. redraw paints the source into it, so clearing
        // the copy's pixels never touches mOriginal.
        mBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        // Hard edges: drawing a path again (live, then on undo/redo) gives the same pixels.
        mPaint.setAntiAlias(false);
        // CLEAR makes the pixels under the path fully transparent instead of painting a colour.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        // Fills the copy from the original before the first draw. mStrokes is still empty at this
        // point.
        redraw();
        mMoveDetector = new MoveGestureDetector(context, new MoveGestureDetector.SimpleOnMoveGestureListener() {
            @Override
            public boolean onMove(MoveGestureDetector detector) {
                PointF d = detector.getFocusDelta();
                // postTranslate applies the delta in view pixels after the current zoom, so a
                // 30-pixel drag moves the image 30 pixels on screen at any zoom.
                mMatrix.postTranslate(d.x, d.y);
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the pinch focus keeps the point under the fingers fixed on screen.
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // CENTER keeps the aspect ratio and centres the bitmap. For example, a 1000x500 bitmap in
        // a 500x500 view scales by 0.5 and moves down by 125.
        mFit.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        // Any zoom or pan is dropped when the size changes.
        mMatrix.set(mFit);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, mMatrix, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (CommonMethod.flag_eraseActi) {
            Matrix inverse = new Matrix();
            // The inverse maps a view touch back into bitmap coordinates, where the strokes live.
            mMatrix.invert(inverse);
            float[] p = {event.getX(), event.getY()};
            inverse.mapPoints(p);
            if (action == MotionEvent.ACTION_DOWN) {
                // mapRadius turns the brush size from view pixels into bitmap pixels at the
                // current zoom, with a floor of 1. For example, a brush of 30 at a fit scale of
                // 0.5 gives 60 bitmap pixels.
                mStroke = new Stroke(Math.max(1f, inverse.mapRadius(mBrushSize)));
                mStroke.path.moveTo(p[0], p[1]);
                mStrokes.add(mStroke);
                // Starting a new stroke ends the redo history.
                mRedo.clear();
            } else if (mStroke == null) {
                return true;
            }
            // The path keeps growing and is drawn whole on each event. Because CLEAR is drawn
            // without anti-aliasing, drawing over pixels that are already cleared changes nothing.
            mStroke.path.lineTo(p[0], p[1]);
            draw(mStroke);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Up and cancel still add the final point before the stroke ends.
                mStroke = null;
            }
        } else {
            mScaleDetector.onTouchEvent(event);
            mMoveDetector.onTouchEvent(event);
        }
        invalidate();
        return true;
    }

    private void draw(Stroke s) {
        mPaint.setStrokeWidth(s.width);
        mCanvas.drawPath(s.path, mPaint);
    }

    private void redraw() {
        // Starts from empty, so the copy equals mOriginal before the strokes are replayed in
        // order.
        mBitmap.eraseColor(Color.TRANSPARENT);
        mCanvas.drawBitmap(mOriginal, 0, 0, null);
        for (Stroke s : mStrokes) {
            draw(s);
        }
        invalidate();
    }

    /** Brush diameter in view pixels (the slider's 0..100). */
    public void setBrushSize(int size) {
        mBrushSize = size;
    }

    public void reDrawUndo() {
        if (!mStrokes.isEmpty()) {
            // The last stroke moves to the redo list and the image is rebuilt from the original,
            // because cleared pixels cannot be restored in place.
            mRedo.add(mStrokes.remove(mStrokes.size() - 1));
            redraw();
        }
    }

    public void reDrawRedo() {
        if (!mRedo.isEmpty()) {
            // Brings back the most recently undone stroke. redraw replays it with its stored
            // width.
            mStrokes.add(mRedo.remove(mRedo.size() - 1));
            redraw();
        }
    }

    /** The erased image at the bitmap's own size. */
    public Bitmap getErasedBitmap() {
        // Returns the live copy itself, so any later erasing also changes the bitmap the caller
        // holds.
        return mBitmap;
    }

    /** True when zoomed or panned away from the fitted view. */
    public boolean isZoomed() {
        // True as soon as mMatrix differs from mFit in any value. resetZoom and a size change make
        // it false again.
        return !mMatrix.equals(mFit);
    }

    public void resetZoom() {
        mMatrix.set(mFit);
        invalidate();
    }
}
