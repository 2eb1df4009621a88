/*
 * Wraps one configured RxDownload instance for an Activity and passes its results to a single
 * OnDownHelperListener. Each start path first asks for external-storage write permission. A
 * refusal is thrown as an exception, so the chain ends in the error log. A grant hands the URL or
 * DownloadBean to the library's service download. The pause-then-start paths wait for the pause
 * call to emit before starting again. Status events and stored records reach the listener through
 * receiveDownloadStatus and getRecord, which read the listener field when each item arrives.
 */
package com.cylarel.gch.activity.downloadmanage.downloadhelper;

import android.Manifest;
import android.app.Activity;
import android.util.Log;

import com.cylarel.gch.utils.AbFileUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import zlc.season.rxdownload2.RxDownload;
import zlc.season.rxdownload2.db.DataBaseHelper;
import zlc.season.rxdownload2.entity.DownloadBean;
import zlc.season.rxdownload2.entity.DownloadEvent;
import zlc.season.rxdownload2.entity.DownloadRecord;

public class DownHelper {
    private Activity activity;
    private final DataBaseHelper dataBaseHelper;
    /**
     * Null until setOnDownHelperListener is called; every callback site checks for null, so
     * results that arrive earlier are dropped.
     */
    private OnDownHelperListener onDownHelperListener;
    private RxDownload mRxDownload;

    public DownHelper(Activity activity) {
        this.activity = activity;
        // Sets the app download folder as the default save path, a thread limit of 3, a retry
        // limit of 5 and a limit of 5 simultaneous downloads.
        mRxDownload = RxDownload.getInstance(activity)
                .defaultSavePath(AbFileUtil.getFileDownloadDir(activity))
                .maxThread(3)
                .maxRetryCount(5)
                .maxDownloadNumber(5);

        dataBaseHelper = DataBaseHelper.getSingleton(activity);

    }

    /**
     * Exposes the configured instance for library calls this class does not wrap.
     */
    public RxDownload getRxDownload() {
        return mRxDownload;
    }

    public void setOnDownHelperListener(OnDownHelperListener onDownHelperListener) {
        this.onDownHelperListener = onDownHelperListener;
    }

    /**
     * The listener field is read on every event, so a listener set after subscribing still gets
     * later events. With no listener, events are dropped apart from the failure log. The caller
     * disposes the returned subscription when it no longer wants the events.
     */
    public Disposable receiveDownloadStatus(String tag) {
        return mRxDownload.receiveDownloadStatus(tag)
                .subscribe(new Consumer<DownloadEvent>() {
                    @Override
                    public void accept(DownloadEvent event) throws Exception {
                        if (onDownHelperListener != null) {
                            onDownHelperListener.onDownloadEvent(event);
                        }
                        // 9996: download failed
                        if (event.getFlag() == 9996) {
                            Log.e("--------TAG", event.getError().getMessage());
                        }
                    }
                });
    }

    /**
     * 获取历史数据
     */
    public void getRecord(String tag) {
        // Each DownloadRecord the library emits for the tag is forwarded to getDownloadRecord;
        // with no listener set, nothing happens.
        mRxDownload.getDownloadRecord(tag)
                .subscribe(new Consumer<DownloadRecord>() {
                    @Override
                    public void accept(DownloadRecord downloadRecord) throws Exception {
                        if (onDownHelperListener != null) {
                            onDownHelperListener.getDownloadRecord(downloadRecord);
                        }
                    }
                });
    }

    /**
     * 启动下载
     */
    public void start(DownloadRecord record) {
        // Only the record's URL is used, so this goes through the URL path with onStart enabled.
        start(record.getUrl());
    }

    /**
     * 启动下载
     */
    public void start(String url) {
        // Passes true, so onStart fires for this overload once the download is handed to the
        // service.
        start(url, true);
    }

    /**
     * 启动下载，跟启动暂停相关,noCallBack为true才触发回调函数
     */
    public void start(String url, final boolean noCallBack) {
        // RxPermissions emits a Boolean for the request. A false result becomes an exception, so
        // the chain skips transformService and lands in the error consumer, which only logs.
        RxPermissions.getInstance(activity)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (!granted) {
                            throw new RuntimeException("no permission");
                        }

                    }
                })
                .compose(mRxDownload.transformService(url))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Example: pauseToStart(record, false) arrives here with noCallBack false,
                        // so the download starts but onStart is not called.
                        if (onDownHelperListener != null && noCallBack) {
                            onDownHelperListener.onStart();

                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("--------TAG", "start failed", throwable);
                    }
                });
    }

    /**
     * 先暂停，再启动
     */
    public void pauseToStart(final DownloadBean downloadBean) {
        // This overload pauses whatever the download's state is, unlike the record version. Start
        // runs only when the pause call emits.
        mRxDownload.pauseServiceDownload(downloadBean.getUrl())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        start(downloadBean);

                    }
                });

    }

    /**
     * 启动下载
     */
    public void start(DownloadBean downloadBean) {
        // Uses the same permission gate as start(url, noCallBack), but the whole bean goes to
        // transformService and onStart fires whenever a listener is set.
        RxPermissions.getInstance(activity)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (!granted) {
                            throw new RuntimeException("no permission");
                        }

                    }
                })
                .compose(mRxDownload.transformService(downloadBean))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (onDownHelperListener != null) {
                            onDownHelperListener.onStart();


                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("--------TAG", "start failed", throwable);
                    }
                });
    }

    /**
     * 根据下载状态，来选择是否先暂停，再启动
     */
    public void pauseToStart(final DownloadRecord record) {
        pauseToStart(record, true);

    }

    /**
     * 根据下载状态，来选择是否先暂停，再启动,noCallBack为true才触发回调函数
     */
    public void pauseToStart(final DownloadRecord record, final boolean noCallBack) {
        // Flag 9992 skips the pause and starts directly; every other flag pauses first and starts
        // only after the pause emits. Example: a failed record (9996) goes through
        // pauseServiceDownload, then start(url, noCallBack).
        if (record.getFlag() != 9992) {
            mRxDownload.pauseServiceDownload(record.getUrl())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            start(record.getUrl(), noCallBack);

                        }
                    });
        } else {
            start(record.getUrl(), noCallBack);
        }
    }

    public void pause(DownloadRecord record) {
        pause(record.getUrl());

    }

    /**
     * 执行暂停就行
     */
    public void pause(String url) {
        // The emitted value is ignored; pauseToStart chains its restart on this same pause call
        // instead.
        mRxDownload.pauseServiceDownload(url)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {

                    }
                });
    }

    /**
     * One listener receives all three kinds of result. getDownloadRecord comes from getRecord,
     * onDownloadEvent from receiveDownloadStatus, and onStart from a start that passed the
     * permission and service steps.
     */
    public interface OnDownHelperListener {
        void getDownloadRecord(DownloadRecord record);

        void onDownloadEvent(DownloadEvent event);

        void onStart();
    }

}
