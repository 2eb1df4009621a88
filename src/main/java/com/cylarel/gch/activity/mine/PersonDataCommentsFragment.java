/*
 * Shows a paged list of the comments made by the user whose id is passed to newInstance, and lets
 * the viewer like, delete or open what each comment points at. The list loads once, the first time
 * the cached view is both prepared and visible; after that pull-to-refresh reloads page 1, and
 * reaching the bottom fetches the next page. The fields dynamicOut and pager carry the paging
 * state between onRefresh, onLoadMore and the response handler. Each network action keeps its own
 * Call field and cancels its earlier pending call before starting another. A detail screen opened
 * from a row reports back through onActivityResult, which either reloads or swaps in the updated
 * row.
 */
package com.cylarel.gch.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cylarel.gch.BaseFragment;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.circle.CircleDetailWithDynamicActivity;
import com.cylarel.gch.activity.information.InformationListDetailActivity;
import com.cylarel.gch.activity.post.PostDetailActivity;
import com.cylarel.gch.activity.project_circle.DynamicDetailActivity;
import com.cylarel.gch.activity.record.RecordDynamicDetailActivity;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.information.InformationService;
import com.cylarel.gch.api.information.InformationWrapper;
import com.cylarel.gch.api.post.Postwrapper;
import com.cylarel.gch.api.project_circle.DynamicNewWrapper;
import com.cylarel.gch.api.record.RecordsWrapper;
import com.cylarel.gch.api.user.UserWrapper;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;
import com.cylarel.gch.entity.project_circle.DynamicOut;
import com.cylarel.gch.service.PostService;
import com.cylarel.gch.service.RecordService;
import com.cylarel.gch.service.UserService;
import com.cylarel.gch.service.project_circle.DynamicNewService;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.DialogUtils;
import com.cylarel.gch.utils.DynamicUtils;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.EmptyRecyclerView;
import com.cylarel.gch.view.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 个人资料·评论
 */

public class PersonDataCommentsFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {
    /**
     * Root view, inflated once and reused every later time onCreateView runs, so the list and its
     * adapter outlive view recreation.
     */
    private View view;

    EmptyRecyclerView main_list;
    SwipeRefreshLayout swiperefreshlayout;
    PersonDataCommentsAdapter adapter;

    /**
     * Request parameters for the comments query; its page field is set by onRefresh and onLoadMore
     * and read again in the response handler to decide whether to clear the list.
     */
    DynamicOut dynamicOut = new DynamicOut();
    /**
     * Paging info from the last successful response, replaced wholesale on each success; the empty
     * default is only read by onLoadMore before the first page arrives.
     */
    PagerDto pager = new PagerDto();

    private String id;

    private AlertView actionsheet;

    /**
     * Guards setEmptyView so the empty-state layout is built and attached only after the first
     * load finishes, not on every response.
     */
    private boolean isEmptyView;

    UserService userService = new UserService();
    DynamicNewService dynamicNewService = new DynamicNewService();
    PostService postService = new PostService();
    /**
     * The one list instance that collects every loaded page and is handed to the adapter;
     * onActivityResult also edits it in place.
     */
    private List<DynamicCommentz> comments = new ArrayList<>();

    RecordService recordService = new RecordService();
    InformationService informationService = new InformationService();

    /**
     * The user id is stored under the "id" key, which onCreate reads back; creating the fragment
     * any other way leaves getArguments null and onCreate fails.
     */
    public static PersonDataCommentsFragment newInstance(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        PersonDataCommentsFragment personDataCommentsFragment = new PersonDataCommentsFragment();
        personDataCommentsFragment.setArguments(bundle);
        return personDataCommentsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = "个人资料·评论";
        // id stays fixed for the fragment's life and is sent with every page request.
        id = getArguments().getString("id");
    }

