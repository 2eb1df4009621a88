/*
 * Static helpers for the app's modal prompts and for the double-press exit. Each dialog helper
 * creates an AlertDialog, shows it, then sets a layout on its window and looks up that layout's
 * views by id, so any layout passed in must contain those ids. Button listeners dismiss the dialog
 * before running the caller's callback. Every setup step sits in a try block that only prints
 * exceptions, so a failure after show() leaves a visible but partly wired dialog. isExit is the
 * only shared state, and only ExitByTwoClick uses it.
 */
package com.cylarel.gch.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.project_circle.publish_dynamic.PublishDynamicNewActivity;

import java.util.Timer;
import java.util.TimerTask;

public class DialogUtils {
    /**
     * Set by the first back press and cleared by a Timer thread two seconds later; volatile so
     * that the main thread sees the write from the background thread.
     */
    public static volatile Boolean isExit = false;

    /**
     * 两次按退出程序
     *
     * @param context
     */
    public static void ExitByTwoClick(Context context) {
        // First press sets the flag, shows a toast and schedules the reset. Example: presses at 0
        // s and 1.5 s exit; presses at 0 s and 2.5 s only toast twice, because the timer cleared
        // the flag at 2 s.
        if (isExit == false) {// 准备退出
            isExit = true; // 准备退出
            CommonUtil.showToast(context, context.getString(R.string.dialog_msg_exit));
            Timer tExit = new Timer();
            // Each first press creates a new Timer, whose single task runs after 2000 ms on that
            // Timer's own thread.
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            // A second press inside the window asks ComponentsManager to pop every tracked
            // component; isExit is not reset on this path.
            ComponentsManager.getComponentManager().popAllComponent();

        }
    }

