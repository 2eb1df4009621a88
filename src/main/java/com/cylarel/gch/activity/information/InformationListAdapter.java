/*
 * Fills a RecyclerView with Resource items, one inflated item_information_list row each. A row
 * shows the title and abstract with keyword matches recoloured, the download and comment counts,
 * the time, an optional star rating, a row of tag labels and an optional image grid. The base
 * adapter calls onCreate to build a ViewHolder and onBind to fill it, and onBind resets every view
 * it touches because holders are reused across items. Tapping the comment area opens the comment
 * editor when logged in and the login screen otherwise. Tapping an image opens a pager over that
 * item's images at the tapped position.
 */
package com.cylarel.gch.activity.information;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;
import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.ShopApp;
import com.cylarel.gch.activity.SHowViewPagerImageActivity;
import com.cylarel.gch.activity.circle.EditCommentActivity;
import com.cylarel.gch.adapter.BaseRecyclerViewAdapter;
import com.cylarel.gch.entity.information.Resource;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.XGridView;
import com.cylarel.util.DensityUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 资讯列表适配器
 */

public class InformationListAdapter extends BaseRecyclerViewAdapter<Resource, InformationListAdapter.ViewHolder> {
    /**
     * Glide request manager passed on to each row's image grid adapter.
     */
    private RequestManager glide;
    /**
     * Text to highlight in titles and abstracts. The two-argument constructor sets it to an empty
     * string.
     */
    String keyword;

    public InformationListAdapter(BaseFragmentActivity activity, RequestManager glide) {
        this(activity, glide, "");
    }

    public InformationListAdapter(BaseFragmentActivity activity, RequestManager glide, String keyword) {
        super(activity);
        this.glide = glide;
        this.keyword = keyword;
    }

    /**
     * The keyword is stored before setData(list) so that any binding done after it highlights the
     * new keyword.
     */
    public void setData(List<Resource> list, String keyword) {
        this.keyword = keyword;
        this.setData(list);
    }

