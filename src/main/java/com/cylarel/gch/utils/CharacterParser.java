/*
 * A single lazily created parser turns Chinese text into plain pinyin letters through an ICU
 * transliterator.
 */
package com.cylarel.gch.utils;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音(用于按首字母排序)
 */
public class CharacterParser {
    private static CharacterParser instance;

    /**
     * "Han-Latin" gives tone-marked syllables separated by spaces. "Latin-ASCII" strips the tone
     * marks, and getSelling removes the spaces.
     */
    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    /**
     * synchronized so that two threads racing on the first call cannot create two parsers.
     */
    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /**
     * 整句转成不带声调、不带空格的拼音，非汉字原样保留；null 得到空串
     */
    public String getSelling(String chs) {
        if (chs == null) {
            return "";
        }
        return transliterator.transliterate(chs).replace(" ", "");
    }
}
