package com.cylarel.gch.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's confirmation dialog: a title, a message and a confirm and a cancel button, each
 * calling its listener. Built with ConfirmAlert.Builder, the platform's alert dialog builder.
 */
public class ConfirmAlert {

    public static class Builder extends AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
