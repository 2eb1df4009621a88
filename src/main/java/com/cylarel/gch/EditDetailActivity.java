/*
 * Variant of the single-field editor whose input type, length limit and submit-button state depend
 * on the integer extra "type", which defaults to 0. The button starts clickable with the
 * pressed-style background when title3 has non-blank text or when type is 0 or 6. For other types,
 * a text watcher turns it on once the field holds any character. Submitting by button or Done
 * returns the text under "name" with result code 1.
 */
package com.cylarel.gch;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cylarel.gch.adapter.TextWatcherAdapter;
import com.cylarel.gch.utils.ComponentsManager;

public class EditDetailActivity extends BaseActivity {
	private TextView mTvTitle;
	private EditText mEtName;
	private TextView mTvName;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_detail);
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
		// Set before the clickable state below, since setting a listener makes the view clickable.
		findViewById(R.id.btn_submit).setOnClickListener(this);
		if (getIntent() != null) {
			if (getIntent().getStringExtra("title") != null) {
				mTvTitle.setText(getIntent().getStringExtra("title"));
			}
			if (getIntent().getStringExtra("title2") != null) {
				mTvName.setText(getIntent().getStringExtra("title2"));
			}
			if (getIntent().getStringExtra("title3") != null
					&& getIntent().getStringExtra("title3").trim().length() > 0) {
				findViewById(R.id.btn_submit).setClickable(true);
				findViewById(R.id.btn_submit).setBackgroundResource(
						R.drawable.btn_blue_color_pres);
				mEtName.setText(getIntent().getStringExtra("title3"));
			} else {
				findViewById(R.id.btn_submit).setClickable(false);
				findViewById(R.id.btn_submit).setBackgroundResource(
						R.drawable.btn_blue_color_nor);
			}
			// Example: type 0 allows digits up to 13 characters, type 4 digits up to 4, types 2
			// and 3 phone input, and any other value plain text. A missing extra counts as 0.
			if (getIntent().getIntExtra("type", 0) == 0) {
				mEtName.setInputType(InputType.TYPE_CLASS_NUMBER);
				InputFilter[] contentFilters = { new InputFilter.LengthFilter(13) };
				mEtName.setFilters(contentFilters);
			} else if (getIntent().getIntExtra("type", 0) == 4) {
				mEtName.setInputType(InputType.TYPE_CLASS_NUMBER);
				InputFilter[] contentFilters = { new InputFilter.LengthFilter(4) };
				mEtName.setFilters(contentFilters);
			} else if (getIntent().getIntExtra("type", 0) == 2
					|| getIntent().getIntExtra("type", 0) == 3) {
				mEtName.setInputType(InputType.TYPE_CLASS_PHONE);
			} else {
				mEtName.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			// Types 6 and 0 always enable the button, overriding the state chosen from title3.
			// They get no watcher, so clearing the field leaves the button enabled.
			if (getIntent().getIntExtra("type", 0) == 6
					|| getIntent().getIntExtra("type", 0) == 0) {
				findViewById(R.id.btn_submit).setClickable(true);
				findViewById(R.id.btn_submit).setBackgroundResource(
						R.drawable.btn_blue_color_pres);
			} else {
				mEtName.addTextChangedListener(new TextWatcherAdapter() {
					@Override
					public void afterTextChanged(Editable s) {
						// Any character counts here, spaces included, unlike the trimmed check on
						// the prefill.
						if (s.toString().length() > 0) {
							findViewById(R.id.btn_submit).setClickable(true);
							findViewById(R.id.btn_submit)
									.setBackgroundResource(
											R.drawable.btn_blue_color_pres);
						} else {
							findViewById(R.id.btn_submit).setClickable(false);
							findViewById(R.id.btn_submit)
									.setBackgroundResource(
											R.drawable.btn_blue_color_nor);
						}
					}
				});
			}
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
				return false;
			}

		});
		findViewById(R.id.btn_title_left).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
