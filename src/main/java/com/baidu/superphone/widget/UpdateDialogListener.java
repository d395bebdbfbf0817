package com.baidu.superphone.widget;

/**
 * 升级对话框的按钮和“不再提醒”选项
 */
public interface UpdateDialogListener {
    /** The update button was pressed. */
    void onUpdateClicked();

    /** The "don't remind" box was checked or unchecked. */
    void onIgnoreChecked(boolean checked);
}
