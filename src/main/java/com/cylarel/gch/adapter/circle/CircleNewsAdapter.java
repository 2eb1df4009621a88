/*
 * Adapts a list of CircleNewsDto items to ListView rows that show an image, title, abstract,
 * comment count and update time. getView reuses recycled rows through a ViewCache stored in the
 * row's tag, so the views are looked up once per inflated row. changeData swaps in a new list and
 * triggers a redraw. Every field is rewritten on each call, including when it is empty, so a
 * recycled row does not keep the previous item's content.
 */
package com.cylarel.gch.adapter.circle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cylarel.gch.R;
import com.cylarel.gch.entity.circle.CircleNewsDto;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.Strings;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CircleNewsAdapter extends BaseAdapter {

    /**
     * Kept by reference, not copied: edits the caller makes to this list show up only after a
     * notifyDataSetChanged.
     */
    private List<CircleNewsDto> entities;
    private LayoutInflater inflater;

    public CircleNewsAdapter(LayoutInflater inflater, List<CircleNewsDto> dtos) {
        entities = dtos;
        this.inflater = inflater;
    }

    /**
     * Replaces the whole list at once; passing null would make getCount throw on the next layout
     * pass.
     */
    public void changeData(List<CircleNewsDto> entities) {
        this.entities = entities;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow items when changeData reorders or
        // replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewCache cache;
        // A null convertView means there is no recycled row; attachToRoot is false because the
        // ListView adds the returned row itself.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.circle_news_list_item, parent, false);
            cache = new ViewCache(convertView);
            convertView.setTag(cache);
        } else {
            cache = (ViewCache) convertView.getTag();
        }
        CircleNewsDto dto = entities.get(position);
        // Non-empty image URLs go through Images.zoomToWH150 before loading; the placeholder shows
        // while loading and the error drawable shows on failure.
        if (Strings.isNotEmpty(dto.image)) {
            Picasso.with(this.inflater.getContext())
                    .load(Images.zoomToWH150(dto.image))
                    .placeholder(R.drawable.item_defaut_img)
                    .error(R.drawable.gch_load_error)
                    .into(cache.imageView);
        } else {
            // Cancelling first stops an earlier item's pending load on this recycled ImageView
            // from finishing later and painting over the cleared view.
            Picasso.with(this.inflater.getContext()).cancelRequest(cache.imageView);
            cache.imageView.setImageDrawable(null);
        }
        if (Strings.isNotEmpty(dto.title)) {
            cache.titleView.setText(dto.title);
        } else {
            cache.titleView.setText("");
        }
        if (Strings.isNotEmpty(dto.abstracts)) {
            cache.abstractView.setText(dto.abstracts);
        } else {
            cache.abstractView.setText("");
        }
        // Only null is skipped: a count of 0 still shows the label with 0 inside the parentheses.
        if (dto.comments != null) {
            cache.commentsView.setText("评论(" + dto.comments + ")");
        } else {
            cache.commentsView.setText("");
        }
        if (Strings.isNotEmpty(dto.updatedTimeFormat)) {
            cache.timeView.setText(dto.updatedTimeFormat);
        } else {
            cache.timeView.setText("");
        }

        return convertView;
    }

    /**
     * Stored as the row's tag; the fields are public because the binder assigns them from outside
     * the class.
     */
    final class ViewCache {

        @BindView(R.id.news_image) public ImageView imageView;

        @BindView(R.id.news_title) public TextView titleView;

        @BindView(R.id.news_abstract) public TextView abstractView;

        @BindView(R.id.news_comments) public TextView commentsView;

        @BindView(R.id.news_time) public TextView timeView;

        /**
         * Runs once per inflated row and fails if the layout is missing any of the five ids.
         */
        public ViewCache(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
