package com.keyboard.utils.imageloader;

import android.content.Context;

/**
 * Stand-in for the emoticon keyboard library's (XhsEmoticonsKeyBoard) ImageBase: only the
 * "drawable://name" scheme, which the app uses for its emoticon art, resolved to the app's drawables.
 */
public class ImageBase {

    public enum Scheme {
        DRAWABLE("drawable");

        private final String mUriPrefix;

        Scheme(String scheme) {
            mUriPrefix = scheme + "://";
        }

        public String toUri(String path) {
            return mUriPrefix + path;
        }

        public String crop(String uri) {
            return uri.substring(mUriPrefix.length());
        }
    }

    /**
     * The id of the drawable a "drawable://name" uri names, or 0 when the app has none.
     */
    public static int getDrawableId(Context context, String uri) {
        if (uri == null || !uri.startsWith(Scheme.DRAWABLE.toUri(""))) {
            return 0;
        }
        return context.getResources().getIdentifier(Scheme.DRAWABLE.crop(uri), "drawable", context.getPackageName());
    }
}
