/*
 * Shows the information home screen: a pull-to-refresh list of recommended resources under a
 * header of channel tags split into swipeable pages. On create it fetches channels, cuts them into
 * pages of eight, each shown by one fragment in a view pager with an indicator, and starts the
 * first resource load. Pulling down resets resourceOut.page to 1; pulling up asks for the next
 * page, and each success advances page and sets the refresh mode by whether more pages remain. A
 * result from the detail screen either patches one row's counts or posts a comment and refreshes.
 * Each request cancels its own previous call first.
 */
package com.cylarel.gch.activity.information;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.MainActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.ShopApp;
import com.cylarel.gch.activity.search.SearchHomeActivity;
import com.cylarel.gch.adapter.BaseRecyclerViewAdapter;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.information.InformationService;
import com.cylarel.gch.api.information.InformationWrapper;
import com.cylarel.gch.api.information.ResourceOut;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.information.Channel;
import com.cylarel.gch.entity.information.Resource;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.DataChangeEvent;
import com.cylarel.gch.utils.ListenerManager;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.view.NoScrollViewpager;
import com.cylarel.gch.view.SwitchIndicator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 资料首页
 */
public class InformationHomeActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener2<RecyclerView> {
    /**
     * These fields are filled by the generated binder during ButterKnife.bind and nulled again by
     * its unbinder.
     */
    @BindView(R.id.tvTitle)
    TextView      tvTitle;
    @BindView(R.id.lineLeft)
    LinearLayout  lineLeft;
    @BindView(R.id.ivRight)
    ImageView     ivRight;
    @BindView(R.id.pull_refresh_recyclerview)
    PullToRefreshRecyclerView pull_refresh_recyclerview;
    /**
     * The inner list taken from pull_refresh_recyclerview in initView. The adapter, layout manager
     * and scroll listener all go on it.
     */
    RecyclerView mainList;

    private RequestManager glide;
    private InformationRecommendAdapter adapter;
    private InformationService      informationService;
    /**
     * Each call field holds the latest request of its kind so a new request, or onDestroy, can
     * cancel it.
     */
    private Call<ResponseDto<InformationWrapper>> callChannels;
    private Call<ResponseDto<InformationWrapper>> callResources;
    private Call<ResponseDto<InformationWrapper>> addCommentCall;


    private SwitchIndicator switchIndicator;
    private NoScrollViewpager informationPager;
    private List<Channel> channels;//全部标签
    /**
     * Page size passed to split, so 19 channels become header pages of 8, 8 and 3 tags.
     */
    private final int TAGPAGENUM = 8;//每页的标签数

    /**
     * Last pager info returned by the server. currentPage, pages and counts decide the refresh
     * mode and the empty case.
     */
    private PagerDto pager = new PagerDto();
    /**
     * Reused for every resource request; tab is set once in onCreate and page is rewritten by each
     * pull and each success.
     */
    private ResourceOut resourceOut = new ResourceOut();//获取推荐资料请求参数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glide=Glide.with(this);
        setContentView(R.layout.activity_information_home);
        // Must run before initView, which dereferences the bound fields.
        ButterKnife.bind(this);

