/*
 * Loads one resource's detail and its comments into a pull-to-refresh list whose header carries
 * the detail, and lets the user rate, download, favorite, share and comment. Each request kind
 * keeps its Call in a field and cancels the previous one before sending. Comments load as a chain:
 * getHotComment always ends by calling getMoreComment, which rebuilds the whole list from the hot
 * and all-comment sections. refreshComments restarts the chain at page 1 after a delete, a new
 * comment, a login or a pull-down.
 */
package com.cylarel.gch.activity.information;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.util.FullSpanUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.SHowViewPagerImageActivity;
import com.cylarel.gch.activity.WebActivity;
import com.cylarel.gch.activity.circle.EditCommentActivity;
import com.cylarel.gch.activity.downloadmanage.MyDownloadListActivity;
import com.cylarel.gch.activity.downloadmanage.downloadhelper.DownHelper;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.information.InformationService;
import com.cylarel.gch.api.information.InformationWrapper;
import com.cylarel.gch.api.information.ResourceOut;
import com.cylarel.gch.api.project_circle.DynamicNewWrapper;
import com.cylarel.gch.entity.ProjectEntity;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.information.Resource;
import com.cylarel.gch.entity.message.Comments;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.CommendPager;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.FavoriteService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.project_circle.DynamicNewService;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.DialogUtils;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import retrofit2.Call;
import zlc.season.rxdownload2.entity.DownloadBean;
import zlc.season.rxdownload2.entity.DownloadEvent;
import zlc.season.rxdownload2.entity.DownloadFlag;
import zlc.season.rxdownload2.entity.DownloadRecord;

/**
 * 资源详情：标题、评分、简介、图片和详情稿，可以评分、下载（经 DownHelper，进"我的下载"）、
 * 收藏、分享和评论，下面是精彩评论和分页的全部评论。
 * 由列表打开（launch）时以 RESULT_OK 返回 extra "resource"（评论数、下载数、评分和收藏状态是最新的）；
 * 由评论消息打开时（extra "dynamicCommentz" 或 "comments"）以 300 返回这些对象和标记。
 */
public class InformationListDetailActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener2<RecyclerView> {
    /**
     * The resource id sent with every request on this page; it comes from the "id" extra.
     */
    private String id;
    /**
     * Null until the extra or the first detail response supplies it. Each successful detail load
     * replaces it, and it goes back to the caller with RESULT_OK.
     */
    private Resource resource;
    /**
     * Set only when the page is opened from a comment message. Together with comments, it makes
     * onBackPressed answer with result 300 instead of returning the resource.
     */
    private DynamicCommentz dynamicCommentz;
    private Comments comments;
    /**
     * Raised when the opening comment is deleted or a new comment is posted, and sent back as
     * extras with result 300.
     */
    private boolean isDelete, isAddComment;
    /**
     * The current user. Its id decides whether a tap on a comment deletes or replies, and it is
     * read again after a login.
     */
    private UserDto user;
    private RequestManager glide;

    private PullToRefreshRecyclerView pullRecyclerView;
    private CommentAdapter adapter;
    private TextView info_title_tv, info_time_tv, info_describe_tv, info_details_tv, info_download_tv, collect_tv;
    private RatingBar info_rating_rb, info_my_rating_rb;
    private LinearLayout info_image_ll;

    // 评论分页：orderFlag 1 升序，2 降序
    private CommendPager commendpage;
    /**
     * Paging of the last all-comments response, replaced on each one. The scroll listener compares
     * its currentPage with pages to decide whether another page exists.
     */
    private PagerDto pager = new PagerDto();
    /**
     * True from the moment a next page is requested until that request ends. This makes scrolling
     * at the bottom send one request, not one per scroll event.
     */
    private boolean isUp;
    /**
     * The list handed to the adapter, rebuilt from the two sections below after every all-comments
     * response.
     */
    private List<DynamicCommentz> commentzs = new ArrayList<>();
    private List<DynamicCommentz> commentzsHot = new ArrayList<>();
    private List<DynamicCommentz> commentzsMore = new ArrayList<>();

    private DownHelper downHelper;
    /**
     * The latest record for this resource from DownHelper. It is null until one arrives, and
     * showDownload keeps its flag current.
     */
    private DownloadRecord downloadRecord;
    // 下载状态只订阅一次
    private boolean downloadWatched;
    /**
     * The subscription to download events, disposed in onDestroy.
     */
    private Disposable downloadStatus;