    /**
     * Glide request manager tied to this fragment, passed to the adapter for image loading.
     */
    private RequestManager glide;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reassigned on every onCreateView, but the adapter keeps the instance it got when it was
        // first built in initRecyclerView.
        glide = Glide.with(this);

        // Inflate and mark prepared only the first time; later calls return the same cached view,
        // so lazyLoad is attempted from here just once.
        if (view == null) {
            view = inflater.inflate(R.layout.frag_persondata_dynamic, container, false);
            isPrepared = true;
            lazyLoad();
        }

        // 视图被缓存复用，再次返回前需先从原父布局中移除
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    protected void lazyLoad() {
        // Loads only when the view exists, the inherited visibility flag is set and nothing has
        // loaded yet; since initView sets mHasLoadedOnce and nothing clears it, initView runs at
        // most once per instance.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        initView();
    }

    /**
     * Set once the view is inflated in onCreateView; lazyLoad refuses to build the list before
     * that because initView needs the views.
     */
    boolean isPrepared;
    private boolean mHasLoadedOnce;

    private void initView() {
        // Set first, so a second lazyLoad call arriving while this one is still running cannot
        // start initView again.
        mHasLoadedOnce = true;

        main_list = (EmptyRecyclerView) view.findViewById(R.id.main_list);
        swiperefreshlayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);

        initRecyclerView();

