/*
 * Shows a paged list of posts with pull-to-refresh and load-more, and for type 1 also a banner
 * carousel above the list. The fragment builds itself lazily: onCreateView inflates the layout
 * once and calls lazyLoad, which runs initView, then initData, then getDataFromServer. Each
 * network call runs on a new thread that prepares its own Looper, and results are posted back
 * through handler so the view and the dynamics list that backs the adapter change on the UI
 * thread. Starring, unstarring, new comments and results from the detail screen update items of
 * that list in place and redraw it.
 */
package com.cylarel.gch.activity.project_circle.circle_home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.cylarel.gch.BaseFragment;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.project_circle.DynamicDetailActivity;
import com.cylarel.gch.adapter.project_circle.CircleBannerAdapter;
import com.cylarel.gch.adapter.project_circle.DynamicListAdapter;
import com.cylarel.gch.api.project_circle.DynamicWrapper;
import com.cylarel.gch.entity.BannersEntity;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.connection.Friend;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.CommendPager;
import com.cylarel.gch.entity.project_circle.Dynamic;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;
import com.cylarel.gch.entity.project_circle.DynamicOut;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.BannerService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.project_circle.DynamicService;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.AutoScrollViewPager;
import com.cylarel.gch.view.SwitchIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * The refresh layout calls back onBGARefreshLayoutBeginRefreshing on a pull-down and
 * onBGARefreshLayoutBeginLoadingMore at the list's end, because initView registers this fragment
 * as its delegate.
 */
public class HotCircleFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate{

    /**
     * Banner views are used only when type is 1, since only then are banners requested.
     */
    AutoScrollViewPager hot_circle_pager;
    SwitchIndicator hot_circle_switchIndicator;
    /**
     * Filled on the banner worker thread and read by the banner adapter and the page listener in
     * fillBanner.
     */
    List<BannersEntity> bannersEntities;

    BGARefreshLayout pull_refresh_layout;
    RecyclerView main_list;
    /**
     * The root view is kept across onCreateView calls so the list and its state survive the
     * fragment's view being asked for again.
     */
    View view;
    DynamicListAdapter adapter;

    private boolean mHasLoadedOnce ; // 标志位，标志已经初始化完成。
    /**
     * Set once the layout is inflated, so lazyLoad can build the views only when they exist.
     */
    boolean isPrepared;

    BannerService bannerService = new BannerService();
    DynamicService dynamicService = new DynamicService();

    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that builds the
     * fragment, and every UI update from the worker threads goes through it.
     */
    Handler handler = new Handler();
    /**
     * Shared list that the adapter displays and that the network callbacks and star handlers
     * change in place.
     */
    List<Dynamic> dynamics;
    /**
     * Request object for the post list: its tab is chosen from type and its page is changed by
     * refresh and load-more.
     */
    DynamicOut dynamicOut;
    TextView no_data_tv;
    LinearLayout is_hot_top_ll;
    /**
     * Passed to the banner service as the channel of the banners to fetch.
     */
    BannersEntity.BannerType channel = BannersEntity.BannerType.NEWS;

    /**
     * Paging state from the last post response, and the only source of the page number that
     * load-more asks for.
     */
    private PagerDto pager = new PagerDto();
    TextView hot_circle_message_tv;//回复消息
    UserDto user;
    /**
     * Selects the list: 1 shows the top section and banners and requests tab "H", 2 requests "N",
     * and any other value requests "R".
     */
    int type;

    public HotCircleFragment() {
    }

    /**
     * type must be set here because initView and initData read it before any request is made. It
     * is kept in the arguments too, for a fragment that the system makes again.
     */
    public HotCircleFragment(int type) {
        this.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The type is read again from the arguments, so a fragment the system made with the empty
        // constructor still gets the value that was saved.
        type = getArguments().getInt("type");
        // The layout is inflated and the lazy load tried only on the first call, while later calls
        // return the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.frag_hot_circle, container, false);
            isPrepared = true;
            lazyLoad();
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootView已经有parent的错误
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Binds the views, sets up the refresh styles, shows or hides the top section by type, then
     * loads the current user and starts initData, so it must run after the view has been inflated.
     */
    private void initView() {
        no_data_tv = view.findViewById(R.id.no_data_tv);
        no_data_tv.setText(getString(R.string.no_dynamic_data));
        is_hot_top_ll = view.findViewById(R.id.is_hot_top_ll);
        hot_circle_pager = view.findViewById(R.id.hot_circle_pager);
        hot_circle_switchIndicator = view.findViewById(R.id.hot_circle_switchIndicator);
        hot_circle_message_tv = view.findViewById(R.id.hot_circle_message_tv);
        pull_refresh_layout = view.findViewById(R.id.pull_refresh_layout);
        main_list = view.findViewById(R.id.main_list);
        main_list.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        main_list.setLayoutManager(layoutManager);
        pull_refresh_layout.setDelegate(this);
        //设置下拉刷新和上拉加载更多的风格
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getActivity(), true);

        //设置下拉刷新和上拉加载更多的风格
        pull_refresh_layout.setRefreshViewHolder(refreshViewHolder);

        refreshViewHolder.setLoadingMoreText("努力加载中...");


        // Set here, not after the data arrives, so a second lazyLoad call does not build the views
        // again even while the first requests are still running.
        mHasLoadedOnce = true;

        if (type == 1) {
            is_hot_top_ll.setVisibility(View.VISIBLE);
        } else {
            is_hot_top_ll.setVisibility(View.GONE);
        }

        // The user is needed later by the star handlers to add or remove the current user's entry
        // in an item's star list.
        user = Sessions.getCurrentUser(getActivity());
        initData();
    }

