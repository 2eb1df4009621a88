// Stand-in for SmartTabLayout's utils-v13 Bundler (not served): builds a fragment's arguments.
package com.ogaclejapan.smarttablayout.utils.v13;

import android.os.Bundle;

public class Bundler {

    private final Bundle bundle = new Bundle();

    public Bundler putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public Bundle get() {
        return bundle;
    }
}
