/*
 * Comment input bar that inflates its own layout, puts an emoticon panel into a FuncLayout under
 * key FUNC_TYPE_EMOTION, and swaps the face button icon as the soft keyboard and the panel change.
 * The constructor inflates the bar first, then looks up its views, then builds the panel, because
 * each step needs views from the one before. OnSoftPop and OnSoftClose, called through
 * AutoHeightLayout, drive lineFace visibility and the icon through onFuncChange. reset returns
 * everything to the closed state.
 */
package com.cylarel.gch.emojikeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cylarel.gch.R;
import com.keyboard.adpater.PageSetAdapter;
import com.keyboard.data.PageSetEntity;
import com.keyboard.utils.EmoticonsKeyboardUtils;
import com.keyboard.widget.AutoHeightLayout;
import com.keyboard.widget.EmoticonsFuncView;
import com.keyboard.widget.EmoticonsIndicatorView;
import com.keyboard.widget.EmoticonsToolBarView;
import com.keyboard.widget.FuncLayout;

import java.util.ArrayList;

/**
 * 评论键盘
 */
public class CommentKeyBoard extends AutoHeightLayout implements View.OnClickListener, EmoticonsFuncView.OnEmoticonsPageViewListener,
        FuncLayout.OnFuncChangeListener {
    /**
     * Key that the emoticon panel is registered under in lyKvml; any other key counts as "not
     * emoticons" in onFuncChange.
     */
    public static final int FUNC_TYPE_EMOTION = -1;
    protected LayoutInflater mInflater;
    /**
     * 表情按钮
     */
    protected ImageView ivFace;
    //评论显示与隐藏
    protected LinearLayout lineFace;
    //更多类键盘中键盘最外层布局
    protected FuncLayout lyKvml;
    protected EmoticonsFuncView mEmoticonsFuncView;
    protected EmoticonsIndicatorView mEmoticonsIndicatorView;
    protected EmoticonsToolBarView mEmoticonsToolBarView;

    /**
     * Read only in OnSoftPop, so a change through setCanShowFace takes effect the next time the
     * keyboard pops.
     */
    private boolean isCanShowFace = true;

    public CommentKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflateKeyboardBar();
        initView();
        initFuncView();
    }

    private void initFuncView() {
        initEmoticonFuncView();
    }

    private void initEmoticonFuncView() {
        View keyboardView = inflateFunc();
        // The panel layout is added to lyKvml before the findViewById calls, so the three emoticon
        // views are found inside it through this view's hierarchy.
        lyKvml.addFuncView(FUNC_TYPE_EMOTION, keyboardView);
        mEmoticonsFuncView = (EmoticonsFuncView) findViewById(R.id.view_epv);
        mEmoticonsIndicatorView = (EmoticonsIndicatorView) findViewById(R.id.view_eiv);
        mEmoticonsToolBarView = (EmoticonsToolBarView) findViewById(R.id.view_etv);
        // The page-set toolbar stays hidden, yet setAdapter still fills it with one item per page
        // set.
        mEmoticonsToolBarView.setVisibility(GONE);
        mEmoticonsFuncView.setOnIndicatorListener(this);
        lyKvml.setOnFuncChangeListener(this);

    }

    private View inflateFunc() {
        return mInflater.inflate(R.layout.view_func_emoticon_comment, null);
    }

    private void initView() {
        ivFace = (ImageView) findViewById(R.id.ivFace);
        lineFace = (LinearLayout) findViewById(R.id.lineFace);
        lyKvml = (FuncLayout) findViewById(R.id.lyKvml);
    }

    /**
     * inflate keyboard bar
     */
    protected void inflateKeyboardBar() {
        mInflater.inflate(R.layout.view_keyboard_comment, this);
    }


    @Override
    public void onSoftKeyboardHeightChanged(int height) {
        // Keeps the panel area the same height as the soft keyboard, so switching between them
        // does not make the layout jump.
        lyKvml.updateHeight(height);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void emoticonSetChanged(PageSetEntity pageSetEntity) {

    }

    @Override
    public void playTo(int position, PageSetEntity pageSetEntity) {
        mEmoticonsIndicatorView.playTo(position, pageSetEntity);
    }

    @Override
    public void playBy(int oldPosition, int newPosition, PageSetEntity pageSetEntity) {
        mEmoticonsIndicatorView.playBy(oldPosition, newPosition, pageSetEntity);
    }

    @Override
    public void onFuncChange(int key) {
        // When the emoticon panel is current, the button offers the keyboard icon so the user can
        // go back to typing; for any other key it offers the face icon.
        if (FUNC_TYPE_EMOTION == key) {
            ivFace.setImageResource(R.drawable.keyboard_comment);
        } else {
            ivFace.setImageResource(R.drawable.face_comment);
        }
        // Writes the key straight into the FuncLayout field, so the icon and lyKvml agree on the
        // current panel.
        lyKvml.mCurrentFuncKey = key;
    }

    @Override
    public void OnSoftPop(int height) {
        super.OnSoftPop(height);
        lineFace.setVisibility(isCanShowFace ? VISIBLE : GONE);
        // Integer.MIN_VALUE never equals -1, so after the emoticon view is shown the icon becomes
        // face_comment and mCurrentFuncKey is set to MIN_VALUE.
        lyKvml.showFuncView(FUNC_TYPE_EMOTION);
        // 非表情键盘
        onFuncChange(Integer.MIN_VALUE);
    }

    @Override
    public void OnSoftClose() {
        super.OnSoftClose();
        Log.e("----", "OnSoftClose 1mCurrentFuncKey =  " + lyKvml.mCurrentFuncKey);
        // If only the soft keyboard was open, closing it collapses the whole bar; otherwise the
        // icon follows the panel that stays open.
        if (lyKvml.isOnlyShowSoftKeyboard()) {
            reset();
        } else {
            onFuncChange(lyKvml.getCurrentFuncKey());
        }
    }

    /**
     * 重置键盘显示状态
     */
    public void reset() {
        // After this, lineFace is GONE, so isFaceShow returns false until the next OnSoftPop.
        EmoticonsKeyboardUtils.closeSoftKeyboard(this);
        lyKvml.hideAllFuncView();
        ivFace.setImageResource(R.drawable.icon_face_nomal);
        lineFace.setVisibility(GONE);
    }

    public void setAdapter(PageSetAdapter pageSetAdapter) {

        // A null adapter or a null page-set list adds no toolbar items, but the adapter, even if
        // null, is still handed to the func view.
        if (pageSetAdapter != null) {
            ArrayList<PageSetEntity> pageSetEntities = pageSetAdapter.getPageSetEntityList();
            if (pageSetEntities != null) {
                for (PageSetEntity pageSetEntity : pageSetEntities) {
                    mEmoticonsToolBarView.addToolItemView(pageSetEntity);
                }
            }
        }
        mEmoticonsFuncView.setAdapter(pageSetAdapter);
    }

    public void toggleFuncView(int key, EditText et) {
        // Passes the current soft-keyboard state so that FuncLayout can choose between showing the
        // panel and returning to the keyboard for et.
        lyKvml.toggleFuncView(key, isSoftKeyboardPop(), et);
    }

    public void setCanShowFace(boolean canShowFace) {
        isCanShowFace = canShowFace;
    }

    public boolean isFaceShow(){
        // Reflects only lineFace, which OnSoftPop shows, subject to isCanShowFace, and reset
        // hides.
        return  lineFace.getVisibility() == VISIBLE;
    }

}
