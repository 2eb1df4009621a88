/*
 * Every page here ends with the delete key in its last cell, and each cell is a plain image 40 dp
 * high; the library's emoticon page sets choose through their DelBtnStatus where the delete key
 * goes, or leave it out.
 */
package com.keyboard.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.keyboard.interfaces.EmoticonClickListener;
import com.keyboard.utils.imageloader.ImageBase;

import java.util.List;

/**
 * Stand-in for the emoticon keyboard library's (XhsEmoticonsKeyBoard) PageSetEntity: one set of
 * emoticons, laid out in pages of columns x rows cells whose last cell is the delete key. A tap on a
 * cell goes to the set's EmoticonClickListener.
 */
public class PageSetEntity {

    private final List<EmoticonEntity> mEmoticonList;
    private final int mColumns;
    private final int mRows;
    private final EmoticonClickListener mListener;

    public PageSetEntity(List<EmoticonEntity> emoticonList, int columns, int rows, EmoticonClickListener listener) {
        mEmoticonList = emoticonList;
        mColumns = columns;
        mRows = rows;
        mListener = listener;
    }

    /**
     * The set's picture in the toolbar: that of its first emoticon.
     */
    public String getIconUri() {
        return mEmoticonList.isEmpty() ? null : mEmoticonList.get(0).getIconUri();
    }

    public int getPageCount() {
        int perPage = mColumns * mRows - 1;
        return Math.max(1, (mEmoticonList.size() + perPage - 1) / perPage);
    }

    /**
     * The grid of page {@code page} of this set.
     */
    public View instantiatePage(ViewGroup container, int page) {
        final Context context = container.getContext();
        final int cells = mColumns * mRows;
        final int first = page * (cells - 1);
        final int count = Math.min(cells - 1, mEmoticonList.size() - first);
        final int cellHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        GridView grid = new GridView(context);
        grid.setNumColumns(mColumns);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return cells;
            }

            @Override
            public Object getItem(int position) {
                return position < count ? mEmoticonList.get(first + position) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView cell = convertView != null ? (ImageView) convertView : new ImageView(context);
                cell.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
                cell.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                cell.setPadding(cellHeight / 8, cellHeight / 8, cellHeight / 8, cellHeight / 8);
                if (position == cells - 1) {
                    cell.setImageResource(android.R.drawable.ic_input_delete);
                } else if (position < count) {
                    cell.setImageResource(ImageBase.getDrawableId(context, mEmoticonList.get(first + position).getIconUri()));
                } else {
                    cell.setImageDrawable(null);
                }
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener == null) {
                    return;
                }
                if (position == cells - 1) {
                    mListener.onEmoticonClick(null, 0, true);
                } else if (position < count) {
                    mListener.onEmoticonClick(mEmoticonList.get(first + position), 0, false);
                }
            }
        });
        return grid;
    }
}
