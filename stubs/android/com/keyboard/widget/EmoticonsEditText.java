package com.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the emoticon keyboard library's (XhsEmoticonsKeyBoard) EmoticonsEditText: an EditText
 * that hands each change of its text to its emoticon filters, which show emoticon codes as pictures.
 */
public class EmoticonsEditText extends EditText {

    private List<EmoticonFilter> mFilters;

    public EmoticonsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addEmoticonFilter(EmoticonFilter filter) {
        if (mFilters == null) {
            mFilters = new ArrayList<>();
        }
        mFilters.add(filter);
        filter.filter(this, getText(), 0, 0, getText().length());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Null while the EditText's own constructor sets the first text.
        if (mFilters != null) {
            for (EmoticonFilter filter : mFilters) {
                filter.filter(this, text, start, lengthBefore, lengthAfter);
            }
        }
    }

    public interface EmoticonFilter {
        void filter(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter);
    }
}
