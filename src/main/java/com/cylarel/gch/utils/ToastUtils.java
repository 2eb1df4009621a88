/*
 * Shows a toast-like overlay window that can carry a clickable action area. A lazily built
 * singleton owns one inflated view and its WindowManager parameters. The static make methods post
 * show and hide messages to a main-looper Handler, so all view changes happen on the UI thread in
 * message order. Each show cancels the pending hide and schedules a new one, which extends the
 * visible time. Hiding detaches the view and resets the click area.
 */
package com.cylarel.gch.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IntDef;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylarel.gch.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Toast 工具类，可以带点击跳转功能
 * <p>
 *
 */
public class ToastUtils {


    /**
     * Durations in milliseconds, used as the hide delay.
     */
    public final static int LENGTH_SHORT = 2000;
    public final static int LENGTH_LONG = 3000;

    /**
     * Message codes that handleMessage switches on.
     */
    private static final int FLAG_SHOW = 1000;
    private static final int FLAG_HIDE = 1001;
    private static final int FLAG_SHOW_CLICK = 1002;

     /**
      * Built with the Context given to the first init call; later contexts are ignored.
      */
     private static com.cylarel.gch.utils.ToastUtils mToast;



    private OnToastClickListener onToastClickListener;

    /**
     * Bound to the main looper, so callers on any thread reach the views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case FLAG_SHOW:
                    String textShow = msg.obj == null ? null : msg.obj.toString();
                    // Null or empty text shows nothing, but makeToast still schedules the hide.
                    if (!TextUtils.isEmpty(textShow))
                        showMsg(textShow);
                    break;

                case FLAG_HIDE:
                    hideMsg();
                    break;
                case FLAG_SHOW_CLICK:
                    // FLAG_SHOW_CLICK messages always carry a ClickItem, because only
                    // makeToastWithClick sends them.
                    ToastUtils.ClickItem clickItem = (ClickItem) msg.obj;
                    showMsg(clickItem);
                    break;

                default:
                    break;
            }
        }

        ;
    };


    /**
     * Lint restricts duration arguments to the two constants; the annotation isn't kept at
     * runtime.
     */
    @IntDef({LENGTH_LONG, LENGTH_SHORT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Duration {
    }

    public interface OnToastClickListener {
        void onClick(View v);
    }

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;

    private View toastView;

    private TextView tvAlert;

    private TextView tvSee;

    private RelativeLayout relaClick;

    public void setOnToastClickListener(OnToastClickListener onToastClickListener) {
        this.onToastClickListener = onToastClickListener;
    }

    @SuppressLint("InflateParams")
    private ToastUtils(Context context) {

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        mParams = new WindowManager.LayoutParams();
        // The window is not focusable, so it doesn't take key focus from the app.
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        mParams.windowAnimations = android.R.style.Animation_Toast;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        mParams.alpha = 1.0f;
        // With TOP gravity, a 0.5 vertical margin pushes the window about halfway down the screen.
        mParams.verticalMargin = 0.5f;

        mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // Inflated with no parent; the view is attached only through addView in showMsg.
        toastView = LayoutInflater.from(context).inflate(R.layout.toastdialog, null);

        tvAlert = (TextView) toastView.findViewById(R.id.TextViewInfo);
        tvSee = (TextView) toastView.findViewById(R.id.tvSee);
        relaClick = (RelativeLayout) toastView.findViewById(R.id.relaClick);

    }

    public static void makeToast(Context context, String text) {
        makeToast(context, text, LENGTH_SHORT);
    }

    /**
     * Order matters: the show is queued, any pending hide is dropped, then a new hide is set.
     * Calls at 0 and 1000 ms with 2000 ms keep it visible until 3000 ms.
     */
    public static void makeToast(Context context, String text, @Duration int duration) {
        init(context);
        Message msg = Message.obtain();
        msg.obj = text;
        msg.what = FLAG_SHOW;

        mToast.mHandler.sendMessage(msg);
        mToast.mHandler.removeMessages(FLAG_HIDE);

        mToast.mHandler.sendEmptyMessageDelayed(FLAG_HIDE, duration);
    }

    /**
     * Same sequence as makeToast, but the message carries the text, action title and listener
     * together.
     */
    public static void makeToastWithClick(Context context, String text, String clickTitle, OnToastClickListener onToastClickListener, @Duration int duration) {
        init(context);


        ClickItem clickItem = new ClickItem(text, clickTitle, onToastClickListener);
        Message msg = Message.obtain();
        msg.obj = clickItem;
        msg.what = FLAG_SHOW_CLICK;

        mToast.mHandler.sendMessage(msg);
        mToast.mHandler.removeMessages(FLAG_HIDE);

        mToast.mHandler.sendEmptyMessageDelayed(FLAG_HIDE, duration);
    }

    public static void init(Context context) {
        // Only the first call creates the instance; later calls reuse it.
        if (mToast == null)
            mToast = new com.cylarel.gch.utils.ToastUtils(context);
    }

    public static class ClickItem {

        OnToastClickListener onToastClickListener;

        String text;

        String clickTitle;


        public ClickItem(String text, String clickTitle, OnToastClickListener onToastClickListener) {
            this.text = text;
            this.clickTitle = clickTitle;
            this.onToastClickListener = onToastClickListener;
        }
    }


    private void showMsg(final ClickItem clickItem) {
        try {
            tvAlert.setText(clickItem.text);
            tvSee.setText(clickItem.clickTitle);
            relaClick.setVisibility(View.VISIBLE);
            // The listener is replaced on every show and cleared by hideMsg.
            toastView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickItem.onToastClickListener.onClick(v);
                }
            });

            // Attached only if not already showing, so repeated shows update the text in place.
            // Errors from the window manager are printed and swallowed.
            if (toastView.getParent() == null) mWindowManager.addView(toastView, mParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Leaves relaClick and the click listener as they are; only hideMsg resets them.
     */
    private void showMsg(String msg) {

        try {

            tvAlert.setText(msg);
            if (toastView.getParent() == null) mWindowManager.addView(toastView, mParams);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void hideMsg() {
        try {
            // Detaches first, then hides the action area and clears the listener so the next plain
            // toast isn't clickable.
            if (toastView.getParent() != null) mWindowManager.removeView(toastView);
            relaClick.setVisibility(View.GONE);
            toastView.setOnClickListener(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
