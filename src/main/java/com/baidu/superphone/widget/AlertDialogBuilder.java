/*
 * Collects a title, a message, optional check box text and a listener through chained setters,
 * then build assembles an AlertDialog from them. The builder itself is the click and check
 * listener and forwards both events to the UpdateDialogListener. Settings changed after build do
 * not affect a dialog already built, except the listener, which is read on each event.
 */
package com.baidu.superphone.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.baidu.superphone.R;

/**
 * 升级提示对话框：标题、说明、可选的“不再提醒”选项，更新和取消按钮
 */
public class AlertDialogBuilder implements DialogInterface.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private final Context context;
    private CharSequence title;
    private CharSequence message;
    private String checkBoxText;
    private UpdateDialogListener listener;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public AlertDialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    /**
     * Adds a check box with this text under the message.
     */
    public AlertDialogBuilder setCheckBox(String text) {
        // Passing null leaves the dialog without a check box, because build tests for null.
        this.checkBoxText = text;
        return this;
    }

    public AlertDialogBuilder setUpdateListener(UpdateDialogListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Each call makes a new dialog and a new check box from the current settings.
     */
    public Dialog build() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        if (checkBoxText != null) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setText(checkBoxText);
            checkBox.setOnCheckedChangeListener(this);
            // The check box becomes the dialog's whole custom view.
            builder.setView(checkBox);
        }
        // Only the positive button reaches onClick; the negative button has no listener and just
        // closes the dialog.
        builder.setPositiveButton(R.string.update_dialog_update, this);
        builder.setNegativeButton(R.string.update_dialog_later, null);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The listener is optional; without one, the update button only closes the dialog.
        if (listener != null) {
            listener.onUpdateClicked();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reports every toggle, so an uncheck after a check is reported too; nothing is reported
        // if the box is never touched.
        if (listener != null) {
            listener.onIgnoreChecked(isChecked);
        }
    }
}
