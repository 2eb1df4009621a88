package com.cylarel.gch;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cylarel.gch.utils.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's fragments. Keeps the host activity, counts the page in the analytics the same
 * way BaseFragmentActivity does, and drives lazy loading: isVisible follows the ViewPager's user
 * visible hint, and lazyLoad runs each time the fragment becomes visible (subclasses guard it with
 * their own prepared / loaded-once flags).
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected Activity activity;
    protected String mTitle;
    protected boolean isPageStart = true;
    /** True while the fragment is the page the user sees (a fragment outside a pager always is). */
    protected boolean isVisible = true;
    protected final UserVisibleController userVisibleController = new UserVisibleController();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    /** Loads the page's data; called when the view is ready and each time the page becomes visible. */
    protected abstract void lazyLoad();

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Utils.stringIsNull(mTitle)) mTitle = getClass().getSimpleName();
        if (isPageStart) MobclickAgent.onPageStart(mTitle);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Utils.stringIsNull(mTitle)) mTitle = getClass().getSimpleName();
        if (isPageStart) MobclickAgent.onPageEnd(mTitle);
    }

    /** True while the fragment is the page in front of the user. */
    public boolean isVisibleFront() {
        return userVisibleController.isVisibleToUser();
    }

    /** Tells whether the fragment is really on screen: resumed, the current page, and so are its parents. */
    public class UserVisibleController {
        public boolean isVisibleToUser() {
            Fragment fragment = BaseFragment.this;
            while (fragment != null) {
                if (!fragment.isResumed() || !fragment.getUserVisibleHint() || fragment.isHidden()) {
                    return false;
                }
                fragment = fragment.getParentFragment();
            }
            return true;
        }
    }
}
