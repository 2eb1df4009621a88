/*
 * Draws the picture clipped like its parent, with the outline replaced by a circle.
 */
package com.cylarel.gch.view;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * An ImageView whose picture is drawn in a circle (avatars).
 */
public class RoundImageView extends RoundAngleImageView {

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void buildClip(Path path, RectF bounds) {
        // The diameter is the shorter side and the circle is centred: a 200 by 100 view gets
        // radius 50 at (100, 50), cutting off both sides.
        path.addCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2, Path.Direction.CW);
    }
}
