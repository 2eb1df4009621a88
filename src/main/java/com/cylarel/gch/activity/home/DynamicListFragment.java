/*
 * Shows one tab's feed of dynamics, chosen by the "tab" argument ("N", "RH" or "F"), in a
 * pull-to-refresh list that also loads more pages. The views are built once, when the root view
 * exists and the fragment is visible; that step starts a page-1 request through DynamicNewService.
 * Each list response either replaces or extends the shared dynamics list, and the adapter is then
 * handed that list. Star, unstar, comment and delete results patch that same list in place or
 * reload it. The "N" tab also loads banners on a worker thread into a header. Events from
 * ListenerManager trigger reloads.
 */
package com.cylarel.gch.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cylarel.gch.AdDetailActivity;
import com.cylarel.gch.ForResultNestedCompatFragment;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.post.PostDetailActivity;
import com.cylarel.gch.activity.project_circle.DynamicDetailActivity;
import com.cylarel.gch.activity.project_circle.publish_dynamic.PublishDynamicNewActivity;
import com.cylarel.gch.adapter.home.DynamicRecordBannerAdapter;
import com.cylarel.gch.adapter.project_circle.DynamicListAdapterForhome;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.project_circle.DynamicNewWrapper;
import com.cylarel.gch.entity.BannersEntity;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;
import com.cylarel.gch.entity.project_circle.DynamicNew;
import com.cylarel.gch.entity.project_circle.DynamicOut;
import com.cylarel.gch.entity.project_circle.DynamicUser;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.FoundationService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.project_circle.DynamicNewService;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.DataChangeEvent;
import com.cylarel.gch.utils.DialogUtils;
import com.cylarel.gch.utils.ISubListener;
import com.cylarel.gch.utils.ListenerManager;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.AutoScrollViewPager;
import com.cylarel.gch.view.EmptyRecyclerView;
import com.cylarel.gch.view.SwitchIndicator;
import com.cylarel.gch.view.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 动态列表
 */
public class DynamicListFragment extends ForResultNestedCompatFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, ISubListener {

