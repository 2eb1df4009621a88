package com.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.keyboard.data.PageSetEntity;
import com.keyboard.utils.imageloader.ImageBase;

/**
 * Stand-in for the emoticon keyboard library's (XhsEmoticonsKeyBoard) EmoticonsToolBarView: a row with
 * the picture of each emoticon set.
 */
public class EmoticonsToolBarView extends HorizontalScrollView {

    private final LinearLayout mItems;

    public EmoticonsToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItems = new LinearLayout(context);
        addView(mItems);
    }

    /**
     * The item added here takes no clicks and is never marked as selected, unlike the library's
     * toolbar, whose items report taps to a listener that switches the emoticon set.
     */
    public void addToolItemView(PageSetEntity pageSetEntity) {
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        ImageView item = new ImageView(getContext());
        item.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        item.setPadding(size / 8, size / 8, size / 8, size / 8);
        item.setImageResource(ImageBase.getDrawableId(getContext(), pageSetEntity.getIconUri()));
        mItems.addView(item, new LinearLayout.LayoutParams(size, size));
    }
}
