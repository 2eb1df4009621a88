/*
 * Shows one channel's list of posts in a pull-to-refresh recycler view; the "toutiao" channel also
 * gets a banner header. The view is built lazily once it is both inflated and visible. Pulling
 * down reloads page 1 and scrolling to the bottom requests the next page, both through
 * getDynamicListFromServer, whose callback merges each page into the shared postBeans list and
 * clears the isUp/isDown flags. Banners are fetched on a worker thread and handed back through
 * handler to fillBanner. Returns from post detail update comment data in place.
 */
package com.cylarel.gch.activity.post;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bartoszlipinski.recyclerviewheader.RecyclerViewHeader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.util.FullSpanUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cylarel.gch.AdDetailActivity;
import com.cylarel.gch.BaseFragment;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.home.HomePageActivity;
import com.cylarel.gch.activity.project_circle.DynamicDetailActivity;
import com.cylarel.gch.adapter.home.DynamicRecordBannerAdapter;
import com.cylarel.gch.adapter.post.PostListHomeAdapter2;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.post.Postwrapper;
import com.cylarel.gch.entity.BannersEntity;
import com.cylarel.gch.entity.UserMessage;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.post.PostBean;
import com.cylarel.gch.entity.post.PostOut;
import com.cylarel.gch.glide.module.GlideImageLoader;
import com.cylarel.gch.service.FoundationService;
import com.cylarel.gch.service.PostService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.storage.entity.PostRead;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.DataChangeEvent;
import com.cylarel.gch.utils.ISubListener;
import com.cylarel.gch.utils.ListenerManager;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.AutoScrollViewPager;
import com.cylarel.gch.view.EmptyRecyclerView;
import com.cylarel.gch.view.PullToRefreshEmptyRecyclerView;
import com.cylarel.gch.view.SwitchIndicator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class PostListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<EmptyRecyclerView>,ISubListener {


    /**
     * Set once the layout has been inflated; lazyLoad needs it together with isVisible before
     * building anything.
     */
    boolean isPrepared;
    /**
     * Becomes true inside initView so the view setup and first load run only once per fragment
     * instance.
     */
    private boolean mHasLoadedOnce;

    // view
    PullToRefreshEmptyRecyclerView pullRecyclerView;
    EmptyRecyclerView main_list;
    ImageView ivTop;
    PostListHomeAdapter2 adapter;

    private RequestManager glide;

    //数据
    PostOut postout;
    List<PostBean> postBeans;

    View view;


    RecyclerViewHeader header;
    View headerView;

    // layout_banner
    RelativeLayout banner_rl;
    AutoScrollViewPager banner_pager;
    SwitchIndicator banner_switchIndicator;
    List<BannersEntity> bannersEntities;
    ImageView image_iv;

    View emptyVIew;
    /**
     * Paging info from the most recent server reply; the scroll listener and onPullUpToRefresh use
     * its currentPage and pages to compute the next page.
     */
    private PagerDto pager =new PagerDto();
    FoundationService foundationService=new FoundationService();
    /**
     * Created with the fragment, so the banner worker thread posts its UI updates to the Looper of
     * the thread that constructed the fragment.
     */
    Handler handler = new Handler();
    PostService postService=new PostService();

    /**
     * The request in flight, kept so that a new request can cancel it before starting.
     */
    private Call<ResponseDto<Postwrapper>> getallPostCall;

    public PostListFragment(){
        mTitle = "头条";
    }

    /**
     * Passes the channel code and display name as arguments; onCreate reads them under the same
     * keys.
     */
    public static PostListFragment newInstance(String channel,String channelName) {
        PostListFragment fragment=new PostListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("channel",channel);
        bundle.putString("channelName",channelName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new PostOut is built per creation and carries the channel and requested page for every
        // list request.
        postout = new PostOut();
        if (getArguments() != null) {
            postout.channel =getArguments().getString("channel");
            mTitle = "首页"+"·"+"头条"+"·"+getArguments().getString("channelName");

        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A Glide request manager tied to this fragment, shared by fillBanner and the list
        // adapter.
        glide = Glide.with(this);

        // The inflated view is kept across onCreateView calls, so inflation and lazyLoad happen
        // only for the first call.
        if (view == null) {
            view = inflater.inflate(R.layout.frag_post_list, container, false);
            isPrepared = true;
            lazyLoad();
        }
        // A cached view may still be attached to the container it had before; it is detached so
        // the caller can add it again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }


    @Override
    protected void lazyLoad() {
        // All three conditions must hold: the view exists, the fragment is visible, and setup has
        // not already run.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }else {
            initView();

        }
    }

    private void initView() {
        pullRecyclerView=(PullToRefreshEmptyRecyclerView) view.findViewById(R.id.pullRecyclerView);
        pullRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRecyclerView.setOnRefreshListener(this);
        main_list=pullRecyclerView.getRefreshableView();
        ivTop=(ImageView) view.findViewById(R.id.ivTop);
        ivTop.setVisibility(View.GONE);
        ivTop.setOnClickListener(this);

        // Requests start from page 1; postBeans and bannersEntities are created here because the
        // adapter and banner code hold on to these lists.
        postout.page =1;
        postBeans=new ArrayList<>();
        bannersEntities=new ArrayList<>();
        // Must run before the banner block below, because the adapter that receives the header is
        // created there.
        initRecyclerVIew();
        mHasLoadedOnce=true;
        pullRecyclerView.firstReFreshing();
        // Only the "toutiao" channel gets banners and a header; other channels show the plain
        // list.
        if(postout.channel.equals("toutiao")){
            getBanners();
            View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_banner,main_list, false);
            banner_rl= (RelativeLayout) header.findViewById(R.id.banner_rl);
            banner_pager=(AutoScrollViewPager) header.findViewById(R.id.banner_pager);
            banner_switchIndicator=(SwitchIndicator) header.findViewById(R.id.banner_switchIndicator);
            image_iv=(ImageView) header.findViewById(R.id.image_iv);

            adapter.setHeaderView(header);
        }

        // Registers with ListenerManager so that onDataChangeEvent receives later broadcast
        // events.
        ListenerManager.getInstance().registerListtener(this);

    }


    /**
     * Fetches banners on a new worker thread. That thread gets its own Looper before the fetch,
     * and that Looper is quit in finally. fillBanner is posted through handler, which
     * was created with the fragment, and replaces the list there, so two fetches in flight do not
     * mix their results. An empty result posts nothing, so the header keeps what it showed before.
     */
    private void getBanners() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    final List<BannersEntity> banners = foundationService.banners("P");
                    if (banners.size()>0){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                bannersEntities.clear();
                                bannersEntities.addAll(banners);
                                fillBanner();
                            }
                        });
                    }

                } catch (BusinessException ex) {
                    // A BusinessException from the fetch is shown as a toast; nothing is posted,
                    // so the current banners stay.
                    CommonUtil.showNetIconToast(getActivity(),ex.message);

                }  finally {
                    Looper.myLooper().quit();
                }
            }
        };
        new Thread(runnable).start();


    }
    private void fillBanner(){

        // A single banner is shown as one static image whose click is handled in onClick; two or
        // more go into the auto-scrolling pager. getBanners posts only non-empty lists here.
        if (bannersEntities.size()==1){
            banner_rl.setVisibility(View.GONE);
            image_iv.setVisibility(View.VISIBLE);
            glide.using(new GlideImageLoader(activity)).load(bannersEntities.get(0).getImage())
                    .placeholder(R.drawable.image_loading) .dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop()
                    .into(image_iv);
            image_iv.setOnClickListener(this);
        }else {
            banner_rl.setVisibility(View.VISIBLE);
            image_iv.setVisibility(View.GONE);
            // The banner adapter gets the parent of the host activity and a list that is shared
            // with this fragment, not a copy.
            DynamicRecordBannerAdapter adapter=new DynamicRecordBannerAdapter(getActivity().getParent(), glide, bannersEntities);
            banner_pager.setAdapter(adapter);
            if (bannersEntities!=null&&bannersEntities.size()==1){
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
                    // The indicator index is the page position modulo the banner count, e.g.
                    // position 4 with 3 banners shows dot 1; the zero check avoids division by
                    // zero.
                    banner_switchIndicator.setCurrentIndex(bannersEntities.size()==0?0:position%bannersEntities.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            if (bannersEntities!=null&&bannersEntities.size()>0){
                // Starting on item size rather than 0, e.g. item 3 with 3 banners, still maps to
                // dot 0 under the modulo above.
                banner_pager.setCurrentItem(bannersEntities.size());
            }
            if (bannersEntities!=null&&bannersEntities.size()>1){
                // Auto-scroll advances every 10,000 ms and runs only when there are at least two
                // banners.
                banner_pager.setInterval(10 * 1000);
                banner_pager.startAutoScroll();
            }

        }
    }
    private void initRecyclerVIew() {
        main_list.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        main_list.setLayoutManager(layoutManager);
        main_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int first=layoutManager.findFirstVisibleItemPosition();
                // The back-to-top button appears once the first visible position is 7 or more.
                ivTop.setVisibility(first>6?View.VISIBLE:View.GONE);

                if(FullSpanUtil.isSlideToBottom(recyclerView)){
                    // The next page is requested only when the last reply had a positive current
                    // page below the page total; isUp blocks repeat requests until onEndToDo
                    // clears it. For example, currentPage 2 of 5 requests page 3.
                    if(pager.currentPage<pager.pages&&pager.currentPage>0){
                        if(!isUp){
                            isUp=true;
                            postout.page=pager.currentPage +1;
                            getDynamicListFromServer();
                        }
                    }
                }
            }
        });
        // The adapter is built on postBeans, so the list changes made in getDynamicListFromServer
        // are the data it shows.
        adapter = new PostListHomeAdapter2(getActivity(),glide, postBeans,null,1);

        adapter.setOnItemClickListener(new PostListHomeAdapter2.OnItemClickListener() {
            @Override
            public void onClick(int position, PostBean entity) {
                Intent intent=new Intent(getActivity(),PostDetailActivity.class);
                intent.putExtra("id",entity.id);
                // Request code 100 routes the detail screen's result to onActivityResult in this
                // fragment.
                startActivityForResult(intent,100);
                // The read mark is saved through PostRead and also set on the in-memory bean, so
                // the row updates now and stays read on the next load.
                PostRead.save(entity.id,true);
                entity.isRead=true;
                adapter.notifyItemChanged(adapter.getPositionAdapter(position));
            }
        });

        main_list.setAdapter(adapter);
        emptyVIew=  view.findViewById(R.id.layout_tip);
        TextView no_data_tv=(TextView) emptyVIew.findViewById(R.id.no_data_tv);
        ImageView no_data_iv=(ImageView) emptyVIew.findViewById(R.id.no_data_iv);
        no_data_iv.setImageResource(R.drawable.no_dynamic);
        no_data_tv.setText(getString(R.string.no_post_data));

        // EmptyRecyclerView shows layout_tip with the no-post text and icon in place of the list.
        main_list.setEmptyView(emptyVIew);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result for request 100 is handled; the returned "postbean" extra is matched
        // by id and only its comments are copied into the list.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            LogUtils.e("dynamiclist");
            PostBean postbean =(PostBean) data.getSerializableExtra("postbean");
            for (int i=0;i<postBeans.size();i++){
                if (postBeans.get(i).id.equals(postbean.id)){
                    postBeans.get(i).comments = postbean.comments;
                    adapter.changeData(postBeans);
                    // Stops at the first bean with a matching id.
                    break;
                }
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.ivTop:
                main_list.scrollToPosition(0);break;
            case R.id.image_iv:
                // The banner's URL takes precedence; an entity id is used only when no URL is
                // present, and then only together with a channel.
                if (!Utils.stringIsNull(bannersEntities.get(0).getUrl())||!Utils.stringIsNull(bannersEntities.get(0).entityId)){
                    if (!Utils.stringIsNull(bannersEntities.get(0).getUrl())){
                        CommonUtil.changeActivityAd(getActivity(),AdDetailActivity.class,
                                bannersEntities.get(0).getTitle(),bannersEntities.get(0).getUrl());
                    }else {
                        //频道(P_头条；T_项目日志)
                        if (!Utils.stringIsNull(bannersEntities.get(0).entityId)&&!Utils.stringIsNull(bannersEntities.get(0).getChannel())){
                            if (bannersEntities.get(0).getChannel().equals("P")){
                                Intent intent=new Intent(getActivity(),PostDetailActivity.class);
                                intent.putExtra("id",bannersEntities.get(0).entityId);
                                getActivity().startActivity(intent);
                            }else if (bannersEntities.get(0).getChannel().equals("T")){
                                Intent intent=new Intent(getActivity(),DynamicDetailActivity.class);
                                intent.putExtra("id",bannersEntities.get(0).entityId);
                                // This request is started on the host activity, so its result goes
                                // to the activity's onActivityResult rather than this fragment's.
                                getActivity().startActivityForResult(intent,100);
                            }

                        }

                    }

                }
                break;

        }
    }

    private void getDynamicListFromServer(){
        // Canceling the previous call means a pull-down that starts during a page load replaces
        // that load rather than running beside it.
        if(getallPostCall!=null){
            getallPostCall.cancel();
        }
        getallPostCall= postService.getallPost(postout, new RetrofitAPI.MyCallback<ResponseDto<Postwrapper>>() {
            @Override
            public void onSuccess(ResponseDto<Postwrapper> dto) {
                Postwrapper wraper = dto.data;
                if (wraper != null) {
                    pager = wraper.pager;
                    // A reply for page 1 replaces the list; later pages are appended to what is
                    // already there.
                    if (pager.currentPage==1){
                        postBeans.clear();
                    }
                    for (int i = 0; wraper.posts!=null&&i < wraper.posts.size(); i++) {
                        PostBean postBean = wraper.posts.get(i);
                        // Read state comes from PostRead for each bean before it is added.
                        postBean.isRead=PostRead.isRead(postBean.id);
                    }
                    if (wraper.posts != null) {
                        postBeans.addAll(wraper.posts);
                    }
                    adapter.changeData(postBeans);

                    // This checks the requested page in postout, not the page in the reply.
                    if(postout.page==1){
                        main_list.scrollToPosition(0);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {

                CommonUtil.showNetIconToast(getActivity(),t.getMessage());

            }

            // Runs after success or failure and clears both request flags, so scroll-to-bottom
            // paging can start again even after an error.
            @Override
            public void onEndToDo() {
                isUp=false;
                isDown=false;
                CommonUtil.dismissProgressDialog();
                pullRecyclerView.onRefreshComplete();


            }
        });
    }

    @Override
    public void notifyAllActivity() {

    }

    @Override
    public void onDataChangeEvent(DataChangeEvent event) {

        // Acts only when the event targets this class's hashCode and the fragment is visible to
        // the user; it then reloads banners for "toutiao" and starts a list refresh.
        if(event.Targets.contains(getClass().hashCode())&&(userVisibleController.isVisibleToUser())){
            if(postout.channel.equals("toutiao")){
                getBanners();
            }
            pullRecyclerView.firstReFreshing();

        }

    }
    /**
     * isUp marks a next-page request in flight; isDown marks a reload from page 1. onEndToDo
     * clears both.
     */
    private boolean isDown,isUp;
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<EmptyRecyclerView> refreshView) {
        // isDown 为 true 时从第一页重新加载
        isDown=true;
        // Because isDown is true, this call takes the page-1 branch of onPullUpToRefresh.
        onPullUpToRefresh(pullRecyclerView);
        if(postout.channel.equals("toutiao")){
            getBanners();
        }

        // Tells HomePageActivity, through its class hashCode as the event target, about a user
        // message whose isRefresh is false.
        UserMessage userMessage=new UserMessage();
        userMessage.isRefresh=false;
        ListenerManager.getInstance().sendDataChange(
                new DataChangeEvent<UserMessage>(
                        userMessage,
                        new int[]{HomePageActivity.class.hashCode()}));
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<EmptyRecyclerView> refreshView) {
        if (isDown){

            postout.page = 1;
            getDynamicListFromServer();
            isUp=false;

        }else {
            isUp=true;
            isDown=false;
            // Without isDown this requests the page after the last one received, e.g. page 4 after
            // a reply for page 3.
            postout.page=pager.currentPage +1;
            getDynamicListFromServer();
        }


    }
}
