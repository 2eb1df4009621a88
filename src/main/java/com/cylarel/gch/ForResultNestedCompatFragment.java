package com.cylarel.gch;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * A BaseFragment that may sit inside another one. A nested fragment starts activities through
 * its top parent, so the result comes back to the parent, whose onActivityResultNestedCompat
 * hands it on to its children (each filters by request code).
 */
public abstract class ForResultNestedCompatFragment extends BaseFragment {

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Fragment parent = getParentFragment();
        if (parent != null) {
            parent.startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onActivityResultNestedCompat(requestCode, resultCode, data);
    }

    /** The activity result, for this fragment whether it or one of its children started the activity. */
    public void onActivityResultNestedCompat(int requestCode, int resultCode, Intent data) {
    }
}
