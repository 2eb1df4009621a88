/*
 * Serializable news channel entry that also serves as a multi-type list row through
 * MultiItemEntity.
 */
package com.cylarel.gch.entity.information;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * @function 频道
 */
public class Channel implements Serializable, MultiItemEntity {

    public String image;
    public String code;
    public String cnlabel;

    /**
     * Returned by getItemType to choose the row layout; it stays 0 unless assigned.
     */
    public int itemType;

    @Override
    public int getItemType() {
        return itemType;
    }
}
