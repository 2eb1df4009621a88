// Stand-in for com.bigkoo.alertview.AlertView (not served): a bottom action sheet on a Dialog, built
// in code, with an optional title and message, one button per choice and a separate cancel button.
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {

    public enum Style {
        ActionSheet
    }

    private static final int CANCEL_POSITION = -1;

    private final String title;
    private final String msg;
    private final String cancel;
    private final List<String> buttons = new ArrayList<>();
    private final List<String> destructive = new ArrayList<>();
    private final Context context;
    private final OnItemClickListener listener;
    private Dialog dialog;

    /**
     * The style argument is ignored and Style has only ActionSheet, so this stub always builds a
     * bottom action sheet on a Dialog, while the library's Style also offers Alert for a centered
     * alert box.
     */
    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener listener) {
        this.title = title;
        this.msg = msg;
        this.cancel = cancel;
        this.context = context;
        this.listener = listener;
        // Destructive buttons come first, then the others; positions count across both.
        if (destructive != null) {
            this.destructive.addAll(Arrays.asList(destructive));
            buttons.addAll(this.destructive);
        }
        if (others != null) {
            buttons.addAll(Arrays.asList(others));
        }
    }

    public void show() {
        if (dialog == null) {
            dialog = createDialog();
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    private Dialog createDialog() {
        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCanceledOnTouchOutside(true);

        int margin = dp(10);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(margin, margin, margin, margin);

        LinearLayout group = new LinearLayout(context);
        group.setOrientation(LinearLayout.VERTICAL);
        group.setBackgroundDrawable(rounded(Color.WHITE));
        if (title != null) {
            group.addView(text(title, 14, Color.GRAY));
        }
        if (msg != null) {
            group.addView(text(msg, 13, Color.GRAY));
        }
        for (int i = 0; i < buttons.size(); i++) {
            if (group.getChildCount() > 0) {
                group.addView(divider());
            }
            String label = buttons.get(i);
            TextView button = text(label, 18, i < destructive.size() ? Color.RED : Color.rgb(0, 122, 255));
            final int position = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(position);
                }
            });
            group.addView(button);
        }
        root.addView(group);

        if (cancel != null) {
            TextView cancelButton = text(cancel, 18, Color.rgb(0, 122, 255));
            cancelButton.setBackgroundDrawable(rounded(Color.WHITE));
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(CANCEL_POSITION);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = margin;
            root.addView(cancelButton, lp);
        }
        d.setContentView(root);

        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return d;
    }

    private void choose(int position) {
        dismiss();
        if (listener != null) {
            listener.onItemClick(this, position);
        }
    }

    private TextView text(String s, int sp, int color) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(dp(10), dp(14), dp(10), dp(14));
        return tv;
    }

    private View divider() {
        View line = new View(context);
        line.setBackgroundColor(Color.LTGRAY);
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return line;
    }

    private GradientDrawable rounded(int color) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(dp(8));
        return bg;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