        informationService = new InformationService();
        // Set before initView so every resource request sent with resourceOut carries this tab.
        resourceOut.tab = "R";
        initView();
    }

    private void initView() {
        tvTitle.setText("资料");
        mTitle = "首页·资料";
        // The back area is hidden here, so the lineLeft branch of OnClick is not reachable from
        // this screen.
        lineLeft.setVisibility(View.GONE);
        ivRight.setImageResource(R.drawable.search_grey);

        // BOTH allows pull-down refresh and pull-up load-more; later results narrow it to
        // PULL_FROM_START when no further page exists.
        pull_refresh_recyclerview.setMode(PullToRefreshBase.Mode.BOTH);
        mainList = pull_refresh_recyclerview.getRefreshableView();
        // Registers this activity, so onPullDownToRefresh and onPullUpToRefresh below drive all
        // resource loading.
        pull_refresh_recyclerview.setOnRefreshListener(this);
        mainList.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mainList.setLayoutManager(linearLayoutManager);

        adapter = new InformationRecommendAdapter(this, glide);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Resource>() {
            @Override
            public void onItemClick(int position, Resource item) {
                // Request code 100 is the one onActivityResult checks before patching comment and
                // download counts.
                InformationListDetailActivity.launch(InformationHomeActivity.this, item, 100);
            }
        });
        mainList.setAdapter(adapter);

        mainList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Logs the top offset of the first attached child each time the scroll state
                // changes.
                View firstChild = linearLayoutManager.getChildAt(0);
                int top = firstChild.getTop();
                LogUtils.e(" top ="+top);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        setEmptyView();
        // The header holds the tag pager and indicator; initTag fills them once channels arrive.
        View headerView = View.inflate(this, R.layout.layout_information_tag, null);//头部标签数据
        informationPager = (NoScrollViewpager) headerView.findViewById(R.id.informationPager);
        switchIndicator = (SwitchIndicator) headerView.findViewById(R.id.switchIndicator);
        // The header takes adapter position 0, which is why onActivityResult adds one to a data
        // index before notifying.
        adapter.setHeaderView(headerView);


        // Tags load separately from the list; firstReFreshing starts the resource side.
        getTags();
        pull_refresh_recyclerview.firstReFreshing();
    }

    /**
     * Wired through the generated binder's debouncing listeners on lineLeft and lineRight.
     */
    @OnClick({R.id.lineLeft, R.id.lineRight})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.lineLeft:
                onBackPressed();
                break;
            case R.id.lineRight:
                Intent intent = new Intent(this, SearchHomeActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void setEmptyView() {
        View no_data = View.inflate(this, R.layout.layoutlist_no_data1, null);
        LinearLayout lineNoData = (LinearLayout) no_data.findViewById(R.id.lineNoData);
        // Sized to the full screen width so the no-data layout spans the list.
        lineNoData.setLayoutParams(new LinearLayout.LayoutParams(ShopApp.getInstance().getScreenWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView no_data_tv = (TextView) no_data.findViewById(R.id.no_data_tv);
        ImageView no_data_iv = (ImageView) no_data.findViewById(R.id.no_data_iv);
        no_data_tv.setText("暂无推荐资料 ");
        no_data_iv.setImageResource(R.drawable.no_means);
        adapter.setEmptyView(no_data);
    }

    private void getTags() {
        // Cancels the previous channel request so only one is outstanding.
        if (callChannels != null) callChannels.cancel();
        callChannels = informationService.getChannels(new RetrofitAPI.MyCallback<ResponseDto<InformationWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<InformationWrapper> result) {
                // Replaces the whole channel list; when it is null or empty, initTag is skipped
                // and onResume will ask again.
                channels = result.data.channels;
                for (int i = 0; channels != null && i < channels.size(); i++) {
                    LogUtils.e("onSuccess " + channels.get(i).toString());
                }
                if (channels != null && channels.size() > 0) initTag(channels);
            }

            @Override
            public void onFailure(Throwable e) {
                LogUtils.e(e.toString());
            }

            @Override
            public void onEndToDo() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries the tag load whenever no channels are held yet, such as after a failed or empty
        // response.
        if (channels == null || channels.size() == 0) getTags();
        // Sends a data-change event addressed by MainActivity's class hash code, carrying a
        // PagerDto built from 2.
        ListenerManager.getInstance().sendDataChange(new DataChangeEvent<>(new PagerDto(2), new int[]{MainActivity.class.hashCode()}));
    }

    @Override
    protected void onDestroy() {
        if (callChannels != null) callChannels.cancel();
        if (callResources != null) callResources.cancel();
        super.onDestroy();
    }

    private void initTag(List<Channel> channels) {
        List<InformationTagFragment> fragmentList = new ArrayList<>();
        // Eight channels give one page, so the lines below turn off swiping and hide the
        // indicator; nine give two pages and show both.
        List<List<Channel>> channelPages = split(channels, TAGPAGENUM);
        List<Channel> channelList;
        for (int i = 0; i < channelPages.size(); i++) {
            channelList = channelPages.get(i);
            for (int j=0 ; channelList != null && j< channelList.size();j++){
                LogUtils.e("initTag "+channelList.get(j).toString());
            }
            InformationTagFragment fragment = InformationTagFragment.newInstance(channelList);
            fragmentList.add(fragment);
        }
        // Builds a fresh fragment per page from the current channel list on every initTag call.
        InformationTagFragmentAdapter fragmentAdapter = new InformationTagFragmentAdapter(getSupportFragmentManager(), fragmentList);
        informationPager.setNoScroll(channelPages.size() == 1);
        switchIndicator.setVisibility(channelPages.size() == 1 ? View.GONE : View.VISIBLE);
        switchIndicator.setTotal(channelPages.size());
        informationPager.setAdapter(fragmentAdapter);
        informationPager.setCurrentItem(0);
        switchIndicator.setCurrentIndex(0);
        // Keeps the indicator dot in step with the page the user swipes to.
        informationPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switchIndicator.setCurrentIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Returns null for a null list or a count below 1. When size is at most count, the single
     * chunk is resList itself, not a copy, so an empty list yields one empty chunk. Otherwise full
     * chunks come first, then the remainder: 19 items with count 8 give pre 2 and last 3, so
     * chunks of indices 0-7, 8-15 and 16-18.
     */
    public static <T> List<List<T>> split(List<T> resList, int count) {

        if (resList == null || count < 1)
            return null;
        List<List<T>> ret = new ArrayList<List<T>>();
        int size = resList.size();
        if (size <= count) { //数据量不足count指定的大小
            ret.add(resList);
        } else {
            int pre = size / count;
            int last = size % count;
            for (int i = 0; i < pre; i++) {//前面pre个集合
                List<T> itemList = new ArrayList<T>();
                for (int j = 0; j < count; j++) {
                    itemList.add(resList.get(i * count + j));
                }
                ret.add(itemList);
            }
            if (last > 0) {//last的进行处理
                List<T> itemList = new ArrayList<T>();
                for (int i = 0; i < last; i++) {
                    // The remainder starts right after the full chunks, at pre * count; for 19 and
                    // 8 that is index 16.
                    itemList.add(resList.get(pre * count + i));
                }
                ret.add(itemList);
            }
        }
        return ret;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode: RESULT_OK with request 100 patches one row, while result code 1
        // posts a comment without checking requestCode.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 100 && data != null) {
                    // With the header present, data index i is shown at adapter position i + 1.
                    int headerSize = adapter.getHeaderView() == null ? 0 : 1;//多加一个头部
                    Resource resource = (Resource) data.getSerializableExtra("resource");
                    for (int i = 0; i < adapter.getList().size(); i++) {//更新那条评论数和下载量
                        // Rows are matched by id; only the first match is updated and the loop
                        // stops.
                        if (adapter.getList().get(i).id.equals(resource.id)) {
                            adapter.getList().get(i).comments = resource.comments;
                            adapter.getList().get(i).downloads = resource.downloads;
                            adapter.notifyItemChanged(i + headerSize);
                            break;
                        }
                    }
                }
                break;
            case 1://添加评论
                AddCommentOut addCommentOut = (AddCommentOut) data.getSerializableExtra("addCommentOut");
                addComment(addCommentOut);
        }
    }

    //添加资料评论时请求接口
    private void addComment(AddCommentOut addCommentOut) {
        if (addCommentCall != null) addCommentCall.cancel();
        addCommentCall = informationService.addComment(addCommentOut, new RetrofitAPI.MyCallback<ResponseDto<InformationWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<InformationWrapper> result) {
                // Refreshes the list so the new comment shows in the reloaded data.
                pull_refresh_recyclerview.firstReFreshing();
                CommonUtil.showToast(activity, "评论成功");
            }

            @Override
            public void onFailure(Throwable e) {
                CommonUtil.showToast(activity, e.getMessage());
            }

            @Override
            public void onEndToDo() {

            }
        });
    }

    /**
     * Sends resourceOut to the server. On success a first-page request clears the adapter before
     * new rows are set, and page moves to the server's currentPage + 1.
     */
    private void getInformationResources() {
        if (callResources != null) callResources.cancel();
        callResources = informationService.getResources(resourceOut, new RetrofitAPI.MyCallback<ResponseDto<InformationWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<InformationWrapper> result) {
                InformationWrapper information = result.data;
                pager = information.pager;
                // Only a first-page request clears old rows, so a pull-up load keeps what is
                // already shown.
                if (resourceOut.page == 1) {
                    adapter.clearDate();
                }
                // Taken from the server's reply: currentPage 3 makes the next pull-up request page
                // 4.
                resourceOut.page = pager.currentPage + 1;
                List<Resource> resources = information.resources;
                // An empty page with counts above zero means the end was reached; either way only
                // pull-down stays enabled below.
                if (resources.size() == 0) {
                    // With no results at all, the list is replaced by a single placeholder item.
                    if (pager.counts == 0) {
                        Resource resource = new Resource();
                        resource.itemType = BaseRecyclerViewAdapter.TYPE_EMPTY;
                        adapter.getList().clear();
                        adapter.addData(resource);
                        CommonUtil.showToast(activity, "暂无推荐");
                    } else {
                        CommonUtil.showToast(activity, "暂无更多推荐");
                    }

                    pull_refresh_recyclerview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    adapter.setData(resources);
                    // Pull-up stays on while pages remain: currentPage 2 of 5 keeps BOTH, while 5
                    // of 5 leaves pull-down only.
                    if (pager.currentPage < pager.pages) {
                        pull_refresh_recyclerview.setMode(PullToRefreshBase.Mode.BOTH);

                    } else {
                        pull_refresh_recyclerview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // A failure restores both directions so the user can retry either pull.
                pull_refresh_recyclerview.setMode(PullToRefreshBase.Mode.BOTH);
                CommonUtil.showNetIconToast(activity, e.getMessage());
            }

            @Override
            public void onEndToDo() {
                // Ends the pull-to-refresh animation from the shared end callback rather than from
                // each branch.
                pull_refresh_recyclerview.onRefreshComplete();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        // Resets to page 1 so the success handler clears the list and reloads from the start.
        resourceOut.page = 1;
        getInformationResources();
        // Limits the widget to pull-down while this load runs; the result callbacks set the final
        // mode.
        pull_refresh_recyclerview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        // Uses the page that the last successful load already advanced, so no page change is
        // needed here.
        getInformationResources();
        pull_refresh_recyclerview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }
}
