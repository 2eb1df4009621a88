/*
 * Builds two kinds of list popups and an anchored text popup. getListPopupWindow and
 * getStagesPopupWindow each inflate the same list layout, attach an adapter that reads static
 * state, size the window from the list's measurement, and store a weak reference to it. When an
 * adapter row then measures wider than any row before, it posts to mHandler, which widens that
 * referenced window after the current call returns. Because width is static and only grows, a
 * later popup starts at least as wide as the widest row of any earlier one.
 * showRecordINtroducePopup uses none of this state: it places its popup above or below an anchor
 * and dims the activity until dismissal.
 */
package com.cylarel.gch.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.emojikeyboard.EmojiCommonUtils;
import com.cylarel.gch.entity.RecordStage;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Every popup built here is weakly held in one static field and shares width, titles and
 * titlesA, so a later call replaces the state an earlier popup's adapter reads.
 */
public class PopupUtils {

    /**
     * Widest row text measured so far, in pixels, across every popup; it starts at 0 and only the
     * adapters' getView raises it.
     */
    private static int width = 0;
    /**
     * Message code asking mHandler for width plus the same 120 px margin the list builder adds,
     * e.g. width 210 gives 330.
     */
    private static final int MAXWIDTH = 100;
    /**
     * Message code asking mHandler for exactly width; it only has to differ from MAXWIDTH.
     */
    private static final int WIDTH = 200;
    private static String[] titles;
    private static List<String> titlesA;
    /**
     * Application context, so the static field holds no activity; PopupStageAdapter needs it for
     * its minimum row width, so getStagesPopupWindow sets it before the list is measured.
     */
    private static Context mContext;
    /**
     * Weak, so a dismissed popup can still be collected; a pending width message for it then does
     * nothing because get() returns null.
     */
    static WeakReference<PopupWindow> popupWindow;

    /**
     * The no-argument Handler binds to the looper of the thread that loads this class, so width
     * changes posted from getView run later on that thread, after the builder has returned and
     * stored its reference.
     */
    static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WIDTH:
                    if (popupWindow != null && popupWindow.get() != null)
                        popupWindow.get().setWidth(width);
                    break;

