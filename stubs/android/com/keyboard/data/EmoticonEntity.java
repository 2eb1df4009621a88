package com.keyboard.data;

/**
 * Stand-in for the emoticon keyboard library's (XhsEmoticonsKeyBoard) EmoticonEntity: one emoticon,
 * its picture ("drawable://name") and the text it puts into the edit box.
 */
public class EmoticonEntity {

    private final String mIconUri;
    private final String mContent;

    public EmoticonEntity(String iconUri, String content) {
        mIconUri = iconUri;
        mContent = content;
    }

    public String getIconUri() {
        return mIconUri;
    }

    public String getContent() {
        return mContent;
    }
}
