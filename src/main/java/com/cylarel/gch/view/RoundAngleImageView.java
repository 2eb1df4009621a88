/*
 * Draws the picture through a clip path rebuilt on each draw from the view's current size;
 * buildClip supplies the outline, and subclasses override it to change the shape.
 */
package com.cylarel.gch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is drawn with rounded corners.
 */
public class RoundAngleImageView extends ImageView {
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public RoundAngleImageView(Context context) {
        super(context);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The outline the picture is cut to, within bounds. */
    protected void buildClip(Path path, RectF bounds) {
        // The radius is 5 dp converted to pixels, so at density 2 the corners have a 10 px radius.
        float radius = 5 * getResources().getDisplayMetrics().density;
        path.addRoundRect(bounds, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is reused, so it is emptied first; otherwise outlines from earlier sizes would
        // pile up.
        clip.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        buildClip(clip, bounds);
        // Restoring to the saved count removes the clip, so nothing drawn after the picture is
        // cut.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
