package com.cylarel.gch.adapter.project_circle;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.cylarel.gch.adapter.home.CircleFollowedAdapter;
import com.cylarel.gch.entity.project_circle.Circle;

import java.util.List;

/**
 * The strip of circles the user is in: the followed-circle rows (icon, name and counts).
 */
public class ProjectMyCircleInAdapter extends CircleFollowedAdapter {

    public ProjectMyCircleInAdapter(Context context, List<Circle> circles) {
        super(circles, context, Glide.with(context));
    }
}
