/*
 * Shows one record post, fetched by the id extra, in a pull-to-refresh list. A header view holds
 * the post, its images, likers and related posts, and the rows below it hold a hot-comment section
 * followed by a paged, sortable full-comment section. Loading starts two chains at once: the post
 * detail, and the hot comments, whose end callback fetches the full-comment page so both comment
 * lists are merged into one adapter list. A Handler polls until both chains have ended, then hides
 * the loading overlay. Likes, favorites, comments and deletions go through service calls whose
 * callbacks patch the in-memory post and rows. On back, the screen returns the post, counts and
 * deletion flags to its caller, in one of two result shapes chosen by whether it was opened with a
 * comment extra.
 */
package com.cylarel.gch.activity.record;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.util.FullSpanUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.SHowViewPagerImageActivity;
import com.cylarel.gch.activity.circle.EditCommentActivity;
import com.cylarel.gch.activity.information.CommentAdapter;
import com.cylarel.gch.adapter.project_circle.DynamicZanGridViewAdapter;
import com.cylarel.gch.adapter.record.RecordDynamicListAdapter;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.project_circle.DynamicNewWrapper;
import com.cylarel.gch.api.record.RecordsWrapper;
import com.cylarel.gch.emojikeyboard.EmojiCommonUtils;
import com.cylarel.gch.entity.ProjectEntity;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.message.Comments;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.CommendPager;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;
import com.cylarel.gch.entity.project_circle.DynamicUser;
import com.cylarel.gch.entity.record.RecordComment;
import com.cylarel.gch.entity.record.RecordDynamic;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.glide.module.GlideImageLoader;
import com.cylarel.gch.service.FavoriteService;
import com.cylarel.gch.service.RecordService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.project_circle.DynamicNewService;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.DialogUtils;
import com.cylarel.gch.utils.DynamicUtils;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.TextViewLinkUtils;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.FullyLinearLayoutManager;
import com.cylarel.gch.view.XGridView;
import com.cylarel.gch.view.pinnedsectionitemdecoration.utils.StickyHeadContainer;
import com.cylarel.gch.view.pinnedsectionitemdecoration.utils.StickyItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import retrofit2.Call;

/**
 * Implements the pull-to-refresh listener so pullRecyclerView calls back here; onClick below is
 * the shared handler for the header and bottom-bar views registered with setOnClickListener(this).
 */
public class RecordDynamicDetailActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener2<RecyclerView> {
    LinearLayout dynamic_image_ll, dynamic_detail_zan_ll, dynamic_comments_sord_ll;
    private RequestManager glide;
    UserDto user;
    XGridView dynamic_detail_zan_gv;
    ImageView dynamic_detail_star_iv, publisher_icon_iv, dynamic_icon_iv, dynamic_detail_collect_iv, dynamic_detail_share_iv, dynamic_more_zan_iv, sord_iv;
    TextView comment_dynamic_tv, dynamic_detail_zan_num_tv, dynamic_name_tv, dynamic_number_tv, dynamic_comments_tv, publisher_name_tv,
            publisher_time_tv, dynamic_detail_star_tv, dynamic_publish_type_other_tv, tvDelete, dynamic_publish_type_top_tv,
            dynamic_publish_type_hot_tv, dynamic_publish_type_recomm_tv;
    RecordService recordService = new RecordService();

    private TextView tvHotComments;
    private LinearLayout dynamic_detail_star_ll;
    DynamicZanGridViewAdapter zanGridViewAdapter;
    /**
     * isUp blocks a second load-more while a page request is pending; isDown marks a pull-down
     * reset, so onPullUpToRefresh restarts from page 1. getMoreCOmment clears both when its call
     * ends.
     */
    boolean isUp, isDown;
    /**
     * Pager from the last page response that carried one; the scroll listener compares its
     * currentPage with pages to decide whether another page exists.
     */
    private PagerDto pager = new PagerDto();
    TextView dynamic_detail_comment_more_tv, dynamic_content_tv;
    private RecyclerView mainList;
    RecordDynamic recordDynamic;
    /**
     * Each is set once, by the detail chain and the comment chain, when its call ends. The handler
     * hides the overlay only when both are true, and neither is reset, so later refreshes don't
     * bring the overlay back.
     */
    private boolean isData, isComments;
    List<RecordComment> commentz;
    /**
     * Adapter rows: section header rows plus comment rows, rebuilt in full by getMoreCOmment from
     * the two lists below.
     */
    private List<DynamicCommentz> commentzs = new ArrayList<>();
    /**
     * Hot comments from getHotComment, each marked as item type 2 before it is stored.
     */
    private List<DynamicCommentz> commentzsHot = new ArrayList<>();
    /**
     * Pages of the full comment list, accumulated in order; cleared when page 1 arrives or when
     * the total count is zero.
     */
    private List<DynamicCommentz> commentzsMore = new ArrayList<>();
    DynamicNewService dynamicService = new DynamicNewService();
    private RelativeLayout relaLoad;
    private AnimationDrawable animationDrawable;
    String id;
    CommentAdapter adapter;
    /**
     * Neither flag changes this screen; onBackPressed only reports them to the caller.
     */
    private boolean isDelete, isAddComment;
    /**
     * Set only from the launch extras, like comments below. When either is non-null the screen
     * runs in comment mode: deleteEntity branches differently, star counts are mirrored into
     * dynamicCommentz, and onBackPressed returns result code 300.
     */
    private DynamicCommentz dynamicCommentz;
    private AlertView actionsheet;
    private Comments comments;
    private RecordDynamicListAdapter dynamicListAdapter;
    /**
     * Request paging state sent to moreComment: the page number and orderFlag (2 or 1). The
     * scroll, sort and refresh paths set page before calling getMoreCOmment.
     */
    CommendPager commendpage;
    List<RecordDynamic> relationTweets;
    LinearLayout associate_dynamic_ll;
    ImageView ivTitle;
    private PullToRefreshRecyclerView pullRecyclerView;
    private StickyHeadContainer stickyHeadContainer;
    /**
     * Data index of the section header row last copied into the sticky container.
     */
    private int mStickyPosition;
    RecyclerView dynamic_list;

    /**
     * One Call per request kind, so starting the same request again cancels the earlier one before
     * the new one begins.
     */
    private Call<ResponseDto<RecordsWrapper>> recordDynamicDetailCall, hotCommentCall, moreCommentCall, dynamicStarCall, addCommentRecordCall, dynamicunstarCall, dynamicCommentstarCall, dynamicCommentunstarCall;
    private Call<ResponseDto<DynamicNewWrapper>> deleteEntityCall;
    RelativeLayout record_intro_rl;

