/*
 * Draws the picture through two matrices. The base matrix fits the picture into the padded view.
 * The zoom matrix holds the user's scale and pan and is applied after the base matrix. The gesture
 * callbacks change only the zoom matrix and then call applyMatrix. applyMatrix combines the two,
 * moves the zoom so no gap opens at an edge, and passes the result to setImageMatrix. A new
 * drawable or a new view size rebuilds the base matrix and clears the zoom.
 */
package com.galvavex.assistant.view.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture to the view and lets the user zoom it: pinch to scale
 * (1x to 3x), double tap to toggle 2x and back, drag to move a zoomed picture. While zoomed it
 * keeps the parent (a pager) from taking the touch.
 */
public class PhotoView extends ImageView {
    /**
     * Upper bound for getScale: the pinch handler clamps each step so the zoom never goes past it.
     */
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private Matrix baseMatrix;
    private Matrix zoomMatrix;
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch array that getScale reuses, so reading the scale on every touch event allocates
     * nothing.
     */
    private final float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseMatrix = new Matrix();
        zoomMatrix = new Matrix();
        // Goes to super directly because this class's own setScaleType override ignores every
        // value.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so the scale stays between 1 and MAX_SCALE. At scale 2.5, a
                // detector factor of 1.5 would reach 3.75, so the factor becomes 3 / 2.5 = 1.2. At
                // scale 1.2, a factor of 0.5 becomes 1 / 1.2, which lands exactly on 1.
                float scale = getScale();
                float factor = detector.getScaleFactor();
                if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                } else if (scale * factor < 1f) {
                    factor = 1f / scale;
                }
                // Scaling about the focus point keeps the spot between the fingers still on screen
                // while the rest grows or shrinks around it.
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1x is dropped at once, pan included. At 1x the picture grows to
                // 2x about the tapped point, which stays under the finger.
                if (getScale() > 1f) {
                    zoomMatrix.reset();
                } else {
                    zoomMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At 1x the picture already fits the view, so the drag is not consumed here.
                if (getScale() <= 1f) {
                    return false;
                }
                // GestureDetector reports distance as the old position minus the new one, so it is
                // negated to move the picture with the finger.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * The picture is always placed by this view's matrix; without this, setAdjustViewBounds(true)
     * would switch the scale type to FIT_CENTER.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a picture, the view keeps ImageView's own touch handling.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // Both detectors see every event, because a pinch and a drag or double tap can share one
        // event stream.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // Recomputed on every event. The parent may intercept only while the picture is at 1x
            // and one finger is down, so zooming back to 1x lets the parent take swipes again.
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
        }
        // Always consumes the event once a picture is set, so the detectors receive the whole
        // gesture.
        return true;
    }

    /**
     * Reads only the zoom matrix, so 1 means fitted whatever the base scale is. MSCALE_X alone is
     * enough because this class only ever applies equal x and y scales and translations to the
     * zoom matrix.
     */
    public float getScale() {
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Fits the whole picture into the view, centred, and drops any zoom. Called from the super
     * constructor too, before the matrices exist.
     */
    private void resetMatrix() {
        if (baseMatrix == null) {
            return;
        }
        Drawable drawable = getDrawable();
        // The usable area excludes padding. It is 0 or less before layout, which the check below
        // skips.
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Both matrices are cleared first, so with no drawable, no size or no intrinsic size the
        // picture is drawn unscaled at the origin.
        zoomMatrix.reset();
        baseMatrix.reset();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // CENTER scales uniformly until one side fits, then centres the other. A 400x200
            // picture in a 300x300 area is scaled by 0.75 to 300x150 and moved 75 down.
            baseMatrix.setRectToRect(
                    new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight),
                    Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * Keeps a zoomed picture covering the view (or centred where it is smaller), then shows it.
     */
    private void applyMatrix() {
        // postConcat applies the zoom after the base, so zoom scales and pans act in view
        // coordinates, where the gesture points are measured.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // Maps the picture's own bounds to where they would be drawn now.
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = fitOffset(rect.left, rect.right, viewWidth);
            float dy = fitOffset(rect.top, rect.bottom, viewHeight);
            // The correction also goes into zoomMatrix, so the next gesture starts from the
            // corrected position instead of rebuilding the gap.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    /**
     * Gives the shift along one axis. A span no larger than the view is centred: start 10, end
     * 110, size 300 gives (300 - 100) / 2 - 10 = 90. A larger span first closes a gap at the start
     * (start 20 gives -20), then one at the end (end 280, size 300 gives +20). If the span already
     * covers the view it gives 0.
     */
    private static float fitOffset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
