/*
 * Keeps one static progress dialog reference: showing while a dialog is visible only swaps its
 * message, otherwise a new spinner dialog is built on the given context. The shared CLEAR listener
 * drops the reference when that dialog is dismissed, which is what lets isShowing and hideProgress
 * start from a fresh state.
 */
package com.cylarel.gch.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressDialogUtils {
    private static ProgressDialog mProgressDialog;
    /**
     * Compares identity so a late dismissal of an older dialog cannot clear the reference to a
     * newer one.
     */
    private static final DialogInterface.OnDismissListener CLEAR = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mProgressDialog == dialog)
                mProgressDialog = null;
        }
    };

    /**
     * Always cancelable. When a dialog is already showing, only its message changes; its context
     * and cancelable flag stay as first set.
     */
    public static void showProgress(String message, Context context) {
        if (isShowing()) {
            mProgressDialog.setMessage(message);
        } else {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setOnDismissListener(CLEAR);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(message);
            // 设置ProgressDialog 是否显示确定状态
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(true);
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * Lets the caller choose whether the user can cancel; the flag only applies when a new dialog
     * is created, not when an existing one just gets a new message.
     */
    public static void showProgress(String message, boolean isCancel, Context context) {
        if (isShowing()) {
            mProgressDialog.setMessage(message);
        } else {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setOnDismissListener(CLEAR);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(message);
            // 设置ProgressDialog 是否显示确定状态
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(isCancel);
            mProgressDialog.setMessage(message);
            mProgressDialog.show();
        }
    }

    public static boolean isShowing() {
        // False when no dialog exists, including after CLEAR has run.
        return mProgressDialog == null ? false : mProgressDialog.isShowing();
    }

    /**
     * Once dismissed, here or by the user, the dialog is no longer referenced. isShowing then
     * returns false, so the next show creates a fresh dialog.
     */
    public static void hideProgress() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }
}
