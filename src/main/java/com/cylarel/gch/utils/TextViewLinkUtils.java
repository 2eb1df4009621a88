/*
 * Builds a SpannableString from the content and lets Utils.colorKeyword mark the keyword. It then
 * finds web addresses with Patterns.WEB_URL and wraps each one in a ClickableSpan that passes the
 * matched text to the listener. Finally the text, press colour and a link movement method are set
 * on the TextView, so the spans receive taps.
 */
package com.cylarel.gch.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.cylarel.gch.view.TextViewFixTouchConsume;

import java.util.regex.Matcher;

/**
 * 把文字中的网址变成可点击的链接
 */
public class TextViewLinkUtils {
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    private static final TextViewLinkUtils INSTANCE = new TextViewLinkUtils();

    public interface OnUrlLinkClickListener {
        void onLinkClick(View view, String url);
    }

    public static TextViewLinkUtils getInstance() {
        return INSTANCE;
    }

    /**
     * @param pressedColor 按下链接时的背景色
     * @param linkColor    链接文字颜色
     */
    public void setLink(TextView textView, String content, int pressedColor, int linkColor, OnUrlLinkClickListener listener) {
        setLinkWithKeyWord(textView, content, null, 0, pressedColor, linkColor, listener);
    }

    /**
     * 同 setLink，并把 keyword 标成 keywordColor
     */
    public void setLinkWithKeyWord(TextView textView, String content, String keyword, int keywordColor, int pressedColor,
                                   final int linkColor, final OnUrlLinkClickListener listener) {
        // Null content becomes an empty text, so the link search and setText still run.
        SpannableString spannable = new SpannableString(content == null ? "" : content);
        Utils.colorKeyword(spannable, keyword, keywordColor);
        // The matcher works on the spannable itself, so match offsets line up with span positions.
        Matcher matcher = Patterns.WEB_URL.matcher(spannable);
        while (matcher.find()) {
            // Captured per match, so each span reports its own address.
            final String url = matcher.group();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // With no listener the links are still coloured, but a tap does nothing.
                    if (listener != null) {
                        listener.onLinkClick(widget, url);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(linkColor);
                    // Links show in linkColor without the default underline.
                    ds.setUnderlineText(false);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
        textView.setHighlightColor(pressedColor);
        // Without a link movement method, ClickableSpans never get click events.
        textView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
    }
}