    @Override
    public ViewHolder onCreate(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the row layout params from the
        // RecyclerView without adding it to the parent here.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_information_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBind(final ViewHolder holder, int realPosition, final Resource item) {

        // When Utils.stringIsNull reports no title, the view is cleared so a reused row does not
        // keep the previous item's text. The same rule applies to the abstract below.
        if (!Utils.stringIsNull(item.title)) {
            Utils.setSpecifiedTextsColor(holder.tvTitle, item.title, keyword, Color.parseColor("#d9534f"));
        } else {
            holder.tvTitle.setText("");
        }
        if (!Utils.stringIsNull(item.abstracts)) {
            Utils.setSpecifiedTextsColor(holder.tvAbstracts, item.abstracts, keyword, Color.parseColor("#d9534f"));
        } else {
            holder.tvAbstracts.setText("");
        }
        // Concatenating with "" turns the numeric counts into text.
        holder.tvDownloads.setText("" + item.downloads);
        holder.tvComments.setText("" + item.comments);
        holder.tvTime.setText(item.updatedTimeFormat);
        // A star level of exactly 0 hides the bar. Any other value, for example 3.5, is shown and
        // set as the rating.
        if (item.starLevel == 0f) {
            holder.ratingbar.setVisibility(View.GONE);
        } else {
            holder.ratingbar.setVisibility(View.VISIBLE);
            holder.ratingbar.setRating(item.starLevel);
        }
        // Tags are removed and the title cap lifted on every bind because the holder may have
        // shown another item. Without this step, tags would pile up and a tagless item would keep
        // a narrowed title.
        holder.lineTag.removeAllViews();
        holder.tvTitle.setMaxWidth(Integer.MAX_VALUE);
        // The title is narrowed only when the item has at least one tag, leaving room for the tag
        // row beside it.
        if (item.fmtz != null && item.fmtz.size() > 0) {
            setFmtz(holder.lineTag, item.fmtz);
            setWidthWithTag(holder.lineTag, holder.tvTitle);
        }
        // A new listener is set on each bind so that it captures this row's item id rather than
        // one the holder showed earlier.
        holder.lineComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isLogin(activity)) {
                    AddCommentOut addCommentOut = new AddCommentOut();
                    addCommentOut.id = item.id;
                    Intent intent = new Intent(activity, EditCommentActivity.class);
                    intent.putExtra("addCommentOut", addCommentOut);
                    // Request code 4 for the editor and 200 for login are the codes the activity
                    // receives back in its result callback.
                    activity.startActivityForResult(intent,4);
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivityForResult(intent,200);
                }
            }
        });
        if(item.imagez!=null&&item.imagez.size()>0) {
            holder.informationImageGv.setVisibility(View.VISIBLE);
            // A fresh grid adapter is built on every bind from this item's image list.
            InformationGridViewForListAdapter adapter = new InformationGridViewForListAdapter(activity, glide, item.imagez,4,item.imagez.size());
            holder.informationImageGv.setAdapter(adapter);
            holder.informationImageGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(activity, SHowViewPagerImageActivity.class);
                    // The list is cast to Serializable to go into the intent. The cast throws at
                    // run time if the list's class is not serializable.
                    intent.putExtra("images", (Serializable) item.imagez);
                    intent.putExtra("position", position);
                    activity.startActivity(intent);
                }
            });
            holder.informationImageGv.setOnTouchInvalidPositionListener(new XGridView.OnTouchInvalidPositionListener() {
                @Override
                public boolean onTouchInvalidPosition(int action) {
                    return false;
                }
            });
        }else {
            // Hiding the grid when there are no images keeps a recycled row from showing another
            // item's pictures.
            holder.informationImageGv.setVisibility(View.GONE);
        }
    }

    /**
     * 动态设置tag跟Title的宽度
     * @param lineTag
     * @param tvTitle
     */
    private void setWidthWithTag(LinearLayout lineTag, TextView tvTitle) {
        // Measuring with UNSPECIFIED in both directions gives the tag row's natural width,
        // whatever space is available and even before layout has run.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        lineTag.measure(width, height);
        int widthLineTag = lineTag.getMeasuredWidth();
        // The cap is screen width minus tag width minus dip2px(6). For example, a screen width of
        // 1080, a tag width of 300 and dip2px(6) returning 18 give a title max width of 762.
        tvTitle.setMaxWidth(ShopApp.getInstance().getScreenWidth() - widthLineTag - DensityUtil.dip2px(6));
    }

    /**
     * 设置tag数据
     * @param lineTag
     * @param fmtz
     */
    private void setFmtz(LinearLayout lineTag, List<String> fmtz) {
        // Each tag string becomes its own label. Labels after the first get a left margin of
        // dip2px(5), so the first sits flush at the start.
        for (int i = 0; i < fmtz.size(); i++) {
            // The label is inflated with no parent. The first one therefore gets LinearLayout's
            // default params from addView, and the others take the explicit params below.
            TextView tag = (TextView) View.inflate(activity, R.layout.item_information_list_tag, null);
            tag.setText(fmtz.get(i));
            tag.setPadding(DensityUtil.dip2px(4), DensityUtil.dip2px(1), DensityUtil.dip2px(4), DensityUtil.dip2px(1));
            if(i!=0) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(DensityUtil.dip2px(5), 0, 0, 0);
                tag.setLayoutParams(layoutParams);
            }
            lineTag.addView(tag);
        }

    }

    /**
     * Holds the row's views, bound by ButterKnife, and sends a tap on the whole row to the
     * adapter's item click listener.
     */
    public class ViewHolder extends BaseRecyclerViewAdapter.ViewHolder {
        @BindView(R.id.tvTitle)
        TextView tvTitle;
        @BindView(R.id.tvAbstracts)
        TextView tvAbstracts;
        @BindView(R.id.lineTag)
        LinearLayout lineTag;
        @BindView(R.id.information_image_gv)
        XGridView informationImageGv;
        @BindView(R.id.tvDownloads)
        TextView tvDownloads;
        @BindView(R.id.lineDownload)
        LinearLayout lineDownload;
        @BindView(R.id.tvComments)
        TextView tvComments;
        @BindView(R.id.lineComment)
        LinearLayout lineComment;
        @BindView(R.id.tvTime)
        TextView tvTime;
        @BindView(R.id.ratingbar)
        RatingBar ratingbar;
        @BindView(R.id.viewDivider)
        View viewDivider;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // The listener is set once per holder. It reads the holder's fields only when clicked,
            // so it follows whatever item the holder was last bound to.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a tap on the row does nothing.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position, t);
                    }
                }
            });
        }
    }
}
