/*
 * Lets the user edit the text of a construction stage. The text from the "content" extra is loaded
 * into an emoticon-capable input whose counter shows the length against 10. The confirm button
 * returns the edited text under "content" with RESULT_OK, unless it is empty, in which case a
 * toast is shown and the screen stays open. The left button closes without a result. A one-shot
 * timer local to initVIew raises the soft keyboard 800 ms after creation, emoji picks from the
 * panel go through emoticonClickListener to the cursor, and the back key closes an open panel
 * before leaving.
 */
package com.cylarel.gch.activity.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.emojikeyboard.CommentKeyBoard;
import com.cylarel.gch.emojikeyboard.EmojiCommonUtils;
import com.cylarel.gch.emojikeyboard.emoji.EmojiBean;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Utils;
import com.keyboard.adpater.PageSetAdapter;
import com.keyboard.data.EmoticonEntity;
import com.keyboard.interfaces.EmoticonClickListener;
import com.keyboard.widget.EmoticonsEditText;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 编辑阶段
 */
public class PublishRecordEditStageActivity extends BaseFragmentActivity {
    TextView tvRightTitle,tvTitle;
    EmoticonsEditText content_et;
    String content;
    CommentKeyBoard ckb;
    ImageView ivFace;
    TextView tvLengs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_record_editstage);
        initVIew();
    }

    private void initVIew() {

        // Null when no "content" extra was sent; setText(null) shows empty text, so the stage
        // field simply starts blank.
        content = getIntent().getStringExtra("content");
        content_et = (EmoticonsEditText) findView(R.id.content_et);
        tvTitle = (TextView) findView(R.id.tvTitle);
        tvRightTitle = (TextView) findView(R.id.tvRightTitle);
        // This text is set before the text watcher is attached below, so tvLengs is set for it
        // once the watcher is in place.
        content_et.setText(content);

        tvTitle.setText("创建新阶段");
        mTitle="创建新阶段";
        tvRightTitle.setText("确定");
        tvRightTitle.setVisibility(View.VISIBLE);
        tvRightTitle.setBackgroundResource(R.drawable.rectangle_radius_circle_bg6_white_bg);
        tvRightTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Blank input stops here with a toast; the screen stays open and no result is
                // recorded.
                if (Utils.stringIsNull(content_et.getText().toString())) {
                    CommonUtil.showToast(PublishRecordEditStageActivity.this, "目前施工阶段不能为空");
                } else {
                    // The original launching intent is sent back, so any other extras the caller
                    // put in return unchanged and only "content" carries the edited stage text.
                    Intent intent = getIntent();
                    intent.putExtra("content", content_et.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        findViewById(R.id.lineLeft).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving this way sets no result, so the caller sees RESULT_CANCELED.
                finish();
            }
        });
        /*自动弹出键盘*/
        content_et.setFocusable(true);
        content_et.setFocusableInTouchMode(true);
        content_et.requestFocus();

        // Final so the anonymous task can reach it and cancel it after the keyboard request.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) content_et.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(content_et, 0);
                // Cancelling after the single run ends the timer's background thread; the task was
                // scheduled once, so nothing else is pending.
                timer.cancel();
            }
        }, 800);
        ckb = (CommentKeyBoard) findViewById(R.id.ckb);
        ckb.setCanShowFace(false);
        ivFace = (ImageView) findViewById(R.id.ivFace);
        ivFace.setOnClickListener(this);
        tvLengs = (TextView) findViewById(R.id.tvLengs);

        //初始化表情
        EmojiCommonUtils.initEmoticonsEditText(content_et);
        content_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counter against 10, e.g. four characters give "4/10"; length counts UTF-16
                // units, so a character outside the Basic Multilingual Plane counts as 2.
                tvLengs.setText(s.length() + "/" + 10);
            }
        });
        tvLengs.setText(content_et.getText().length() + "/" + 10);
        //使输入框可以弹出表情并且可以输入
        content_et.setFocusable(true);
        content_et.setFocusableInTouchMode(true);
        content_et.requestFocus();
        PageSetAdapter pageSetAdapter = new PageSetAdapter();
        // The pages built here route every emoji pick and panel delete to emoticonClickListener
        // below.
        EmojiCommonUtils.addEmoPageSetEntity(pageSetAdapter, this, emoticonClickListener);
        ckb.setAdapter(pageSetAdapter);
    }

    EmoticonClickListener emoticonClickListener = new EmoticonClickListener() {
        @Override
        public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {
            if (isDelBtn) {
                // The delete key in the panel removes text via EmojiCommonUtils.delClick and
                // inserts nothing.
                EmojiCommonUtils.delClick(content_et);
            } else {
                if (o == null) {
                    return;
                }
                // Text comes from EmojiBean.emoji or EmoticonEntity.getContent; any other type, or
                // an empty value, stays empty and the click is ignored.
                String content = null;
                if (o instanceof EmojiBean) {
                    content = ((EmojiBean) o).emoji;
                } else if (o instanceof EmoticonEntity) {
                    content = ((EmoticonEntity) o).getContent();
                }

                if (TextUtils.isEmpty(content)) {
                    return;
                }
                // The emoji goes in at the selection start, e.g. text "abc" with the cursor after
                // "ab" becomes "ab", the emoji, then "c"; selected text is not replaced.
                int index = content_et.getSelectionStart();
                Editable editable = content_et.getText();
                editable.insert(index, content);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivFace:
                ckb.toggleFuncView(CommentKeyBoard.FUNC_TYPE_EMOTION, content_et);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides any soft keyboard still attached to the input's window while the screen is
        // destroyed.
        imm.hideSoftInputFromWindow(content_et.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open emoji panel; otherwise the keyboard is hidden
        // and the screen closes without a result.
        if (ckb.isFaceShow()) {
            ckb.reset();
        } else {
            Utils.hideSoftInput(activity);
            super.onBackPressed();
        }
    }
}
