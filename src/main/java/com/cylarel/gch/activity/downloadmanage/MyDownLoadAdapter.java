/*
 * Binds the download manager list, in which one mData list of DownloadItem holds an all-start
 * header, download rows, a downloaded header followed by finished rows, or an empty placeholder.
 * Each download row subscribes to status events from the RxDownload instance that DownHelper
 * wraps. When a task finishes, its row moves below the downloaded header. The shared lists
 * itemsStarted, itemsNoCompleteds and itemsCompleteds drive both headers' titles and decide when
 * firstItem leaves the list. Deletion runs as a chain: deleteAll sends the first checked row to
 * delete, delete asks the server, and removeDeleted drops the row and calls deleteAll again until
 * itemsGoDelete is empty. Only then are the queued local tasks in itemsGoDbDelete deleted.
 */
package com.cylarel.gch.activity.downloadmanage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.downloadmanage.downloadhelper.DownHelper;
import com.cylarel.gch.activity.downloadmanage.downloadhelper.DownloadItem;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.information.InformationService;
import com.cylarel.gch.api.information.InformationWrapper;
import com.cylarel.gch.api.information.ResourceOut;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.glide.module.GlideImageLoader;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.FileOpenUtil;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.ButtonCircleProgressBar;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import retrofit2.Call;

import zlc.season.rxdownload2.entity.DownloadEvent;
import zlc.season.rxdownload2.entity.DownloadStatus;

public class MyDownLoadAdapter extends BaseMultiItemQuickAdapter<DownloadItem, BaseViewHolder> {


    /**
     * Rows whose task has not finished. This file only removes from it, and once it is empty,
     * finishing or deleting a row also takes firstItem out of mData.
     */
    public List<DownloadItem> itemsNoCompleteds = new ArrayList<>();


    /**
     * Rows in the section below the downloaded header. Its size is the count shown in
     * secondeItem's title and in the downloaded header bound by convert.
     */
    public List<DownloadItem> itemsCompleteds = new ArrayList<>();


    /**
     * Rows whose latest status event carried the downloading flag 9992. When it is not empty,
     * firstItem shows pause-all; when it is empty, firstItem shows start-all.
     */
    private List<DownloadItem> itemsStarted = new ArrayList<>();

    /**
     * Rows checked for deletion. The check icon toggles membership, and deleteAll always takes
     * entry 0 until the list is empty.
     */
    public List<DownloadItem> itemsGoDelete = new ArrayList<>();

    /**
     * Rows already taken out of mData whose local download task still has to be deleted. It is
     * emptied after deleteDownloadItem runs on each entry, either when the delete chain ends or
     * when a server delete fails.
     */
    public List<DownloadItem> itemsGoDbDelete = new ArrayList<>();
    /**
     * Provides the RxDownload instance used for status subscriptions, for starting and pausing
     * tasks and for deleting local tasks.
     */
    public DownHelper downHelper;

    /**
     * 是不是能删除
     */
    public boolean isCanDelete;


    /**
     * The constructor casts the Activity it is given, so only a MyDownloadListActivity may be
     * passed. It receives the selection count through setDeleteText and an edit call when deletion
     * ends.
     */
    private MyDownloadListActivity activity;
    RequestManager glide;

    /**
     * Registers one layout per view type: 1 for headers, 2 for download rows and 3 for the no-data
     * view. It also builds the three fixed rows: firstItem (titleType 1, the start-all toggle),
     * secondeItem (titleType 2, count starting at zero) and emptyItem. None of them is put into
     * mData here; callers place them.
     */
    public MyDownLoadAdapter(Activity activity, RequestManager glide) {
        super(null);
        this.glide = glide;
        this.activity = (MyDownloadListActivity) activity;
        downHelper = new DownHelper(activity);
        informationService = new InformationService();
        addItemType(1, R.layout.item_download_list_header);
        addItemType(2, R.layout.item_download_list);
        addItemType(3, R.layout.layoutlist_no_data1);
        firstItem = new DownloadItem();
        firstItem.title = "全部开始";
        firstItem.titleType = 1;
        firstItem.itemType = 1;
        secondeItem = new DownloadItem();
        secondeItem.title = "已下载(0)";
        secondeItem.titleType = 2;
        secondeItem.itemType = 1;
        emptyItem = new DownloadItem();
        emptyItem.itemType = 3;
    }