                case MAXWIDTH:
                    if (popupWindow != null && popupWindow.get() != null)
                        popupWindow.get().setWidth(width + 120);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Makes the caller's titles the adapter's source; titlesA is cleared so getCount counts
     * titles. Clicks reach onItemClickListener with a position only, since the adapter returns no
     * item.
     */
    public static PopupWindow getListPopupWindow(Context context, String[] titles, AdapterView.OnItemClickListener onItemClickListener) {
        titlesA = null;
        PopupUtils.titles = null;
        mContext = context.getApplicationContext();
        PopupUtils.titles = titles;

        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_details_popup, null);
        ListView mPopListView = (ListView) contentView.findViewById(R.id.info_details_popup_list);
        PopupWorkAdapter adapter = new PopupWorkAdapter();
        mPopListView.setAdapter(adapter);
        mPopListView.setSelector(R.color.transparent);
        mPopListView.setOnItemClickListener(onItemClickListener);
        // Both measure specs are 0, i.e. unspecified; measuring lays rows out through the adapter,
        // which can raise width and queue a width message before the window exists.
        mPopListView.measure(0, 0);
        // 创建一个PopuWindow
        PopupWindow popupWindow = new PopupWindow(context);
        // Stored before returning so queued width messages resize this window rather than an
        // earlier one.
        PopupUtils.popupWindow = new WeakReference<PopupWindow>(popupWindow);
        popupWindow.setContentView(contentView);
        // The list's width is used when it is wider than any text seen before; otherwise the
        // widest text so far, as the handler sets it. A wider row measured later widens it again.
        if (mPopListView.getMeasuredWidth() > width)
            popupWindow.setWidth(mPopListView.getMeasuredWidth() + 120);
        else
            popupWindow.setWidth(width + 120);
        // The measured height is used as one row's height: rows of 48 px and 5 titles give (48 +
        // 1) * 5 = 245 px.
        popupWindow.setHeight((mPopListView.getMeasuredHeight() + 1) * mPopListView.getCount());
        // Focusable and outside-touchable, so the popup takes key input and also receives touches
        // beyond its bounds.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bomb_box_data));
        return popupWindow;
    }

    /**
     * Reads the static titles, so every instance shows whichever titles the last
     * getListPopupWindow call set.
     */
    public static class PopupWorkAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // titlesA takes precedence over titles; with neither set the list is empty.
            return titlesA != null ? titlesA.size() : titles != null ? titles.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each row's text
            // is measured afresh.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popup, null);
            TextView textView = (TextView) view.findViewById(R.id.info_details_popup_item_title);
            textView.setText(titles[position]);
            textView.measure(0, 0);
            // A row wider than any before raises width and asks for the margin-padded size: width
            // 150 and a 210 px text give width 210 and a 330 px window once the message runs.
            if (width < textView.getMeasuredWidth()) {
                width = textView.getMeasuredWidth();
                mHandler.sendEmptyMessage(MAXWIDTH);
            }
            return view;
        }
    }

    /**
     * Clears both title sources; the rows come from the stages handed to the adapter instead.
     */
    public static PopupWindow getStagesPopupWindow(Context context, List<RecordStage> stages, AdapterView.OnItemClickListener onItemClickListener) {
        titlesA = null;
        PopupUtils.titles = null;
        mContext = context.getApplicationContext();

        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_details_popup, null);
        ListView mPopListView = (ListView) contentView.findViewById(R.id.info_details_popup_list);
        PopupStageAdapter adapter = new PopupStageAdapter(stages);
        mPopListView.setAdapter(adapter);
        mPopListView.setSelector(R.color.transparent);
        mPopListView.setOnItemClickListener(onItemClickListener);
        mPopListView.measure(0, 0);
        // 创建一个PopuWindow
        PopupWindow popupWindow = new PopupWindow(context);
        PopupUtils.popupWindow = new WeakReference<PopupWindow>(popupWindow);
        popupWindow.setContentView(contentView);
        // A list wider than width gets 120 px extra; otherwise the window is exactly width, which
        // is also what the WIDTH message later sets.
        if (mPopListView.getMeasuredWidth() > width)
            popupWindow.setWidth(mPopListView.getMeasuredWidth() + 120);
        else
            popupWindow.setWidth(width);
        // Row height plus 1 px for each stage, plus Utils.dip2px(context, 9) pixels below the
        // rows.
        popupWindow.setHeight((mPopListView.getMeasuredHeight() + 1) * mPopListView.getCount()
                + Utils.dip2px(context, 9));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.fitter_bg));
        return popupWindow;
    }

    /**
     * Holds its own stage list, so unlike PopupWorkAdapter it reads no static titles.
     */
    public static class PopupStageAdapter extends BaseAdapter {

        List<RecordStage> stages;

        public PopupStageAdapter(List<RecordStage> stages) {
            this.stages = stages;
        }

        @Override
        public int getCount() {
            // A null list yields an empty popup rather than an exception.
            return stages != null ? stages.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Items are the RecordStage objects and ids are positions, so a click listener can
            // fetch the stage through getItemAtPosition.
            return stages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popup, null);
            TextView textView = (TextView) view.findViewById(R.id.info_details_popup_item_title);
            EmojiCommonUtils.spannableEmoticonFilter(textView, stages.get(position).name);
            // The minimum width makes every row measure at least Utils.dip2px(mContext, 182) wide,
            // so the first row already raises width to at least that value.
            textView.setMinWidth(Utils.dip2px(mContext, 182));
            textView.measure(0, 0);
            if (width < textView.getMeasuredWidth()) {
                width = textView.getMeasuredWidth();
                // WIDTH, not MAXWIDTH: the window becomes exactly the widest row, with no margin.
                mHandler.sendEmptyMessage(WIDTH);
            }
            return view;
        }
    }

    /**
     * Shows introduce in a full-width popup beside v and lowers the activity window to half
     * opacity until the popup is dismissed.
     */
    public static void showRecordINtroducePopup(final Activity context, String introduce, View v, View parentView) {
        // 用于PopupWindow的View
        View converVIew = LayoutInflater.from(context).inflate(R.layout.layout_record_popup, null, false);
        TextView textView = (TextView) converVIew.findViewById(R.id.introduce_tv);
        textView.setText(introduce);
        // 创建PopupWindow弹出窗口，宽度铺满，高度自适应
        final PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setWidth(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 把上面的View添加到PopupWindow弹出窗口中
        popupWindow.setContentView(converVIew);
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        popupWindow.setTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores the full opacity lowered at the end of this method; it runs for every
                // dismissal, including the outside-touch one below.
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
            }
        });
        // 设置弹出窗体可点击
        popupWindow.setFocusable(true);
        // 允许点击外部区域
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 如果外部点击
                boolean flag = false;
                // A touch outside the popup dismisses it and is consumed; any other event returns
                // false so the popup handles it as usual.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    flag = true;
                    popupWindow.dismiss();
                }
                return flag;
            }
        });
        // 设置窗口的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 获取点击按钮的坐标
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        int popupWidth = parentView.getMeasuredWidth();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenHeight = wm.getDefaultDisplay().getHeight();
        // Measured at exactly the screen width with unbounded height, so popupHeight is the height
        // the text needs before the popup is shown.
        converVIew.measure(View.MeasureSpec.makeMeasureSpec(wm.getDefaultDisplay().getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupHeight = converVIew.getMeasuredHeight();
        // If the anchor's top lies more than 100 px below the screen middle, the popup's top-left
        // is placed one popup height above it. Screen 1920, anchor at y = 1200, popup 80 px tall:
        // 1200 > 1060, so the top is 1120. Otherwise the popup drops below the anchor.
        if (location[1] > screenHeight / 2 + 100) {
            popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - popupHeight);
        } else {
            popupWindow.showAsDropDown(v, 0, 0);
        }
        // Applied after showing; alpha 0.5 dims the activity window behind the popup.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 0.5f;
        context.getWindow().setAttributes(lp);
    }
}
