/*
 * Serializable resource record shown as a multi-type list row, combining descriptive text, image
 * data, download and rating figures, hot comments and sharing links. The int images holds a count
 * while imagez holds the image objects, and resourceHotComments is likewise a count beside the
 * resourceHotComment list.
 */
package com.cylarel.gch.entity.information;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;
import com.cylarel.gch.entity.project_circle.ImageBean;

import java.io.Serializable;
import java.util.List;

/**
 * @function 资源
 */
public class Resource implements Serializable, MultiItemEntity {

    public String id;
    public String abstracts;
    public String title;
    public String image;
    public String updatedTime;
    public String updatedTimeFormat;
    public int images;
    public List<ImageBean> imagez;
    public List<String> fmtz;
    public int comments;
    public List<DynamicCommentz> resourceHotComment;
    public String hot;
    public String pin;
    public String recommend;
    public boolean favorited;
    public int userStarLevel;
    public int downloads;
    public float size;
    public boolean starLeveled;
    public float starLevel;
    public String url;
    public String detailsUrl;   // 详情稿
    public int resourceHotComments;
    public List<String> tagz;
    public String shareUrl;

    public String describe;

    /**
     * Defaults to 0 here, whereas DynamicCommentz, DynamicNew and ImageBean start at 2, so a
     * caller assigns it to pick another layout.
     */
    public int itemType;

    @Override
    public int getItemType() {
        return itemType;
    }
}
