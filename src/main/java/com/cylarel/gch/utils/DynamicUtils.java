/*
 * Opens detail screens from feed items, each by starting an Activity with the item's id in the
 * "id" extra. jumpToPersonData opens a person's page, and jumpToFouType picks one of four detail
 * activities from a link's one-letter type.
 */
package com.cylarel.gch.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cylarel.gch.ProjectDetailActivity;
import com.cylarel.gch.ProjectJobDetailActivity;
import com.cylarel.gch.ProjectPersonDetailActivity;
import com.cylarel.gch.ProjectSecondHandDetailActivity;
import com.cylarel.gch.activity.mine.PersonDataDetailActivity;
import com.cylarel.gch.entity.project_circle.DynamicLink;

/** 动态liestview部分通用操作 **/
public class DynamicUtils {
    public static void jumpToPersonData(Context context, String id) {
        // A null or empty id, as judged by Utils.stringIsNull, starts nothing.
        if (!Utils.stringIsNull(id)) {
            Intent intent = new Intent(context, PersonDataDetailActivity.class);
            intent.putExtra("id", id);
            context.startActivity(intent);
        }
    }

    /**
     * 动态里的链接指向四类信息之一：工程(B)、招聘(J)、招工(L)、二手(G)，打开对应详情页
     */
    public static void jumpToFouType(Activity activity, DynamicLink link) {
        Class<?> detail;
        // The letters match the Favorite*EntityType values in Constants but are compared as
        // literals. Calling equals on the literal lets a null type fall through to the return
        // instead of throwing.
        if ("B".equals(link.type)) {
            detail = ProjectDetailActivity.class;
        } else if ("J".equals(link.type)) {
            detail = ProjectJobDetailActivity.class;
        } else if ("L".equals(link.type)) {
            detail = ProjectPersonDetailActivity.class;
        } else if ("G".equals(link.type)) {
            detail = ProjectSecondHandDetailActivity.class;
        } else {
            // For an unknown type no screen opens and no error is raised.
            return;
        }
        Intent intent = new Intent(activity, detail);
        intent.putExtra("id", link.id);
        activity.startActivity(intent);
    }
}
