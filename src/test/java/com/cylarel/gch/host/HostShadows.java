package com.cylarel.gch.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's set-up for the app's tab screens. Robolectric replaces TabActivity, ActivityGroup,
 * TabHost and its TabSpec with fakes that never start a tab's activity, and answers an embedded page's
 * getParent() with null; these shadows take their place and let the platform's own code run, as on a
 * device. Named in robolectric.properties.
 */
public class HostShadows {

    /** A tab's page asks getParent() for its host; Robolectric's answers only what setParent gave it. */
    @Implements(Activity.class)
    public static class RealParentActivity extends ShadowActivity {
        @RealObject
        Activity self;

        @Implementation
        @Override
        protected Activity getParent() {
            return ReflectionHelpers.getField(self, "mParent");
        }
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealParentActivity {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends RealParentActivity {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** Embedded activities are never SDK sandbox activities; the real check needs a system context. */
    @Implements(SdkSandboxActivityAuthority.class)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
