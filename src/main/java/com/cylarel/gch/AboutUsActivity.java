/*
 * Shows the about page: a title bar whose left area goes back, the installed version name, and two
 * text fields that copy their own shown text to the clipboard with a toast when tapped. The title
 * is also stored in mTitle, which the base activity reports to analytics on resume and pause.
 */
package com.cylarel.gch;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylarel.gch.utils.CommonUtil;

/**
 * 关于工程汇
 */
public class AboutUsActivity extends BaseFragmentActivity {
    private TextView tvGzh;
    private TextView tvEmail;
    private ClipboardManager cm;
    TextView version_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        LinearLayout lineLeft = (LinearLayout) findViewById(R.id.lineLeft);
        lineLeft.setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        version_tv = findView(R.id.version_tv);
        try {
            // Looks up this app's own package; if the lookup fails the exception is swallowed and
            // version_tv keeps its layout text. Example: versionName 2.3.1 shows as 正式版:2.3.1.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            version_tv.setText("正式版:" + pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {}
        tvTitle.setText("关于工程汇");
        mTitle = "关于工程汇";
        // Replaces the listener set a few lines above, so a tap calls onBackPressed rather than
        // the base onClick.
        lineLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        tvGzh = findView(R.id.tvGzh);
        tvGzh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever the field currently shows, so changing the layout text changes
                // what is copied.
                cm.setText(tvGzh.getText());
                CommonUtil.showToast(activity, "复制成功");
            }
        });
        tvEmail = findView(R.id.tvEmail);
        tvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cm.setText(tvEmail.getText());
                CommonUtil.showToast(activity, "复制成功");
            }
        });
    }
}