    /**
     * Confirm dialog on the caller's layout dialogID, which must provide tv_mes, tv_subject,
     * btn_ok and btn_cancel; the back key does not close it. A null mess or name keeps the
     * layout's own text, and callbakc must be non-null because OK calls it directly.
     */
    public static void CommonDialog(Context context, int dialogID, String mess, String name, final DialogCallBack callbakc) {
        final AlertDialog myDialog = new AlertDialog.Builder(context).create();
        try {
            myDialog.show();
            myDialog.setCancelable(false);
            myDialog.getWindow().setContentView(dialogID);
            TextView tv = (TextView) myDialog.getWindow().findViewById(R.id.tv_mes);
            TextView tv_name = (TextView) myDialog.getWindow().findViewById(R.id.tv_subject);
            if (mess != null) {
                tv.setText(mess);
            }
            if (name != null) {
                tv_name.setText(name);
            }
            myDialog.getWindow().findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                    callbakc.callBack();
                }
            });
            // Cancel only dismisses the dialog; the caller is not notified.
            myDialog.getWindow().findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void shareDialog(String id, String sharetype,
                                   Context context, String shareUrl, String title, String content, String imgUrl) {
        // Delegates to the full form with isSend set to false.
        shareDialog(id, sharetype, context, shareUrl, title, content, imgUrl, false);
    }

    public static void shareDialog(String id, String sharetype,
                                   Context context, String shareUrl, String title, String content, String imgUrl, boolean isSend) {
        ShareDialog shareDialog = new ShareDialog(id, sharetype, context, shareUrl, title, content, imgUrl, isSend);
        // Gravity is set before show() and the width after it, taken from the default display's
        // width so the dialog spans the screen along the bottom.
        shareDialog.getWindow().setGravity(Gravity.BOTTOM);
        shareDialog.show();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = shareDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        shareDialog.getWindow().setAttributes(lp);
    }

    /**
     * Same flow as the other CommonDialog, except that the message view id is textView1 rather
     * than tv_mes, and a non-null ok_str or cancle_str relabels its button.
     */
    public static void CommonDialog(Context context, int dialogID, String mess,
                                    String name, final String ok_str, String cancle_str, final DialogCallBack callbakc) {
        final AlertDialog myDialog = new AlertDialog.Builder(context).create();
        try {
            myDialog.show();
            myDialog.setCancelable(false);
            myDialog.getWindow().setContentView(dialogID);
            TextView tv = (TextView) myDialog.getWindow().findViewById(R.id.textView1);
            TextView tv_name = (TextView) myDialog.getWindow().findViewById(R.id.tv_subject);
            Button btn_cancel = (Button) myDialog.findViewById(R.id.btn_cancel);
            Button btn_ok = (Button) myDialog.findViewById(R.id.btn_ok);
            if (mess != null) {
                tv.setText(mess);
            }
            if (name != null) {
                tv_name.setText(name);
            }

            if (ok_str != null) {
                btn_ok.setText(ok_str);
            }

            if (cancle_str != null) {
                btn_cancel.setText(cancle_str);
            }


            myDialog.getWindow().findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                    callbakc.callBack();
                }
            });
            myDialog.getWindow().findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Notice dialog on R.layout.toastdialog that closes itself after 2000 ms; the back key and
     * taps outside also close it, and only a tap on tvSee runs callback. When Utils.stringIsNull
     * reports message or see empty, the layout's text stays.
     */
    public static void showToastDialog(Context context, String message, String see, final DialogokBack callback) {
        final AlertDialog myDialog = new AlertDialog.Builder(context, R.style.Dialog).create();
        try {
            myDialog.show();
            myDialog.setCancelable(true);
            myDialog.setCanceledOnTouchOutside(true);
            myDialog.getWindow().setContentView(R.layout.toastdialog);
            TextView TextViewInfo = (TextView) myDialog.getWindow().findViewById(R.id.TextViewInfo);
            TextView tvSee = (TextView) myDialog.getWindow().findViewById(R.id.tvSee);

            if (!Utils.stringIsNull(message)) {
                TextViewInfo.setText(message);
            }

            if (!Utils.stringIsNull(see)) {
                tvSee.setText(see);
            }


            myDialog.getWindow().findViewById(R.id.tvSee).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                    callback.okcallBack();
                }
            });

            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, normally the main thread. The delayed dismiss still fires if the user
            // has already closed the dialog.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    myDialog.dismiss();
                }
            }, 2000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 消息提示对话框
     *
     * @param context
     * @param title
     * @param message
     * @param cancle_str
     * @param ok_str
     * @param canclecalback
     * @param okcallback
     */
    public static void ShowMessageDialog(Context context, String title, String message, String cancle_str, String ok_str, final DialogCancleBack canclecalback, final DialogokBack okcallback) {
        // Two-button form: isOneKey is false, so both callbacks must be non-null, since each
        // button calls its own callback directly.
        ShowMessageDialog(context, title, message, cancle_str, ok_str, canclecalback, okcallback, false);
    }

    public static void ShowMessageDialog(Context context, String title, String message, String ok_str, final DialogokBack okcallback) {
        // One-button form: isOneKey true hides cancel and never attaches its listener, which is
        // why an empty label and a null cancel callback can be passed.
        ShowMessageDialog(context, title, message, "", ok_str, null, okcallback, true);
    }

    /**
     * Message dialog on R.layout.message_dialog, with a title, an HTML message and one or two
     * buttons; setCancelable(false) stops the back key from closing it. Labels that
     * Utils.stringIsNull reports empty keep the layout's defaults.
     */
    public static void ShowMessageDialog(Context context, String title, String message, String cancle_str, String ok_str, final DialogCancleBack canclecalback, final DialogokBack okcallback, boolean isOneKey) {
        final AlertDialog myDialog = new AlertDialog.Builder(context, R.style.Dialog).create();
        try {
            myDialog.show();
            myDialog.setCancelable(false);
            Window window = myDialog.getWindow();
            window.setContentView(R.layout.message_dialog);
            TextView tv_name = (TextView) window.findViewById(R.id.tv_name);
            TextView mes = (TextView) window.findViewById(R.id.mes);
            Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
            Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
            View viewLineH = window.findViewById(R.id.viewLineH);
            View viewLineV = window.findViewById(R.id.viewLineV);

            if (!Utils.stringIsNull(title)) {
                tv_name.setText(title);
            }
            if (!Utils.stringIsNull(message)) {
                // Html.fromHtml renders markup in the message; for example, "<b>3</b> items" shows
                // the 3 in bold.
                mes.setText(Html.fromHtml(message));
            }

            // One-key mode hides the cancel button and both divider lines, leaving OK on its own.
            if (isOneKey) {
                viewLineH.setVisibility(View.GONE);
                viewLineV.setVisibility(View.GONE);
                window.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                myDialog.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失
            } else {
                if (!Utils.stringIsNull(cancle_str)) {
                    btn_cancel.setText(cancle_str);
                }
                window.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                        canclecalback.canclecallBack();
                    }
                });
            }

            if (!Utils.stringIsNull(ok_str)) {
                btn_ok.setText(ok_str);
            }
            // OK is wired in both modes, and okcallback runs after the dialog is dismissed.
            window.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                    okcallback.okcallBack();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Callback for the OK button of both CommonDialog forms.
     */
    public interface DialogCallBack {
        void callBack();
    }

    public interface DialogCancleBack {
        void canclecallBack();
    }

    public interface DialogokBack {
        void okcallBack();
    }

    /**
     * 发布动态：已登录直接进入发布页，否则先登录
     */
    public static void publishDynamic(Activity activity) {
        if (Utils.isLogin(activity)) {
            activity.startActivity(new Intent(activity, PublishDynamicNewActivity.class));
        } else {
            CommonUtil.changeActivity(activity, LoginActivity.class, "tag");
        }
    }
}
