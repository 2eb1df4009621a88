/*
 * Serializable feed item for a record, carrying its text, images, tags, counters, flags, hot
 * comments, the users who starred it and the linked project. It implements MultiItemEntity so that
 * a multi-type list adapter can pick a layout from getItemType, which returns the itemType field.
 */
package com.cylarel.gch.entity.record;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.cylarel.gch.entity.RecordProject;
import com.cylarel.gch.entity.project_circle.DynamicUser;
import com.cylarel.gch.entity.project_circle.ImageBean;

import java.io.Serializable;
import java.util.List;

public class RecordDynamic implements Serializable, MultiItemEntity {
    /**
     * Every instance defaults to 2, and getItemType returns whatever this field holds, so changing
     * it after construction changes the item type the adapter sees.
     */
    public int itemType = 2;
    public String id;
    public String recordId;
    public String recordName;
    public String stageName;
    public String stageFinish;
    public String recordFinish;
    public String commentTime;
    public String commentTimeFormat;
    public boolean deleted;
    public String userId;
    public String content;
    public List<ImageBean> imagez;
    public String[] tagz;
    public boolean hiddened;
    public List<RecordComment> hotCommentz;
    public int stageId;
    public int hotComments;
    public int stars;
    public int views;
    /**
     * images is a separate int from the imagez list above, and nothing in this class keeps the two
     * in step.
     */
    public int images;
    public String recommend;
    public String hot;
    public String pin;
    public int comments;
    public int tweets;
    public boolean favorited;
    public String shareUrl;
    public boolean stared;
    public String createdTime;
    public String createdTimeFormat;
    public List<DynamicUser> starz;
    public DynamicUser user;
    public RecordProject record;

    @Override
    public int getItemType() {
        return itemType;
    }

}
