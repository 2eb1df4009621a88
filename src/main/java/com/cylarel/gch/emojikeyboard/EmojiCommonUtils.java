package com.cylarel.gch.emojikeyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.keyboard.adpater.PageSetAdapter;
import com.keyboard.data.PageSetEntity;
import com.keyboard.interfaces.EmoticonClickListener;
import com.keyboard.widget.EmoticonsEditText;

import java.util.HashMap;

/**
 * 表情工具: the emoticon panel of the comment boxes, and emoji codes shown as their pictures.
 */
public class EmojiCommonUtils {

    /**
     * Cells per page of the emoticon panel: 7 x 3, the last one the delete key.
     */
    private static final int EMOTICON_COLUMNS = 7;
    private static final int EMOTICON_ROWS = 3;

    /**
     * Emoji codes typed or inserted into the box show as their pictures.
     */
    public static void initEmoticonsEditText(EmoticonsEditText et) {
        et.addEmoticonFilter(new EmoticonsEditText.EmoticonFilter() {
            @Override
            public void filter(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter) {
                if (text instanceof Spannable) {
                    emoticonSpans(editText.getContext(), (Spannable) text, start, start + lengthAfter,
                            (int) editText.getTextSize());
                }
            }
        });
    }

    /**
     * Adds the emoji set (EmojiArrayUtil's list) to the panel's adapter; its clicks go to {@code listener}.
     */
    public static void addEmoPageSetEntity(PageSetAdapter pageSetAdapter, Context context, EmoticonClickListener listener) {
        pageSetAdapter.add(new PageSetEntity(EmojiArrayUtil.getList(), EMOTICON_COLUMNS, EMOTICON_ROWS, listener));
    }

    /**
     * The delete key: removes the selection, else the emoji code or the character before the cursor.
     */
    public static void delClick(EmoticonsEditText et) {
        Editable text = et.getText();
        int start = Math.min(et.getSelectionStart(), et.getSelectionEnd());
        int end = Math.max(et.getSelectionStart(), et.getSelectionEnd());
        if (start < 0) {
            return;
        }
        if (start != end) {
            text.delete(start, end);
            return;
        }
        if (start == 0) {
            return;
        }
        int length = Character.charCount(Character.codePointBefore(text, start));
        HashMap<String, String> map = EmojiArrayUtil.getMap();
        for (int i = Math.max(0, start - maxCodeLength(map)); i < start - length; i++) {
            if (map.containsKey(text.subSequence(i, start).toString())) {
                length = start - i;
                break;
            }
        }
        text.delete(start - length, start);
    }

    /**
     * Shows {@code content} in {@code textView} with its emoji codes as pictures.
     */
    public static void spannableEmoticonFilter(TextView textView, String content) {
        if (TextUtils.isEmpty(content)) {
            textView.setText(content);
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder(content);
        emoticonSpans(textView.getContext(), text, 0, text.length(), (int) textView.getTextSize());
        textView.setText(text);
    }

    /**
     * Puts a picture over each emoji code from {@code start} to {@code end}, pictures already there
     * included, at {@code size} pixels. Codes without a drawable stay as text.
     */
    private static void emoticonSpans(Context context, Spannable text, int start, int end, int size) {
        for (ImageSpan span : text.getSpans(start, end, ImageSpan.class)) {
            start = Math.min(start, text.getSpanStart(span));
            end = Math.max(end, text.getSpanEnd(span));
            text.removeSpan(span);
        }
        HashMap<String, String> map = EmojiArrayUtil.getMap();
        int maxLength = maxCodeLength(map);
        int i = start;
        while (i < end) {
            int length = Math.min(maxLength, text.length() - i);
            while (length > 0 && !map.containsKey(text.subSequence(i, i + length).toString())) {
                length--;
            }
            if (length == 0) {
                i++;
                continue;
            }
            int id = context.getResources().getIdentifier(map.get(text.subSequence(i, i + length).toString()),
                    "drawable", context.getPackageName());
            if (id != 0) {
                Drawable drawable = ContextCompat.getDrawable(context, id);
                drawable.setBounds(0, 0, size, size);
                text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), i, i + length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += length;
        }
    }

    private static int maxCodeLength(HashMap<String, String> map) {
        int max = 0;
        for (String code : map.keySet()) {
            max = Math.max(max, code.length());
        }
        return max;
    }
}
