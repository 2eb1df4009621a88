/*
 * Blocks the screen with two choices: the left one ends the process, the right one logs out of the
 * session, RongIM and the daemon service, then opens LoginActivity. Neither back nor an outside
 * tap closes it, so one of the two must be chosen.
 */
package com.cylarel.gch.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.ShopApp;
import com.cylarel.gch.session.Sessions;

import io.rong.imkit.RongIM;

public class ReLoginDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private View contentView;

    public ReLoginDialog(@NonNull Activity context) {
        super(context);
        this.activity = context;

        init();
    }

    /**
     * Sizes the window to the whole default display and makes its background transparent, so only
     * the inflated layout draws, centred in the window.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        contentView = inflater.inflate(R.layout.dialog_relogin, null);

        TextView tvLeft = (TextView) contentView.findViewById(R.id.tvLeft);
        TextView tvRight = (TextView) contentView.findViewById(R.id.tvRight);

        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager windowManager = dialogWindow.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Rect rect = new Rect();
        View view = dialogWindow.getDecorView();
        view.getWindowVisibleDisplayFrame(rect);//获取屏幕可显示大小
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width and height come from the default display in pixels, covering the full screen.
        lp.height = display.getHeight();
        lp.width = display.getWidth();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setAttributes(lp);

        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        setContentView(contentView);
        // Together these stop back presses and outside taps from closing the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLeft:
                // The exit runs 100 ms later on this thread's looper rather than inside the click
                // handler.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        System.exit(0);
                    }
                }, 100);
                break;
            case R.id.tvRight:
                // Logs out of the local session first, then the RongIM connection, then stops the
                // daemon service, all before switching screens.
                Sessions.logout(activity);
                RongIM.getInstance().logout();
                ShopApp.getInstance().stopDaemonService();
                // Posted rather than called, so the broadcast runs after this click handler and
                // the activity change below have been issued.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ListenerManager.getInstance().sendBroadCast();
                    }
                });
                CommonUtil.changeActivity(activity, LoginActivity.class, "tag");
                break;
        }
    }
}
