/*
 * Single-field text editor that returns its value to the caller. The extras title, title2 and
 * title3 set the header, the label and the starting text. The submit button and the keyboard's
 * Done action both finish with result code 1 and the text under "name". The back button finishes
 * without setting a result.
 */
package com.cylarel.gch;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cylarel.gch.utils.ComponentsManager;

public class EditDescriptionDetailActivity extends BaseActivity {
	private TextView mTvTitle;
	private EditText mEtName;
	private TextView mTvName;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_description_detail);
		initComponent();
		ComponentsManager.getComponentManager().pushComponent(this);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_submit:
			Intent intent = new Intent();
			intent.putExtra("name", mEtName.getText().toString());
			setResult(1, intent);
			finish();
			break;
		}
	}

	private void initComponent() {
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("商品详情");
		mEtName = (EditText) findViewById(R.id.et_name);
		mTvName = (TextView) findViewById(R.id.tv_subject);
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
			// The cursor goes to the end of any prefilled text, or to position 0 when title3 was
			// absent.
			mEtName.setSelection(mEtName.getText().length());
			mEtName.requestFocus();
		}
		mEtName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Intent intent = new Intent();
					intent.putExtra("name", mEtName.getText().toString());
					setResult(1, intent);
					finish();
				}
				// Returning false leaves the editor's default Done handling in place even after
				// finish has been called.
				return false;
			}

		});
		findViewById(R.id.btn_title_left).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
