/*
 * Single-field editor for a nickname or a similar value. The launching intent supplies the title
 * texts, an initial value, an input kind and an optional length limit, and the screen returns the
 * entered text. The submit button and the keyboard Done action both open the same confirmation
 * dialog. Confirming puts the text under "name" with result code 1 and finishes. The submit button
 * is clickable only while the field holds text, and its background switches between the pressed
 * and normal drawables to show that state.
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
import com.cylarel.gch.entity.InPutTypeEntity;
import com.cylarel.gch.utils.DialogUtils;

public class EditUserInfoNameActivity extends BaseFragmentActivity
{
	private TextView mTvName, mTvTitle;
	private EditText mEtName;
    int type=0;

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_detail);
        type=getIntent().getIntExtra("type", 0);
	    initComponent();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_submit:
			// Nothing is returned until the user confirms in the dialog, which warns that the
			// nickname cannot be changed afterwards; cancelling leaves the screen open with its
			// text intact.
			DialogUtils.ShowMessageDialog(EditUserInfoNameActivity.this, "提示",
					"昵称设置后不可修改，是否确定？", "取消", "确定",
					new DialogUtils.DialogCancleBack()
					{
						@Override
						public void canclecallBack()
						{
						}
					}, new DialogUtils.DialogokBack()
					{
						@Override
						public void okcallBack()
						{
							Intent intent = new Intent();
                            // The value is sent back untrimmed, exactly as typed.
                            intent.putExtra("name", mEtName.getText().toString());
							// Result code 1, not RESULT_OK (-1), so the caller must check for 1 to
							// pick up the name.
							setResult(1, intent);

							finish();
						}
					});
			break;
		}
	}

	private void initComponent()
	{
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("昵称");

		mEtName = (EditText) findViewById(R.id.et_name);
		// Cleared first so that, without a usable title3 extra, the field starts empty.
		mEtName.setText("");

		mTvName = (TextView) findViewById(R.id.tv_subject);
		findViewById(R.id.btn_submit).setOnClickListener(this);

		if (getIntent() != null)
		{
			if (getIntent().getStringExtra("title") != null)
			{
				mTvTitle.setText(getIntent().getStringExtra("title"));
			}
			if (getIntent().getStringExtra("title2") != null)
			{
				mTvName.setText(getIntent().getStringExtra("title2"));
			}

			// Only a non-blank title3 prefills the field and enables submit; null, empty or
			// whitespace-only text such as "  " leaves the field empty and submit disabled.
			if (getIntent().getStringExtra("title3") != null&&getIntent().getStringExtra("title3").trim().length()>0)
			{
				findViewById(R.id.btn_submit).setClickable(true);
				findViewById(R.id.btn_submit).setBackgroundResource(
						R.drawable.btn_blue_color_pres);

				mEtName.setText(getIntent().getStringExtra("title3"));
			} else
			{
				findViewById(R.id.btn_submit).setClickable(false);
				findViewById(R.id.btn_submit).setBackgroundResource(
						R.drawable.btn_blue_color_nor);

			}
			
			// The input kind is matched against the InPutTypeEntity codes; an unmatched code
			// leaves the input type from the layout unchanged.
			if (getIntent().getStringExtra("inputType") != null&&getIntent().getStringExtra("inputType").trim().length()>0)
			{
				String inputType=getIntent().getStringExtra("inputType");
				if(inputType.equals(InPutTypeEntity.INTEGER.getCode())){
					mEtName.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
				if(inputType.equals(InPutTypeEntity.DECIMAL.getCode())){
					mEtName.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
				}
				if(inputType.equals(InPutTypeEntity.MOBILE.getCode())){
					mEtName.setInputType(InputType.TYPE_CLASS_PHONE);
				}
				if(inputType.equals(InPutTypeEntity.STRING.getCode())){
					mEtName.setInputType(InputType.TYPE_CLASS_TEXT);
				}
				if(inputType.equals(InPutTypeEntity.ID_CARD_RESPONSE.getCode())){
					mEtName.setInputType(InputType.TYPE_CLASS_TEXT);
					InputFilter[] filters = {
							new InputFilter.LengthFilter(18)
					};  // 身份证限制18位
					mEtName.setFilters(filters);
				}
				if(inputType.equals(InPutTypeEntity.MULTILINE.getCode())){
					mEtName.setInputType(InputType.TYPE_CLASS_TEXT  
			                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				}
			}
			
			// The default Integer.MAX_VALUE means no limit. A given limit calls setFilters with a
			// new array, which replaces any filter set above: with the ID card kind and length 10,
			// the field holds at most 10 characters, not 18.
			int length=getIntent().getIntExtra("length", Integer.MAX_VALUE);
			if(length!=Integer.MAX_VALUE){
				InputFilter[] filters = 
					{
					new InputFilter.LengthFilter(length)};
				mEtName.setFilters(filters);
			}
			
			

			// Added after the prefill, so setting title3 above does not fire it; from here on
			// every edit updates the submit state, and any non-empty text, spaces included, counts
			// as submittable.
			mEtName.addTextChangedListener(new TextWatcherAdapter()
			{
				@Override
				public void afterTextChanged(Editable s)
				{
					if (s.toString().length() > 0)
					{
						findViewById(R.id.btn_submit).setClickable(true);
						findViewById(R.id.btn_submit).setBackgroundResource(
								R.drawable.btn_blue_color_pres);
					} else
					{
						findViewById(R.id.btn_submit).setClickable(false);
						findViewById(R.id.btn_submit).setBackgroundResource(
								R.drawable.btn_blue_color_nor);
					}

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
				}
			});
			
			// Moves the cursor after any prefilled text so typing appends to it.
			mEtName.setSelection(mEtName.getText().length());
			mEtName.requestFocus();
		}
		mEtName.setOnEditorActionListener(new EditText.OnEditorActionListener()
		{
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// The IME Done action shows the same confirmation as the submit button, and like it
				// does nothing while the field is empty. Returning false leaves the editor's default
				// Done handling in place as well.
				if (actionId == EditorInfo.IME_ACTION_DONE && mEtName.getText().length() > 0) { 
					 DialogUtils.ShowMessageDialog(EditUserInfoNameActivity.this, "提示",
								"昵称设置后不可修改，是否确定？", "取消", "确定",
								new DialogUtils.DialogCancleBack()
								{
									@Override
									public void canclecallBack()
									{
									}
								}, new DialogUtils.DialogokBack()
								{
									@Override
									public void okcallBack()
									{
										Intent intent = new Intent();
		                                intent.putExtra("name", mEtName.getText().toString());
										setResult(1, intent);

										finish();
									}
								});

				 }
				return false;
			}
		});
		
		findViewById(R.id.btn_title_left).setOnClickListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

}
