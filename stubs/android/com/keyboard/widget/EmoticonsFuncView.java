package com.keyboard.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.keyboard.adpater.PageSetAdapter;
import com.keyboard.data.PageSetEntity;

/**
 * Stand-in for the emoticon keyboard library's (XhsEmoticonsKeyBoard) EmoticonsFuncView: a pager over
 * the emoticon pages of a PageSetAdapter. It tells its listener which set and which page of that set
 * is showing.
 */
public class EmoticonsFuncView extends ViewPager {

    /**
     * Unlike the library's EmoticonsFuncView, this one has no setCurrentPageSet, so the pager
     * cannot be moved to a given emoticon set.
     */
    private PageSetAdapter mPageSetAdapter;
    private OnEmoticonsPageViewListener mOnEmoticonsPageViewListener;
    private int mCurrentPosition;

    public EmoticonsFuncView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageSelected(position);
            }
        });
    }

    public void setAdapter(PageSetAdapter adapter) {
        super.setAdapter(adapter);
        mPageSetAdapter = adapter;
        mCurrentPosition = 0;
        if (adapter != null && adapter.getCount() > 0 && mOnEmoticonsPageViewListener != null) {
            PageSetEntity pageSetEntity = adapter.getPageSetEntity(0);
            mOnEmoticonsPageViewListener.emoticonSetChanged(pageSetEntity);
            mOnEmoticonsPageViewListener.playTo(0, pageSetEntity);
        }
    }

    public void setOnIndicatorListener(OnEmoticonsPageViewListener listener) {
        mOnEmoticonsPageViewListener = listener;
    }

    private void pageSelected(int position) {
        if (mPageSetAdapter == null || mOnEmoticonsPageViewListener == null) {
            mCurrentPosition = position;
            return;
        }
        PageSetEntity pageSetEntity = mPageSetAdapter.getPageSetEntity(position);
        int start = mPageSetAdapter.getPageSetStartPosition(pageSetEntity);
        if (pageSetEntity != mPageSetAdapter.getPageSetEntity(mCurrentPosition)) {
            mOnEmoticonsPageViewListener.emoticonSetChanged(pageSetEntity);
            mOnEmoticonsPageViewListener.playTo(position - start, pageSetEntity);
        } else {
            mOnEmoticonsPageViewListener.playBy(mCurrentPosition - start, position - start, pageSetEntity);
        }
        mCurrentPosition = position;
    }

    public interface OnEmoticonsPageViewListener {
        void emoticonSetChanged(PageSetEntity pageSetEntity);

        void playTo(int position, PageSetEntity pageSetEntity);

        void playBy(int oldPosition, int newPosition, PageSetEntity pageSetEntity);
    }
}