        // Moves the refresh spinner's start and end positions (-20 and 100 px) and scales it as it
        // appears.
        swiperefreshlayout.setProgressViewOffset(true, -20, 100);
        // Posted to the view's queue so the spinner is switched on after the layout has been
        // attached and measured; the load itself starts right away below.
        swiperefreshlayout.post(new Runnable() {
            @Override public void run() {
                swiperefreshlayout.setRefreshing(true);
            }
        });
        swiperefreshlayout.setOnRefreshListener(this);
        // First load of page 1; the spinner shown above is switched off in onEndToDo when this
        // request ends.
        onRefresh();
    }

    private void initRecyclerView() {
        // Row changes do not resize the RecyclerView itself, which lets it skip relayout of its
        // own bounds on item updates.
        main_list.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        main_list.setLayoutManager(layoutManager);
        // Load-more trigger: a page is requested when scrolling comes to rest with the last row
        // fully visible and the latest scroll step moving down the list.
        main_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            //是否向上滑动
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的ItemPosition
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    // Example: with 20 rows, scrolling down until row 19 is fully shown and then
                    // stopping calls onLoadMore; stopping with row 19 shown after an upward drag
                    // does not, because isSlidingToLast is false.
                    int totalItemCount = manager.getItemCount();

                    // 判断是否滚动到底部，并且是向上滑动
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                        //加载更多功能的代码
                        onLoadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Records only the direction of the most recent scroll step; a positive dy means
                // the content moved toward later rows.
                isSlidingToLast = dy > 0;
            }
        });

        // Child-view taps in the list rows are routed here; plain row taps are left empty.
        main_list.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the row from the adapter's data by the reported position, so the position
                // must index that list directly.
                final DynamicCommentz dynamicCommentz = PersonDataCommentsFragment.this.adapter.getData().get(position);
                // Only rows whose item type is 2 react to child taps; any other item type ignores
                // them.
                switch (dynamicCommentz.getItemType()) {
                    case 2:
                        switch (view.getId()) {
                            case R.id.ivUser:
                                DynamicUtils.jumpToPersonData(activity, dynamicCommentz.user.id);
                                break;
                            case R.id.tvResourceContent:
                                turnToResource(dynamicCommentz);
                                break;
                            case R.id.lineZan:
                                if (dynamicCommentz.stared) {
                                    unStar(dynamicCommentz);
                                } else {
                                    star(dynamicCommentz);
                                }
                                break;
                            case R.id.tvDelete:
                                // Maps the comment's type pairs to the kind code the delete
                                // request expects: 1 and 2 give "TC", 3 and 4 "PC", 5 and 6 "RTC",
                                // 7 and 8 "REC".
                                String type = "";
                                switch (dynamicCommentz.getType()) {
//                                    动态
                                    case 1:
                                        //                            动态评论
                                    case 2:
                                        type = "TC";
                                        break;
//                                    信息
                                    case 3:
                                        //                            信息评论
                                    case 4:
                                        type = "PC";
                                        break;
//                                    记录
                                    case 5:
                                        //                            记录评论
                                    case 6:
                                        type = "RTC";
                                        break;
//                                    资源
                                    case 7:
                                        //                            资源评论
                                    case 8:
                                        type = "REC";
                                        break;
                                }

                                // Deletion uses commentId, while liking and opening the target use
                                // resourceId.
                                showDeleteView(dynamicCommentz.commentId, type);
                                break;
                            case R.id.lineCircle:
                                // Opens the circle screen only when the comment carries a circle
                                // id; a blank one makes the tap do nothing.
                                if (!Utils.stringIsNull(dynamicCommentz.circleId)) {
                                    Intent intent = new Intent(activity, CircleDetailWithDynamicActivity.class);
                                    intent.putExtra("id", dynamicCommentz.circleId);
                                    activity.startActivity(intent);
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
        });

        // The adapter is built after the listeners are attached and before any data arrives; the
        // first page fills it through setDatas.
        adapter = new PersonDataCommentsAdapter(activity, glide);
        main_list.setAdapter(adapter);
    }

    /**
     * Two-step delete: an action sheet with a single delete entry, then a confirm dialog whose OK
     * button sends the request; cancelling at either step sends nothing.
     */
    public void showDeleteView(final String id, final String type) {
        actionsheet = new AlertView(null, null, "取消", null,
                new String[]{"删除"}, activity, AlertView.Style.ActionSheet, new com.bigkoo.alertview.OnItemClickListener() {
            @Override
            public void onItemClick(Object object, int position) {
                // Position 0 is the only entry in the other-buttons array, the delete item.
                if (position == 0) {
                    DialogUtils.ShowMessageDialog(activity, "提示", "是否确认删除", "取消", "确定", new DialogUtils.DialogCancleBack() {
                        @Override
                        public void canclecallBack() {
                        }
                    }, new DialogUtils.DialogokBack() {
                        @Override
                        public void okcallBack() {
                            deleteEntity(id, type);
                        }
                    });
                }
                // Dismisses the sheet after any item tap, before the user answers the confirm
                // dialog it may have opened.
                actionsheet.dismiss();
            }
        });
        actionsheet.show();
    }

    private Call<ResponseDto<DynamicNewWrapper>> deleteEntityCall;
    /**
     * Deletes the entity and, on success, reloads the whole list from page 1 instead of removing
     * the row locally, so paging and counts come fresh from the server.
     */
    private void deleteEntity(String id, String type) {
        // Cancels a delete still pending so only the newest one's callback updates the screen.
        if (deleteEntityCall != null) {
            deleteEntityCall.cancel();
        }
        deleteEntityCall = dynamicNewService.deleteEntity(id, type, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onEndToDo() {

            }

            @Override
            public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {
                CommonUtil.showToast(activity, "删除成功");
                // Resets to page 1; the page-1 branch in the response handler then clears the old
                // rows before adding new ones.
                onRefresh();
            }

            @Override
            public void onFailure(Throwable throwable) {
                CommonUtil.showNetIconToast(activity, throwable.getMessage());
            }
        });
    }

    /**
     * Opens the detail screen for the item the comment belongs to, chosen by the comment's type,
     * and waits for a result under request code 100.
     */
    private void turnToResource(final DynamicCommentz dynamicCommentz) {
        // If the commented item itself is deleted or hidden the tap does nothing at all, with no
        // message.
        if (dynamicCommentz.resourceDeleted || dynamicCommentz.resourceHiddened) {
            return;
        }
        int type = dynamicCommentz.getType();
        // Only type 6 uses the record label in the messages below; every other type uses the
        // general one.
        String typeName = type == 6 ? "实录动态" : "动态";
        if (dynamicCommentz.resourceResourceHiddened) {
            CommonUtil.showToast(activity, "*该评论所评论的" + typeName + "违规已被系统删除*");
            return;
        } else if (dynamicCommentz.resourceResourceDeleted) {
            CommonUtil.showToast(activity, "*该评论所评论的" + typeName + "违规已被用户删除*");
            return;
        }

        // The target screen is picked by type pair: 1 or 2 opens the dynamic detail, 3 or 4 the
        // post detail, 5 or 6 the record detail, 7 or 8 the information detail.
        Intent intent = new Intent();
        switch (type) {
            case 1:
                //                            动态评论
            case 2:
                intent.setClass(activity, DynamicDetailActivity.class);
                break;
            case 3:
                //                            信息评论
            case 4:
                intent.setClass(activity, PostDetailActivity.class);
                break;
            case 5:
//                            记录
            case 6:
                intent.setClass(activity, RecordDynamicDetailActivity.class);
                break;
//                        资源
            case 7:
                //                            资源评论
            case 8:
                intent.setClass(activity, InformationListDetailActivity.class);
                break;
        }
        // Passes the target's id and the whole comment row, so the detail screen can send an
        // updated copy back under the same "dynamicCommentz" key.
        intent.putExtra("id", dynamicCommentz.resourceId);
        intent.putExtra("dynamicCommentz", dynamicCommentz);
        // The result is handled in onActivityResult, which checks the result code 300 but not this
        // request code.
        startActivityForResult(intent, 100);
    }

    /**
     * Dispatches a like by the comment's type; types 1, 2, 4, 5, 6 and 8 each have their own
     * request, and every one sends resourceId.
     */
    private void star(final DynamicCommentz dynamicCommentz) {
        switch (dynamicCommentz.getType()) {
//            动态
            case 1:
                starDynamic(dynamicCommentz);
                break;
            //                            动态评论
            case 2:
                starDynamicComment(dynamicCommentz);
                break;
            //                            信息评论
            case 4:
                starPostComment(dynamicCommentz);
                break;

//                            记录

            case 5:
                starRecordDynamic(dynamicCommentz);
                break;
            //                            记录评论
            case 6:
                starRecordComment(dynamicCommentz);
                break;

            case 8:
                starRecourceComment(dynamicCommentz);
                break;
        }
    }

    /**
     * Mirrors star for removing a like, covering the same type values with the matching unstar
     * requests.
     */
    private void unStar(final DynamicCommentz dynamicCommentz) {
        switch (dynamicCommentz.getType()) {
//            动态
            case 1:
                unStarDynamic(dynamicCommentz);
                break;
            //                            动态评论
            case 2:
                unStarDynamicComment(dynamicCommentz);
                break;
            //                            信息评论
            case 4:
                unStarPostComment(dynamicCommentz);
                break;
//                            记录
            case 5:
                unStarRecordDynamic(dynamicCommentz);
                break;
            //                            记录评论
            case 6:
                unStarRecordComment(dynamicCommentz);
                break;
            case 8:
                unStarRecourceComment(dynamicCommentz);
                break;
        }
    }

    /**
     * 点赞记录动态
     */
    private Call<ResponseDto<RecordsWrapper>> recordDynamicstarCall;
    /**
     * Likes the record for types 5; on success the row is marked liked, its count goes up by one
     * and only that row is redrawn.
     */
    private void starRecordDynamic(final DynamicCommentz dynamicCommentz) {
        if (recordDynamicstarCall != null) {
            recordDynamicstarCall.cancel();
        }
        // Like and unlike of the same kind use separate Call fields, so starting one does not
        // cancel a pending call of the other.
        recordDynamicstarCall = recordService.dynamicStar(dynamicCommentz.resourceId, new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {
                    @Override
                    public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                        dynamicCommentz.stared = true;
                        dynamicCommentz.stars++;
                        // Finds the row's current position with indexOf at response time rather
                        // than keeping an index, since paging may have changed the list meanwhile.
                        adapter.notifyItemChanged(adapter.getData().indexOf(dynamicCommentz));
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        CommonUtil.showNetIconToast(activity, t.getMessage());
                    }

                    @Override
                    public void onEndToDo() {
                        CommonUtil.dismissProgressDialog();
                    }
                }
        );
    }

    /**
     * 点赞动态评论
     */
    private Call<ResponseDto<DynamicNewWrapper>> dynamicCommentstarCall;
    /**
     * Likes for type 2 rows go through the dynamic service's comment-like call; the row's flag and
     * count change only when the server reports success.
     */
    private void starDynamicComment(final DynamicCommentz dynamicCommentz) {
        if (dynamicCommentstarCall != null) {
            dynamicCommentstarCall.cancel();
        }
        dynamicCommentstarCall = dynamicNewService.dynamicCommentstar(dynamicCommentz.resourceId, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
                    @Override
                    public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {
                        dynamicCommentz.stared = true;
                        dynamicCommentz.stars++;
                        adapter.notifyItemChanged(adapter.getData().indexOf(dynamicCommentz));
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        CommonUtil.showNetIconToast(activity, t.getMessage());
                    }

                    @Override
                    public void onEndToDo() {
                        CommonUtil.dismissProgressDialog();
                    }
                }
        );
    }

    /**
     * 点赞资源评论
     */
    private Call<ResponseDto<InformationWrapper>> resourceCommentStarCall;
    /**
     * Likes for type 8 rows; same local update as the other like handlers once the information
     * service succeeds.
     */
    private void starRecourceComment(final DynamicCommentz dynamicCommentz) {
        if (resourceCommentStarCall != null) {
            resourceCommentStarCall.cancel();
        }
        resourceCommentStarCall = informationService.star(dynamicCommentz.resourceId, new RetrofitAPI.MyCallback<ResponseDto<InformationWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<InformationWrapper> dto) {
                dynamicCommentz.stared = true;
                dynamicCommentz.stars++;
                adapter.notifyItemChanged(adapter.getData().indexOf(dynamicCommentz));
            }

            @Override
            public void onFailure(Throwable throwable) {
                CommonUtil.showNetIconToast(activity, throwable.getMessage());
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }

    private Call<ResponseDto<InformationWrapper>> resourceCommentUnStarCall;
    /**
     * Removes a like on a type 8 row; on success the flag is cleared and the count drops by one.
     */
    private void unStarRecourceComment(final DynamicCommentz dynamicCommentz) {
        if (resourceCommentUnStarCall != null) {
            resourceCommentUnStarCall.cancel();
        }
        resourceCommentUnStarCall = informationService.unstar(dynamicCommentz.resourceId, new RetrofitAPI.MyCallback<ResponseDto<InformationWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<InformationWrapper> dto) {
                dynamicCommentz.stared = false;
                dynamicCommentz.stars--;
                adapter.notifyItemChanged(adapter.getData().indexOf(dynamicCommentz));
            }

            @Override
            public void onFailure(Throwable throwable) {
                CommonUtil.showNetIconToast(activity, throwable.getMessage());
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }

    /**
     * 点赞信息评论
     */
    private Call<ResponseDto<Postwrapper>> postCommentstarCall;
    /**
     * Likes for type 4 rows via the post service.
     */
    private void starPostComment(final DynamicCommentz dynamicCommentz) {
        if (postCommentstarCall != null) {
            postCommentstarCall.cancel();
        }
        postCommentstarCall = postService.dynamicCommentstar(dynamicCommentz.resourceId, new RetrofitAPI.MyCallback<ResponseDto<Postwrapper>>() {
                    @Override
                    public void onSuccess(ResponseDto<Postwrapper> dto) {
                        dynamicCommentz.stared = true;
                        dynamicCommentz.stars++;
                        adapter.notifyItemChanged(adapter.getData().indexOf(dynamicCommentz));
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        CommonUtil.showNetIconToast(activity, t.getMessage());
                    }

                    @Override
                    public void onEndToDo() {
                        CommonUtil.dismissProgressDialog();
                    }
                }
        );
    }

    /**
     * 点赞记录评论
     */
    private Call<ResponseDto<RecordsWrapper>> recordDynamicCommentstarCall;
    /**
     * Likes for type 6 rows via the record service's comment-like call.
     */
    private void starRecordComment(final DynamicCommentz dynamicCommentz) {
        if (recordDynamicCommentstarCall != null) {
            recordDynamicCommentstarCall.cancel();
        }
        recordDynamicCommentstarCall = recordService.dynamicCommentstar(dynamicCommentz.resourceId, new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {
                    @Override
                    public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                        dynamicCommentz.stared = true;
                        dynamicCommentz.stars++;
                        adapter.notifyItemChanged(adapter.getData().indexOf(dynamicCommentz));
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        CommonUtil.showNetIconToast(activity, t.getMessage());
                    }

                    @Override
                    public void onEndToDo() {
                        CommonUtil.dismissProgressDialog();
                    }
                }
        );
    }

    /**
     * 点赞动态
     */
    private Call<ResponseDto<DynamicNewWrapper>> dynamicStarCall;
    /**
     * Likes for type 1 rows via the dynamic service's like call.
     */
    private void starDynamic(final DynamicCommentz dynamicCommentz) {
        if (dynamicStarCall != null) {
            dynamicStarCall.cancel();
        }
        dynamicStarCall = dynamicNewService.dynamicStar(dynamicCommentz.resourceId, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {
                dynamicCommentz.stared = true;
                dynamicCommentz.stars++;
                adapter.notifyItemChanged(adapter.getData().indexOf(dynamicCommentz));
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(activity, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }

    /**
     * 取消点赞动态
     */
    private Call<ResponseDto<DynamicNewWrapper>> dynamicunstarCall;
    /**
     * Removes a like on a type 1 row; the count is decremented locally rather than reread from the
     * response.
     */
    private void unStarDynamic(final DynamicCommentz dynamicCommentz) {
        if (dynamicunstarCall != null) {
            dynamicunstarCall.cancel();
        }
        dynamicunstarCall = dynamicNewService.dynamicunstar(dynamicCommentz.resourceId, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
                    @Override
                    public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {
                        dynamicCommentz.stared = false;
                        dynamicCommentz.stars--;
                        adapter.notifyItemChanged(adapter.getData().indexOf(dynamicCommentz));
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        CommonUtil.showNetIconToast(activity, t.getMessage());
                    }

                    @Override
                    public void onEndToDo() {
                        CommonUtil.dismissProgressDialog();
                    }
                }
        );
    }


    /**
     * 取消点赞动态评论
     */
    private Call<ResponseDto<DynamicNewWrapper>> dynamicCommentunstarCall;
    /**
     * Removes a like on a type 2 row through the dynamic service.
     */
    private void unStarDynamicComment(final DynamicCommentz dynamicCommentz) {
        if (dynamicCommentunstarCall != null) {
            dynamicCommentunstarCall.cancel();
        }
        dynamicCommentunstarCall = dynamicNewService.dynamicCommentunstar(dynamicCommentz.resourceId, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
                    @Override
                    public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {
                        dynamicCommentz.stared = false;
                        dynamicCommentz.stars--;
                        adapter.notifyItemChanged(adapter.getData().indexOf(dynamicCommentz));
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        CommonUtil.showNetIconToast(activity, t.getMessage());
                    }

                    @Override
                    public void onEndToDo() {
                        CommonUtil.dismissProgressDialog();
                    }
                }
        );
    }


    /**
     * 取消点赞记录动态
     */
    private Call<ResponseDto<RecordsWrapper>> recordDynamicunstarCall;
    /**
     * Removes a like on a type 5 row through the record service.
     */
    private void unStarRecordDynamic(final DynamicCommentz dynamicCommentz) {
        if (recordDynamicunstarCall != null) {
            recordDynamicunstarCall.cancel();
        }
        recordDynamicunstarCall = recordService.dynamicunstar(dynamicCommentz.resourceId, new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {
                    @Override
                    public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                        dynamicCommentz.stared = false;
                        dynamicCommentz.stars--;
                        adapter.notifyItemChanged(adapter.getData().indexOf(dynamicCommentz));
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        CommonUtil.showNetIconToast(activity, t.getMessage());
                    }

                    @Override
                    public void onEndToDo() {
                        CommonUtil.dismissProgressDialog();
                    }
                }
        );
    }

    /**
     * 取消点赞信息评论
     */
    private Call<ResponseDto<Postwrapper>> unStarPostCommentCall;
    /**
     * Removes a like on a type 4 row through the post service.
     */
    private void unStarPostComment(final DynamicCommentz dynamicCommentz) {
        if (unStarPostCommentCall != null) {
            unStarPostCommentCall.cancel();
        }
        unStarPostCommentCall = postService.dynamicCommentunstar(dynamicCommentz.resourceId, new RetrofitAPI.MyCallback<ResponseDto<Postwrapper>>() {
                    @Override
                    public void onSuccess(ResponseDto<Postwrapper> dto) {
                        dynamicCommentz.stared = false;
                        dynamicCommentz.stars--;
                        adapter.notifyItemChanged(adapter.getData().indexOf(dynamicCommentz));
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        CommonUtil.showNetIconToast(activity, t.getMessage());
                    }

                    @Override
                    public void onEndToDo() {
                        CommonUtil.dismissProgressDialog();
                    }
                }
        );
    }

    /**
     * 取消点赞记录评论
     */
    private Call<ResponseDto<RecordsWrapper>> recordDynamicCommentunstarCall;
    /**
     * Removes a like on a type 6 row through the record service.
     */
    private void unStarRecordComment(final DynamicCommentz dynamicCommentz) {
        if (recordDynamicCommentunstarCall != null) {
            recordDynamicCommentunstarCall.cancel();
        }
        recordDynamicCommentunstarCall = recordService.dynamicCommentunstar(dynamicCommentz.resourceId, new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {
                    @Override
                    public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                        dynamicCommentz.stared = false;
                        dynamicCommentz.stars--;
                        adapter.notifyItemChanged(adapter.getData().indexOf(dynamicCommentz));
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        CommonUtil.showNetIconToast(activity, t.getMessage());
                    }

                    @Override
                    public void onEndToDo() {
                        CommonUtil.dismissProgressDialog();
                    }
                }
        );
    }

    /**
     * Builds the "no comments" placeholder and hands it to the adapter, which shows it whenever
     * its data list is empty.
     */
    private void setEmptyView() {
        View emptyVIew = activity.getLayoutInflater().inflate(R.layout.layoutlist_no_data1, null);
        TextView no_data_tv = (TextView) emptyVIew.findViewById(R.id.no_data_tv);
        LinearLayout lineNoData = (LinearLayout) emptyVIew.findViewById(R.id.lineNoData);
        // Pushes the placeholder content down by 100 dp, converted to pixels for the current
        // screen density.
        lineNoData.setPadding(0, Utils.dip2px(activity, 100), 0, 0);
        no_data_tv.setText("暂无评论");
        // Disabled so the placeholder does not react to taps.
        emptyVIew.setEnabled(false);
        adapter.setEmptyView(emptyVIew);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        // Page 1 marks this as a full reload; the response handler clears the collected rows only
        // in that case.
        dynamicOut.page = 1;
        getPersonDataComments();
    }


    @Override
    public void onLoadMore() {
        // Requests the next page only while pages remain. Example: currentPage 2 of 5 asks for
        // page 3; currentPage 5 of 5 does nothing.
        if (pager.currentPage < pager.pages) {
            dynamicOut.page = pager.currentPage + 1;
            getPersonDataComments();
        }
    }

    /**
     * 获取个人资料评论信息
     */
    private Call<ResponseDto<UserWrapper>> userCommentsCall;
    /**
     * Fetches one page of the user's comments with the parameters in dynamicOut and merges it into
     * the shared list.
     */
    private void getPersonDataComments() {
        // A new page request cancels any earlier one, so at most one page load is in flight and
        // dynamicOut.page still names the page being fetched when its response arrives.
        if (userCommentsCall != null) {
            userCommentsCall.cancel();
        }
        userCommentsCall = userService.getUserComments(id, dynamicOut, new RetrofitAPI.MyCallback<ResponseDto<UserWrapper>>() {
            @Override
            public void onEndToDo() {
                // Runs once on the first finished request, whatever its outcome, so the
                // placeholder is ready before the list can ever be shown empty.
                if (!isEmptyView) {
                    isEmptyView = true;
                    setEmptyView();
                }
                CommonUtil.dismissProgressDialog();
                swiperefreshlayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(ResponseDto<UserWrapper> dto) {
                UserWrapper wrapper = dto.data;
                // The server's pager replaces the local one, and onLoadMore's next-page check uses
                // its currentPage and pages.
                pager = wrapper.pager;
                List<DynamicCommentz> commentz = wrapper.commentz;
                // Page 1 replaces everything; later pages are appended, so the list grows page by
                // page until the next refresh.
                if (dynamicOut.page == 1) {
                    comments.clear();
                }
                comments.addAll(commentz);
                // Hands the adapter the same list instance every time, so later edits to comments
                // and to the adapter's data act on the rows it shows.
                adapter.setDatas(comments);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Only a toast; rows already loaded stay on screen and the spinner is stopped in
                // onEndToDo.
                CommonUtil.showNetIconToast(activity, throwable.getMessage());
            }
        });
    }

    /**
     * Only result code 300 with data is handled. If the detail screen reports a delete or a new
     * comment, the list is reloaded from page 1. Otherwise the returned object replaces the row
     * with the same id, and that row is redrawn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any screen started from this fragment that returns
        // 300 is handled here.
        if (resultCode == 300) {
            if (data != null) {
                if (data.getBooleanExtra("isDelete", false) || data.getBooleanExtra("isAddComment", false)) {
                    onRefresh();
                    return;
                } else {
                    // Reads the updated row sent back by the detail screen under the same key used
                    // when opening it.
                    DynamicCommentz dynamicCommentz = (DynamicCommentz) data.getSerializableExtra("dynamicCommentz");
                    if (dynamicCommentz != null) {
                        for (int i = 0; i < adapter.getData().size(); i++) {
                            DynamicCommentz dynamicCommentz1 = adapter.getData().get(i);
                            // The returned comment's id must be non-null, because equals is called
                            // on it. Only the first matching row is replaced and redrawn.
                            if (dynamicCommentz.id.equals(dynamicCommentz1.id)) {
                                // Keeps the fragment's own list in step with the adapter's, so the
                                // next page append does not bring back the old copy.
                                int index = comments.indexOf(dynamicCommentz1);
                                if (index >= 0) {
                                    comments.set(index, dynamicCommentz);
                                }
                                // Replaces the row at the adapter's own index and redraws just
                                // that position.
                                adapter.getData().set(i, dynamicCommentz);
                                adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Passed on to the base class after the local handling, whatever the result code.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
