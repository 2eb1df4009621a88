/*
 * Holds one row of a multi-type list: getItemType returns itemType so the adapter can pick a
 * layout. The public fields carry a DownloadRecord or a DownloadBean, with isBean telling which,
 * plus per-row flags.
 */
package com.cylarel.gch.activity.downloadmanage.downloadhelper;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import io.reactivex.disposables.Disposable;

import zlc.season.rxdownload2.entity.DownloadBean;
import zlc.season.rxdownload2.entity.DownloadRecord;

public class DownloadItem implements MultiItemEntity {
    public int itemType;
    public int titleType;
    public String title;
    public Disposable disposable;
    public DownloadRecord record;
    public DownloadBean downloadBean;
    public boolean isBean;//是否为downloadBean
    public boolean isGoDelete;//是否去删除
    public boolean allStart;//全部开始

    @Override
    public int getItemType() {
        return itemType;
    }
}
