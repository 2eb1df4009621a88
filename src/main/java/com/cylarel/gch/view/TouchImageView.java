/*
 * Shows one drawable through two matrices: base fits and centres the picture in the view, and zoom
 * holds the user's scaling and panning on top of it. Each gesture changes zoom and calls apply,
 * which combines both, moves the picture back to cover or centre in the view, and sets the result
 * as the image matrix. fit rebuilds base from setImageDrawable and onSizeChanged.
 */
package com.cylarel.gch.view;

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
 * An ImageView for viewing one picture: it starts fitted to the view, two fingers zoom it (1x to
 * 4x), one finger moves a zoomed picture, a double tap switches between fitted and 2x, and a
 * single tap goes to the click listener.
 */
public class TouchImageView extends ImageView {
    /**
     * The limit applies to zoom's scale, which is relative to the fitted picture, not to the
     * drawable's pixels.
     */
    private static final float MAX_SCALE = 4f;
    private final Matrix base = new Matrix();
    private final Matrix zoom = new Matrix();
    private final Matrix draw = new Matrix();
    private final float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                // Clamps the step so zoom stays between 1 and MAX_SCALE: at scale 3 a pinch factor
                // of 2 becomes min(2, 4/3), ending at exactly 4.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (currentScale() > 1f) {
                    // Scroll distances are the old position minus the new one, so they are negated
                    // to move the picture with the finger.
                    zoom.postTranslate(-distanceX, -distanceY);
                    apply();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (currentScale() > 1f) {
                    // Resetting zoom returns to the fitted picture; otherwise it doubles around
                    // the tap point.
                    zoom.reset();
                } else {
                    zoom.postScale(2f, 2f, e.getX(), e.getY());
                }
                apply();
                return true;
            }
        });
    }

    private float currentScale() {
        zoom.getValues(values);
        // Zoom only ever gets uniform scales and translations, so its x scale is the whole zoom
        // level.
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (zoom == null) return; // called by ImageView's constructor, before the fields exist
        zoom.reset();
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Fits the picture to the view, centred, as the zoom's starting point. */
    private void fit() {
        Drawable d = getDrawable();
        // Waits until there is a sized drawable and the view has been laid out; onSizeChanged
        // calls again once it has.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // Example: a 500 by 1000 picture in a 1000 by 1000 view keeps scale 1 and moves 250 px
        // right.
        base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        apply();
    }

    /** Keeps a zoomed picture covering the view where it can, then shows base and zoom together. */
    private void apply() {
        Drawable d = getDrawable();
        if (d != null) {
            draw.set(base);
            draw.postConcat(zoom);
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            draw.mapRect(rect);
            float dx = 0, dy = 0;
            // A picture narrower than the view is centred; a wider one has any gap at an edge
            // closed. Example: view 1000 wide, picture 800 wide at left 50 gives dx 50, so it
            // spans 100 to 900.
            if (rect.width() <= getWidth()) dx = (getWidth() - rect.width()) / 2 - rect.left;
            else if (rect.left > 0) dx = -rect.left;
            else if (rect.right < getWidth()) dx = getWidth() - rect.right;
            if (rect.height() <= getHeight()) dy = (getHeight() - rect.height()) / 2 - rect.top;
            else if (rect.top > 0) dy = -rect.top;
            else if (rect.bottom < getHeight()) dy = getHeight() - rect.bottom;
            // The correction goes into zoom as well, so the next gesture starts from the corrected
            // place.
            zoom.postTranslate(dx, dy);
            draw.postTranslate(dx, dy);
            setImageMatrix(draw);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
