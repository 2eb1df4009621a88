package com.cylarel.gch.utils;

import android.content.Context;
import android.content.Intent;

import com.cylarel.gch.activity.mine.PersonDataDetailActivity;

/** 动态liestview部分通用操作 **/
public class DynamicUtils {
    /**
     * A null or empty id does nothing. A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to
     * start this.
     */
    public static void jumpToPersonData(Context context, String id) {
        if (!Utils.stringIsNull(id)) {
            Intent intent = new Intent(context, PersonDataDetailActivity.class);
            intent.putExtra("id", id);
            context.startActivity(intent);
        }
    }
}
