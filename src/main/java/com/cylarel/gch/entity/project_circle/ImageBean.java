/*
 * Serializable image reference used as a multi-type list row, carrying its URL, width and heght.
 */
package com.cylarel.gch.entity.project_circle;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * @function 动态图片
 */
public class ImageBean implements Serializable, MultiItemEntity {

    public String url;
    /**
     * Defaults to 2; a caller picks another layout by assigning this public field.
     */
    public int itemType = 2;

    public ImageBean(String url) {
        this.url = url;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public int width;
    public int heght;




}