    private InformationService informationService = new InformationService();
    private DynamicNewService dynamicService = new DynamicNewService();
    private Handler handler = new Handler();
    private AlertView actionsheet;
    /**
     * One Call per request kind. Each is cancelled before a new request of the same kind replaces
     * it, so only the latest one is in flight.
     */
    private Call<ResponseDto<InformationWrapper>> detailCall, hotCommentCall, moreCommentCall, commentStarCall,
            addCommentCall, starlevelCall, downloadCall;
    private Call<ResponseDto<DynamicNewWrapper>> deleteEntityCall;

    /**
     * 打开 resource 的详情，结果回到调用方的 requestCode。
     */
    public static void launch(Activity activity, Resource resource, int requestCode) {
        // The id travels separately from the resource so the page can reload it, while the
        // resource lets the header fill in before the detail request returns.
        Intent intent = new Intent(activity, InformationListDetailActivity.class);
        intent.putExtra("id", resource.id);
        intent.putExtra("resource", resource);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getStringExtra("id");
        resource = (Resource) getIntent().getSerializableExtra("resource");
        dynamicCommentz = (DynamicCommentz) getIntent().getSerializableExtra("dynamicCommentz");
        comments = (Comments) getIntent().getSerializableExtra("comments");
        mTitle = "资源详情";
        glide = Glide.with(this);
        setContentView(R.layout.activity_information_list_detail);
        ((TextView) findViewById(R.id.tvTitle)).setText("资源详情");
        user = Sessions.getCurrentUser(this);
        commendpage = new CommendPager(1);
        // The all-comments request starts in descending order (orderFlag 2).
        commendpage.orderFlag = 2;
        // initView must come first because setValueToView writes to the header views.
        // initDownHelper must also run before setValueToView, which subscribes through downHelper.
        initView();
        initDownHelper();
        // A resource from the extra is shown at once; the detail request below then refreshes it.
        if (resource != null) {
            setValueToView();
        }
        // Detail and comments load independently, and the comment chain starts with the hot
        // comments.
        getResourceDetail();
        getHotComment();
    }

    private void initView() {
        pullRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.pullRecyclerView);
        pullRecyclerView.setOnRefreshListener(this);
        // Only pull-down is enabled; further pages load from the scroll listener.
        pullRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        RecyclerView mainList = pullRecyclerView.getRefreshableView();

