package com.keyboard.interfaces;

/**
 * Stand-in for the emoticon keyboard library's (XhsEmoticonsKeyBoard) EmoticonClickListener: a tap on
 * an emoticon cell hands over its EmoticonEntity, a tap on the delete cell hands null with isDelBtn true.
 */
public interface EmoticonClickListener {

    void onEmoticonClick(Object o, int actionType, boolean isDelBtn);
}
