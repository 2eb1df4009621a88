/*
 * Callback for rendering one emoji code into a Spannable at a given offset, index and view type.
 */
package com.cylarel.gch.emojikeyboard.emoji;

import android.content.Context;
import android.text.Spannable;

public interface EmojiDisplayListener {
    public void onEmojiDisplay(final Context context, final Spannable text, final String code, final int offset,
                               final int emojiIndex, final int viewType);

}