        adapter = new CommentAdapter(activity, glide);
        // Keeps the all-comments title row showing the same order the next request will use.
        adapter.allCommon.orderFlag = commendpage.orderFlag;
        View header = getLayoutInflater().inflate(R.layout.header_information_list_detail, null);
        info_title_tv = getView(header, R.id.info_title_tv);
        info_time_tv = getView(header, R.id.info_time_tv);
        info_rating_rb = getView(header, R.id.info_rating_rb);
        info_describe_tv = getView(header, R.id.info_describe_tv);
        info_image_ll = getView(header, R.id.info_image_ll);
        info_details_tv = getView(header, R.id.info_details_tv);
        info_my_rating_rb = getView(header, R.id.info_my_rating_rb);
        info_download_tv = getView(header, R.id.info_download_tv);
        info_details_tv.setOnClickListener(this);
        info_download_tv.setOnClickListener(this);
        info_my_rating_rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Ignores rating changes made by code, such as the reset to 0 below, and any
                // change after the user has already rated.
                if (!fromUser || resource == null || resource.starLeveled) {
                    return;
                }
                if (Utils.isLogin(activity)) {
                    // The rating is truncated to whole stars; for example, 3.5 becomes 3.
                    starlevel((int) rating);
                } else {
                    // Clears the stars a guest just set before asking for a login.
                    ratingBar.setRating(0);
                    login();
                }
            }
        });
        adapter.addHeaderView(header);
        // 没有评论时，头部下面显示"全部评论(0)"
        adapter.setHeaderFooterEmpty(true, false);
        // The empty view shows a title row with the sort control hidden, since there is nothing to
        // sort.
        View emptyView = getLayoutInflater().inflate(R.layout.item_empty_comments, null);
        ((TextView) getView(emptyView, R.id.tvHotComments)).setText("全部评论(0)");
        getView(emptyView, R.id.dynamic_comments_sord_ll).setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);

        mainList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mainList.setAdapter(adapter);
        mainList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 到底时加载下一页；isUp 在请求结束前挡住重复请求
                if (FullSpanUtil.isSlideToBottom(recyclerView) && pager.currentPage < pager.pages && !isUp) {
                    isUp = true;
                    // Asks for the page after the last one received. For example, with currentPage
                    // 2 of 5 pages, page 3 is requested and appended.
                    commendpage.page = pager.currentPage + 1;
                    getMoreComment();
                }
            }
        });
        mainList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                DynamicCommentz item = adapter.getData().get(position);
                // Item type 1 rows carry the sort control and type 2 rows are comments; only these
                // two kinds react to child clicks.
                if (item.getItemType() == 1 && view.getId() == R.id.dynamic_comments_sord_ll) {
                    // 切换排序后从第一页重新请求全部评论
                    commendpage.orderFlag = commendpage.orderFlag == 2 ? 1 : 2;
                    // The row's own orderFlag changes with the request, so the row shows the new
                    // order once the list is redrawn.
                    item.orderFlag = commendpage.orderFlag;
                    commendpage.page = 1;
                    // The progress dialog is dismissed in getMoreComment's onEndToDo.
                    CommonUtil.showProgressDialog(activity);
                    getMoreComment();
                } else if (item.getItemType() == 2 && view.getId() == R.id.lineZan) {
                    if (Utils.isLogin(activity)) {
                        starComment(item);
                    } else {
                        login();
                    }
                }
            }

            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                DynamicCommentz item = adapter.getData().get(position);
                if (item.getItemType() != 2) {
                    return;
                }
                // A guest is sent to login. A logged-in user deletes their own comment or a hidden
                // one, and replies to any other.
                if (!Utils.isLogin(activity)) {
                    login();
                } else if (item.user.id.equals(user.id) || item.hiddened) {
                    // 自己的或被屏蔽的评论：删除
                    showDeleteView(item.id);
                } else {
                    // 别人的评论：回复
                    AddCommentOut addCommentOut = new AddCommentOut();
                    // A reply names the resource, the author being answered and the comment being
                    // answered; EditCommentActivity returns it for submitComment.
                    addCommentOut.id = id;
                    addCommentOut.at = item.user.id;
                    addCommentOut.atName = item.user.nickname;
                    addCommentOut.atId = item.id;
                    editComment(addCommentOut);
                }
            }
        });

        collect_tv = (TextView) findViewById(R.id.dynamic_detail_collect_tv);
        findViewById(R.id.lineLeft).setOnClickListener(this);
        findViewById(R.id.comment_dynamic_tv).setOnClickListener(this);
        findViewById(R.id.dynamic_detail_share_tv).setOnClickListener(this);
        collect_tv.setOnClickListener(this);
    }

    /**
     * 下载记录按"资源地址?用户id"区分，与"我的下载"一致。
     */
    private void initDownHelper() {
        downHelper = new DownHelper(this);
        downHelper.setOnDownHelperListener(new DownHelper.OnDownHelperListener() {
            @Override
            public void getDownloadRecord(DownloadRecord record) {
                // The stored record lets download() tell a finished file from one that still needs
                // starting.
                downloadRecord = record;
                showDownload(record.getFlag());
            }

            @Override
            public void onDownloadEvent(DownloadEvent event) {
                showDownload(event.getFlag());
            }

            @Override
            public void onStart() {
                // Confirms that the download was queued; progress then arrives through
                // onDownloadEvent.
                CommonUtil.showToast(activity, "已加入下载列表");
            }
        });
    }

    /**
     * For example, resource url "files/a.pdf" with user id 42 gives "files/a.pdf?42", so each user
     * has their own record of the same file.
     */
    private String downloadUrl() {
        return resource.url + "?" + Sessions.getUserId();
    }

    private void showDownload(int flag) {
        // Keeps the stored record's flag in step with events, so download() sees a completed file
        // without another lookup.
        if (downloadRecord != null) {
            downloadRecord.setFlag(flag);
        }
        // Completed reads as downloaded, normal and deleted read as not downloaded, and every
        // other flag reads as in progress.
        if (flag == DownloadFlag.COMPLETED) {
            info_download_tv.setText("已下载");
        } else if (flag == DownloadFlag.NORMAL || flag == DownloadFlag.DELETED) {
            info_download_tv.setText("下载");
        } else {
            info_download_tv.setText("下载中");
        }
    }

    private void getResourceDetail() {
        if (detailCall != null) {
            detailCall.cancel();
        }
        detailCall = informationService.getResourceDetail(id, new RetrofitAPI.MyCallback<ResponseDto<InformationWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<InformationWrapper> dto) {
                // A response without a resource keeps the one already shown.
                if (dto.data != null && dto.data.resource != null) {
                    resource = dto.data.resource;
                    setValueToView();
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

    private void setValueToView() {
        TextUtil.setText(info_title_tv, resource.title);
        showInfo();
        info_rating_rb.setRating(resource.starLevel);
        // The description falls back to the abstract when it is empty; if both are null, the text
        // is cleared.
        String describe = Utils.stringIsNull(resource.describe) ? resource.abstracts : resource.describe;
        info_describe_tv.setText(describe == null ? "" : describe);
        // The details button appears only when there is a details page to open.
        info_details_tv.setVisibility(Utils.stringIsNull(resource.detailsUrl) ? View.GONE : View.VISIBLE);
        // 评过分的只显示自己的评分，不能再评
        info_my_rating_rb.setIsIndicator(resource.starLeveled);
        info_my_rating_rb.setRating(resource.starLeveled ? resource.userStarLevel : 0);
        showFavorite();
        showImages();
        // Subscribes once per page, and only when the resource has a file and a user is logged in.
        // A guest who logs in is subscribed on the next detail load.
        if (!downloadWatched && !Utils.stringIsNull(resource.url) && Utils.isLogin(this)) {
            downloadWatched = true;
            downloadStatus = downHelper.receiveDownloadStatus(downloadUrl());
            // receiveDownloadStatus delivers later changes, while getRecord fetches the current
            // state, which arrives in getDownloadRecord.
            downHelper.getRecord(downloadUrl());
        }
    }

    /**
     * 时间、下载数和文件格式，如 "2017-05-01  下载 12  PDF"
     */
    private void showInfo() {
        StringBuilder info = new StringBuilder();
        // A missing time or missing formats are left out, so the line can be just "下载 " and the
        // count.
        if (resource.updatedTimeFormat != null) {
            info.append(resource.updatedTimeFormat).append("  ");
        }
        info.append("下载 ").append(resource.downloads);
        if (resource.fmtz != null) {
            for (String fmt : resource.fmtz) {
                info.append("  ").append(fmt);
            }
        }
        info_time_tv.setText(info.toString());
    }

    private void showFavorite() {
        collect_tv.setText(resource.favorited ? "已收藏" : "收藏");
        collect_tv.setSelected(resource.favorited);
    }

    /**
     * 图片竖排显示，点击进入图片浏览
     */
    private void showImages() {
        // Cleared first because every detail load calls this again.
        info_image_ll.removeAllViews();
        if (resource.imagez == null) {
            return;
        }
        for (int i = 0; i < resource.imagez.size(); i++) {
            // Each listener keeps its own index, so the viewer opens at the tapped image.
            final int position = i;
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 10 dp gap above each image, converted to pixels for this screen.
            lp.setMargins(0, Utils.dip2px(this, 10), 0, 0);
            imageView.setLayoutParams(lp);
            imageView.setAdjustViewBounds(true);
            glide.load(resource.imagez.get(i).url).placeholder(R.drawable.image_loading).fitCenter().into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SHowViewPagerImageActivity.class);
                    // The whole list goes to the viewer, which pages through it starting at
                    // position.
                    intent.putExtra("images", (Serializable) resource.imagez);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });
            info_image_ll.addView(imageView);
        }
    }

    /**
     * 精彩评论，结束后（无论成败）再加载全部评论的当前页
     */
    private void getHotComment() {
        if (hotCommentCall != null) {
            hotCommentCall.cancel();
        }
        hotCommentCall = informationService.getHotComments(id, new RetrofitAPI.MyCallback<ResponseDto<InformationWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<InformationWrapper> dto) {
                // The hot section is only replaced on success; a failed request keeps the previous
                // hot comments.
                commentzsHot.clear();
                List<DynamicCommentz> hotComments = dto.data == null ? null : dto.data.hotComments;
                if (hotComments != null && hotComments.size() > 0) {
                    // For example, 3 hot comments give the title "精彩评论(3)".
                    adapter.hotCommon.headerTitle = "精彩评论(" + hotComments.size() + ")";
                    for (DynamicCommentz commentz : hotComments) {
                        commentz.setItemType(2);
                    }
                    commentzsHot.addAll(hotComments);
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }

            @Override
            public void onEndToDo() {
                // Runs after success or failure, so the all-comments page always follows.
                getMoreComment();
            }
        });
    }

    /**
     * 全部评论的第 commendpage.page 页：第一页替换，之后的页追加。列表依次为精彩评论标题、精彩评论、
     * 全部评论标题、全部评论，空的部分连同标题略去。
     */
    private void getMoreComment() {
        if (moreCommentCall != null) {
            moreCommentCall.cancel();
        }
        moreCommentCall = informationService.getComments(id, commendpage, new RetrofitAPI.MyCallback<ResponseDto<InformationWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<InformationWrapper> dto) {
                InformationWrapper data = dto.data;
                // Without paging data nothing changes; onEndToDo still clears isUp and the
                // progress indicators.
                if (data == null || data.pager == null) {
                    return;
                }
                pager = data.pager;
                // A total of zero empties both sections, so the empty view with "全部评论(0)" takes
                // over.
                if (pager.counts == 0) {
                    commentzsHot.clear();
                    commentzsMore.clear();
                } else if (data.comments != null && data.comments.size() > 0) {
                    // Page 1 replaces the section and sets its title from the total; later pages
                    // are appended under the existing title.
                    if (pager.currentPage == 1) {
                        commentzsMore.clear();
                        adapter.allCommon.headerTitle = "全部评论(" + pager.counts + ")";
                    }
                    for (DynamicCommentz commentz : data.comments) {
                        commentz.setItemType(2);
                    }
                    commentzsMore.addAll(data.comments);
                }
                // For example, 2 hot comments and 10 loaded comments give 14 rows: the hot title,
                // 2 comments, the all-comments title and 10 comments.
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
                if (resource != null) {
                    // Keeps the comment total current for the RESULT_OK answer.
                    resource.comments = pager.counts;
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(activity, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                // Clearing isUp here lets the next bottom scroll request another page, whether
                // this request succeeded or not.
                isUp = false;
                CommonUtil.dismissProgressDialog();
                pullRecyclerView.onRefreshComplete();
            }
        });
    }

    /**
     * 点赞或取消点赞；同一条评论可能同时在精彩评论和全部评论里，两处都更新。
     */
    private void starComment(final DynamicCommentz entity) {
        CommonUtil.showProgressDialog(this);
        if (commentStarCall != null) {
            commentStarCall.cancel();
        }
        // The request toggles the current state: a starred comment is unstarred, and the reverse.
        final boolean star = !entity.stared;
        RetrofitAPI.MyCallback<ResponseDto<InformationWrapper>> callback = new RetrofitAPI.MyCallback<ResponseDto<InformationWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<InformationWrapper> dto) {
                for (int i = 0; i < adapter.getData().size(); i++) {
                    DynamicCommentz item = adapter.getData().get(i);
                    if (item.getItemType() == 2 && entity.id.equals(item.id)) {
                        item.stars += star ? 1 : -1;
                        item.stared = star;
                        // Adapter positions count the header views, so the data index is shifted
                        // by them.
                        adapter.notifyItemChanged(i + adapter.getHeaderLayoutCount());
                        if (dynamicCommentz != null) {
                            // The count is also copied into dynamicCommentz, which goes back with
                            // result 300.
                            dynamicCommentz.stars = item.stars;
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
                CommonUtil.dismissProgressDialog();
            }
        };
        // Both requests share the callback, and star picks which one is sent.
        commentStarCall = star ? informationService.star(entity.id, callback) : informationService.unstar(entity.id, callback);
    }

    /**
     * 用户评分（1 到 5 星），成功后重新读取详情以显示新的平均分
     */
    private void starlevel(final int level) {
        if (starlevelCall != null) {
            starlevelCall.cancel();
        }
        ResourceOut resourceOut = new ResourceOut();
        resourceOut.starlevel = level;
        starlevelCall = informationService.starlevel(id, resourceOut, new RetrofitAPI.MyCallback<ResponseDto<InformationWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<InformationWrapper> dto) {
                CommonUtil.showToast(activity, "评分成功");
                // Local state is set before the reload, so the bar stays read-only and shows the
                // user's stars.
                resource.starLeveled = true;
                resource.userStarLevel = level;
                info_my_rating_rb.setIsIndicator(true);
                // Reloads the detail to show the new average in info_rating_rb.
                getResourceDetail();
            }

            @Override
            public void onFailure(Throwable t) {
                // Clears the stars the user picked, which leaves the bar ready for another try.
                info_my_rating_rb.setRating(0);
                CommonUtil.showNetIconToast(activity, t.getMessage());
            }

            @Override
            public void onEndToDo() {
            }
        });
    }

    /**
     * 下载：先告诉服务器（计下载数），再交给 DownHelper。已下载完的进入"我的下载"。
     */
    private void download() {
        // A finished file opens "my downloads" instead of being downloaded again.
        if (downloadRecord != null && downloadRecord.getFlag() == DownloadFlag.COMPLETED) {
            MyDownloadListActivity.launch(this, 300);
            return;
        }
        if (downloadCall != null) {
            downloadCall.cancel();
        }
        downloadCall = informationService.download(id, new RetrofitAPI.MyCallback<ResponseDto<InformationWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<InformationWrapper> dto) {
                // The server has counted the download, so the local count and the info line are
                // updated to match.
                resource.downloads++;
                showInfo();
                // The thumbnail stored with the download is the first image, or resource.image
                // when there are no images.
                DownloadBean downloadBean = new DownloadBean.Builder(downloadUrl())
                        .setExtra1(resource.id)
                        .setExtra2(resource.imagez != null && resource.imagez.size() > 0 ? resource.imagez.get(0).url : resource.image)
                        .setExtra3(resource.title)
                        .setExtra4(Sessions.getUserId())
                        .build();
                downHelper.start(downloadBean);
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

    private void showDeleteView(final String commentId) {
        actionsheet = new AlertView(null, null, "取消", null, new String[]{"删除"}, activity, AlertView.Style.ActionSheet, new com.bigkoo.alertview.OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // The sheet has one item, delete, at position 0. It asks for confirmation before
                // deleting, and the sheet closes after any item.
                if (position == 0) {
                    DialogUtils.ShowMessageDialog(activity, "提示", "是否确认删除", "取消", "确定", new DialogUtils.DialogCancleBack() {
                        @Override
                        public void canclecallBack() {
                        }
                    }, new DialogUtils.DialogokBack() {
                        @Override
                        public void okcallBack() {
                            deleteComment(commentId);
                        }
                    });
                }
                actionsheet.dismiss();
            }
        });
        actionsheet.show();
    }

    private void deleteComment(final String commentId) {
        if (deleteEntityCall != null) {
            deleteEntityCall.cancel();
        }
        deleteEntityCall = dynamicService.deleteEntity(commentId, "REC", new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {
                CommonUtil.showToast(activity, "删除成功");
                // 删掉的正是打开本页的那条评论时，返回时告诉调用方
                if (dynamicCommentz != null && commentId.equals(dynamicCommentz.commentId)) {
                    isDelete = true;
                }
                if (comments != null && commentId.equals(comments.resourceCommentId)) {
                    isDelete = true;
                }
                // Reloads from page 1, so the deleted comment disappears from both sections.
                refreshComments();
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

    private void submitComment(AddCommentOut addCommentOut) {
        // On success the dialog is closed by getMoreComment's onEndToDo at the end of the refresh
        // chain; on failure it is closed here.
        CommonUtil.showProgressDialog(this);
        if (addCommentCall != null) {
            addCommentCall.cancel();
        }
        addCommentCall = informationService.addComment(addCommentOut, new RetrofitAPI.MyCallback<ResponseDto<InformationWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<InformationWrapper> dto) {
                CommonUtil.showToast(activity, "评论成功");
                isAddComment = true;
                refreshComments();
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.dismissProgressDialog();
                CommonUtil.showNetIconToast(activity, t.getMessage());
            }

            @Override
            public void onEndToDo() {
            }
        });
    }

    /**
     * 收藏接口是开关：同一个请求收藏或取消收藏，成功后翻转本地状态
     */
    private void favorite() {
        // submitInfo blocks, so it runs on its own thread, and every view change goes back to the
        // main thread through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new FavoriteService().submitInfo(new ProjectEntity(id, "RE"));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The server toggles the favorite, so the local flag is flipped to
                            // match; the toast and the button then follow the new state.
                            resource.favorited = !resource.favorited;
                            CommonUtil.showToast(activity, resource.favorited ? R.string.save_successed : R.string.cancle_save);
                            showFavorite();
                        }
                    });
                } catch (final BusinessException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.showNetIconToast(activity, e.message);
                        }
                    });
                }
            }
        }).start();
    }

    private void editComment(AddCommentOut addCommentOut) {
        Intent intent = new Intent(this, EditCommentActivity.class);
        intent.putExtra("addCommentOut", addCommentOut);
        // Request code 4; the edited comment comes back in onActivityResult.
        startActivityForResult(intent, 4);
    }

    private void login() {
        // Request code 200; a successful login reloads the page for the new user.
        startActivityForResult(new Intent(this, LoginActivity.class), 200);
    }

    private void refreshComments() {
        // Starts the comment chain over at page 1.
        commendpage.page = 1;
        getHotComment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lineLeft:
                onBackPressed();
                break;
            case R.id.comment_dynamic_tv:
                if (Utils.isLogin(this)) {
                    AddCommentOut addCommentOut = new AddCommentOut();
                    addCommentOut.id = id;
                    editComment(addCommentOut);
                } else {
                    login();
                }
                break;
            case R.id.info_details_tv:
                // Only reachable when detailsUrl is set, since the button is hidden otherwise.
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("title", resource.title);
                intent.putExtra("url", resource.detailsUrl);
                startActivity(intent);
                break;
            case R.id.info_download_tv:
                // A guest is sent to login. A logged-in user downloads only when the resource and
                // its file address are known.
                if (!Utils.isLogin(this)) {
                    login();
                } else if (resource != null && !Utils.stringIsNull(resource.url)) {
                    download();
                }
                break;
            case R.id.dynamic_detail_collect_tv:
                if (!Utils.isLogin(this)) {
                    login();
                } else if (resource != null) {
                    favorite();
                }
                break;
            case R.id.dynamic_detail_share_tv:
                if (!Utils.isLogin(this)) {
                    login();
                } else if (resource != null && !Utils.stringIsNull(resource.shareUrl)) {
                    // Shares only when the resource has a share address.
                    DialogUtils.shareDialog(resource.id, "RE", this, resource.shareUrl, resource.title,
                            resource.abstracts, resource.image);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 4：评论编辑页，结果 1 带回要提交的评论；200：登录页，登录后重新加载，使评分、点赞、收藏和
     * 下载状态对应当前用户。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4 && resultCode == 1 && data != null) {
            submitComment((AddCommentOut) data.getSerializableExtra("addCommentOut"));
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            // Reads the user again, so taps on comments are compared against the new id.
            user = Sessions.getCurrentUser(this);
            getResourceDetail();
            refreshComments();
        }
    }

    @Override
    public void onBackPressed() {
        // Opening from a comment message takes precedence. Otherwise the current resource goes
        // back with RESULT_OK, and with neither, no result is set.
        if (dynamicCommentz != null || comments != null) {
            Intent intent = new Intent();
            intent.putExtra("dynamicCommentz", dynamicCommentz);
            intent.putExtra("comments", comments);
            if (isDelete) {
                intent.putExtra("isDelete", true);
            }
            if (isAddComment) {
                intent.putExtra("isAddComment", true);
            }
            setResult(300, intent);
        } else if (resource != null) {
            // Reuses the launching intent, so the id extra goes back along with the updated
            // resource.
            Intent intent = getIntent();
            intent.putExtra("resource", resource);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // 下载状态的订阅随本页结束，去掉监听以免下载记录再回调本页
        if (downloadStatus != null) {
            downloadStatus.dispose();
        }
        downHelper.setOnDownHelperListener(null);
        super.onDestroy();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        // Pull-down reloads the detail and restarts the comments; the pull indicator is closed in
        // getMoreComment's onEndToDo.
        getResourceDetail();
        refreshComments();
    }

    /**
     * Left empty because paging is done by the scroll listener.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
    }
}