    /**
     * These exact instances are found in mData through indexOf, contains and remove, so the list
     * must hold these objects themselves.
     */
    public DownloadItem firstItem;
    public DownloadItem secondeItem;
    public DownloadItem emptyItem;

    /**
     * The view type picks the layout branch. Each bind reattaches every listener and the status
     * subscription, so row state is kept in DownloadItem and the shared lists, not in the recycled
     * views.
     */
    @Override
    protected void convert(BaseViewHolder holder, final DownloadItem downloadItem) {
        switch (holder.getItemViewType()) {
            case 1: {
                final ImageView ivHeaderStar = holder.getView(R.id.ivHeaderStar);
                View viewLeft = holder.getView(R.id.viewLeft);
                final TextView tvTitle = holder.getView(R.id.tvTitle);
                View viewTop = holder.getView(R.id.viewTop);
                View viewButtom = holder.getView(R.id.viewButtom);

                // titleType 1 is the start-all header with its toggle. Any other header is the
                // downloaded header, whose text is rebuilt from itemsCompleteds instead of from
                // its stored title.
                if (downloadItem.titleType == 1) {
                    tvTitle.setText(downloadItem.title);

                    viewLeft.setVisibility(View.GONE);
                    ivHeaderStar.setVisibility(View.VISIBLE);
                    ivHeaderStar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap flips allStart and updates title and icon at once; later
                            // status events reset them from itemsStarted.
                            if (!downloadItem.allStart) {
                                ivHeaderStar.setSelected(true);
                                CommonUtil.showToast(activity, "全部下载开始");
                                tvTitle.setText("全部暂停");
                                downloadItem.title = "全部暂停";
                                downloadItem.allStart = true;

                                //底层处理
                                for (DownloadItem item : mData) {
                                    // Only download rows are started. Headers, the empty row and
                                    // rows carrying the completed flag are skipped.
                                    if (item.getItemType() == 2) {
                                        // 已完成的跳过
                                        if (item.record.getFlag() == 9995) {
                                            continue;
                                        }
                                        // isBean decides whether pauseToStart gets the
                                        // downloadBean or the record.
                                        if (item.isBean) {
                                            downHelper.pauseToStart(item.downloadBean);
                                        } else {
                                            downHelper.pauseToStart(item.record);
                                        }
                                    }
                                }

                            } else {
                                // Pausing goes by the record's URL for every row, whether it is a
                                // bean row or a record row.
                                ivHeaderStar.setSelected(false);
                                CommonUtil.showToast(activity, "全部下载暂停");
                                tvTitle.setText("全部开始");
                                downloadItem.title = "全部开始";
                                downloadItem.allStart = false;
                                for (DownloadItem item : mData) {
                                    if (item.getItemType() == 2) {
                                        if (item.record.getFlag() == 9995) {
                                            continue;
                                        }
                                        downHelper.pause(item.record.getUrl());

                                    }
                                }

                            }

                        }
                    });
                    // The selected state is restored from allStart on every rebind, because the
                    // click listener sets it only at the moment of a tap.
                    ivHeaderStar.setSelected(downloadItem.allStart);
                    viewTop.setVisibility(View.VISIBLE);
                    viewButtom.setVisibility(View.VISIBLE);
                } else {
                    // The count is computed at bind time from itemsCompleteds, so it is current
                    // even if secondeItem.title lags behind.
                    tvTitle.setText("已下载(" + itemsCompleteds.size() + ")");
                    viewLeft.setVisibility(View.VISIBLE);
                    ivHeaderStar.setVisibility(View.GONE);
                    viewTop.setVisibility(View.GONE);
                    viewButtom.setVisibility(View.GONE);
                }

