/*
 * Edits one value and returns it to the caller: the intent chooses the layout, title texts,
 * prefilled value, keyboard type and length limit. The entered text goes back as the name extra
 * with result code 1 when the submit button or the keyboard's done action is used. The submit
 * button is enabled and shown with the pressed-blue background only while the field has text, and
 * the title-bar left button finishes without setting a result.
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

public class EditSingleItemActivity extends BaseFragmentActivity {
    private TextView mTvTitle;
    private EditText mEtName;
    private TextView mTvName;
    int type = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type 1000 selects the price layout; every other value, including a missing extra read as
        // 0, uses the general edit layout.
        if (getIntent().getIntExtra("type", 0) == 1000) {
            setContentView(R.layout.activity_price_edit_detail);
        } else {
            setContentView(R.layout.activity_edit_detail);
        }
        type = getIntent().getIntExtra("type", 0);
        initComponent();
    }

    @Override
    public void onClick(View v) {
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
            default:
                break;
        }
    }

    private void initComponent() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("编辑工程信息");
        mEtName = (EditText) findViewById(R.id.et_name);
        // Clears any text the layout supplies so the field starts empty unless title3 fills it.
        mEtName.setText("");
        mTvName = (TextView) findViewById(R.id.tv_subject);
        if (getIntent() != null) {
            if (getIntent().getStringExtra("title") != null) {
                mTvTitle.setText(getIntent().getStringExtra("title"));
            }
            if (getIntent().getStringExtra("title2") != null) {
                mTvName.setText(getIntent().getStringExtra("title2"));
            }
            // A blank or whitespace-only title3 is neither prefilled nor allows submitting; the
            // text watcher is added later, so this prefill does not trigger it and the button
            // state is set here directly.
            if (getIntent().getStringExtra("title3") != null && getIntent().getStringExtra("title3").trim().length() > 0) {
                findViewById(R.id.btn_submit).setClickable(true);
                findViewById(R.id.btn_submit).setBackgroundResource(R.drawable.btn_blue_color_pres);
                mEtName.setText(getIntent().getStringExtra("title3"));
            } else {
                findViewById(R.id.btn_submit).setClickable(false);
                findViewById(R.id.btn_submit).setBackgroundResource(R.drawable.btn_blue_color_nor);
            }
            if (getIntent().getStringExtra("inputType") != null) {
               if(getIntent().getStringExtra("inputType").trim().length()>0){
                   String inputType = getIntent().getStringExtra("inputType");
                   // Each code is compared in turn; a code matching none of them leaves the
                   // layout's input type unchanged.
                   if (inputType.equals(InPutTypeEntity.INTEGER.getCode())) mEtName.setInputType(InputType.TYPE_CLASS_NUMBER);
                   if (inputType.equals(InPutTypeEntity.DECIMAL.getCode())) mEtName.setInputType( InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                   if (inputType.equals(InPutTypeEntity.MOBILE.getCode())) mEtName.setInputType(InputType.TYPE_CLASS_PHONE);
                   if (inputType.equals(InPutTypeEntity.STRING.getCode())) mEtName.setInputType(InputType.TYPE_CLASS_TEXT);
                   if (inputType.equals(InPutTypeEntity.ID_CARD_RESPONSE.getCode())){
                       mEtName.setInputType(InputType.TYPE_CLASS_TEXT);
                       // The 18-character cap here is replaced if a length extra is also given,
                       // because setFilters swaps the whole filter array. Example: an ID card
                       // input with length 10 ends up limited to 10.
                       InputFilter[] filters={new InputFilter.LengthFilter(18)};
                       mEtName.setFilters(filters);
                   }
                   if (inputType.equals(InPutTypeEntity.MULTILINE.getCode())) mEtName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
               }
            }
            // Integer.MAX_VALUE doubles as the no-limit marker, so only an explicit length extra
            // adds a filter.
            int length = getIntent().getIntExtra("length", Integer.MAX_VALUE);
            if (length != Integer.MAX_VALUE) {
                InputFilter[] filters={new InputFilter.LengthFilter(length)};
                mEtName.setFilters(filters);
            }
            mEtName.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (s.toString().length() > 0) {
                        findViewById(R.id.btn_submit).setClickable(true);
                        findViewById(R.id.btn_submit).setBackgroundResource(R.drawable.btn_blue_color_pres);
                    } else {
                        findViewById(R.id.btn_submit).setClickable(false);
                        findViewById(R.id.btn_submit).setBackgroundResource(R.drawable.btn_blue_color_nor);
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            // Puts the cursor after any prefilled text.
            mEtName.setSelection(mEtName.getText().length());
            mEtName.requestFocus();
        }
        mEtName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Sends the same result as the submit button without checking the button's enabled
                // state; returning false still lets the editor's default done handling run.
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
        findViewById(R.id.btn_submit).setOnClickListener(this);
        // setOnClickListener on the line above makes the view clickable, so this restores the
        // state matching the current text.
        findViewById(R.id.btn_submit).setClickable(mEtName.getText().length() > 0);
    }

    @Override
    protected void onDestroy() {
        // Only defers to the base, which pops this activity from ComponentsManager.
        super.onDestroy();
    }
}
