/*
 * Shows MessageDto items in rows built from a caller-supplied layout, each with an unread marker,
 * a title and a formatted time. Looked-up views are cached in a ViewCache stored as the row's tag.
 */
package com.cylarel.gch.adapter.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.entity.message.MessageDto;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    private List<MessageDto> messages;
    private int resource;
    private LayoutInflater inflater;

    /**
     * resource must be a layout holding message_unread_image, message_subject and message_time;
     * otherwise findViewById returns null and binding throws NullPointerException.
     */
    public MessageListAdapter(Context context, List<MessageDto> messages,
                              int resource) {
        this.messages = messages;
        this.resource = resource;
        // Fetches the inflater once, so getView does not look it up on every row.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iconView;
        TextView subjectView;
        TextView timeView;

        // New rows look up the three views once and store them in a ViewCache; recycled rows read
        // them back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(resource, null);
            iconView = (ImageView) convertView
                    .findViewById(R.id.message_unread_image);
            subjectView = (TextView) convertView
                    .findViewById(R.id.message_subject);
            timeView = (TextView) convertView
                    .findViewById(R.id.message_time);
            ViewCache viewCache = new ViewCache();
            viewCache.iconView = iconView;
            viewCache.subjectView = subjectView;
            viewCache.timeView = timeView;
            convertView.setTag(viewCache);
        } else {
            ViewCache viewCache = (ViewCache) convertView.getTag();
            iconView = viewCache.iconView;
            subjectView = viewCache.subjectView;
            timeView = viewCache.timeView;
        }

        MessageDto c = messages.get(position);
        // The marker shows only when read is false; GONE removes it from layout rather than
        // leaving blank space, and is set on every bind so a recycled row never keeps the previous
        // state.
        iconView.setVisibility(c.read ? View.GONE : View.VISIBLE);
        subjectView.setText(c.title);
        timeView.setText(c.createdTimeFormat);

        return convertView;
    }

    /**
     * Plain holder for the three row views of one row.
     */
    private final class ViewCache {
        public ImageView iconView;
        public TextView subjectView;
        public TextView timeView;
    }

}
