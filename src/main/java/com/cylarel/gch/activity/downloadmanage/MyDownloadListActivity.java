/*
 * Shows the current user's download list, which merges locally stored download records with the
 * server's list of downloadable resources. Items are split into a not-completed section and a
 * completed section, each under a pinned header. onCreate binds the views and calls initView,
 * which sets up the pull-to-refresh RecyclerView, the adapter and the header listeners, then calls
 * getDownItems. getDownItems reads the stored records, fills the adapter and calls getDowns, which
 * pages through the server list and then has changeDatas rebuild the rows. The adapter's lists
 * (getData, itemsNoCompleteds, itemsCompleteds, itemsGoDelete) are shared state that this activity
 * rewrites directly.
 */
package com.cylarel.gch.activity.downloadmanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.base.BaseActivity;
import com.cylarel.gch.activity.downloadmanage.downloadhelper.DownHelper;
import com.cylarel.gch.activity.downloadmanage.downloadhelper.DownloadItem;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.information.InformationService;
import com.cylarel.gch.api.information.InformationWrapper;
import com.cylarel.gch.api.information.ResourceOut;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.information.Resource;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.view.pinnedsectionitemdecoration.PinnedHeaderItemDecoration;
import com.cylarel.gch.view.pinnedsectionitemdecoration.callback.OnHeaderClickListener;
import com.cylarel.gch.view.pinnedsectionitemdecoration.callback.OnHeaderDataChangeListener;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;

import zlc.season.rxdownload2.RxDownload;
import zlc.season.rxdownload2.entity.DownloadBean;
import zlc.season.rxdownload2.entity.DownloadRecord;
import zlc.season.rxdownload2.entity.DownloadStatus;
import zlc.season.rxdownload2.function.Utils;

public class MyDownloadListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<RecyclerView> {
    /**
     * Kept so that anonymous callbacks can pass this activity as a Context.
     */
    private Activity activity;

