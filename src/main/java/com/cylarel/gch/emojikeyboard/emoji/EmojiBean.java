package com.cylarel.gch.emojikeyboard.emoji;

/**
 * An emoji given as its text; the comment boxes insert {@link #emoji} when one is clicked.
 */
public class EmojiBean {

    public String emoji;
}