                break;
            }
            case 2: {
                // The tag ties this recycled view to the row's URL. The status callback checks the
                // tag, so events for a URL the view no longer shows leave its widgets alone.
                holder.getConvertView().setTag(downloadItem.record.getUrl());
                ImageView ivImag = holder.getView(R.id.ivImag);
                TextView tvTitle = holder.getView(R.id.tvTitle);
                TextView tvSize = holder.getView(R.id.tvSize);
                TextView tvOpen = holder.getView(R.id.tvOpen);
                ImageView ivCheck = holder.getView(R.id.ivCheck);
                final ButtonCircleProgressBar mProgress = holder.getView(R.id.progress);
                View divider = holder.getView(R.id.divider);
                View dividerHeader = holder.getView(R.id.dividerHeader);
                final ImageView ivBeginBig = holder.getView(R.id.ivBeginBig);
                //分割线的判断
                int i = mData.indexOf(downloadItem);
                // Shows the header-style divider when the next row is a header or this is the last
                // row, otherwise the normal one. For example, in [firstItem, A, B, secondeItem,
                // C], A gets the normal divider, while B and C get the header divider.
                if (i != -1) {
                    if (i == mData.size() - 1) {
                        divider.setVisibility(View.GONE);
                        dividerHeader.setVisibility(View.VISIBLE);
                    } else {
                        DownloadItem item = mData.get(i + 1);
                        if (item.getItemType() == 1) {
                            divider.setVisibility(View.GONE);
                            dividerHeader.setVisibility(View.VISIBLE);
                        } else if (item.getItemType() == 2) {
                            divider.setVisibility(View.VISIBLE);
                            dividerHeader.setVisibility(View.GONE);
                        }

                    }
                }
                //选中的判断
                ivCheck.setVisibility(isCanDelete ? View.VISIBLE : View.GONE);
                // The checked state comes from itemsGoDelete on every bind. That is why the check
                // listener refreshes the list instead of toggling the icon.
                ivCheck.setSelected(itemsGoDelete.contains(downloadItem));

                // 9995: 已完成, 9992: 下载中
                if (downloadItem.record.getFlag() == 9995) {
                    // Finished rows show the open button in place of the progress ring and the
                    // start/pause icon.
                    tvOpen.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);
                    ivBeginBig.setVisibility(View.GONE);
                } else {
                    tvOpen.setVisibility(View.GONE);
                    mProgress.setVisibility(View.VISIBLE);
                    ivBeginBig.setVisibility(View.VISIBLE);
                    if (downloadItem.record.getFlag() == 9992) {
                        ivBeginBig.setSelected(true);
                    } else {
                        ivBeginBig.setSelected(false);
                    }
                }
                // The title comes from Extra3 and the cover image from Extra2 of the record.
                tvTitle.setText(downloadItem.record.getExtra3());
                // Shows the stored status at once, before the first event of the new subscription
                // arrives.
                setData(downloadItem.record.getStatus(), mProgress, tvSize);
                //图片的部分
                glide.using(new GlideImageLoader(activity)).load(downloadItem.record != null ? downloadItem.record.getExtra2() : downloadItem.downloadBean.getExtra2())
                        .placeholder(R.drawable.image_loading)
                        .bitmapTransform(new CropCircleTransformation(Glide.get(activity).getBitmapPool()))
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ivImag);
                // Every bind disposes the row's previous subscription, subscribes again and stores
                // the new one in downloadItem.disposable, which deleteDownloadItem disposes.
                zlc.season.rxdownload2.function.Utils.dispose(downloadItem.disposable);
                // Status events for this URL update the record, the progress widgets and the
                // shared lists. A completion event also moves the row within mData.
                downloadItem.disposable = downHelper.getRxDownload().receiveDownloadStatus(downloadItem.record.getUrl())
                        .subscribe(new Consumer<DownloadEvent>() {
                            @Override
                            public void accept(DownloadEvent downloadEvent) throws Exception {
                                //错误回调
                                if (downloadEvent.getFlag() == 9996) {
                                    // Error events are only logged here. They still pass through
                                    // the flag and status update below.
                                    Log.e("--------TAG", downloadEvent.getError().getMessage());
                                }

                                // Recycled holders can be rebound to another URL before an old
                                // event arrives, so the update runs only while the tag still
                                // matches the event's URL.
                                if (holder.getConvertView().getTag().equals(downloadEvent.getUrl())) {
                                    // Writing the flag and status back to the record lets later
                                    // binds and the click listeners read the latest state.
                                    downloadItem.record.setFlag(downloadEvent.getFlag());
                                    downloadItem.record.setStatus(downloadEvent.getDownloadStatus());
                                    setData(downloadEvent.getDownloadStatus(), mProgress, tvSize);
                                    if (downloadEvent.getFlag() == 9995) {
                                        tvOpen.setVisibility(View.VISIBLE);
                                        mProgress.setVisibility(View.GONE);
                                        ivBeginBig.setVisibility(View.GONE);
                                        // First finished row, so the downloaded header is appended
                                        // along with it. For example, [firstItem, A, B] with A
                                        // finishing becomes [firstItem, B, secondeItem, A], and
                                        // the title becomes 已下载(1).
                                        if (mData.indexOf(secondeItem) == -1) {
                                            //没有已下载这个Header的时候
                                            mData.remove(downloadItem);
                                            itemsStarted.remove(downloadItem);
                                            itemsNoCompleteds.remove(downloadItem);

                                            mData.add(secondeItem);
                                            mData.add(downloadItem);

                                            itemsCompleteds.add(downloadItem);

                                            secondeItem.title = "已下载(" + itemsCompleteds.size() + ")";

                                            if (mData.contains(emptyItem)) {
                                                mData.remove(emptyItem);
                                            }
                                            //判断全部开始部分是否任有暂停的任务存在
                                            if (mData.contains(firstItem) && itemsNoCompleteds.size()==0) {
                                                // The start-all header goes away once no unfinished
                                                // rows remain. For example, [firstItem, secondeItem,
                                                // A] keeps only secondeItem and A.
                                                mData.remove(firstItem);
                                            }

                                            // allStart is recomputed from itemsStarted rather
                                            // than toggled, so the header follows the tasks that
                                            // are actually running.
                                            if (itemsStarted.size() > 0) {
                                                //有开始存在
                                                firstItem.allStart = true;
                                                firstItem.title = "全部暂停";
                                                LogUtils.e(" 236 全部暂停");
                                            } else {
                                                firstItem.allStart = false;
                                                firstItem.title = "全部开始";
                                            }

                                            // Rows and headers have moved, so the whole list is
                                            // rebound instead of one row.
                                            notifyDataSetChanged();
                                        } else {
                                            // Only a row still above the header is moved. A row
                                            // already in the finished section, such as one getting
                                            // a repeated completion event, is left as it is, so
                                            // itemsCompleteds does not get it twice.
                                            if (mData.indexOf(downloadItem) < mData.indexOf(secondeItem)) {
                                                mData.remove(downloadItem);
                                                itemsStarted.remove(downloadItem);
                                                itemsNoCompleteds.remove(downloadItem);

                                                // Appending puts the row last, below the header and
                                                // after the rows that finished before it.
                                                mData.add(downloadItem);
                                                itemsCompleteds.add(downloadItem);

                                                secondeItem.title = "已下载(" + itemsCompleteds.size() + ")";
                                                if (mData.contains(emptyItem)) {
                                                    mData.remove(emptyItem);
                                                }
                                                //判断全部开始部分是否任有暂停的任务存在
                                                if (mData.contains(firstItem) && itemsNoCompleteds.size()==0) {
                                                    mData.remove(firstItem);
                                                }
                                                if (itemsStarted.size() > 0) {
                                                    //有开始存在
                                                    firstItem.allStart = true;
                                                    firstItem.title = "全部暂停";
                                                    LogUtils.e(" 259 全部暂停");
                                                } else {
                                                    firstItem.allStart = false;
                                                    firstItem.title = "全部开始";
                                                    LogUtils.e(" 263 全部开始");
                                                }
                                                notifyDataSetChanged();
                                            }
                                        }
                                    } else {
                                        // Any non-completed flag restores the progress ring and
                                        // the start/pause icon. The icon is selected only for the
                                        // downloading flag.
                                        tvOpen.setVisibility(View.GONE);
                                        mProgress.setVisibility(View.VISIBLE);
                                        ivBeginBig.setVisibility(View.VISIBLE);
                                        if (downloadEvent.getFlag() == 9992) {
                                            ivBeginBig.setSelected(true);
                                            // The contains checks keep each row at most once in
                                            // itemsStarted across repeated progress events.
                                            if (!itemsStarted.contains(downloadItem)) {
                                                itemsStarted.add(downloadItem);
                                            }
                                        } else {
                                            ivBeginBig.setSelected(false);
                                            if (itemsStarted.contains(downloadItem)) {
                                                itemsStarted.remove(downloadItem);
                                            }
                                        }
                                        // firstItem's fields are recomputed on every such event,
                                        // but this branch does not rebind the header. Its view
                                        // shows the new title on the next bind.
                                        if (itemsStarted.size() > 0) {
                                            //有开始存在
                                            firstItem.allStart = true;
                                            firstItem.title = "全部暂停";
                                            LogUtils.e(" 287全部暂停");

                                        } else {
                                            firstItem.allStart = false;
                                            firstItem.title = "全部开始";
                                            LogUtils.e(" 291 全部开始");

                                        }


                                    }
                                }


                            }
                        });
                mProgress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap toggles by the record's current flag: pause while downloading,
                        // otherwise start. The icon changes at once, and later status events
                        // overwrite it.
                        if (downloadItem.record.getFlag() == 9992) {
                            downHelper.pause(downloadItem.record);
                            ivBeginBig.setSelected(false);
                        } else {
                            if (downloadItem.isBean) {
                                downHelper.pauseToStart(downloadItem.downloadBean);
                            } else {
                                downHelper.pauseToStart(downloadItem.record);
                            }

                            ivBeginBig.setSelected(true);

                        }
                    }
                });
                ivCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the icon's selected state, which the bind set from itemsGoDelete,
                        // to decide whether this tap adds or removes the row.
                        if (ivCheck.isSelected()) {
                            itemsGoDelete.remove(downloadItem);
                        } else {
                            itemsGoDelete.add(downloadItem);
                        }
                        // The activity receives the new number of checked rows.
                        activity.setDeleteText(itemsGoDelete.size());
                        notifyDataSetChanged();
                    }
                });
                tvOpen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening goes through RxDownload's real file paths for the record's URL,
                        // and only the first file is opened.
                        if (downloadItem.record != null) {

                            FileOpenUtil fileOpenUtil = new FileOpenUtil();
                            File[] realFiles = downHelper.getRxDownload().getRealFiles(downloadItem.record.getUrl());
                            if (realFiles != null) {
                                try {
                                    fileOpenUtil.openFile(activity, realFiles[0]);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                    // Raised when no installed app can open the file type; the
                                    // user is told with a toast instead.
                                    CommonUtil.showToast(activity, "您没有可以打开该文件的应用，请去应用市场下载");
                                }

                            }

                        }
                    }
                });

                break;
            }
            case 3: {
                TextView no_data_tv = holder.getView(R.id.no_data_tv);
                ImageView no_data_iv = holder.getView(R.id.no_data_iv);
                no_data_iv.setImageResource(R.drawable.no_means);
                no_data_tv.setText("您暂未下载资料");
                break;
            }
        }
    }

    /**
     * Sends the server-side delete request for a download record.
     */
    private InformationService informationService;
    /**
     * The pending server delete. Starting a new one cancels it first, so at most one request is in
     * flight.
     */
    private Call<ResponseDto<InformationWrapper>> deleteDownloadCall;

    /**
     * 删除
     *
     * @param downloadItem
     */
    private void delete(final DownloadItem downloadItem) {
        // Extra1 holds the server id; with a blank id no server call is made and the row is
        // removed as after a server delete.
        String id=downloadItem.record.getExtra1();
        // Extra1 is the server id sent in ResourceOut.
        if (!Utils.stringIsNull(id)){
            ResourceOut resourceOut = new ResourceOut();
            resourceOut.id = id;
            if (deleteDownloadCall!=null){
                deleteDownloadCall.cancel();
            }
            // A successful response continues the chain through removeDeleted. A failure ends the
            // chain with the failed row still in the list.
            deleteDownloadCall = informationService.deleteDownload(resourceOut, new RetrofitAPI.MyCallback() {
                @Override
                public void onSuccess(ResponseDto dto) {
                    removeDeleted(downloadItem);
                }

                @Override
                public void onFailure(Throwable t) {
                    // After a failure, trailing headers with no rows under them are removed, and
                    // an empty list gets the placeholder. For example, [firstItem, secondeItem]
                    // loses secondeItem, then firstItem, then gets emptyItem. itemsGoDelete is not
                    // cleared here, so the rows that were not tried stay checked.
                    if (mData.indexOf(secondeItem)==mData.size()-1){
                        mData.remove(secondeItem);
                    }
                    if (mData.indexOf(firstItem)==mData.size()-1){
                        mData.remove(firstItem);
                    }
                    if (mData.size()==0){
                        mData.add(emptyItem);
                    }
                    notifyDataSetChanged();

                    // Rows already removed in this chain still have their local tasks deleted,
                    // even though the chain stopped.
                    if (itemsGoDbDelete.size() > 0) {
                        for (DownloadItem item: itemsGoDbDelete) {
                            deleteDownloadItem(item);
                        }
                    }
                    itemsGoDbDelete.clear();
                    CommonUtil.showToast(activity, t.getMessage());
                }

                @Override
                public void onEndToDo() {

                }
            });
        }else {
            removeDeleted(downloadItem);
        }
    }

    private void removeDeleted(DownloadItem downloadItem) {
        // A row deleted on the server, or one with no server id, leaves the list and the
        // completed count at once, while its local task waits in itemsGoDbDelete.
        mData.remove(downloadItem);
        // Disposing stops the row's status callback, so it can no longer move the removed row back
        // into mData.
        zlc.season.rxdownload2.function.Utils.dispose(downloadItem.disposable);
        itemsStarted.remove(downloadItem);
        itemsNoCompleteds.remove(downloadItem);
        // The same rule as on completion: with no unfinished rows left, the start-all header is
        // dropped.
        if (mData.contains(firstItem) && itemsNoCompleteds.size()==0) {
            mData.remove(firstItem);
        }
        // Recomputed from itemsStarted, as in the status callback, because the removed row may
        // have been the only running task.
        firstItem.allStart = itemsStarted.size() > 0;
        firstItem.title = firstItem.allStart ? "全部暂停" : "全部开始";
        // Only a finished row changes the downloaded count. For example, deleting one of three
        // finished rows makes the title 已下载(2).
        if (itemsCompleteds.contains(downloadItem)) {
            itemsCompleteds.remove(downloadItem);
            secondeItem.title = "已下载(" + itemsCompleteds.size() + ")";

        }
        itemsGoDelete.remove(downloadItem);
        // Local deletion is delayed until the chain ends, so all tasks are deleted in one pass.
        itemsGoDbDelete.add(downloadItem);
        // Recursion through deleteAll sends one server request at a time. With three checked rows,
        // the second request starts only after the first succeeds, and the local tasks of all
        // three are deleted after the third succeeds.
        if (itemsGoDelete.size() > 0) {
            deleteAll();
        } else {
            // This point is reached only when every checked row has been removed.
            activity.edit();
            // A header left last has no rows under it and is removed. secondeItem is checked
            // first, so firstItem can become last and be removed in turn.
            if (mData.indexOf(secondeItem)==mData.size()-1){
                mData.remove(secondeItem);
            }
            if (mData.indexOf(firstItem)==mData.size()-1){
                mData.remove(firstItem);
            }
            if (mData.size()==0){
                mData.add(emptyItem);
            }
            notifyDataSetChanged();
            CommonUtil.showToast(activity, "删除成功");
            // Deletes the local task of each row removed in this chain, then clears the queue so
            // the rows are not deleted again.
            if (itemsGoDbDelete.size() > 0) {
                for (DownloadItem item: itemsGoDbDelete) {
                    deleteDownloadItem(item);
                }
            }
            itemsGoDbDelete.clear();
        }
    }


    /**
     * Disposes the row's status subscription before deleting its task, so the deletion's events
     * don't reach the row's views. The subscribe call starts the deletion without observing its
     * result. mData and the shared lists are not changed here.
     */
    public void deleteDownloadItem(final DownloadItem downloadItem) {
        zlc.season.rxdownload2.function.Utils.dispose(downloadItem.disposable);
        //删除下载的任务
        downHelper.getRxDownload().deleteServiceDownload(downloadItem.record.getUrl(), true).doFinally(new Action() {
            @Override
            public void run() throws Exception {


            }
        }).subscribe();

    }

    /**
     * Does the same as deleteDownloadItem for each given row, in order. The rows stay in mData and
     * in the shared lists.
     */
    public void deleteDownloadItems(final List<DownloadItem> items) {
        for (DownloadItem data:items) {
            zlc.season.rxdownload2.function.Utils.dispose(data.disposable);
            //删除下载的任务
            downHelper.getRxDownload().deleteServiceDownload(data.record.getUrl(), true).doFinally(new Action() {
                @Override
                public void run() throws Exception {


                }
            }).subscribe();
        }


    }

    /**
     * Applies one DownloadStatus to a row. Chunked downloads switch the ring to indeterminate, and
     * the percent value is narrowed to int for the ring.
     */
    private void setData(DownloadStatus downloadStatus, ButtonCircleProgressBar mProgress, TextView tvSize) {

        mProgress.setIndeterminate(downloadStatus.isChunked);
        mProgress.setProgress((int) downloadStatus.getPercentNumber());
        tvSize.setText(downloadStatus.getFormatStatusString());
    }


    /**
     * itemsGoDelete must not be empty. get(0) on an empty list throws IndexOutOfBoundsException.
     * Each successful delete calls this method again through removeDeleted.
     */
    public void deleteAll() {
        delete(itemsGoDelete.get(0));
    }
}
