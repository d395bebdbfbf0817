/*
 * Dialog click handler with an empty onClick, for buttons that need a listener but no action.
 */
package com.baidu.superphone;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    final SuperPhoneActivity activity;

    NoOpDialogClickListener(SuperPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
