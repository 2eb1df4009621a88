/*
 * Maps a pager position to its set by subtracting each earlier set's page count. For example, with
 * sets of 3 and 2 pages, position 4 falls on page 1 of the second set.
 */
package com.keyboard.adpater;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.keyboard.data.PageSetEntity;

import java.util.ArrayList;

/**
 * Stand-in for the emoticon keyboard library's (XhsEmoticonsKeyBoard) PageSetAdapter: the pages of all
 * its emoticon sets, one after the other, for the EmoticonsFuncView pager.
 */
public class PageSetAdapter extends PagerAdapter {

    private final ArrayList<PageSetEntity> mPageSetEntityList = new ArrayList<>();

    public ArrayList<PageSetEntity> getPageSetEntityList() {
        return mPageSetEntityList;
    }

    public void add(PageSetEntity pageSetEntity) {
        mPageSetEntityList.add(pageSetEntity);
        notifyDataSetChanged();
    }

    /**
     * The set that pager position {@code position} belongs to.
     */
    public PageSetEntity getPageSetEntity(int position) {
        for (PageSetEntity pageSetEntity : mPageSetEntityList) {
            if (position < pageSetEntity.getPageCount()) {
                return pageSetEntity;
            }
            position -= pageSetEntity.getPageCount();
        }
        return null;
    }

    /**
     * The pager position of the first page of {@code pageSetEntity}.
     */
    public int getPageSetStartPosition(PageSetEntity pageSetEntity) {
        int start = 0;
        for (PageSetEntity entity : mPageSetEntityList) {
            if (entity == pageSetEntity) {
                break;
            }
            start += entity.getPageCount();
        }
        return start;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (PageSetEntity pageSetEntity : mPageSetEntityList) {
            count += pageSetEntity.getPageCount();
        }
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PageSetEntity pageSetEntity = getPageSetEntity(position);
        View page = pageSetEntity.instantiatePage(container, position - getPageSetStartPosition(pageSetEntity));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