    @BindView(R.id.viewTop)
    View viewTop;
    @BindView(R.id.pull_refresh_recyclerview)
    PullToRefreshRecyclerView pullRefreshRecyclerview;
    @BindView(R.id.lineLeft)
    LinearLayout lineLeft;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvRightTitle)
    TextView tvRightTitle;
    @BindView(R.id.viewMiddle)
    View viewMiddle;
    @BindView(R.id.relaBottom)
    RelativeLayout relaBottom;
    @BindView(R.id.tvAll)
    TextView tvAll;
    @BindView(R.id.tvDelete)
    TextView tvDelete;

    private RecyclerView mainList;
    private MyDownLoadAdapter adapter;
    private RequestManager glide;

    /**
     * isCanDelete says whether edit mode is on and is copied into adapter.isCanDelete on each
     * toggle. isAll records whether the select-all toggle is set.
     */
    private boolean isDown, isUp, isCanDelete, isAll;
    private InformationService informationService;
    /**
     * Request for the server list. getDowns advances its page while paging, and it is reset to 1
     * on create and on pull-down.
     */
    private ResourceOut resourceOut = new ResourceOut();
    /**
     * Collects resources across pages. changeDatas removes each resource that matches a local
     * record, so the ones left have no record yet.
     */
    private List<Resource> resources = new ArrayList<>();
    /**
     * Only the latest request is held, so getDowns can cancel it before sending a new one.
     */
    private Call<ResponseDto<InformationWrapper>> downloadsCall;
    private RxDownload rxDownload;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glide = Glide.with(this);
        activity = this;
        setContentView(R.layout.activity_my_download_list);
        ButterKnife.bind(this);

        // The page must be set before initView, because initView ends by loading the records and
        // then fetching the server list.
        resourceOut.page = 1;
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        tvTitle.setText("资料下载");
        mTitle = "我·资料下载";

        tvRightTitle.setVisibility(View.VISIBLE);
        tvRightTitle.setText("编辑");

        DownHelper downHelper = new DownHelper(activity);
        rxDownload = downHelper.getRxDownload();
        informationService = new InformationService();
        // Only pull-down refresh is enabled, which is why onPullUpToRefresh does nothing.
        pullRefreshRecyclerview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshRecyclerview.setOnRefreshListener(this);

        mainList = pullRefreshRecyclerview.getRefreshableView();
        mainList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false);
        mainList.setLayoutManager(linearLayoutManager);
        adapter = new MyDownLoadAdapter(this, glide);
        mainList.setAdapter(adapter);

        OnHeaderClickListener headerClickListener = new OnHeaderClickListener() {
            @Override
            public void onHeaderClick( View itemView,  int id,  int position) {
                // Only header rows with titleType 1 react. A tap toggles the item's allStart flag
                // and swaps its title. It then starts or pauses every not-completed type-2 item
                // through the adapter's DownHelper. Items built from server resources are started
                // from their downloadBean (isBean), while pausing always goes by the record's url.
                DownloadItem downloadItem = adapter.getData().get(position);
                if (downloadItem.titleType == 1) {
                    ImageView ivHeaderStar = (ImageView) itemView.findViewById(R.id.ivHeaderStar);
                    TextView tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);

                    if (ivHeaderStar != null) {
                        if (!downloadItem.allStart) {
                            ivHeaderStar.setSelected(true);
                            CommonUtil.showToast(activity, "全部下载开始");
                            tvTitle.setText("全部暂停");
                            downloadItem.title = "全部暂停";
                            downloadItem.allStart = true;
                            for (DownloadItem item : adapter.getData()) {
                                // 9995: download completed
                                if (item.getItemType() == 2 && item.record.getFlag() != 9995) {
                                    if (item.isBean) {
                                        adapter.downHelper.pauseToStart(item.downloadBean);
                                    } else {
                                        adapter.downHelper.pauseToStart(item.record);
                                    }
                                }
                            }
                        } else {
                            ivHeaderStar.setSelected(false);
                            CommonUtil.showToast(activity, "全部下载暂停");
                            tvTitle.setText("全部开始");
                            downloadItem.title = "全部开始";
                            downloadItem.allStart = false;
                            for (DownloadItem item : adapter.getData()) {
                                if (item.getItemType() == 2 && item.record.getFlag() != 9995)
                                    adapter.downHelper.pause(item.record.getUrl());
                            }
                        }
                    }
                }
            }

            @Override
            public void onHeaderLongClick( View itemView,  int id,  int position) {

            }

            @Override
            public void onHeaderDoubleClick( View itemView,  int id,  int position) {

            }
        };

        OnHeaderDataChangeListener onHeaderDataChangeListener = new OnHeaderDataChangeListener() {
            @Override
            public void onHeaderDataChangeListener(View headView,  int postion) {
                // Runs when the pinned header is redrawn for another position. Copying that item's
                // title and allStart onto the pinned view keeps it in step with the state set by
                // the header click.
                DownloadItem item = adapter.getData().get(postion);
                TextView tvTitle = (TextView) headView.findViewById(R.id.tvTitle);
                ImageView ivHeaderStar = (ImageView) headView.findViewById(R.id.ivHeaderStar);
                tvTitle.setText(item.title);
                ivHeaderStar.setSelected(item.allStart);
            }
        };
        // The decoration pins the current section header at the top of the list and forwards its
        // clicks and rebinds to the two listeners above.
        PinnedHeaderItemDecoration mHeaderItemDecoration
                = new PinnedHeaderItemDecoration.Builder(1).enableDivider(false)
                .setHeaderClickListener(headerClickListener)
                .setHeaderDataChangeListener(onHeaderDataChangeListener)
                .create();
        mainList.addItemDecoration(mHeaderItemDecoration);

        getDownItems();
    }

    public void setDeleteText( int size) {
        // Updates the bottom bar from the selection count. Example: with 3 not-completed and 2
        // completed items, a size of 5 shows "删除(5)" and "取消全选", and a size of 2 shows "删除(2)" and
        // "全选". A size of 0 deselects the delete button and shows the plain labels.
        tvDelete.setSelected(size != 0);
        if (size > 0) {
            tvDelete.setText("删除(" + size + ")");
            if ((adapter.itemsNoCompleteds.size() + adapter.itemsCompleteds.size()) == size) {
                tvAll.setText("取消全选");
            } else {
                tvAll.setText("全选");
            }
        } else {
            tvDelete.setText("删除");
            tvAll.setText("全选");
        }
    }

    /**
     * 取消或完成
     */
    public void edit() {
        // Leaving edit mode hides the bottom bar and resets the delete label. Entering it empties
        // the selection and resets select-all, so each session starts with nothing chosen. Both
        // branches copy isCanDelete to the adapter and redraw, so the rows are rebound in the new
        // mode.
        if (isCanDelete) {
            tvRightTitle.setText("编辑");
            relaBottom.setVisibility(View.GONE);
            isCanDelete = !isCanDelete;
            adapter.isCanDelete = isCanDelete;
            adapter.notifyDataSetChanged();
            tvDelete.setText("删除");
        } else {
            tvRightTitle.setText("取消");
            relaBottom.setVisibility(View.VISIBLE);
            adapter.itemsGoDelete.clear();
            isAll = false;
            tvAll.setText("全选");
            isCanDelete = !isCanDelete;
            adapter.isCanDelete = isCanDelete;
            adapter.notifyDataSetChanged();
        }
    }

    @OnClick({R.id.lineLeft, R.id.tvRightTitle, R.id.tvAll,R.id.tvDelete})
    public void OnClick(View v) {
        // Receives clicks from the four views that the view binder wires up, with one case per
        // view id.
        switch (v.getId()) {
            case R.id.lineLeft:
                onBackPressed();
                break;
            case R.id.tvRightTitle:
                edit();
                break;
            case R.id.tvAll:
                // The selection is cleared in both branches. Selecting all then adds only items of
                // type 2, so header rows and the empty row are never selected.
                adapter.itemsGoDelete.clear();
                if (isAll) {
                    isAll = false;
                    tvAll.setText("全选");
                } else {
                    isAll = true;
                    tvAll.setText("取消全选");
                    for (DownloadItem item : adapter.getData()) {
                        if (item.getItemType() == 2) {
                            adapter.itemsGoDelete.add(item);
                        }
                    }
                }
                // Refreshes the delete label with the new count, then redraws the rows so they
                // match itemsGoDelete.
                setDeleteText(adapter.itemsGoDelete.size());
                adapter.notifyDataSetChanged();
                break;
            case R.id.tvDelete:
                //删除
                if (adapter.itemsGoDelete.size() > 0) {
                    adapter.deleteAll();
                } else {
                    CommonUtil.showToast(activity, "请选择要删除的下载");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes each item's download subscription, so progress updates stop arriving once the
        // activity is gone.
        if (adapter != null) {
            List<DownloadItem> list = adapter.getData();
            for (DownloadItem each : list) {
                Utils.dispose(each.disposable);
            }
        }
    }

    public static void launch(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MyDownloadListActivity.class);
        // Started for a result, so the caller's onActivityResult receives requestCode when this
        // screen closes.
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * 查询已经下载的数据库
     */
    private void getDownItems() {
        // Loads every stored record for the current user id. Records with flag 9995 go to the
        // completed group and the rest to the not-completed group. Each non-empty group is placed
        // after its header, and the completed header carries the count: 4 completed records give
        // "已下载(4)". getDowns runs only after this, so changeDatas has these items to match
        // against.
        RxDownload.getInstance(activity).getTotalDownloadRecords(Sessions.getUserId()).subscribe(new Consumer<List<DownloadRecord>>() {
            @Override
            public void accept( List<DownloadRecord> downloadRecords) throws Exception {
                List<DownloadItem> items = new ArrayList<>();
                //下载中或者准备下载或者等待
                List<DownloadItem> itemsNoCompleteds = new ArrayList<>();
                //已经下载
                List<DownloadItem> itemsCompleteds = new ArrayList<>();
                for (DownloadRecord record : downloadRecords) {
                    DownloadItem item = new DownloadItem();
                    item.record = record;
                    item.itemType = 2;
                    if (record.getFlag() == 9995) {
                        itemsCompleteds.add(item);
                    } else {
                        itemsNoCompleteds.add(item);
                    }
                }

                if (itemsNoCompleteds.size() > 0) {
                    items.add(adapter.firstItem);//全部下载
                    items.addAll(itemsNoCompleteds);//列表
                }

                if (itemsCompleteds.size() > 0) {
                    adapter.secondeItem.title = "已下载(" + itemsCompleteds.size() + ")";
                    items.add(adapter.secondeItem);//标题
                    items.addAll(itemsCompleteds);//列表
                }
                adapter.addData(items);
                // The group lists are filled alongside getData, so setDeleteText can compare the
                // selection size with their total.
                adapter.itemsCompleteds.addAll(itemsCompleteds);
                adapter.itemsNoCompleteds.addAll(itemsNoCompleteds);
                getDowns();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        isDown = true;
        // Restarting at page 1 makes the first response clear resources before the pages are
        // collected again.
        resourceOut.page = 1;
        getDowns();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

    }

    public void getDowns() {
        // Cancelling the request already in flight stops two paging sequences from mixing their
        // results in resources.
        if (downloadsCall != null) {
            downloadsCall.cancel();
        }
        downloadsCall = informationService.downloads(resourceOut, new RetrofitAPI.MyCallback<ResponseDto<InformationWrapper>>() {
            @Override
            public void onSuccess( ResponseDto<InformationWrapper> dto) {
                InformationWrapper data = dto.data;
                // A total count of zero replaces the whole list, including any local records
                // already shown, with the empty row.
                if (dto.data.pager.counts == 0) {
                    setEmptyItem();
                    isDown = false;
                    isUp = false;
                    pullRefreshRecyclerview.onRefreshComplete();
                } else {
                    if (data.resources != null && data.resources.size() > 0) {
                        // Page 1 clears earlier results, so a refresh does not add duplicate
                        // resources.
                        if (dto.data.pager.currentPage == 1) {
                            resources.clear();
                        }
                        resources.addAll(data.resources);

                        // Pages are fetched one at a time, because the next request is sent only
                        // from this success callback. Example: with pages = 3, page 1 leads to
                        // page 2, which leads to page 3, and at page 3 the else branch merges the
                        // results.
                        resourceOut.page = dto.data.pager.currentPage;
                        if (resourceOut.page < dto.data.pager.pages) {
                            resourceOut.page++;
                            getDowns();
                        } else {
                            if (resources.size() > 0) {
                                changeDatas();
                            }
                            isDown = false;
                            isUp = false;
                            pullRefreshRecyclerview.onRefreshComplete();
                        }
                    } else {
                        // A page with no resources ends paging early, and whatever earlier pages
                        // collected is still merged.
                        if (resources.size() > 0) {
                            changeDatas();
                        }
                        isDown = false;
                        isUp = false;
                        pullRefreshRecyclerview.onRefreshComplete();
                    }
                }
            }

            @Override
            public void onFailure( Throwable t) {
                // A failure stops the refresh spinner and leaves the current rows unchanged.
                isDown = false;
                isUp = false;
                pullRefreshRecyclerview.onRefreshComplete();
                CommonUtil.showNetIconToast(activity, t.getMessage());
            }

            @Override
            public void onEndToDo() {

            }
        });
    }

    //没有数据
    private void setEmptyItem() {
        // Drops every row, headers included, so only the empty row is shown.
        adapter.getData().clear();
        adapter.getData().add(adapter.emptyItem);//没有数据
        adapter.notifyDataSetChanged();
    }

    private void changeDatas() {
        // Rebuilds the rows from the local items and the fetched resources. A local type-2 item is
        // kept, in the group given by its flag, when its record url equals a resource url plus "?"
        // plus the user id. Example: local records A and B with server resources A and C keep A,
        // pass B to deleteDownloadItems and add C as a new item.
        List<DownloadItem> itemsNoCompleteds = new ArrayList<>();
        List<DownloadItem> itemsCompleteds = new ArrayList<>();
        List<DownloadItem> itemsToDelete = new ArrayList<>();
        if (adapter.getData().size() > 0) {
            Iterator<DownloadItem> iterator = adapter.getData().iterator();
            while (iterator.hasNext()) {
                DownloadItem item = iterator.next();
                if (item.getItemType() == 2) {
                    boolean flag = false;
                    Iterator<Resource> resourceIterator = resources.iterator();
                    while (resourceIterator.hasNext()) {
                        Resource resource = resourceIterator.next();
                        if ((resource.url + "?" + Sessions.getUserId()).equals(item.record.getUrl())) {
                            if (item.record.getFlag() == 9995) {
                                itemsCompleteds.add(item);
                            } else {
                                itemsNoCompleteds.add(item);
                            }
                            // Removing the matched resource keeps it from becoming a new item
                            // below and from matching a second record.
                            resourceIterator.remove();
                            flag = true;
                            break;
                        }
                    }

                    if (flag) {
                        iterator.remove();
                    }
                }
            }
        }
        // Headers and the empty row are removed by identity, so only the unmatched items remain to
        // be handed over for deletion.
        if (adapter.getData().size() > 0) {
            adapter.getData().remove(adapter.firstItem);//全部下载
            adapter.getData().remove(adapter.secondeItem);//已下载
            adapter.getData().remove(adapter.emptyItem);//没有数据
            itemsToDelete.addAll(adapter.getData());
        }
        adapter.getData().clear();

        if (resources.size() > 0) {//未下载
            for (Resource resource : resources) {
                DownloadItem item = new DownloadItem();
                // The url uses the same form (resource url, "?", user id) that the matching above
                // compares against. The image extra takes the first imagez entry when there is
                // one, otherwise image.
                DownloadBean downloadBean
                        = new DownloadBean.Builder(resource.url + "?" + Sessions.getUserId())
                        .setExtra1(resource.id)
                        .setExtra2(resource.imagez != null && resource.imagez.size() > 0 ? resource.imagez.get(0).url : resource.image)
                        .setExtra3(resource.title)
                        .setExtra4(Sessions.getUserId())
                        .build();
                // A record is built from the bean with flag 9990 and a new DownloadStatus, because
                // header clicks and the url matching read item.record on every type-2 item.
                DownloadRecord record = new DownloadRecord();
                record.setFlag(9990);
                record.setUrl(downloadBean.getUrl());
                record.setExtra1(downloadBean.getExtra1());
                record.setExtra2(downloadBean.getExtra2());
                record.setExtra3(downloadBean.getExtra3());
                DownloadStatus downloadStatus = new DownloadStatus();
                record.setStatus(downloadStatus);
                item.itemType = 2;
                item.isBean = true;
                item.record = record;
                item.itemType = 2;
                item.downloadBean = downloadBean;
                itemsNoCompleteds.add(item);
            }
        }

        // Groups are rebuilt in the same order getDownItems uses, and the adapter's group lists
        // are replaced to match.
        if (itemsNoCompleteds.size() > 0) {
            adapter.getData().add(adapter.firstItem);//全部下载
            adapter.itemsNoCompleteds.clear();
            adapter.itemsNoCompleteds.addAll(itemsNoCompleteds);
            adapter.getData().addAll(itemsNoCompleteds);//列表
        }

        if (itemsCompleteds.size() > 0) {
            adapter.getData().add(adapter.secondeItem);//已下载
            adapter.secondeItem.title = "已下载(" + itemsCompleteds.size() + ")";
            adapter.itemsCompleteds.clear();
            adapter.itemsCompleteds.addAll(itemsCompleteds);
            adapter.getData().addAll(itemsCompleteds);//列表
        }

        // Deletion runs after the new list is built, when the removed items are already gone from
        // getData.
        adapter.deleteDownloadItems(itemsToDelete);

        // When nothing remains, the empty row is shown instead of a blank list.
        if (adapter.getData().size() == 0) {
            adapter.getData().add(adapter.emptyItem);//没有数据
        }

        adapter.notifyDataSetChanged();
    }
}