    private void initData() {
        // Fresh lists and a fresh request are made on every init, and the adapter below is given
        // this same dynamics list.
        bannersEntities = new ArrayList<>();

        dynamics = new ArrayList<>();

        dynamicOut = new DynamicOut();

        if (type == 1) {
            dynamicOut.tab = "H";
        } else if (type == 2) {
            dynamicOut.tab = "N";
        } else {
            dynamicOut.tab = "R";
        }
        // The first request always asks for page 1, which the post callback treats as a full
        // replacement of the list.
        dynamicOut.page = 1;

        adapter = new DynamicListAdapter(getActivity(), dynamics,this);
        adapter.setOnItemClickListener(new DynamicListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, Dynamic entity) {

                Intent intent = new Intent(getActivity(),DynamicDetailActivity.class);
                intent.putExtra("id", entity.id);
                // Opened with DATA_CHANGED so that onActivityResult can swap in the changed post
                // that the detail screen sends back.
                startActivityForResult(intent, DATA_CHANGED);

            }
        });

        adapter.setOnStarClickListener(new DynamicListAdapter.OnStarClickListener() {
            @Override
            public void onClick(int position, Dynamic entity) {
                // The click toggles on the current stared flag, so one listener handles both
                // starring and unstarring.
                if (entity.stared) {
                    unstarDynamic(entity,position);
                } else {
                    starDynamic(entity, position);
                }
            }
        });
        main_list.setAdapter(adapter);

        getDataFromServer();
    }


    /**
     * Shows one progress dialog, then for type 1 starts the banner request on its own thread
     * beside the post request, so the two run at the same time and each stops the spinners when it
     * finishes.
     */
    private void getDataFromServer() {

        CommonUtil.showProgressDialog(getActivity());

        if (type == 1) {

            //获取广告数据
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // prepare() gives this worker thread a Looper so the toasts shown from it can
                    // be created off the main thread. loop() runs what is already queued and
                    // returns, since the Looper is quit just before it.
                    Looper.prepare();
                    try {

                        bannersEntities.clear();
                        // The banner list is cleared and refilled on the worker thread before
                        // fillBanner is posted, so the adapter built there sees the full list.
                        bannersEntities.addAll(bannerService.getInfo("",channel));

                        // With no banners nothing is posted, the carousel stays empty, and the
                        // dialog is closed by the post list's fillList.
                        if (bannersEntities.size() > 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    fillBanner();
                                }
                            });

                        }

                    } catch (BusinessException e) {
                        CommonUtil.showNetIconToast(getActivity(), e.message);
                        CommonUtil.dismissProgressDialog();
                    } finally {
                        // The refresh and load-more spinners are stopped on the UI thread whether
                        // the request succeeded or threw, through the fragment's own handler, which
                        // is there after the fragment has left its activity.
                        handler.post(new Runnable() {

                            @Override

                            public void run() {

                                pull_refresh_layout.endLoadingMore();
                               pull_refresh_layout.endRefreshing();

                            }

                        });
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                }
            };

            Thread thread = new Thread(runnable);
            thread.start();
        }


        //获取热门动态内容
        getAllDynamic();

    }


    /**
     * Fetches the page named by dynamicOut.page on a new thread, stores the returned paging state,
     * and posts the merge of the new items into dynamics, so refresh and load-more work only
     * through the values they set before calling it.
     */
    public void getAllDynamic() {

        Runnable runnable1 = new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {

                    final DynamicWrapper wraper = dynamicService.getallTweet(dynamicOut);

                    // A null wrapper leaves the list and the pager as they were, and only the
                    // spinners are stopped.
                    if (wraper != null) {

                        // The pager is replaced on the worker thread, and the load-more callback
                        // reads it to work out the next page.
                        pager = wraper.pager;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Page 1 replaces the list and later pages append to it. A refresh
                                // resets the request to page 1, so a refresh never duplicates
                                // items. The adapter reads this list, so it changes only here on
                                // the UI thread.
                                if (wraper.pager.currentPage == 1) {
                                    dynamics.clear();
                                }

                                dynamics.addAll(wraper.tweets);
                                fillList();
                            }
                        });
                    }

                } catch (BusinessException e) {
                    CommonUtil.showNetIconToast(getActivity(), e.message);
                    CommonUtil.dismissProgressDialog();
                } finally {
                    handler.post(new Runnable() {

                        @Override

                        public void run() {

                            pull_refresh_layout.endLoadingMore();
                            pull_refresh_layout.endRefreshing();

                        }

                    });
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }
        };


        Thread thread1 = new Thread(runnable1);
        thread1.start();

    }

    /**
     * Pushes the current list to the adapter, closes the progress dialog, and shows either the
     * list or the empty tip, so it must run on the UI thread.
     */
    private void fillList() {

        adapter.changeData(dynamics);

        CommonUtil.dismissProgressDialog();

        // An empty list hides the whole refresh layout and shows the layout_tip view in its place.
        if (dynamics.size() > 0) {
            pull_refresh_layout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_tip).setVisibility(View.GONE);
        } else {
            pull_refresh_layout.setVisibility(View.GONE);
            view.findViewById(R.id.layout_tip).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up the carousel from bannersEntities on the UI thread, and keeps the indicator in step
     * with the pager.
     */
    private void fillBanner() {

        CommonUtil.dismissProgressDialog();
        CircleBannerAdapter adapter = new CircleBannerAdapter(getActivity(), bannersEntities);
        hot_circle_pager.setAdapter(adapter);
        // The indicator is hidden when there is exactly one banner.
        if(null != bannersEntities && bannersEntities.size() == 1){
            hot_circle_switchIndicator.setVisibility(View.GONE);
        }
        hot_circle_switchIndicator.setTotal(bannersEntities.size());
        hot_circle_switchIndicator.setCurrentIndex(0);

        hot_circle_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position is taken modulo the banner count, so with 3 banners, pages 3, 4 and
                // 5 light indicator dots 0, 1 and 2.
                hot_circle_switchIndicator.setCurrentIndex(position % bannersEntities.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        if(null != bannersEntities && bannersEntities.size()  > 0){
            // Starts at the item equal to the banner count, so with 3 banners the pager opens at
            // item 3, which maps to dot 3 % 3 = 0 and matches the setCurrentIndex(0) call above.
            hot_circle_pager.setCurrentItem(bannersEntities.size());
        }
        // The carousel moves on every 10000 ms, which is ten seconds.
        hot_circle_pager.setInterval(10000L);
        hot_circle_pager.startAutoScroll();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1 on the COMMENT request carries the new comment, which is then sent to
        // the server.
        if (resultCode == 1 && requestCode == COMMENT) {
            AddCommentOut addCommentOut = (AddCommentOut) data.getSerializableExtra("addCommentOut");

            submitComment(addCommentOut);
        }
        if (getActivity().RESULT_OK == resultCode && requestCode == DATA_CHANGED) {
            Dynamic dynamic = (Dynamic) data.getSerializableExtra("dynamic");

            // The item with the same id is replaced in place: the returned post is inserted at i
            // and the old one, pushed to i + 1, is removed. Only the first match is replaced, and
            // with no match the list stays the same.
            for (int i = 0; i < dynamics.size(); i++) {
                if (dynamics.get(i).id.equals(dynamic.id)) {
                    dynamics.add(i , dynamic);
                    dynamics.remove(i + 1);
                    adapter.notifyDataSetChanged();

                    return;
                }
            }
        }
    }

    /**
     * Request codes that onActivityResult checks, and DATA_CHANGED is the one used when opening
     * the detail screen.
     */
    public static final int COMMENT = 2;
    public static final int DATA_CHANGED = 3;

    /**
     * Sends the comment on a new thread, then raises the matching post's comment count. The
     * prepared Looper is what lets the success toast be made on that thread.
     */
    private void submitComment(final AddCommentOut addCommentOut) {
        Runnable r = new Runnable() {
            public void run() {
                Looper.prepare();
                try {
                    dynamicService.addComment(addCommentOut);

                    for (int i = 0; i < dynamics.size(); i++) {
                        if (addCommentOut.id.equals(dynamics.get(i).id)) {
                            dynamics.get(i).comments++;
                            // A post already holding more than 5 comments is only redrawn with its
                            // new count, while one with 5 or fewer gets its first page reloaded,
                            // so a post showing 3 comments then fetches and shows the new one.
                            if (dynamics.get(i).commentz.size() > 5) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        fillList();
                                    }
                                });
                            } else {
                                getMoreCOmment(dynamics.get(i).id);
                            }
                            break;
                        }
                    }
                    Toast.makeText(getActivity(), "评论成功", Toast.LENGTH_SHORT).show();
                } catch (BusinessException e) {
                    CommonUtil.showNetIconToast(getActivity(), e.message);
                    CommonUtil.dismissProgressDialog();
                } finally {
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }
        };

        new Thread(r).start();
    }

    /**
     * Fetches page 1 of a post's comments on a new thread and replaces the comment list of each
     * post with that id, posting one redraw per match.
     */
    private void getMoreCOmment(final String dynamic_id) {
        Runnable r = new Runnable() {
            public void run() {
                Looper.prepare();
                try {
                    List<DynamicCommentz> comments = new ArrayList<>();
                    // The service result is copied into a new list first, so each matching post is
                    // refilled from the same fetched comments.
                    comments.addAll(dynamicService.moreComment(dynamic_id, new CommendPager(1)).comments);

                    for (int i = 0; i < dynamics.size(); i++) {
                        if (dynamic_id.equals(dynamics.get(i).id)) {
                            dynamics.get(i).commentz.clear();
                            dynamics.get(i).commentz.addAll(comments);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    fillList();
                                }
                            });
                        }
                    }
                } catch (BusinessException e) {
                    CommonUtil.showNetIconToast(getActivity(), e.message);
                    CommonUtil.dismissProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }
        };

        new Thread(r).start();
    }

    /**
     * Stars the post on the server, then on the UI thread marks the item at position as starred,
     * adds one to its count, and appends the current user to its star list.
     */
    private void starDynamic(final Dynamic dynamic, final int position) {
        CommonUtil.showProgressDialog(getActivity());
        Runnable r = new Runnable() {
            public void run() {
                Looper.prepare();
                try {
                    dynamicService.dynamicStar(dynamic.id);
                    CommonUtil.dismissProgressDialog();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dynamics.get(position).stared = true;
                            dynamics.get(position).stars++;

                            Friend dynamicStarz = new Friend(user.id, Utils.getUserNickname(getActivity(), user), user.photo);
                            // The star list is created when it is null, so the first star on a
                            // post still has a list to add to.
                            if (dynamics.get(position).starz == null) {
                                dynamics.get(position).starz = new ArrayList<>();
                            }
                            dynamics.get(position).starz.add(dynamicStarz);

                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (BusinessException e) {
                    CommonUtil.showNetIconToast(getActivity(), e.message);
                    CommonUtil.dismissProgressDialog();
                } finally {
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }
        };

        new Thread(r).start();
    }

    /**
     * Removes the star on the server, then on the UI thread clears the flag, takes one from the
     * count, and removes the first star entry whose id is the current user's.
     */
    private void unstarDynamic(final Dynamic dynamic, final int position) {
        CommonUtil.showProgressDialog(getActivity());
        Runnable r = new Runnable() {
            public void run() {
                Looper.prepare();
                try {
                    dynamicService.dynamicunstar(dynamic.id);
                    CommonUtil.dismissProgressDialog();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dynamics.get(position).stared = false;
                            dynamics.get(position).stars--;

                            List<Friend> dynamicStarzs = dynamics.get(position).starz;
                            for (int i = 0; i < dynamicStarzs.size(); i++) {
                                if (dynamicStarzs.get(i).id.equals(user.id)) {
                                    dynamicStarzs.remove(i);
                                    break;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (BusinessException e) {
                    CommonUtil.showNetIconToast(getActivity(), e.message);
                    CommonUtil.dismissProgressDialog();
                } finally {
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }
        };

        new Thread(r).start();
    }

    @Override
    protected void lazyLoad() {
        // Builds the views only when the layout exists, the inherited isVisible flag is set, and
        // they have not been built before, so this may be called repeatedly.
        if (isPrepared && isVisible && !mHasLoadedOnce) {
            initView();
        }
    }

    @Override
    public void onClick(View v) {
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {

        // Both the local pager and the request go back to page 1, so the response replaces the
        // list, and a load-more begun before that response counts from page 1.
        pager.currentPage= 1;
        dynamicOut.page = 1;

        CommonUtil.showProgressDialog(getActivity());
        getAllDynamic();
    }

    /**
     * Returning false tells the refresh layout that there is nothing more to load.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

        // The next page is requested only while pages are left: on page 2 of 5 this asks for page
        // 3 and returns true, and on page 5 of 5 it returns false without a request.
        if (pager.currentPage < pager.pages) {

            dynamicOut.page = pager.currentPage + 1;

            CommonUtil.showProgressDialog(getActivity());
            getAllDynamic();

            return true;
        }

        return false;
    }
}
