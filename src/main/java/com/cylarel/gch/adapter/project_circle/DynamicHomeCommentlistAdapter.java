/*
 * Renders each comment as one line of HTML: the writer's nickname in blue, then for a reply the
 * word 回复 and the addressee's nickname, then a colon and the content in dark text. Names and
 * content are HTML-escaped before they are wrapped in font tags and parsed back with
 * Html.fromHtml, so markup typed by users appears as plain text.
 */
package com.cylarel.gch.adapter.project_circle;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;

import java.util.List;

/**
 * The comments shown under a dynamic in a list, one line each: "name: content", or
 * "name 回复 other: content" for a reply. A hidden comment shows the hidden notice instead of its
 * content. Taps are left to the list's item click listener.
 */
public class DynamicHomeCommentlistAdapter extends BaseAdapter {
    private Context context;
    private List<DynamicCommentz> commentz;

    public DynamicHomeCommentlistAdapter(Context context, List<DynamicCommentz> commentz) {
        this.context = context;
        this.commentz = commentz;
    }

    @Override
    public int getCount() {
        return commentz == null ? 0 : commentz.size();
    }

    @Override
    public Object getItem(int position) {
        return commentz.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dynamic_home_comment, parent, false);
        }
        DynamicCommentz comment = commentz.get(position);
        // String.valueOf turns a null nickname into the text "null" instead of throwing; a missing
        // user leaves the name empty but keeps the colon that follows.
        String name = comment.user == null ? "" : TextUtils.htmlEncode(String.valueOf(comment.user.nickname));
        // The R.string.hidden text replaces the content of a hidden comment and is escaped below
        // like any other content.
        String content = comment.hiddened ? context.getString(R.string.hidden) : comment.content;
        StringBuilder html = new StringBuilder("<font color=\"#5f7b9e\">").append(name).append("</font>");
        // Only replies carry an at user: A replying "hi" to B yields "A 回复 B: hi", while a plain
        // comment yields "A: hi".
        if (comment.at != null) {
            html.append("<font color=\"#303233\"> 回复 </font><font color=\"#5f7b9e\">")
                    .append(TextUtils.htmlEncode(String.valueOf(comment.at.nickname))).append("</font>");
        }
        // A null content ends the line right after the colon, e.g. "A: ".
        html.append("<font color=\"#303233\">: ").append(content == null ? "" : TextUtils.htmlEncode(content)).append("</font>");
        ((TextView) convertView.findViewById(R.id.dynamic_home_comment_tv)).setText(Html.fromHtml(html.toString()));
        return convertView;
    }
}