    /**
     * Reads the extras, binds the layout, then starts loading. findViewByid must run before
     * initVIew, because the callbacks started there write to the adapter and views that
     * findViewByid creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either extra switches on comment mode; when the screen opens a post directly, both are
        // null.
        dynamicCommentz = (DynamicCommentz) getIntent().getSerializableExtra("dynamicCommentz");
        comments = (Comments) getIntent().getSerializableExtra("comments");
        mTitle = "施工动态详情";
        glide = Glide.with(this);
        setContentView(R.layout.activity_record_dynamic_detail);
        // The post id drives the detail, comment, star and favorite requests.
        id = getIntent().getStringExtra("id");
        findViewByid();
        initVIew();
    }

    private void initVIew() {
        // Placeholder post and empty lists, so clicks and callbacks that run before the detail
        // arrives find objects to read. The server copy then replaces recordDynamic.
        user = Sessions.getCurrentUser(this);
        recordDynamic = new RecordDynamic();
        relationTweets = new ArrayList<>();
        commentz = new ArrayList<>();
        // Starts at page 1 with orderFlag 2, which the sort icon shows as the descending image.
        commendpage = new CommendPager(1);
        commendpage.orderFlag = 2;

        // Both chains start together and finish independently; the handler waits for both before
        // hiding the overlay.
        getRecordDYnamicDetailFromServer();
        getHotComment();
    }

    /**
     * Fetches hot comments into commentzsHot without touching the adapter. The adapter list is
     * rebuilt only in getMoreCOmment, and this callback's onEndToDo calls it without condition, so
     * hot and paged comments are always shown together, hot first.
     */
    private void getHotComment() {
        if (hotCommentCall != null) {
            hotCommentCall.cancel();
        }
        hotCommentCall = recordService.hotComment(id, new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                // Cleared before the response is checked, so a reply with no hot comments drops
                // the hot section at the next rebuild.
                commentzsHot.clear();
                List<DynamicCommentz> hotComments = dto.data.recordHotComments;
                if (hotComments != null && hotComments.size() > 0) {
                    // The section title carries the count; for example, three hot comments give a
                    // title ending in (3). The header row object belongs to the adapter and is
                    // reused on each rebuild.
                    adapter.hotCommon.headerTitle = "精彩评论" + "(" + hotComments.size() + ")";
                    for (DynamicCommentz comments : hotComments) {
                        // Type 2 marks a comment row. Type 1 is kept for section header rows,
                        // which the sticky decoration and the click handling look for.
                        comments.setItemType(2);
                    }
                    commentzsHot.addAll(hotComments);
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }

            @Override
            public void onEndToDo() {
                getMoreCOmment();
            }
        });
    }

    /**
     * Requests page commendpage.page in order commendpage.orderFlag, merges the result into
     * commentzsMore, then rebuilds the whole adapter list from the hot and full sections.
     */
    private void getMoreCOmment() {
        if (moreCommentCall != null) {
            moreCommentCall.cancel();
        }
        moreCommentCall = recordService.moreComment(id, commendpage, new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                RecordsWrapper data = dto.data;
                // A response without a pager changes no list, but onEndToDo still resets the flags
                // and ends the pull-to-refresh animation.
                if (data.pager != null) {

                    pager = data.pager;
                    List<DynamicCommentz> comments = data.recordcomments;
                    // A total of zero clears every list, hot comments included, so only the empty
                    // view set in setEmptyView remains below the header.
                    if (data.pager.counts == 0) {
                        commentzs.clear();
                        commentzsHot.clear();
                        commentzsMore.clear();
                    } else {
                        if (comments != null && comments.size() > 0) {
                            // Page 1 replaces earlier pages; later pages append. Example with
                            // pages of 10 and counts 25: page 1 leaves 10 rows under a title with
                            // (25), page 2 makes 20, page 3 makes 25. An empty later page leaves
                            // the list as it was.
                            if (data.pager.currentPage == 1) {
                                commentzsMore.clear();
                                adapter.allCommon.headerTitle = "全部评论" + "(" + data.pager.counts + ")";
                                adapter.allCommon.setItemType(1);
                            }

                            for (DynamicCommentz commentz : comments) {
                                commentz.setItemType(2);
                            }
                            commentzsMore.addAll(comments);
                        }
                    }

                    // Rebuild order is hot header, hot comments, full header, full comments. A
                    // section with no comments gets no header row, so a header never stands alone.
                    commentzs.clear();

                    if (commentzsHot.size() > 0) {
                        commentzs.add(adapter.hotCommon);
                        commentzs.addAll(commentzsHot);
                    }
                    if (commentzsMore.size() > 0) {
                        commentzs.add(adapter.allCommon);
                        commentzs.addAll(commentzsMore);
                    }
                    adapter.setDatas(commentzs);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(activity, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                isDown = false;
                isUp = false;
                pullRecyclerView.onRefreshComplete();
                CommonUtil.dismissProgressDialog();
                // Marks the comment chain done the first time only and pokes the handler; later
                // refreshes skip this.
                if (!isComments) {
                    isComments = true;
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Fetches the post with its related posts and redraws the header through setValueToView. It
     * runs at start, on each pull-down, after login returns, and after a related post is deleted.
     */
    private void getRecordDYnamicDetailFromServer() {
        if (recordDynamicDetailCall != null) {
            recordDynamicDetailCall.cancel();
        }
        recordDynamicDetailCall = recordService.recordDynamicDetail(id, new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                RecordsWrapper wraper = dto.data;
                // A null data body keeps the previous recordDynamic and redraws nothing.
                if (wraper != null) {
                    recordDynamic = wraper.recordtweet;
                    // Cleared before refilling, so a response without related posts hides the
                    // related section in setValueToView.
                    relationTweets.clear();
                    if (wraper.relationTweets != null && wraper.relationTweets.size() > 0) {
                        relationTweets.addAll(wraper.relationTweets);
                    }
                    setValueToView();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showToast(activity, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                if (!isData) {
                    isData = true;
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Fills the header from recordDynamic. Because it runs again on each reload, every part sets
     * both its visible and gone states, and generated child views are removed before they are
     * rebuilt.
     */
    private void setValueToView() {
        if (recordDynamic.record != null) {
            glide.using(new GlideImageLoader(activity)).load(recordDynamic.record.image).bitmapTransform(new CropCircleTransformation(Glide.get(activity).getBitmapPool())).dontAnimate().placeholder(R.drawable.image_loading).error(R.drawable.image_loading).into(dynamic_icon_iv);
            EmojiCommonUtils.spannableEmoticonFilter(dynamic_name_tv, recordDynamic.record.name);
            // pin, hot and recommend must be non-null here, since equals is called on them. Only Y
            // or y shows a badge; any other value hides it.
            if (recordDynamic.pin.equals("Y") || recordDynamic.pin.equals("y")) {
                dynamic_publish_type_top_tv.setVisibility(View.VISIBLE);
            } else {
                dynamic_publish_type_top_tv.setVisibility(View.GONE);
            }
            if (recordDynamic.hot.equals("Y") || recordDynamic.hot.equals("y")) {
                dynamic_publish_type_hot_tv.setVisibility(View.VISIBLE);
            } else {
                dynamic_publish_type_hot_tv.setVisibility(View.GONE);
            }
            if (recordDynamic.recommend.equals("Y") || recordDynamic.recommend.equals("y")) {
                dynamic_publish_type_recomm_tv.setVisibility(View.VISIBLE);
            } else {
                dynamic_publish_type_recomm_tv.setVisibility(View.GONE);
            }
            // Only the first tag is shown; a null or empty tag array hides the tag view.
            if (recordDynamic.record.tagz != null && recordDynamic.record.tagz.length > 0) {
                dynamic_publish_type_other_tv.setVisibility(View.VISIBLE);
                dynamic_publish_type_other_tv.setText(recordDynamic.record.tagz[0]);
            } else {
                dynamic_publish_type_other_tv.setVisibility(View.GONE);
            }
            TextUtil.setText(dynamic_number_tv, recordDynamic.record.tweets + "个施工动态");
            TextUtil.setText(dynamic_comments_tv, recordDynamic.record.comments + "条评论");
        }

        if (recordDynamic.user != null) {
            if (Utils.stringIsNull(recordDynamic.user.photo)) {
                publisher_icon_iv.setImageResource(R.drawable.default_avatar);
            } else {
                glide.using(new GlideImageLoader(activity)).load(recordDynamic.user.photo).dontAnimate().placeholder(R.drawable.image_loading).bitmapTransform(new CropCircleTransformation(Glide.get(activity).getBitmapPool())).error(R.drawable.default_avatar).into(publisher_icon_iv);
            }
            TextUtil.setText(publisher_name_tv, recordDynamic.user.nickname);
        }

        // The delete link shows only for the logged-in publisher of this post, and only while both
        // stageFinish and the record's finish flag are N. Any other combination hides it.
        if (recordDynamic.stageFinish instanceof String && "N".equals(recordDynamic.stageFinish) && Utils.isLogin(this) && recordDynamic.record != null
                && "N".equals(recordDynamic.record.finish) && recordDynamic.user != null && recordDynamic.user.id.equals(Sessions.getUserId())) {
            tvDelete.setVisibility(View.VISIBLE);
        } else {
            tvDelete.setVisibility(View.GONE);
        }
        TextUtil.setText(publisher_time_tv, recordDynamic.createdTimeFormat);

        TextViewLinkUtils mTextViewLinkUtils = TextViewLinkUtils.getInstance();
        // Links inside the content are colored and open through Utils.openUrl.
        mTextViewLinkUtils.setLink(dynamic_content_tv, recordDynamic.content, Color.YELLOW, Color.parseColor("#507daf"), new TextViewLinkUtils.OnUrlLinkClickListener() {
            @Override
            public void onLinkClick(View view, String url) {
                Utils.openUrl(RecordDynamicDetailActivity.this, url);
            }
        });
        dynamic_detail_collect_iv.setSelected(recordDynamic.favorited);

        if (recordDynamic.imagez != null && recordDynamic.imagez.size() > 0) {
            dynamic_image_ll.setVisibility(View.VISIBLE);
            // Old image views are removed so a reload doesn't stack a second set of images.
            dynamic_image_ll.removeAllViews();
            for (int j = 0; j < recordDynamic.imagez.size(); j++) {
                // Final copy of the loop index, captured by this image's click listener.
                final int i = j;

                final ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                imageView.setPadding(0, 0, 0, 0);
                imageView.setAdjustViewBounds(true);
                // These params replace the match-parent ones set above: wrap-content, with a 10dp
                // top margin between images.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, Utils.dip2px(this, 10), 0, 0);
                imageView.setLayoutParams(lp);
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                // The cap is twice the screen height minus 48dp and 49dp. Example: a 1920px screen
                // at density 3 gives 1920 - 144 - 147 = 1629, so each image is capped at 3258px.
                int height = wm.getDefaultDisplay().getHeight() - Utils.dip2px(this, 48) - Utils.dip2px(this, 49);
                imageView.setMaxHeight(height * 2);

                glide.using(new GlideImageLoader(activity, 1)).load(recordDynamic.imagez.get(i).url).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.image_loading).dontAnimate().fitCenter().into(imageView);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(RecordDynamicDetailActivity.this, SHowViewPagerImageActivity.class);
                        // The viewer gets the full image list, the tapped index, and the tapped
                        // view's current on-screen size.
                        intent.putExtra("images", (Serializable) recordDynamic.imagez);
                        intent.putExtra("position", i);
                        intent.putExtra("width", imageView.getWidth());
                        intent.putExtra("height", imageView.getHeight());
                        startActivity(intent);
                    }
                });
                dynamic_image_ll.addView(imageView);
            }

        } else {
            dynamic_image_ll.setVisibility(View.GONE);
        }

        //点赞
        // 状态
        dynamic_detail_star_iv.setSelected(recordDynamic.stared);
        // 赞个数
        dynamic_detail_star_tv.setText(recordDynamic.stars + "");

        // Final copy captured by the grid's click listener, so tapped positions map to this list.
        final List<DynamicUser> starzs = new ArrayList<>();
        if (recordDynamic.stars == 0) {
            TextUtil.setText(dynamic_detail_zan_num_tv, "赞");
            dynamic_detail_zan_ll.setVisibility(View.GONE);
        } else {
            dynamic_detail_zan_ll.setVisibility(View.VISIBLE);


            dynamic_detail_zan_num_tv.setText(recordDynamic.stars + "人赞了");
            if (recordDynamic.starz != null) {
                starzs.addAll(recordDynamic.starz);
            }
            // 求屏幕宽度
            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            int wh = display.getWidth();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(wh - 120, ViewGroup.LayoutParams.WRAP_CONTENT);
            dynamic_detail_zan_gv.setLayoutParams(params);
            // Columns fit 40dp cells into the screen width minus 60dp, and the width left after
            // the 10dp gaps is split between them. Example: 1080px at density 3 gives (1080 - 180)
            // / 120 = 7 columns and a width of (1080 - 8 * 30) / 7 = 120px each.
            int columns = (wh - Utils.dip2px(this, 60)) / Utils.dip2px(this, 40);
            int horizontalwidth = Utils.dip2px(this, 10);
            dynamic_detail_zan_gv.setColumnWidth((wh - (columns + 1) * horizontalwidth) / columns);
            dynamic_detail_zan_gv.setStretchMode(XGridView.NO_STRETCH);
            // -1 is GridView.AUTO_FIT, so the column count follows from the fixed column width
            // above.
            dynamic_detail_zan_gv.setNumColumns(-1);

            zanGridViewAdapter = new DynamicZanGridViewAdapter(this, glide, starzs);
            dynamic_detail_zan_gv.setAdapter(zanGridViewAdapter);
            // 赞的gridview点击事件
            dynamic_detail_zan_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 跳转到个人页面
                    DynamicUtils.jumpToPersonData(RecordDynamicDetailActivity.this, starzs.get(position).id);
                }
            });
        }

        if (relationTweets.size() > 0) {
            associate_dynamic_ll.setVisibility(View.VISIBLE);
            // The adapter is built once; later reloads hand the refilled list to changeData.
            if (dynamicListAdapter == null) {
                dynamic_list.setHasFixedSize(true);
                FullyLinearLayoutManager manager = new FullyLinearLayoutManager(this);
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                manager.setSmoothScrollbarEnabled(true);
                dynamic_list.setLayoutManager(manager);
                // Nested scrolling is turned off for the inner related-post list, which sits
                // inside the outer comment list's header.
                dynamic_list.setNestedScrollingEnabled(false);
                dynamicListAdapter = new RecordDynamicListAdapter(this, glide, relationTweets, null);
                dynamicListAdapter.setOnItemClickListener(new RecordDynamicListAdapter.OnItemClickListener() {
                    @Override
                    public void onClick(int position, RecordDynamic entity) {
                        // Opens another instance of this screen for the tapped related post.
                        Intent intent = new Intent(RecordDynamicDetailActivity.this, RecordDynamicDetailActivity.class);
                        intent.putExtra("id", entity.id);
                        startActivity(intent);
                    }
                });
                dynamicListAdapter.setOnDeleteListener(new RecordDynamicListAdapter.OnDeleteListener() {
                    @Override
                    public void delete(int type, RecordDynamic recordDynamic, DynamicCommentz dynamicCommentz, int position, int commentsPosition) {
                        // from 1 makes a successful delete reload this post instead of closing the
                        // screen.
                        showDeleteView(recordDynamic.id, "RT", 1);
                    }
                });
                dynamic_list.setAdapter(dynamicListAdapter);
            } else {
                dynamicListAdapter.changeData(relationTweets);
            }
        } else {
            associate_dynamic_ll.setVisibility(View.GONE);
        }
    }

    /**
     * Likes a comment, then updates each row that holds its id, since the same comment can appear
     * in both the hot and the full section.
     */
    private void starComment(final int position, final DynamicCommentz entity) {
        CommonUtil.showProgressDialog(this);
        if (dynamicCommentstarCall != null) {
            dynamicCommentstarCall.cancel();
        }
        dynamicCommentstarCall = recordService.dynamicCommentstar(entity.id, new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {

            @Override
            public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                // RecyclerView positions include the header views, so notifyItemChanged gets the
                // data index plus this count. For example, with one header, data index 4 is item
                // 5.
                int headerLayoutCount = adapter.getHeaderLayoutCount();//获取header占listview的总个数
                int p = 0;
                for (int i = 0; i < adapter.getData().size(); i++) {
                    if (entity.id.equals(adapter.getData().get(i).id)) {
                        adapter.getData().get(i).stars++;
                        adapter.getData().get(i).stared = true;
                        adapter.notifyItemChanged(i + headerLayoutCount);
                        // In comment mode the caller's comment receives the new count, which
                        // onBackPressed returns.
                        if (dynamicCommentz != null) {
                            dynamicCommentz.stars = adapter.getData().get(i).stars;
                        }
                        // p counts matching rows, so at most three rows are updated before the
                        // loop stops.
                        if (++p > 2) {
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(RecordDynamicDetailActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }

    /**
     * Mirror of starComment: on success, each matching row loses one star and has stared cleared.
     */
    private void unstarComment(final int position, final DynamicCommentz entity) {
        CommonUtil.showProgressDialog(this);
        if (dynamicCommentunstarCall != null) {
            dynamicCommentunstarCall.cancel();
        }
        dynamicCommentunstarCall = recordService.dynamicCommentunstar(entity.id, new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {

            @Override
            public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                int headerLayoutCount = adapter.getHeaderLayoutCount();
                int p = 0;
                for (int i = 0; i < adapter.getData().size(); i++) {
                    if (entity.id.equals(adapter.getData().get(i).id)) {
                        adapter.getData().get(i).stars--;
                        adapter.getData().get(i).stared = false;
                        adapter.notifyItemChanged(i + headerLayoutCount);
                        if (dynamicCommentz != null) {
                            dynamicCommentz.stars = adapter.getData().get(i).stars;
                        }
                        if (++p > 2) {
                            break;
                        }
                    }
                }

            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(RecordDynamicDetailActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }

    /**
     * Binds views and the comment adapter. The header and empty view are added to the adapter
     * before it is set on the list, and the sticky decoration pins rows of item type 1.
     */
    private void findViewByid() {

        ivTitle = (ImageView) findView(R.id.ivTitle);
        ivTitle.setImageResource(R.drawable.logo_top);

        relaLoad = (RelativeLayout) findViewById(R.id.relaLoad);
        ImageView loading = (ImageView) findViewById(R.id.loading);
        // The loading animation starts here; the handler stops it once both loads have ended.
        animationDrawable = (AnimationDrawable) loading.getBackground();
        animationDrawable.start();
        relaLoad.setVisibility(View.VISIBLE);

        pullRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.pullRecyclerView);
        stickyHeadContainer = (StickyHeadContainer) findViewById(R.id.stickyHeadContainer);
        dynamic_comments_sord_ll = (LinearLayout) stickyHeadContainer.findViewById(R.id.dynamic_comments_sord_ll);
        sord_iv = (ImageView) stickyHeadContainer.findViewById(R.id.sord_iv);
        tvHotComments = (TextView) stickyHeadContainer.findViewById(R.id.tvHotComments);
        // The sticky container reports an adapter position; subtracting the header count gives the
        // index into getData().
        stickyHeadContainer.setDataCallback(new StickyHeadContainer.DataCallback() {
            @Override
            public void onDataChange(int pos) {
                if (adapter.getHeaderLayoutCount() > 0) {
                    pos -= adapter.getHeaderLayoutCount();
                }

                DynamicCommentz dynamicCommentz = adapter.getData().get(pos);
                // Only header rows (type 1) update the pinned copy; for comment rows it keeps the
                // last header shown. Rows with titleType 2 show the sort control, and its icon
                // follows commendpage.orderFlag.
                if (dynamicCommentz.getItemType() == 1) {
                    mStickyPosition = pos;
                    tvHotComments.setText(dynamicCommentz.headerTitle);
                    if (dynamicCommentz.titleType == 2) {
                        if (commendpage.orderFlag == 2) {
                            sord_iv.setImageResource(R.drawable.descending);
                        } else {
                            sord_iv.setImageResource(R.drawable.rise);
                        }
                        dynamic_comments_sord_ll.setVisibility(View.VISIBLE);
                    } else {
                        dynamic_comments_sord_ll.setVisibility(View.GONE);
                    }
                }

            }
        });
        mainList = pullRecyclerView.getRefreshableView();
        pullRecyclerView.setOnRefreshListener(this);
        // Only pull-from-start is enabled; paging is driven by the scroll listener below.
        pullRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new CommentAdapter(activity, glide);

        initHeader();
        setEmptyView();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mainList.setLayoutManager(linearLayoutManager);
        // Rows of item type 1 are pinned into stickyHeadContainer while the list scrolls.
        mainList.addItemDecoration(new StickyItemDecoration(stickyHeadContainer, 1));
        mainList.setAdapter(adapter);
        mainList.setHasFixedSize(true);
        mainList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 判断条件是否符合
                if (FullSpanUtil.isSlideToBottom(recyclerView)) {
                    // Loads the next page when the list reaches the bottom, more pages remain and
                    // no page request is pending. Example: pages 3 and currentPage 1 make page 2;
                    // isUp blocks repeats until getMoreCOmment's end callback clears it.
                    if (pager.currentPage < pager.pages && commendpage.page > 0) {
                        if (!isUp) {
                            isUp = true;
                            commendpage.page++;
                            getMoreCOmment();
                        }
                    }
                }
            }
        });

        mainList.addOnItemTouchListener(new OnItemClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes adapter.getData(). This local shadows the field dynamicCommentz
                // that comes from the launch extras.
                final DynamicCommentz dynamicCommentz = RecordDynamicDetailActivity.this.adapter.getData().get(position);
                if (dynamicCommentz != null) {
                    switch (dynamicCommentz.getItemType()) {
                        case 1:
                            // 全部评论
                            switch (view.getId()) {
                                case R.id.dynamic_comments_sord_ll:
                                    // Flips orderFlag between 2 and 1 on both the request pager
                                    // and the header row, and updates the icon inside the clicked
                                    // row. The reload below always restarts at page 1 so the new
                                    // order replaces the old pages.
                                    if (dynamicCommentz.titleType == 2) {
                                        ImageView sord_iv = (ImageView) view.findViewById(R.id.sord_iv);
                                        if (commendpage.orderFlag == 2) {
                                            commendpage.orderFlag = 1;
                                            dynamicCommentz.orderFlag = 1;
                                            sord_iv.setImageResource(R.drawable.rise);
                                        } else {
                                            commendpage.orderFlag = 2;
                                            dynamicCommentz.orderFlag = 2;
                                            sord_iv.setImageResource(R.drawable.descending);
                                        }
                                    }
                                    CommonUtil.showProgressDialog(activity);
                                    commendpage.page = 1;
                                    getMoreCOmment();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            // 精彩评论和全部评论
                            switch (view.getId()) {
                                case R.id.ivUser:
                                    // 跳转到个人页面
                                    DynamicUtils.jumpToPersonData(activity, dynamicCommentz.user.id);
                                    break;
                                case R.id.lineZan:

                                    // A tap on a comment's like area toggles by its stared flag.
                                    // Guests go to login with request 200, and a RESULT_OK from
                                    // there reloads the post.
                                    if (Utils.isLogin(activity)) {
                                        if (dynamicCommentz.stared) {
                                            unstarComment(position, dynamicCommentz);
                                        } else {
                                            starComment(position, dynamicCommentz);
                                        }
                                    } else {
                                        Intent intent = new Intent(activity, LoginActivity.class);
                                        startActivityForResult(intent, 200);
                                    }
                                    break;

                                default:
                                    break;
                            }
                            break;

                        default:
                            break;
                    }
                }
            }

            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                final DynamicCommentz dynamicCommentz = RecordDynamicDetailActivity.this.adapter.getData().get(position);
                switch (dynamicCommentz.getItemType()) {
                    case 2:

                        if (Utils.isLogin(activity)) {
                            // Tapping your own comment, or one flagged hiddened, offers deletion
                            // as RTC. Any other comment opens the editor as a reply, with at,
                            // atName and atId naming the replied comment; request code 4 brings
                            // the text back.
                            if (dynamicCommentz.user.id.equals(user.id) || dynamicCommentz.hiddened) {
                                showDeleteView(dynamicCommentz.id, "RTC", 0);
                            } else {
                                AddCommentOut addCommentOut = new AddCommentOut();
                                addCommentOut.id = recordDynamic.id;
                                addCommentOut.at = dynamicCommentz.user.id;
                                addCommentOut.atName = dynamicCommentz.user.nickname;
                                addCommentOut.atId = dynamicCommentz.id;
                                Intent intent = new Intent(activity, EditCommentActivity.class);
                                intent.putExtra("addCommentOut", addCommentOut);
                                startActivityForResult(intent, 4);
                            }
                        } else {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            startActivityForResult(intent, 200);
                        }
                        break;

                    default:
                        break;
                }
            }
        });


        dynamic_detail_collect_iv = (ImageView) findView(R.id.dynamic_detail_collect_iv);
        dynamic_detail_share_iv = (ImageView) findView(R.id.dynamic_detail_share_iv);
        comment_dynamic_tv = (TextView) findView(R.id.comment_dynamic_tv);


        // These views, and the header views bound in initHeader, route to onClick below.
        findViewById(R.id.lineLeft).setOnClickListener(this);
        dynamic_detail_collect_iv.setOnClickListener(this);
        dynamic_detail_share_iv.setOnClickListener(this);
        comment_dynamic_tv.setOnClickListener(this);
        dynamic_comments_sord_ll.setOnClickListener(this);
    }

    /**
     * Inflates the post header and binds its views. Because the header is added to the comment
     * adapter, it scrolls with the comments and shifts each adapter position by the header count.
     */
    private void initHeader() {

        View header = getLayoutInflater().inflate(R.layout.header_record_dynamic_detail, null);

        dynamic_icon_iv = (ImageView) getView(header, R.id.dynamic_icon_iv);
        dynamic_name_tv = (TextView) getView(header, R.id.dynamic_name_tv);
        dynamic_publish_type_recomm_tv = (TextView) getView(header, R.id.dynamic_publish_type_recomm_tv);
        dynamic_publish_type_hot_tv = (TextView) getView(header, R.id.dynamic_publish_type_hot_tv);
        dynamic_publish_type_top_tv = (TextView) getView(header, R.id.dynamic_publish_type_top_tv);
        record_intro_rl = (RelativeLayout) getView(header, R.id.record_intro_rl);
        dynamic_number_tv = (TextView) getView(header, R.id.dynamic_number_tv);
        dynamic_comments_tv = (TextView) getView(header, R.id.dynamic_comments_tv);
        publisher_name_tv = (TextView) getView(header, R.id.publisher_name_tv);
        publisher_time_tv = (TextView) getView(header, R.id.publisher_time_tv);
        publisher_icon_iv = (ImageView) getView(header, R.id.publisher_icon_iv);
        dynamic_detail_star_ll = (LinearLayout) getView(header, R.id.dynamic_detail_star_ll);
        dynamic_detail_star_iv = (ImageView) getView(header, R.id.dynamic_detail_star_iv);
        dynamic_detail_star_tv = (TextView) getView(header, R.id.dynamic_detail_star_tv);
        dynamic_publish_type_other_tv = (TextView) getView(header, R.id.dynamic_publish_type_other_tv);
        tvDelete = (TextView) getView(header, R.id.tvDelete);
        dynamic_content_tv = (TextView) getView(header, R.id.dynamic_content_tv);
        dynamic_image_ll = (LinearLayout) getView(header, R.id.dynamic_image_ll);
        associate_dynamic_ll = (LinearLayout) getView(header, R.id.associate_dynamic_ll);
        dynamic_list = (RecyclerView) getView(header, R.id.dynamic_list);
        dynamic_detail_zan_ll = (LinearLayout) getView(header, R.id.dynamic_detail_zan_ll);
        dynamic_detail_zan_num_tv = (TextView) getView(header, R.id.dynamic_detail_zan_num_tv);
        dynamic_detail_zan_gv = (XGridView) getView(header, R.id.dynamic_detail_zan_gv);
        dynamic_more_zan_iv = (ImageView) getView(header, R.id.dynamic_more_zan_iv);

        dynamic_detail_star_ll.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        dynamic_more_zan_iv.setOnClickListener(this);
        publisher_icon_iv.setOnClickListener(this);
        record_intro_rl.setOnClickListener(this);
        adapter.addHeaderView(header);
    }

    private void setEmptyView() {
        // Keeps the header visible when there are no comments, with the empty view below it and no
        // footer.
        adapter.setHeaderFooterEmpty(true, false);
        View emptyView = activity.getLayoutInflater().inflate(R.layout.item_empty_comments, null);
        TextView tvHotComments = (TextView) getView(emptyView, R.id.tvHotComments);
        LinearLayout dynamic_comments_sord_ll = (LinearLayout) getView(emptyView, R.id.dynamic_comments_sord_ll);
        // The empty view reuses the section-header layout, with a zero count and no sort control.
        tvHotComments.setText("全部评论(0)");
        dynamic_comments_sord_ll.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
    }

    /**
     * Shows an action sheet with one delete item, then a confirm dialog; only confirming calls
     * deleteEntity. entityType is RT for a post and RTC for a comment, and from 1 marks a related
     * post.
     */
    public void showDeleteView(final String id, final String entityType, final int from) {
        actionsheet = new AlertView(null, null, "取消", null, new String[]{"删除"}, activity, AlertView.Style.ActionSheet, new com.bigkoo.alertview.OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    DialogUtils.ShowMessageDialog(activity, "提示", "是否确认删除", "取消", "确定", new DialogUtils.DialogCancleBack() {
                        @Override
                        public void canclecallBack() {

                        }
                    }, new DialogUtils.DialogokBack() {
                        public void okcallBack() {
                            deleteEntity(id, entityType, from);
                        }
                    });
                }
                // The sheet is dismissed whichever item was tapped.
                actionsheet.dismiss();
            }
        });
        actionsheet.show();
    }

    private void deleteEntity(final String id, final String entityType, final int from) {
        if (deleteEntityCall != null) {
            deleteEntityCall.cancel();
        }
        deleteEntityCall = dynamicService.deleteEntity(id, entityType, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto dto) {
                CommonUtil.showToast(activity, "删除成功");
                // Direct mode: deleting this post (from 0) returns RESULT_OK with isDelete and
                // closes the screen. Deleting a related post (from 1) reloads the detail. Deleting
                // a comment runs a full refresh.
                if (dynamicCommentz == null && comments == null) {
                    if ("RT".equals(entityType)) {
                        if (from == 1) {
                            getRecordDYnamicDetailFromServer();
                        } else {
                            // This dynamic is gone, so RESULT_OK is returned with isDelete
                            // and the screen closes.
                            Intent intent = new Intent();
                            intent.putExtra("recordDynamic", recordDynamic);
                            intent.putExtra("isDelete", true);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        onPullDownToRefresh(pullRecyclerView);
                    }
                } else {
                    // Comment mode, post deleted. A comment without resourceCommentId is reported
                    // as deleted itself; otherwise only its resource is marked deleted.
                    // onBackPressed then returns both objects with result 300.
                    if ("RT".equals(entityType)) {
                        if (dynamicCommentz != null) {
                            if (Utils.stringIsNull(dynamicCommentz.resourceCommentId)) {
                                isDelete = true;
                            } else {
                                dynamicCommentz.resourceResourceDeleted = true;
                            }
                        }

                        if (comments != null) {
                            if (Utils.stringIsNull(comments.resourceCommentId)) {
                                isDelete = true;
                            } else {
                                comments.resourceResourceDeleted = true;
                            }
                        }
                        onBackPressed();
                    } else {
                        // Comment mode, comment deleted: isDelete is set when the deleted id is
                        // the comment the caller opened this screen for.
                        onPullDownToRefresh(pullRecyclerView);
                        if (dynamicCommentz != null && id.equals(dynamicCommentz.commentId)) {
                            isDelete = true;
                        }
                        if (comments != null && id.equals(comments.resourceCommentId)) {
                            isDelete = true;
                        }
                    }


                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(activity, t.getMessage());
            }

            @Override
            public void onEndToDo() {

            }
        });
    }

    /**
     * Results are set before super.onBackPressed finishes the activity, so the caller receives
     * them.
     */
    @Override
    public void onBackPressed() {
        if (dynamicCommentz == null && comments == null) {
            // Direct mode reuses the launch intent and adds the id, the current post and its
            // comment count, plus isDelete when it is set; the result is RESULT_OK.
            Intent intent5 = getIntent();
            intent5.putExtra("id", id);
            if (isDelete) {
                intent5.putExtra("isDelete", isDelete);
            }
            intent5.putExtra("recordDynamic", recordDynamic);
            intent5.putExtra("comments", recordDynamic.comments);

            setResult(RESULT_OK, intent5);
        } else {
            // Comment mode returns both extras as they stand, with each flag only when it is true,
            // under result code 300.
            Intent intent = new Intent();
            intent.putExtra("dynamicCommentz", dynamicCommentz);
            intent.putExtra("comments", comments);
            if (isDelete) {
                intent.putExtra("isDelete", isDelete);
            }
            if (isAddComment) {
                intent.putExtra("isAddComment", isAddComment);
            }
            setResult(300, intent);
        }
        super.onBackPressed();
    }

    /**
     * Shared click handler. Login-gated actions send guests to LoginActivity with request 200, so
     * the post reloads with their like and favorite state.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dynamic_more_zan_iv:
                Intent intent4 = new Intent(this, RecordDynamicZaiListActivity.class);
                intent4.putExtra("id", recordDynamic.id);
                startActivity(intent4);
                break;
            case R.id.lineLeft:
                this.onBackPressed();
                break;
            case R.id.dynamic_detail_collect_iv:
                if (Utils.isLogin(this)) {
                    this.saveById();
                } else {
                    Intent intent6 = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent6, 200);
                }
                break;
            case R.id.dynamic_detail_share_iv:
                if (Utils.isLogin(this)) {
                    // Sharing needs a non-empty shareUrl; the first image, when there is one, is
                    // passed as the thumbnail.
                    if (!Utils.stringIsNull(recordDynamic.shareUrl)) {
                        if (recordDynamic.imagez != null && recordDynamic.imagez.size() > 0) {
                            DialogUtils.shareDialog(recordDynamic.id, "RT", this, recordDynamic.shareUrl, recordDynamic.content, "", recordDynamic.imagez.get(0).url);
                        } else {
                            DialogUtils.shareDialog(recordDynamic.id, "RT", this, recordDynamic.shareUrl, recordDynamic.content, "", "");
                        }
                    }

                } else {
                    Intent inten7 = new Intent(this, LoginActivity.class);
                    this.startActivity(inten7);
                }
                break;
            case R.id.tvDelete:
                showDeleteView(recordDynamic.id, "RT", 0);
                break;
            case R.id.comment_dynamic_tv:
                if (Utils.isLogin(this)) {
                    AddCommentOut addCommentOut = new AddCommentOut();
                    addCommentOut.id = recordDynamic.id + "";
                    Intent intent1 = new Intent(this, EditCommentActivity.class);
                    intent1.putExtra("addCommentOut", addCommentOut);
                    startActivityForResult(intent1, 4);
                } else {
                    Intent intent6 = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent6, 200);
                }
                break;
            case R.id.record_intro_rl:
                Intent intent = new Intent(this, RecordProjectDetailActivity.class);
                intent.putExtra("id", recordDynamic.recordId);
                startActivity(intent);
                break;
            case R.id.dynamic_detail_star_ll:
                if (Utils.isLogin(this)) {
                    if (recordDynamic.stared) {
                        this.unstarDynamic();
                    } else {
                        this.starDynamic();
                    }
                } else {
                    Intent intent6 = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent6, 200);
                }
                break;
            case R.id.publisher_icon_iv:
                DynamicUtils.jumpToPersonData(this, recordDynamic.user.id);
                break;
            // Sticky copy of the sort control: flips orderFlag and its icon, then reloads from
            // page 1 with a progress dialog.
            case R.id.dynamic_comments_sord_ll:
                if (commendpage.orderFlag == 2) {
                    commendpage.orderFlag = 1;
                    sord_iv.setImageResource(R.drawable.rise);
                } else {
                    commendpage.orderFlag = 2;
                    sord_iv.setImageResource(R.drawable.descending);
                }
                CommonUtil.showProgressDialog(this);
                commendpage.page = 1;
                getMoreCOmment();
                break;
        }
    }

    /**
     * Submits the favorite toggle on a new thread, then flips the local favorited flag and icon on
     * the main thread. The new state comes from flipping the old local flag, not from the
     * response.
     */
    private void saveById() {
        Runnable runnable1 = new Runnable() {

            @Override
            public void run() {
                // No looper here: CommonUtil posts the error toast in the catch block to the main
                // thread.
                try {
                    FavoriteService favoriteService = new FavoriteService();
                    favoriteService.submitInfo(new ProjectEntity(id, "RT"));
                    // handler belongs to the main thread, so this Runnable runs there. Posted
                    // Runnables are executed directly and never reach handleMessage.
                    handler.post(new Runnable() {
                        public void run() {
                            if (recordDynamic.favorited) {
                                CommonUtil.showToast(RecordDynamicDetailActivity.this, R.string.cancle_save);
                                recordDynamic.favorited = false;
                            } else {
                                CommonUtil.showToast(RecordDynamicDetailActivity.this, R.string.save_successed);
                                recordDynamic.favorited = true;
                            }

                            dynamic_detail_collect_iv.setSelected(recordDynamic.favorited);

                        }
                    });
                } catch (BusinessException e) {
                    CommonUtil.showNetIconToast(RecordDynamicDetailActivity.this,e.message);
                    CommonUtil.dismissProgressDialog();
                }
            }
        };
        new Thread(runnable1).start();
    }

    /**
     * Code 4 with result 1 carries the comment to submit. RESULT_OK with 100 brings back a
     * comment count; with 200 it reloads the detail after login, so star and favorite state match
     * the user.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && requestCode == 4) {
            AddCommentOut addCommentOut = (AddCommentOut) data.getSerializableExtra("addCommentOut");
            submitComment(addCommentOut);
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                int counts = data.getIntExtra("counts", 0);
                recordDynamic.comments = counts;
            } else if (requestCode == 200) {
                getRecordDYnamicDetailFromServer();
            }
        }
    }

    /**
     * Posts a comment or a reply. On success it adds one to the local comment count, sets
     * isAddComment for the caller, and runs a full pull-down refresh.
     */
    private void submitComment(final AddCommentOut addCommentOut) {
        CommonUtil.showProgressDialog(this);
        if (addCommentRecordCall != null) {
            addCommentRecordCall.cancel();
        }
        addCommentRecordCall = recordService.addComment(addCommentOut, new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                // The local count is what onBackPressed returns in direct mode.
                recordDynamic.comments++;
                CommonUtil.showToast(RecordDynamicDetailActivity.this, "评论成功");
                isAddComment = true;
                onPullDownToRefresh(pullRecyclerView);
            }

            @Override
            public void onFailure(Throwable t) {
                String message = t.getMessage();
                // An error whose message contains the delete keyword means the target is gone.
                // With no atId the comment was on the post itself, so the screen reports isDelete
                // and closes; for a reply, the comments are refreshed.
                if (!Utils.stringIsNull(message) && message.contains("删除")) {
                    DialogUtils.ShowMessageDialog(activity, "提示", message, "确定", new DialogUtils.DialogokBack() {
                        public void okcallBack() {
                            if (Utils.stringIsNull(addCommentOut.atId)) {
                                isDelete = true;
                                onBackPressed();
                            } else {
                                onPullDownToRefresh(pullRecyclerView);
                            }
                        }
                    });
                } else {
                    CommonUtil.showNetIconToast(activity, t.getMessage());
                }
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }

    /**
     * Likes the post, then updates the local copy instead of refetching: stared is set, stars goes
     * up by one, and the current user is prepended to starz so the liker grid shows them first.
     */
    private void starDynamic() {
        CommonUtil.showProgressDialog(this);
        if (dynamicStarCall != null) {
            dynamicStarCall.cancel();
        }
        dynamicStarCall = recordService.dynamicStar(id, new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                recordDynamic.stared = true;
                recordDynamic.stars++;
                UserDto user = Sessions.getCurrentUser(RecordDynamicDetailActivity.this);
                // starz can be null on a post with no likers, so it is created before the prepend.
                if (recordDynamic.starz == null) {
                    recordDynamic.starz = new ArrayList<>();
                }
                DynamicUser dynamicStarz = new DynamicUser(user.id, Utils.getUserNickname(RecordDynamicDetailActivity.this, user), user.photo);
                recordDynamic.starz.add(0, dynamicStarz);
                loadStar();
                if (dynamicCommentz != null) {
                    dynamicCommentz.stars = recordDynamic.stars;
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(RecordDynamicDetailActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }

    /**
     * Unlikes the post and updates the local copy: stared is cleared and stars goes down by one.
     */
    private void unstarDynamic() {
        CommonUtil.showProgressDialog(this);
        if (dynamicunstarCall != null) {
            dynamicunstarCall.cancel();
        }
        dynamicunstarCall = recordService.dynamicunstar(id, new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                recordDynamic.stared = false;
                recordDynamic.stars--;

                // Removes only the first entry whose id matches the current user; stars is
                // decremented whether or not such an entry exists.
                for (int i = 0; recordDynamic.starz != null && i < recordDynamic.starz.size(); i++) {
                    if (recordDynamic.starz.get(i).id.equals(Sessions.getCurrentUser(RecordDynamicDetailActivity.this).id)) {
                        recordDynamic.starz.remove(i);
                        break;
                    }
                }
                loadStar();
                if (dynamicCommentz != null) {
                    dynamicCommentz.stars = recordDynamic.stars;
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(RecordDynamicDetailActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }

    /**
     * Redraws the like button, the count and the liker grid from recordDynamic. Zero stars shows
     * the text label and hides the grid section, and a fresh grid adapter is set each time.
     */
    private void loadStar() {
        dynamic_detail_star_iv.setSelected(recordDynamic.stared);
        if (recordDynamic.stars == 0) {
            dynamic_detail_star_tv.setText("赞");
        } else {
            dynamic_detail_star_tv.setText(recordDynamic.stars + "");
        }
        List<DynamicUser> starzs = new ArrayList<>();
        if (recordDynamic.stars == 0) {
            TextUtil.setText(dynamic_detail_zan_num_tv, "赞");
            dynamic_detail_zan_ll.setVisibility(View.GONE);
        } else {
            dynamic_detail_zan_ll.setVisibility(View.VISIBLE);
            dynamic_detail_zan_num_tv.setText(recordDynamic.stars + "人赞了");
            if (recordDynamic.starz != null) {
                starzs.addAll(recordDynamic.starz);
            }
        }
        // 求屏幕宽度
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int wh = display.getWidth();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(wh - 120, ViewGroup.LayoutParams.WRAP_CONTENT);
        dynamic_detail_zan_gv.setLayoutParams(params);
        // Same grid sizing as in setValueToView, recomputed here even when the section is hidden.
        int columns = (wh - Utils.dip2px(this, 60)) / Utils.dip2px(this, 40);
        int horizontalwidth = Utils.dip2px(this, 10);
        dynamic_detail_zan_gv.setColumnWidth((wh - (columns + 1) * horizontalwidth) / columns);
        dynamic_detail_zan_gv.setStretchMode(XGridView.NO_STRETCH);
        dynamic_detail_zan_gv.setNumColumns(-1);

        zanGridViewAdapter = new DynamicZanGridViewAdapter(this, glide, starzs);
        dynamic_detail_zan_gv.setAdapter(zanGridViewAdapter);
    }

    // Polls until both the detail and the comments have loaded, then hides the loading view
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Example: the detail ends first and posts 0 while isComments is false, so a
                    // check is queued 500ms later. The comments end at 200ms and post 0, both
                    // flags are true, the overlay hides, and removeMessages drops the queued
                    // check.
                    if (isData && isComments) {
                        relaLoad.setVisibility(View.GONE);
                        animationDrawable.stop();
                        handler.removeMessages(0);
                    } else {
                        handler.sendEmptyMessageDelayed(0, 500);
                    }
                    break;
            }
        }

        ;
    };

    /**
     * Full refresh: reloads the post and, through onPullUpToRefresh with isDown set, restarts the
     * comments at page 1 by way of the hot-comment chain.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        getRecordDYnamicDetailFromServer();
        isDown = true;
        onPullUpToRefresh(pullRecyclerView);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

        // isDown means reset: page 1, hot comments first, then the full list. Otherwise the
        // current commendpage.page is fetched again, with isUp set so the scroll listener won't
        // start an overlapping request.
        if (isDown) {
            commendpage.page = 1;
            getHotComment();
            isUp = false;
        } else {
            isDown = false;
            isUp = true;
            getMoreCOmment();
        }
    }
}
