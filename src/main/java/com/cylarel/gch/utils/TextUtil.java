/*
 * Puts text into views from arbitrary objects and parses objects into numbers. The category
 * helpers look up ConstantCenter.categories, a shared static list whose entries have id and name,
 * and match an object's toString() against each id.
 */
package com.cylarel.gch.utils;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class TextUtil {
    /**
     * EditText is a subclass of TextView, so for an EditText both checks pass and the same text is
     * set twice. A null object leaves the view unchanged.
     */
    public static void setText(View tv, Object obj) {
        if (obj != null) {
            if (tv instanceof TextView)
                ((TextView) tv).setText(obj.toString());
            if (tv instanceof EditText)
                ((EditText) tv).setText(obj.toString());
        }
    }

    public static void setCategoryText(View tv, Object obj) {
        // Nothing happens until the category list is loaded, i.e. non-null.
        if (obj != null && ConstantCenter.categories!=null) {
            if (tv instanceof TextView){
                for(int i=0;i<ConstantCenter.categories.size();i++) {
                    // The first entry whose id equals the object's text wins. With no match, the
                    // TextView keeps its old text.
                    if (obj.toString().equals(ConstantCenter.categories.get(i).id)) {
                        ((TextView) tv).setText( ConstantCenter.categories.get(i).name);
                        break;
                    }
                }

            }
            // Since an EditText is also a TextView, this runs after the lookup and leaves the raw
            // id showing instead of the name.
            if (tv instanceof EditText)
                ((EditText) tv).setText(obj.toString());
        }
    }

    /**
     * Like the two-argument form, but the suffix text is appended to the matched name, e.g. name
     * "Food" and text ":" show "Food:".
     */
    public static void setCategoryText(View tv, Object obj,String text) {
        if (obj != null && ConstantCenter.categories!=null) {
            if (tv instanceof TextView){
                for(int i=0;i<ConstantCenter.categories.size();i++) {
                    if (obj.toString().equals(ConstantCenter.categories.get(i).id)) {
                        ((TextView) tv).setText( ConstantCenter.categories.get(i).name +text);
                        break;
                    }
                }

            }
            if (tv instanceof EditText)
                ((EditText) tv).setText(obj.toString());
        }
    }

    /**
     * Returns the first matching category name, or "" when the object is null, the list isn't
     * loaded or no id matches.
     */
    public static String getCategoryText(Object obj) {
        if (obj != null && ConstantCenter.categories!=null) {
                for(int i=0;i<ConstantCenter.categories.size();i++) {
                    if (obj.toString().equals(ConstantCenter.categories.get(i).id)) {
                        return   ConstantCenter.categories.get(i).name;

                    }
                }


        }
        return "";
    }
    public static void setText(View tv, Object obj,Object obj1) {
        // Both values must be non-null; otherwise the view is left untouched.
        if (obj != null) {
            if (obj1 != null) {
                if (tv instanceof TextView)
                    ((TextView) tv).setText(obj.toString()+obj1.toString());
                if (tv instanceof EditText)
                    ((EditText) tv).setText(obj.toString()+obj1.toString());
            }
        }
    }
    public static Double setParseDouble(Object obj) {
        if (obj != null) {
            // Non-empty, non-numeric text throws NumberFormatException.
            if (obj.toString().length() > 0) {

                return Double.parseDouble(obj.toString());
            }
        }
        // A null or empty input returns 0.
        return Double.valueOf(0.00);
    }
    public static int setParseInteger(Object obj) {
        if (obj != null) {
            if (obj.toString().length() > 0) {

                // Unlike Double.parseDouble, Integer.parseInt doesn't trim, so " 5" or "3.0"
                // throws NumberFormatException.
                return Integer.parseInt(obj.toString());
            }
        }
        return 0;
    }
    public static long setParseLong(Object obj) {
        if (obj != null) {
            if (obj.toString().length() > 0) {

                // The same rule as setParseInteger applies, with long range.
                return Long.parseLong(obj.toString());
            }
        }
        return 0;
    }
}