    private RequestManager glide;
    /**
     * Set once the root view is inflated; lazyLoad needs it together with visibility before it
     * builds anything.
     */
    boolean isPrepared;//初始化
    /**
     * Set in initView and never cleared here, so initView, which is only called from lazyLoad,
     * runs at most once for each fragment instance.
     */
    private boolean mHasLoadedOnce;//已经请求过了
    /**
     * Read in initView and again in onResume; the star callbacks use its id, nickname and photo to
     * patch the local list of users who starred.
     */
    UserDto user;
    private AlertView actionsheet;
    DynamicNewService dynamicNewService = new DynamicNewService();
    FoundationService foundationService = new FoundationService();
    RelativeLayout banner_rl;
    AutoScrollViewPager banner_pager;
    ImageView image_iv;
    //动态评论
    private Call<ResponseDto<DynamicNewWrapper>> addCommentCall;
    private Call<ResponseDto<DynamicNewWrapper>> deleteEntityCall;
    //动态点赞 取消点赞
    private Call<ResponseDto<DynamicNewWrapper>> dynamicStarCall;
    private Call<ResponseDto<DynamicNewWrapper>> dynamicunstarCall;
    private Call<ResponseDto<DynamicNewWrapper>> getTweetCall;
    EmptyRecyclerView main_list;
    BGARefreshLayout pull_refresh_layout;
    /**
     * 与bannerview一起使用的indicator
     */
    SwitchIndicator banner_switchIndicator;
    /**
     * banner对象 动态是和数据库对应的
     */
    List<BannersEntity> bannersEntities;
    View emptyVIew;
    /**
     * Root view cached across onCreateView calls, so the widgets and lists bound in initView
     * survive view recreation.
     */
    View view;
    ImageView ivTop;
    public static final int STAR_dYNAMIC = 13;//动态点赞
    DynamicListAdapterForhome adapter;
    /**
     * Shared with the adapter; the network callbacks change it in place and then pass it to
     * adapter.changeData.
     */
    List<DynamicNew> dynamics;
    /**
     * 获取动态 传入参数
     */
    DynamicOut dynamicOut = new DynamicOut();

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the fragment; banner results and list updates are posted to it.
     */
    Handler handler = new Handler();
    /**
     * Replaced by the server's pager after each successful list load; its currentPage and pages
     * decide whether load more may continue.
     */
    private PagerDto pager = new PagerDto();
    /**
     * Request code for publishing; an OK result reloads page 1.
     */
    public static int PUBLISH_DYNAMIC = 11;//发布动态
    /**
     * The tab goes into the arguments Bundle, so onCreate can read it back even when the system
     * recreates the fragment.
     */
    public static DynamicListFragment newInstance(String tab) {//如果实例化的时候重传参数 防止参数丢失需要在此处这样去接参数
        DynamicListFragment fragment = new DynamicListFragment();
        Bundle args = new Bundle();
        args.putString("tab", tab);
        fragment.setArguments(args);
        return fragment;
    }
    public DynamicListFragment() {
        mTitle = "动态";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the tab stays unset and the constructor's title is kept; any tab other
        // than the three known values also keeps that title.
        if (getArguments() != null) {
            dynamicOut.tab = getArguments().getString("tab");
            if ("N".equals(dynamicOut.tab)) {
                mTitle = "首页·动态·全部";
            } else if ("RH".equals(dynamicOut.tab)) {
                mTitle = "首页·动态·热门";
            } else if ("F".equals(dynamicOut.tab)) {
                mTitle = "首页·动态·关注";
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        glide = Glide.with(this);
        // Inflation and the first lazyLoad happen only on the first call; later calls reuse the
        // cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.frag_dynamic_list, container, false);
            isPrepared = true;
            lazyLoad();
        }
        //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    protected void lazyLoad() {
        // Loading waits until three things hold: the view is inflated, the fragment is visible,
        // and nothing has been loaded yet.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        initView();
    }

    private void initView() {
        pull_refresh_layout = (BGARefreshLayout) view.findViewById(R.id.pull_refresh_layout);
        main_list = (EmptyRecyclerView) view.findViewById(R.id.main_list);
        view.findViewById(R.id.publish_dynamic_iv).setOnClickListener(this);
        view.findViewById(R.id.refresh_dynamic_iv).setOnClickListener(this);
        ivTop = (ImageView) view.findViewById(R.id.ivTop);
        ivTop.setOnClickListener(this);
        ivTop.setVisibility(View.GONE);
        // The page is reset and the session user is read before the list is built, because the
        // star callbacks need user.
        dynamicOut.page = 1;
        user = Sessions.getCurrentUser(getActivity());
        bannersEntities = new ArrayList<>();
        // Must run before the refresh below, because it creates dynamics and adapter, which the
        // list callback writes to.
        initRecyclerVIew();
        emptyVIew = view.findViewById(R.id.layout_tip);
        TextView no_data_tv = (TextView) emptyVIew.findViewById(R.id.no_data_tv);
        ImageView no_data_iv = (ImageView) emptyVIew.findViewById(R.id.no_data_iv);
        // Only the "F" tab shows the extra tvGuanzhu button and its own image and text in the
        // empty view; every other tab gets the generic no-data image and string.
        if ("F".equals(dynamicOut.tab)) {// 关注页面展示关注没有数据页面
            TextView tvGuanzhu = (TextView) emptyVIew.findViewById(R.id.tvGuanzhu);
            tvGuanzhu.setOnClickListener(this);
            tvGuanzhu.setVisibility(View.VISIBLE);
            no_data_iv.setImageResource(R.drawable.no_collection);
            no_data_tv.setText("暂无关注，赶紧去关注圈子吧");
        } else {
            no_data_iv.setImageResource(R.drawable.no_dynamic);
            no_data_tv.setText(getString(R.string.no_dynamic_data));
        }
        main_list.setEmptyView(emptyVIew);
        // Set before the first request starts, so a lazyLoad during the request does not build the
        // views a second time.
        mHasLoadedOnce = true;
        // beginRefreshing shows the refresh header; the direct delegate call after it then asks
        // for page 1.
        pull_refresh_layout.beginRefreshing();
        onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
        // Only the "N" tab has a banner header, so banners are fetched only there.
        if ("N".equals(dynamicOut.tab)) {
            getBanners();
        }
        // Registration lets ListenerManager deliver notifyAllActivity and onDataChangeEvent to
        // this fragment.
        ListenerManager.getInstance().registerListtener(this);
    }

    /**
     * 初始化列表
     */
    private void initRecyclerVIew() {
        //设置固定大小
        main_list.setHasFixedSize(true);
        // Kept final so the scroll listener can ask it for the first visible position.
        final WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        main_list.setLayoutManager(layoutManager);//创建布局管理器
        main_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The back-to-top button appears once the first visible position passes 6: at
                // position 7 it shows, and at 6 it hides.
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                ivTop.setVisibility(firstVisibleItemPosition > 6 ? View.VISIBLE : View.GONE);
            }
        });
        //创建下拉刷新
        pull_refresh_layout.setDelegate(this);
        // The true argument turns on the load-more footer, so scrolling to the end calls
        // onBGARefreshLayoutBeginLoadingMore.
        BGARefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(getActivity(), true);
        viewHolder.setLoadingMoreText(getString(R.string.load_moreing));//正在加载更多时显示的文本
        pull_refresh_layout.setRefreshViewHolder(viewHolder);
        dynamics = new ArrayList<>();
        // The adapter shares the same dynamics list object that the callbacks later change; the
        // fragment itself is passed in as well.
        adapter = new DynamicListAdapterForhome(getActivity(), glide, dynamics, this);
        adapter.setOnItemClickListener(new DynamicListAdapterForhome.OnItemClickListener() {
            @Override
            public void onClick(int position, DynamicNew entity) {
                // Hidden entries do not open; request code 100 lets onActivityResultNestedCompat
                // copy the detail screen's changes back.
                if (!entity.hiddened) {
                    Intent intent = new Intent(getActivity(), DynamicDetailActivity.class);
                    intent.putExtra("dynamicNew", entity);
                    startActivityForResult(intent, 100);
                }
            }
        });
        adapter.setOnDeleteListener(new DynamicListAdapterForhome.OnDeleteListener() {
            @Override
            public void delete(int type, DynamicNew dynamicNew, DynamicCommentz dynamicCommentz, int position, int commentsPosition) {
                // Type 1 deletes the dynamic itself, with entity type "T"; any other type deletes
                // a comment, with "TC", using the comment's id. Both positions are passed on so a
                // comment delete can be patched locally.
                if (type == 1) {
                    showDeleteView(dynamicNew.id, "T", position, commentsPosition);
                } else {
                    showDeleteView(dynamicCommentz.id, "TC", position, commentsPosition);
                }
            }
        });
        adapter.setOnStarClickListener(new DynamicListAdapterForhome.OnStarClickListener() {
            @Override
            public void onClick(int position, DynamicNew entity) {
                // As with item clicks, hidden entries ignore the star button; otherwise the
                // current stared flag picks unstar or star.
                if (!entity.hiddened) {
                    if (entity.stared) {
                        unstarDynamic(entity, position);
                    } else {
                        starDynamic(entity, position);
                    }
                }
            }
        });
        main_list.setAdapter(adapter);
        // The header views are only looked up for "N". They stay null on other tabs, which is why
        // every getBanners call is guarded by the same tab check.
        if ("N".equals(dynamicOut.tab)) {
            /**将轮播图设置成headerview*/
            View header = LayoutInflater.from(activity).inflate(R.layout.layout_banner, main_list, false);
            banner_rl = (RelativeLayout) header.findViewById(R.id.banner_rl);
            banner_pager = (AutoScrollViewPager) header.findViewById(R.id.banner_pager);
            //与bannerview一起使用的indicator
            banner_switchIndicator = (SwitchIndicator) header.findViewById(R.id.banner_switchIndicator);
            image_iv = (ImageView) header.findViewById(R.id.image_iv);
            adapter.setHeaderView(header);
        }
    }

    /**
     * 显示动删除
     *
     * @param id
     * @param entityType
     * @param pos
     * @param commentsPosition
     */
    public void showDeleteView(final String id, final String entityType, final int pos, final int commentsPosition) {
        // The action sheet has one item, "删除", at index 0, plus a cancel button. The sheet is
        // dismissed after any item click.
        actionsheet = new AlertView(null, null, "取消", null, new String[]{"删除"},
                activity, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Choosing the item only opens a confirm dialog; deleteEntity runs only from that
                // dialog's OK callback.
                if (position == 0) {
                    DialogUtils.ShowMessageDialog(activity, "提示", "是否确认删除", "取消", "确定", new DialogUtils.DialogCancleBack() {
                        @Override
                        public void canclecallBack() {

                        }
                    }, new DialogUtils.DialogokBack() {
                        @Override
                        public void okcallBack() {
                            deleteEntity(id, entityType, pos, commentsPosition);
                        }
                    });
                }
                actionsheet.dismiss();
            }
        });
        actionsheet.show();
    }

    /**
     * 删除动态
     *
     * @param id
     * @param entityType
     */
    private void deleteEntity(final String id, final String entityType, final int position, final int commentsPosition) {
        // Cancels any pending delete, so only the newest delete request is left in flight.
        if (deleteEntityCall != null) {
            deleteEntityCall.cancel();
        }
        deleteEntityCall = dynamicNewService.deleteEntity(id, entityType, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto dto) {
                CommonUtil.showToast(activity, "删除成功");
                // Deleting a dynamic reloads the feed from page 1. Deleting a comment removes it
                // in the adapter by id and positions, with no reload.
                if (entityType.equals("T")) {
                    dynamicOut.page = 1;
                    getDynamicListFromServer();
                } else {
                    adapter.updateDatas(id, entityType, position, commentsPosition);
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
     * 动态点赞
     */
    private void starDynamic(final DynamicNew dynamic, final int position) {
        // The progress dialog opened here is closed in onEndToDo, not in onSuccess or onFailure.
        CommonUtil.showProgressDialog(activity);
        if (dynamicStarCall != null) {
            dynamicStarCall.cancel();
        }
        dynamicStarCall = dynamicNewService.dynamicStar(dynamic.id, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {
                // The list is updated locally rather than refetched: stared becomes true, stars
                // goes up by one, and the current user is appended to starz, which is created if
                // null.
                dynamics.get(position).stared = true;
                dynamics.get(position).stars++;
                DynamicUser dynamicStarz = new DynamicUser(user.id, Utils.getUserNickname(activity, user), user.photo);
                if (dynamics.get(position).starz == null) {
                    dynamics.get(position).starz = new ArrayList<DynamicUser>();
                }
                dynamics.get(position).starz.add(dynamicStarz);
                adapter.changeData(dynamics);
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(getActivity(), t.getMessage());
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }

    /**
     * 取消点赞
     */
    private void unstarDynamic(final DynamicNew dynamic, final int position) {
        CommonUtil.showProgressDialog(activity);
        if (dynamicunstarCall != null) {
            dynamicunstarCall.cancel();
        }
        dynamicunstarCall = dynamicNewService.dynamicunstar(dynamic.id, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {
                // Mirrors starDynamic. stars goes down by one, and only the first starz entry
                // whose id matches the current user is removed; a null starz list is skipped by
                // the loop guard.
                dynamics.get(position).stared = false;
                dynamics.get(position).stars--;
                List<DynamicUser> dynamicStarzs = dynamics.get(position).starz;
                for (int i = 0; dynamicStarzs != null && i < dynamicStarzs.size(); i++) {
                    if (dynamicStarzs.get(i).id.equals(user.id)) {
                        dynamicStarzs.remove(i);
                        break;
                    }
                }
                adapter.changeData(dynamics);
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
     * 点击评论提交后执行
     */
    private void submitComment(final AddCommentOut addCommentOut) {
        CommonUtil.showProgressDialog(activity);
        if (addCommentCall != null) {
            addCommentCall.cancel();
        }
        addCommentCall = dynamicNewService.addComment(addCommentOut, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {
                // The commented dynamic is found by id, and only the first match has its comments
                // count raised by one before the adapter is refreshed.
                if (dynamics != null) {
                    for (int i = 0; i < dynamics.size(); i++) {
                        if (addCommentOut.id.equals(dynamics.get(i).id)) {
                            dynamics.get(i).comments++;
                            adapter.changeData(dynamics);
                            break;
                        }
                    }
                }
                CommonUtil.showToast(activity, "评论成功");
            }

            @Override
            public void onFailure(Throwable t) {
                String message = t.getMessage();
                // A failure message containing "删除" gets a dialog whose OK restarts a page-1
                // refresh; any other message, including an empty one, only shows a toast.
                if (!Utils.stringIsNull(message) && message.contains("删除")) {
                    DialogUtils.ShowMessageDialog(activity, "提示", message, "确定", new DialogUtils.DialogokBack() {
                        @Override
                        public void okcallBack() {
                            pull_refresh_layout.beginRefreshing();
                            onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
                        }
                    });
                } else {
                    CommonUtil.showNetIconToast(activity, message);
                }
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Handles clicks from the views registered in initView, plus image_iv, which fillBanner
        // registers when there is exactly one banner.
        switch (v.getId()) {
            case R.id.ivTop:
                main_list.smoothScrollToPosition(0);
                break;
            case R.id.publish_dynamic_iv:// 发布动态
                // A logged-out user is sent to LoginActivity with request code 300; an OK result
                // then opens the publish screen.
                if (Utils.isLogin(activity)) {
                    Intent intent = new Intent(activity, PublishDynamicNewActivity.class);
                    startActivityForResult(intent, PUBLISH_DYNAMIC);
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivityForResult(intent, 300);
                }
                break;
            case R.id.refresh_dynamic_iv:
                // A manual refresh resets the page, reloads banners on the "N" tab, and shows the
                // refresh header while page 1 loads.
                dynamicOut.page = 1;
                if ("N".equals(dynamicOut.tab)) {
                    getBanners();
                }
                pull_refresh_layout.beginRefreshing();
                onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
                break;
            case R.id.image_iv:
                // Reads the first banner only. With no url and no entityId the click does nothing.
                // A url opens the ad screen. Otherwise an entityId with channel "P" opens a post,
                // and one with "T" opens a dynamic for result 100.
                if (Utils.stringIsNull(bannersEntities.get(0).getUrl()) && (Utils.stringIsNull(bannersEntities.get(0).entityId))) {// 无链接数据
                    break;
                } else if (!Utils.stringIsNull(bannersEntities.get(0).getUrl())) {
                    CommonUtil.changeActivityAd(activity, AdDetailActivity.class, bannersEntities.get(0).getTitle(), bannersEntities.get(0).getUrl());
                } else if (!Utils.stringIsNull(bannersEntities.get(0).entityId) && (!Utils.stringIsNull(bannersEntities.get(0).getChannel()))) {
                    if (bannersEntities.get(0).getChannel().equals("P")) {
                        Intent intent = new Intent(activity, PostDetailActivity.class);
                        intent.putExtra("id", bannersEntities.get(0).entityId);
                        activity.startActivity(intent);
                    } else if (bannersEntities.get(0).getChannel().equals("T")) {
                        Intent intent = new Intent(activity, DynamicDetailActivity.class);
                        intent.putExtra("id", bannersEntities.get(0).entityId);
                        activity.startActivityForResult(intent, 100);
                    }
                }
                break;
            case R.id.tvGuanzhu:
                // Event targets are given as a class hashCode; this event targets HomePageActivity
                // and carries "goGuanzhu" as its payload.
                ListenerManager.getInstance().sendDataChange(new DataChangeEvent(new ResponseDto("goGuanzhu"), HomePageActivity.class.hashCode()));
                break;
        }
    }

    /**
     * 获取Banner配置信息
     */
    private void getBanners() {
        // Runs the blocking banners request on a new thread. Looper.prepare gives this thread a
        // message queue. The looper is quit in finally, so the thread ends.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread created at the end of this method.
                Looper.prepare();
                try {
                    // The banners are fetched on the worker thread. bannersEntities is cleared,
                    // refilled and read by fillBanner only after being posted through handler.
                    final List<BannersEntity> result = new ArrayList<>(foundationService.banners("T"));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            bannersEntities.clear();
                            bannersEntities.addAll(result);
                            // An empty result clears bannersEntities but leaves the header as it
                            // was; fillBanner also waits until activity is set.
                            if (bannersEntities.size() > 0) {
                                if (activity != null) {
                                    fillBanner();
                                }
                            }
                        }
                    });
                } catch (BusinessException e) {
                    // A BusinessException shows its message as a toast; any other exception is
                    // only logged.
                    CommonUtil.showNetIconToast(activity, e.message);
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                } finally {
                    Looper.myLooper().quit();
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * 轮播填充
     */
    private void fillBanner() {
        // Exactly one banner shows a static image with its own click handling in onClick. Two or
        // more banners show the auto-scrolling pager with an indicator.
        if (bannersEntities.size() == 1) {
            banner_rl.setVisibility(View.GONE);
            image_iv.setVisibility(View.VISIBLE);
            // A fixed suffix is appended to the image address before loading, and the source image
            // is disk-cached.
            glide.load(bannersEntities.get(0).getImage() + "!w600")
                    .placeholder(R.drawable.image_loading)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop().into(image_iv);
            image_iv.setOnClickListener(this);
        } else {
            image_iv.setVisibility(View.GONE);
            banner_rl.setVisibility(View.VISIBLE);
            // This local adapter hides the list adapter field inside this block only.
            DynamicRecordBannerAdapter adapter = new DynamicRecordBannerAdapter(activity.getParent(), glide, bannersEntities);
            banner_pager.setAdapter(adapter);
            if (bannersEntities != null && bannersEntities.size() == 1) {
                banner_switchIndicator.setVisibility(View.GONE);
            }
            banner_switchIndicator.setTotal(bannersEntities.size());
            banner_switchIndicator.setCurrentIndex(0);
            banner_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The pager may report positions beyond the banner count, so the indicator
                    // index wraps: with 3 banners, page 5 maps to index 2.
                    banner_switchIndicator.setCurrentIndex(position % bannersEntities.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            if (bannersEntities != null && bannersEntities.size() > 0) {
                // Auto scroll is started, and the start item is set to the banner count. With 3
                // banners, item 3 is selected, which onPageSelected maps to indicator index 0.
                banner_pager.setInterval(10000);
                banner_pager.startAutoScroll();
                banner_pager.setCurrentItem(bannersEntities.size());
            }
        }

    }

    @Override
    public void onActivityResultNestedCompat(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled: 100 comes from the detail screen, PUBLISH_DYNAMIC from
        // publishing, and 300 from login, while 200 does nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {//动态
                LogUtils.e("dynamiclist1111111");
                DynamicNew dynamic = (DynamicNew) data.getSerializableExtra("dynamic");
                // If the detail screen reports a delete, the list reloads fully. Otherwise its
                // comments, stars, stared and hotCommentz values are copied into the entry whose
                // id matches.
                if (data.getBooleanExtra("isDelete", false)) {
                    pull_refresh_layout.beginRefreshing();
                    onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
                } else {
                    if (dynamic != null && dynamics != null) {
                        for (int i = 0; i < dynamics.size(); i++) {
                            if (dynamics.get(i).id.equals(dynamic.id)) {
                                dynamics.get(i).comments = dynamic.comments;
                                dynamics.get(i).stars = dynamic.stars;
                                dynamics.get(i).stared = dynamic.stared;
                                dynamics.get(i).hotCommentz = dynamic.hotCommentz;
                                adapter.changeData(dynamics);
                                break;
                            }
                        }
                    }
                }
            } else if (requestCode == PUBLISH_DYNAMIC) {
                LogUtils.e("PUBLISH_DYNAMIC");
                // The reload shows a progress dialog, which the list callback's onEndToDo closes.
                dynamicOut.page = 1;
                CommonUtil.showProgressDialog(this.activity);
                getDynamicListFromServer();
            } else if (requestCode == 200) {

            } else if (requestCode == 300) {
                Intent intent = new Intent(this.activity, PublishDynamicNewActivity.class);
                startActivityForResult(intent, PUBLISH_DYNAMIC);
            }
        }
        // Checked apart from RESULT_OK: result code 1 for request 4 carries an AddCommentOut,
        // which is sent as a new comment.
        if (resultCode == 1 && requestCode == 4) {
            AddCommentOut addCommentOut = (AddCommentOut) data.getSerializableExtra("addCommentOut");
            submitComment(addCommentOut);
        }
        // The superclass result handling runs only after this fragment's own handling.
        super.onActivityResultNestedCompat(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        // The session user is read again on every resume, so a login or logout elsewhere is
        // reflected in later star updates.
        user = Sessions.getCurrentUser(activity);
        super.onResume();
    }

    /**
     * 在这个回调方法中执行下拉刷新或者上拉加载更多
     *
     * @param refreshLayout
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // The local pager is reset as well as the request page, so a load more that starts before
        // the response computes its page from 1.
        pager.currentPage = 1;
        dynamicOut.page = 1;
        getDynamicListFromServer();
    }

    /**
     * 获取动态列表
     */
    private void getDynamicListFromServer() {
        // Cancels any pending list request, so a refresh and a load more are not both left in
        // flight.
        if (getTweetCall != null) {
            getTweetCall.cancel();
        }
        getTweetCall = dynamicNewService.getallTweet(dynamicOut, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {

            @Override
            public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {
                DynamicNewWrapper wraper = dto.data;
                if (wraper != null) {
                    // Whether to replace or append follows the server's page: page 1 clears the
                    // list first, and page 2 is appended after page 1's items. A null wrapper
                    // leaves the list untouched.
                    pager = wraper.pager;
                    if (pager.currentPage == 1) {
                        dynamics.clear();
                    }
                    dynamics.addAll(wraper.tweets);
                    // The adapter update runs through the handler. The list only jumps to the top
                    // after a page-1 load, so a load more keeps the scroll position.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.changeData(dynamics);
                            if (pager.currentPage == 1)
                                main_list.scrollToPosition(0);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Failure shows a toast; onEndToDo stops both the refresh and load-more
                // indicators.
                CommonUtil.showNetIconToast(activity, t.getMessage());
                CommonUtil.dismissProgressDialog();
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
                pull_refresh_layout.endLoadingMore();// 结束加载更多
                pull_refresh_layout.endRefreshing();// 结束下拉刷新
            }

        });


    }

    /**
     * 上拉加载更多
     *
     * @param refreshLayout
     * @return
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        boolean result = false;
        // The return value tells the refresh layout whether a load started. With currentPage 2 of
        // 3, page 3 is requested and true is returned; at page 3 of 3, false is returned and
        // nothing is requested.
        if (pager.currentPage < pager.pages) {
            dynamicOut.page = pager.currentPage + 1;
            getDynamicListFromServer();// 请求加载更多接口
            result = true;
        }
        return result;
    }

    @Override
    public void notifyAllActivity() {
        // On the "F" tab with no logged-in user, no list is loaded; if the fragment is visible,
        // DynamicListHomeFragment is notified instead. All other cases reload page 1, plus banners
        // on "N", without showing the refresh header.
        if ("F".equals(dynamicOut.tab) && !Utils.isLogin(activity)) {
            if (userVisibleController.isVisibleToUser()) {
                ListenerManager.getInstance().sendDataChange(new DataChangeEvent(null, DynamicListHomeFragment.class.hashCode()));
            }

        } else {
            dynamicOut.page = 1;
            if ("N".equals(dynamicOut.tab)) {
                getBanners();
            }
            getDynamicListFromServer();
        }
    }

    @Override
    public void onDataChangeEvent(DataChangeEvent event) {
        // Only events that name this class's hashCode are handled. A visible fragment reloads page
        // 1 with the refresh header, or on "F" while logged out notifies DynamicListHomeFragment
        // and stops there.
        if (event.Targets.contains(this.getClass().hashCode())) {
            if (userVisibleController.isVisibleToUser()) {
                if ("F".equals(dynamicOut.tab) && !Utils.isLogin(activity)) {
                    ListenerManager.getInstance().sendDataChange(new DataChangeEvent(null, DynamicListHomeFragment.class.hashCode()));
                    return;
                }
                dynamicOut.page = 1;
                if ("N".equals(dynamicOut.tab)) {
                    getBanners();
                }
                pull_refresh_layout.beginRefreshing();
                onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
            }

            // A "refresh" message starts another refresh on the "F" tab for a logged-in user,
            // whether or not the fragment is visible.
            if (event.Result instanceof ResponseDto) {
                String message = ((ResponseDto) event.Result).message;
                if ("refresh".equals(message) && "F".equals(dynamicOut.tab) && Utils.isLogin(activity)) {
                    pull_refresh_layout.beginRefreshing();
                    onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
                }
            }
        }
    }
}
