package com.cylarel.gch.adapter.circle;

import android.content.Context;

import com.bumptech.glide.RequestManager;
import com.cylarel.gch.adapter.project_circle.DynamicZanGridViewAdapter;
import com.cylarel.gch.entity.project_circle.DynamicUser;

import java.util.List;

/**
 * The round avatars of a circle's members, in the order of circle.users.
 */
public class CircleMemberGridViewAdapter extends DynamicZanGridViewAdapter {

    public CircleMemberGridViewAdapter(Context context, RequestManager glide, List<DynamicUser> users) {
        super(context, glide, users);
    }
}
