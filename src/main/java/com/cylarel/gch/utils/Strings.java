/*
 * Null-safe checks on strings: blankness, an http or https prefix, and image-file URLs.
 */
package com.cylarel.gch.utils;

import java.util.regex.Pattern;

public class Strings {
    public static boolean isEmpty(String str) {
        // Whitespace-only text counts as empty.
        return (str == null) || (str.trim().length() == 0);
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isUrl(String str) {
        // The scheme check ignores case, e.g. "HTTPS:..." passes.
        return isNotEmpty(str) && (str.toLowerCase().startsWith("http:") || str.toLowerCase().startsWith("https:"));
    }

    public static boolean isNetworkImage(String str) {
        // The extension must end the string, so a URL with a query after ".png" fails.
        return isUrl(str)
                && Pattern.compile(".+\\.(jpg|jpeg|gif|png|bmp)$", Pattern.CASE_INSENSITIVE)
                        .matcher(str).matches();
    }
}
