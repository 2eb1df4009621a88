/*
 * Shows a paged, pull-to-refresh list of resources for one channel taken from the launch intent,
 * narrowed by three header dropdowns: resource type, tab and sort order. One PopupWindow and one
 * SelectChildrenAdapter serve all three dropdowns. showLocation fills the adapter for the chosen
 * header, and the adapter callback writes the picked code into resourceOut, which holds both the
 * request filters and the page number. Every filter pick goes through changeType, which resets to
 * page 1 and reloads through getInformationResources; load-more raises the page while the last
 * response's pager reports more pages. Results from the detail, comment and other screens either
 * patch rows in place or trigger a reload.
 */
package com.cylarel.gch.activity.information;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.search.SearchInformationActivity;
import com.cylarel.gch.adapter.BaseRecyclerViewAdapter;
import com.cylarel.gch.adapter.SelectChildrenAdapter;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.information.InformationService;
import com.cylarel.gch.api.information.InformationWrapper;
import com.cylarel.gch.api.information.ResourceOut;
import com.cylarel.gch.callback.AdapterCallback;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.information.Channel;
import com.cylarel.gch.entity.information.Resource;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ConstantCenter;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 资料·分类
 *
 */
public class InformationListActivity extends BaseFragmentActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.ivRight)
    ImageView ivRight;

    @BindView(R.id.channelType)
    TextView channelType;
    @BindView(R.id.type_iv)
    ImageView typeIv;
    @BindView(R.id.type_layout)
    RelativeLayout typeLayout;

    @BindView(R.id.tabType)
    TextView tabType;
    @BindView(R.id.address_iv)
    ImageView addressIv;
    @BindView(R.id.address_layout)
    RelativeLayout addressLayout;

    @BindView(R.id.orderType)
    TextView orderType;
    @BindView(R.id.sort_iv)
    ImageView sortIv;
    @BindView(R.id.sort_layout)
    RelativeLayout sortLayout;
    @BindView(R.id.product_type_layout)
    LinearLayout productTypeLayout;

    @BindView(R.id.main_list)
    EmptyRecyclerView mainList;
    @BindView(R.id.pull_refresh_layout)
    BGARefreshLayout pullRefreshLayout;

    private RequestManager glide; // Glide请求管理器
    private Channel channel;

    private InformationService informationService;
    /**
     * Only the newest list request is kept. getInformationResources cancels it before starting
     * another, so an older response cannot land after a newer filter's request.
     */
    private Call<ResponseDto<InformationWrapper>> callResources;
    private Call<ResponseDto<InformationWrapper>> addCommentCall;

    private InformationListAdapter adapter;
    /**
     * Paging state from the last successful response. resourceOut.page is the page being requested
     * and runs one ahead of pager.currentPage while a load-more is in flight.
     */
    private PagerDto pager = new PagerDto();
    private ResourceOut resourceOut = new ResourceOut();

    /**
     * Which dropdown the popup is showing: 0 type, 1 tab, 2 sort, -1 none. onClick uses it to
     * decide between closing and opening, and onDismiss sets it back to -1.
     */
    private int changType = -1;

    private ListView mCategaryListView;
    private SelectChildrenAdapter mCategaryAdapter;

    private PopupWindow mPop = null;
    private View mPopView = null;

    /**
     * Fixed option lists for the sort and tab dropdowns, filled once from initView. Each CodeItem
     * pairs the code sent in the request with its label.
     */
    ArrayList<CodeItem> sortCategory = new ArrayList<>();
    ArrayList<CodeItem> tabCategory = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 使用Activity初始化同步请求管理器
        glide = Glide.with(this);

        setContentView(R.layout.activity_information_list);
        ButterKnife.bind(this);

        // The channel extra must be present, because its code is read immediately. The initial
        // filters are the channel's own code, order "H" and an empty tab, which is the code of the
        // "全部" tab option.
        channel = (Channel) getIntent().getSerializableExtra("channel");
        resourceOut.channel = channel.code;
        resourceOut.order = "H";
        resourceOut.tab = "";

        informationService = new InformationService();
        // initView uses the bound fields, so it must run after ButterKnife.bind.
        initView();
    }

    private void initView() {
        tvTitle.setText(channel.cnlabel);
        mTitle = "资料·分类(" + channel.cnlabel + ")";

        //右侧标题
        ivRight.setImageResource(R.drawable.search_grey);

        //列表部分
        mainList.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mainList.setLayoutManager(linearLayoutManager);
        adapter = new InformationListAdapter(this, glide);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Resource>() {
            @Override
            public void onItemClick(int position, Resource item) {
                // Request code 100 routes the detail screen's result to the row-update branch of
                // onActivityResult.
                InformationListDetailActivity.launch(InformationListActivity.this, item, 100);

            }
        });
        mainList.setAdapter(adapter);
        setEmptyView(); //设置空数据的视图

        //刷新
        pullRefreshLayout.setDelegate(this);
        // 在这里也使用 BGA 的下拉刷新，上拉加载更多的自定义 View
        BGANormalRefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(this, true);
        viewHolder.setLoadingMoreText(getString(R.string.load_moreing));
        pullRefreshLayout.setRefreshViewHolder(viewHolder);

        //pop部分
        initPop();
        initSortPop();
        initTabPop();

        // Picking type 0 with the channel's own label fills the title and type header and starts
        // the first load; no separate initial request is made.
        changeType(0, channel.cnlabel);
    }

    private void setEmptyView() {
        // The layout_tip view gets a fixed no-data message and image and is handed to mainList as
        // its empty view.
        View emptyVIew = findViewById(R.id.layout_tip);
        TextView no_data_tv = (TextView) emptyVIew.findViewById(R.id.no_data_tv);
        ImageView no_data_iv = (ImageView) emptyVIew.findViewById(R.id.no_data_iv);
        no_data_tv.setText("暂无资料 ");
        no_data_iv.setImageResource(R.drawable.no_means);
        mainList.setEmptyView(emptyVIew);
    }

    @OnClick({R.id.lineLeft, R.id.type_layout, R.id.address_layout, R.id.sort_layout, R.id.lineRight})
    @Override
    public void onClick(View v) {
        // Each header tap toggles. If the popup already shows that same dropdown, it closes.
        // Otherwise the other two headers are greyed, changType is recorded, and the shared popup
        // is refilled and shown. For example, tapping sort while type is open gives changType 0 ≠
        // 2, so sort's options replace type's in the same window.
        switch (v.getId()) {
            case R.id.type_layout:
                if (mPop.isShowing() && changType == 0) {
                    mPop.dismiss();
                } else {
                    turnToOtherChangeType(0);
                    changType = 0;
                    showLocation(0);
                }
                break;
            case R.id.address_layout:
                if (mPop.isShowing() && changType == 1) {
                    mPop.dismiss();
                } else {
                    turnToOtherChangeType(1);
                    changType = 1;
                    showLocation(1);
                }
                break;
            case R.id.sort_layout:
                if (mPop.isShowing() && changType == 2) {
                    mPop.dismiss();
                } else {
                    turnToOtherChangeType(2);
                    changType = 2;
                    showLocation(2);
                }
                break;
            case R.id.lineLeft:
                onBackPressed();
                break;
            case R.id.lineRight:
                //跳转至搜索页面 空字段传入
                SearchInformationActivity.launch(this, "", 101);
                break;
        }
    }

    private void initPop() {
        // One popup view is reused for all three dropdowns, and a tap on its root view closes it.
        mPopView = LayoutInflater.from(this).inflate(R.layout.pop_choose, null);
        mPopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPop != null) {
                    mPop.dismiss();
                }
            }
        });

        mPop = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPop.setFocusable(false);
        // An ACTION_OUTSIDE event dismisses the popup and is consumed; every other event is passed
        // on by returning false.
        mPop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mPop.dismiss();
                    return true;
                }
                return false;
            }
        });

        mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                // getType() is the dropdown last loaded through changedata, so only that header's
                // arrow and label return to the closed look. Resetting changType to -1 makes the
                // next header tap open the popup rather than close it.
                if (mCategaryAdapter.getType() == 0) {//全部资料
                    typeIv.setImageResource(R.drawable.screening_lower);
                    channelType.setTextColor(getResources().getColor(R.color.grey_pop));

                } else if (mCategaryAdapter.getType() == 1) {
                    addressIv.setImageResource(R.drawable.screening_lower);
                    tabType.setTextColor(getResources().getColor(R.color.grey_pop));

                } else if (mCategaryAdapter.getType() == 2) {
                    sortIv.setImageResource(R.drawable.screening_lower);
                    orderType.setTextColor(getResources().getColor(R.color.grey_pop));
                }
                changType = -1;
            }
        });
        mPop.setBackgroundDrawable(new BitmapDrawable());
        mCategaryListView = (ListView) mPopView.findViewById(R.id.list);
        // Only the three-argument request is used. Its type is the dropdown the picked item came
        // from, and product is the picked CodeItem.
        mCategaryAdapter = new SelectChildrenAdapter(this, new ArrayList<CodeItem>(), new AdapterCallback() {
            @Override
            public void request(Object product, int position) {
            }

            @Override
            public void request(Object product, int position, int type) {
                final CodeItem category = (CodeItem) product;

                if (type == 0) {
                    // In the type dropdown, the ConstantCenter.zero code means no type
                    // restriction, so the channel filter is set to null instead of a code.
                    if (!category.realmGet$code().equals(ConstantCenter.zero)) {
                        resourceOut.channel = category.realmGet$code();
                        channelType.setText(category.realmGet$name());
                        channelType.setTextColor(getResources().getColor(R.color.load_more_color));
                    } else {
                        channelType.setTextColor(getResources().getColor(R.color.grey_pop));
                        resourceOut.channel = null;
                    }
                } else if (type == 1) {
                    // The tab code goes straight into the filter; the "全部" option's code is "",
                    // which means no tab filter.
                    resourceOut.tab = category.realmGet$code();
                    tabType.setText(category.realmGet$name());
                    tabType.setTextColor(getResources().getColor(R.color.load_more_color));
                } else if (type == 2) {
                    resourceOut.order = category.realmGet$code();
                    orderType.setText(category.realmGet$name());
                    orderType.setTextColor(getResources().getColor(R.color.load_more_color));
                }

                // Every pick, including re-picking the current value, resets to page 1 and
                // reloads.
                changeType(type, category.realmGet$name());

                // Dismissing here runs onDismiss, which greys this header's label and arrow again
                // after the colour set above.
                mPop.dismiss();
            }
        });
        mCategaryListView.setAdapter(mCategaryAdapter);
        mCategaryListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Greys the arrow and label of every header except the one at type, so only the opening
     * dropdown keeps its highlight. A value outside 0–2 greys all three.
     */
    public void turnToOtherChangeType(int type) {
        if (type != 0) {
            typeIv.setImageResource(R.drawable.screening_lower);
            channelType.setTextColor(getResources().getColor(R.color.grey_pop));
        }

        if (type != 1) {
            addressIv.setImageResource(R.drawable.screening_lower);
            tabType.setTextColor(getResources().getColor(R.color.grey_pop));

        }

        if (type != 2) {
            sortIv.setImageResource(R.drawable.screening_lower);
            orderType.setTextColor(getResources().getColor(R.color.grey_pop));
        }
    }

    // 下拉筛选选择的类型
    private void changeType(int type, String name) {
        // Only type 0 changes the screen title. Type 1 with "全部" forces the tab filter back to "".
        // Type 2 with "时间排序" shows the generic "排序" label instead of the option's name.
        if (type == 0) {
            tvTitle.setText(name);
            channelType.setText(name);
        } else if (type == 1 && name.equals("全部")) {
            tabType.setText("全部");
            resourceOut.tab = "";
        } else if (type == 2 && name.equals("时间排序")) { //默认H
            orderType.setText("排序");
        }

        // The page is reset so a new filter never continues from a later page; the refresh
        // delegate below sets it to 1 again.
        resourceOut.page = 1;
        // beginRefreshing puts the layout into its refreshing state, and the delegate is then
        // called directly to issue the request.
        pullRefreshLayout.beginRefreshing();
        onBGARefreshLayoutBeginRefreshing(pullRefreshLayout);
    }

    private void initTabPop() {
        // The empty code is what resourceOut.tab starts with, so the "全部" entry matches the
        // initial filter when passed to changedata.
        tabCategory.add(new CodeItem("", "全部"));
        tabCategory.add(new CodeItem("H", "热门"));
        tabCategory.add(new CodeItem("R", "推荐"));
    }

    private void initSortPop() {
        // "H" comes first and is also the order onCreate starts with.
        sortCategory.add(new CodeItem("H", "时间排序"));
        sortCategory.add(new CodeItem("S", "星级排序"));
        sortCategory.add(new CodeItem("C", "评论排序"));
        sortCategory.add(new CodeItem("D", "下载排序"));
    }

    private void showLocation(int type) {
        //全部资料
        if (type == 0) {
            ArrayList<CodeItem> childCategory = new ArrayList<>();
            // The children are copied into a new list, so removing the first entry below affects
            // only this copy.
            childCategory.addAll(Code.childrenOfExtra(Code.Function.RESOURCE_TYPE));
            childCategory.remove(0);
            // The list, the dropdown number and the filter's current code go to the adapter
            // together. The dropdown number is what onDismiss later reads back through getType().
            mCategaryAdapter.changedata(childCategory, 0, resourceOut.channel);

            typeIv.setImageResource(R.drawable.screening_upper);
            channelType.setTextColor(getResources().getColor(R.color.load_more_color));

        } else if (type == 1) {
            mCategaryAdapter.changedata(tabCategory, 1, resourceOut.tab);
            addressIv.setImageResource(R.drawable.screening_upper);
            tabType.setTextColor(getResources().getColor(R.color.load_more_color));

        } else if (type == 2) {
            mCategaryAdapter.changedata(sortCategory, 2, resourceOut.order);

            sortIv.setImageResource(R.drawable.screening_upper);
            orderType.setTextColor(getResources().getColor(R.color.load_more_color));
        }
        // bringToFront raises the list within the popup view before the popup is anchored below
        // product_type_layout.
        mCategaryListView.bringToFront();
        Utils.showAsDropDown(mPop, findViewById(R.id.product_type_layout));//显示在下面
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Both the local pager and the requested page go back to 1, so onSuccess clears the old
        // rows before adding new ones.
        pager.currentPage = 1;
        resourceOut.page = 1;
        getInformationResources();
    }

    private void getInformationResources() {
        // Cancelling first keeps at most one list request in flight.
        if (callResources != null)
            callResources.cancel();
        callResources = informationService.getResources(resourceOut, new RetrofitAPI.MyCallback<ResponseDto<InformationWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<InformationWrapper> dto) {
                InformationWrapper data = dto.data;
                // pager is replaced by the server's after each success, which is what load-more
                // compares against.
                pager = data.pager;
                // On page 1 the old rows are cleared first so the response replaces them. Later
                // pages go to setData without clearing.
                if (pager.currentPage == 1)
                    adapter.clearDate();
                List<Resource> resources = data.resources;
                adapter.setData(resources);
                if (pager.currentPage == 1)
                    //滚到顶部
                    mainList.scrollToPosition(0);
            }

            @Override
            public void onFailure(Throwable t) {
                // This rolls back a load-more increment. For example, with currentPage 2 the
                // request asked for page 3; after the failure, page is 2 again, so the next
                // load-more retries page 3.
                resourceOut.page = pager.currentPage;
                CommonUtil.showToast(activity, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                // Both indicators are ended, since this request may have been started by either a
                // refresh or a load-more.
                pullRefreshLayout.endRefreshing();
                pullRefreshLayout.endLoadingMore();
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // With currentPage 2 and pages 3, page 3 is requested and true is returned. Once
        // currentPage reaches 3, false is returned and no request is made.
        if (pager.currentPage < pager.pages) {
            resourceOut.page++;
            getInformationResources();
            return true;
        }
        return false;
    }

    /**
     * 提供启动本Activity的方法
     *
     * @param activity
     */
    public static void launch(Activity activity, Channel channel, int requestCode) {
        // onCreate reads the channel back under the same "channel" key.
        Intent intent = new Intent(activity, InformationListActivity.class);
        intent.putExtra("channel", channel);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * From 分类详情  跳转回来
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100 && data != null) {
                Resource resource = (Resource) data.getSerializableExtra("resource");
                // Rows are matched by id. Only comments and downloads are copied from the returned
                // resource, just that row is redrawn, and the first match ends the loop.
                for (int i = 0; i < adapter.getList().size(); i++) {
                    if (adapter.getList().get(i).id.equals(resource.id)) {
                        adapter.getList().get(i).comments = resource.comments;
                        adapter.getList().get(i).downloads = resource.downloads;
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
                //结果回传给上一页面
                Intent intent = new Intent();
                intent.putExtra("resource", resource);
                // The updated resource is passed on to this screen's own caller with result code
                // 100, for it to apply when this screen closes.
                setResult(100, intent);
            } else if (requestCode == 200) {
                // Request code 200 with RESULT_OK reloads from page 1.
                pullRefreshLayout.beginRefreshing();
                onBGARefreshLayoutBeginRefreshing(pullRefreshLayout);
            }
        }

        // This branch is separate from the RESULT_OK check: resultCode 1 with request 4 carries an
        // AddCommentOut to post.
        if (resultCode == 1 && requestCode == 4) {
            AddCommentOut addCommentOut = (AddCommentOut) data.getSerializableExtra("addCommentOut");
            addComment(addCommentOut);
        }

        // Result code 300 is forwarded to this screen's caller, and the list is reloaded from page
        // 1.
        if (resultCode == 300) {
            setResult(300);
            pullRefreshLayout.beginRefreshing();
            onBGARefreshLayoutBeginRefreshing(pullRefreshLayout);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void addComment(final AddCommentOut addCommentOut) {
        // A pending comment request is cancelled so only the latest one reports back.
        if (addCommentCall != null)
            addCommentCall.cancel();
        addCommentCall = informationService.addComment(addCommentOut, new RetrofitAPI.MyCallback<ResponseDto<InformationWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<InformationWrapper> dto) {
                CommonUtil.showToast(activity, "评论成功");
                // On success the matching row's comment count is raised by one locally instead of
                // reloading the list. The first row whose id matches ends the loop, and the whole
                // list is then redrawn.
                for (int i = 0; i < adapter.getList().size(); i++) {
                    if (addCommentOut.id.equals(adapter.getList().get(i).id)) {
                        adapter.getList().get(i).comments++;
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showToast(activity, t.getMessage());
            }

            @Override
            public void onEndToDo() {
            }
        });
    }
}
