// Stand-in for SmartTabLayout's utils-v13 FragmentPagerItems (not served): the pages (title,
// platform Fragment class, arguments) of a FragmentPagerItemAdapter.
package com.ogaclejapan.smarttablayout.utils.v13;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

public class FragmentPagerItems extends ArrayList<FragmentPagerItems.Item> {

    final Context context;

    private FragmentPagerItems(Context context) {
        this.context = context;
    }

    public static Creator with(Context context) {
        return new Creator(new FragmentPagerItems(context));
    }

    static class Item {
        final CharSequence title;
        final String className;
        final Bundle args;

        Item(CharSequence title, String className, Bundle args) {
            this.title = title;
            this.className = className;
            this.args = args;
        }

        Fragment instantiate(Context context) {
            return Fragment.instantiate(context, className, args);
        }
    }

    public static class Creator {
        private final FragmentPagerItems items;

        Creator(FragmentPagerItems items) {
            this.items = items;
        }

        /**
         * Only this add, which takes a Bundle, is offered; the library's Creator can also add a
         * page by title alone, by title resource id, or from a ready-made item.
         */
        public Creator add(CharSequence title, Class<? extends Fragment> clazz, Bundle args) {
            items.add(new Item(title, clazz.getName(), args));
            return this;
        }

        public FragmentPagerItems create() {
            return items;
        }
    }
}
