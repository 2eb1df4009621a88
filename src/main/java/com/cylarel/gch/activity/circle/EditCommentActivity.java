/*
 * Provides a comment editor screen that returns the typed text to whichever activity started it.
 * In onCreate it reads an optional AddCommentOut from the intent, and then initComponent wires up
 * the title bar, the text field, a character counter and the emoticon keyboard. The right title
 * button and the IME Done action both run the same submit steps: reject empty text, store it in
 * addCommentOut.content, and finish with result code 1 and the extras "name" and "addCommentOut".
 * Emoticon clicks insert text at the cursor or delete through EmojiCommonUtils.
 */
package com.cylarel.gch.activity.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.emojikeyboard.CommentKeyBoard;
import com.cylarel.gch.emojikeyboard.EmojiCommonUtils;
import com.cylarel.gch.emojikeyboard.emoji.EmojiBean;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Utils;
import com.keyboard.adpater.PageSetAdapter;
import com.keyboard.data.EmoticonEntity;
import com.keyboard.interfaces.EmoticonClickListener;
import com.keyboard.widget.EmoticonsEditText;

import java.util.Timer;
import java.util.TimerTask;

public class EditCommentActivity extends BaseFragmentActivity {

    /**
     * Carries the reply target in atName on the way in and the typed text in content on the way
     * out; the same object goes back in the result intent.
     */
    AddCommentOut addCommentOut;
    CommentKeyBoard ckb;
    private EmoticonsEditText commentView;
    TextView tvLengs;
    TextView tvRightTitle;
    ImageView ivFace;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_edit_comment);
        // Callers that open the editor through CommonUtil.changeActivity (the news comments) pass
        // no "addCommentOut" extra and read only "name": they get an empty one.
        addCommentOut = (AddCommentOut) getIntent().getSerializableExtra("addCommentOut");
        if (addCommentOut == null) {
            addCommentOut = new AddCommentOut();
        }
        initComponent();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open emoticon panel and stays on the screen; only a second press
        // hides the keyboard and leaves.
        if (ckb.isFaceShow()) {
            ckb.reset();
        } else {
            Utils.hideSoftInput(activity);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lineLeft:
                onBackPressed();
                break;
            case R.id.tvRightTitle:
                // Submitting stops here with a toast when Utils.stringIsNull reports the text
                // empty, so no result is set and the screen stays open.
                if (Utils.stringIsNull(commentView.getText().toString())) {
                    CommonUtil.showToast(this, "内容不能为空");
                    return;
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(commentView.getWindowToken(),
                            0);
                }
                {
                    addCommentOut.content = commentView.getText().toString();


                }
                Intent intent = new Intent();
                intent.putExtra("name", commentView.getText().toString());
                intent.putExtra("addCommentOut", addCommentOut);
                // Result code 1 plus the "name" string and the filled addCommentOut are what the
                // calling activity reads in its result handler.
                this.setResult(1, intent);
                finish();
                break;
            case R.id.ivFace:
                ckb.toggleFuncView(CommentKeyBoard.FUNC_TYPE_EMOTION, commentView);
                break;
            default:
                break;
        }
    }


    private TextView tvTitle;


    private void initComponent() {

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("评论");
        mTitle = "评论";
        commentView = (EmoticonsEditText) findViewById(R.id.comment_words);
        tvLengs = (TextView) findViewById(R.id.tvLengs);
        commentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recounts on every edit, so typing 12 characters shows "12/500"; it uses String
                // length, so a character outside the BMP counts as two.
                tvLengs.setText(s.length() + "/500");
            }
        });

        ckb = (CommentKeyBoard) findViewById(R.id.ckb);
        ivFace = (ImageView) findViewById(R.id.ivFace);
        ivFace.setOnClickListener(this);

        EmojiCommonUtils.initEmoticonsEditText(commentView);

        commentView.setFocusable(true);
        commentView.setFocusableInTouchMode(true);
        commentView.requestFocus();
        PageSetAdapter pageSetAdapter = new PageSetAdapter();
        EmojiCommonUtils.addEmoPageSetEntity(pageSetAdapter, this, emoticonClickListener);
        ckb.setAdapter(pageSetAdapter);


        // A reply shows "回复" plus the target's name as the hint, but a "title2" extra below
        // replaces it because it is set later.
        if (!Utils.stringIsNull(addCommentOut.atName)) {
            commentView.setHint("回复" + addCommentOut.atName);
        }


        // Optional extras: "title" replaces both the header text and mTitle, "title2" sets the
        // hint, and "title3" prefills the text.
        if (getIntent() != null) {
            if (getIntent().getStringExtra("title") != null) {
                tvTitle.setText(getIntent().getStringExtra("title"));
                mTitle = getIntent().getStringExtra("title");
            }
            if (getIntent().getStringExtra("title2") != null) {
                commentView.setHint(getIntent().getStringExtra("title2"));
            }
            if (getIntent().getStringExtra("title3") != null) {
                commentView.setText(getIntent().getStringExtra("title3"));
            }

            // Puts the cursor after any prefilled text, so typing continues the existing comment.
            commentView.setSelection(commentView.getText().length());

            commentView.requestFocus();
        }

        commentView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done key repeats the confirm button's steps, including the
                // empty-text check, so either one can submit.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (Utils.stringIsNull(commentView.getText().toString())) {
                        CommonUtil.showToast(EditCommentActivity.this, "内容不能为空");
                        return true;
                    }
                    addCommentOut.content = commentView.getText().toString();
                    Intent intent = new Intent();

                    intent.putExtra("name", commentView.getText().toString());
                    intent.putExtra("addCommentOut", addCommentOut);
                    setResult(1, intent);
                    finish();
                }
                return false;
            }
        });


        findViewById(R.id.lineLeft).setOnClickListener(this);

        tvRightTitle = (TextView) findViewById(R.id.tvRightTitle);
        tvRightTitle.setVisibility(View.VISIBLE);
        tvRightTitle.setBackgroundResource(R.drawable.rectangle_radius_circle_bg6_white_bg);
        tvRightTitle.setText("确定");
        tvRightTitle.setOnClickListener(this);
        commentView.setFocusable(true);
        commentView.setFocusableInTouchMode(true);
        commentView.requestFocus();
        // Show the soft keyboard once the layout has settled
        final Timer timer = new Timer();
        // TimerTask runs on the Timer's own thread after 800 ms, and cancelling inside run lets
        // that thread end after its single use.
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) commentView
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(commentView, 0);
                timer.cancel();
            }

        }, 800);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard when the screen is torn down, so it does not stay open over the
        // previous activity.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentView.getWindowToken(),
                0);
    }


    /**
     * 表情转文本
     */
    EmoticonClickListener emoticonClickListener = new EmoticonClickListener() {
        @Override
        public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {
            // The delete key removes text through EmojiCommonUtils.delClick; any other key inserts
            // the emoticon's text.
            if (isDelBtn) {
                EmojiCommonUtils.delClick(commentView);
            } else {
                if (o == null)
                    return;
                String content = null;
                // Only EmojiBean and EmoticonEntity give text to insert; any other type, or an
                // empty string, inserts nothing.
                if (o instanceof EmojiBean) {
                    content = ((EmojiBean) o).emoji;
                } else if (o instanceof EmoticonEntity) {
                    content = ((EmoticonEntity) o).getContent();
                }

                if (TextUtils.isEmpty(content))
                    return;
                // Inserts at the selection start, so the emoticon lands at the cursor rather than
                // being appended.
                int index = commentView.getSelectionStart();
                Editable editable = commentView.getText();
                editable.insert(index, content);
            }
        }
    };


}
