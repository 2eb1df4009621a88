/*
 * Shows one circle notice, taken from the serializable extra "notice", as a title and content
 * text, with a back button that finishes the screen.
 */
package com.cylarel.gch;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cylarel.gch.entity.project_circle.Notice;
import com.cylarel.gch.utils.TextUtil;

/**
 * 圈子公告详情：显示 extra "notice" 的标题和内容。
 */
public class NoticeDetailActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        ((TextView) findViewById(R.id.tvTitle)).setText("公告详情");
        mTitle = "公告详情";
        findViewById(R.id.lineLeft).setOnClickListener(this);

        Notice notice = (Notice) getIntent().getSerializableExtra("notice");
        // Without the extra only the title bar is set, and both text views are left untouched.
        if (notice != null) {
            TextUtil.setText(findViewById(R.id.notice_title_tv), notice.title);
            TextUtil.setText(findViewById(R.id.notice_content_tv), notice.content);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lineLeft) {
            finish();
        }
    }
}
