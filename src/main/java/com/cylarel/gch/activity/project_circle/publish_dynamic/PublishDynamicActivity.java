/*
 * Declares an activity that adds nothing to BaseActivity.
 */
package com.cylarel.gch.activity.project_circle.publish_dynamic;

import com.cylarel.gch.BaseActivity;

public class PublishDynamicActivity extends BaseActivity {
}
