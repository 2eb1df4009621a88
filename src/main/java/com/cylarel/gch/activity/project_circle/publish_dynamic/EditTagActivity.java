/*
 * Lets the user type a short tag name and returns it to the caller as the "name" extra with
 * RESULT_OK. initComponent fills the title, label and prefilled text from the optional extras
 * title, title2 and title3, then wires the buttons. The submit button turns away empty names and
 * names longer than four characters, while the keyboard Done action returns the text without those
 * checks.
 */
package com.cylarel.gch.activity.project_circle.publish_dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cylarel.gch.BaseActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.utils.Utils;

/**
 * 编辑标签名称
 */
public class EditTagActivity extends BaseActivity {

    private EditText mEtName;

    private TextView mTvTitle;
    private TextView mTvName;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_description_detail);
        initComponent();

        ComponentsManager.getComponentManager().pushComponent(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_left:
                finish();
                break;
            case R.id.btn_submit:
                if (Utils.stringIsNull(mEtName.getText().toString())) {

                    CommonUtil.showToast(this, "\u6807\u7b7e\u540d\u4e0d\u80fd\u4e3a\u7a7a");
                } else if (mEtName.getText().toString().length() > 4) {
                    CommonUtil.showToast(this, "\u6807\u7b7e\u540d\u4e0d\u80fd\u8d85\u8fc74\u4e2a\u6c49\u5b57");

                } else {
                    Intent intent = new Intent();
                    intent.putExtra("name", mEtName.getText().toString());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;

        }

    }

    private void initComponent() {
        mTvTitle = (TextView)findViewById(R.id.tv_title);
        // Default title, replaced below when the caller passes a title extra.
        mTvTitle.setText("\u5546\u54c1\u8be6\u60c5");
        mEtName = (EditText) findViewById(R.id.et_name);
        mTvName = (TextView) findViewById(R.id.tv_subject);
        // Each extra is applied only when present; a missing one keeps the layout's text or the
        // default set above.
        if (getIntent() != null) {
            if (getIntent().getStringExtra("title") != null) {
                mTvTitle.setText(getIntent().getStringExtra("title"));
            }
            if (getIntent().getStringExtra("title2") != null) {
                mTvName.setText(getIntent().getStringExtra("title2"));
            }
            if (getIntent().getStringExtra("title3") != null) {
                mEtName.setText(getIntent().getStringExtra("title3"));
            }
            // Puts the cursor after any prefilled text so typing appends to it.
            mEtName.setSelection(mEtName.getText().length());
            mEtName.requestFocus();
        }
        mEtName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Intent intent = new Intent();
                    intent.putExtra("name", mEtName.getText().toString());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // of it still runs.
                return false;
            }
        });
        this.findViewById(R.id.btn_title_left).setOnClickListener(this);
        this.findViewById(R.id.btn_submit).setOnClickListener(this);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
