/*
 * Per-row holder for MarkRecordActivity, with title, subtitle and count TextViews and a checked
 * flag for the row.
 */
package com.baidu.superphone.foreground;

import android.widget.TextView;

class MarkRecordViewHolder {
    final MarkRecordActivity activity;

    TextView titleView;

    TextView subtitleView;

    TextView countView;

    boolean checked;

    MarkRecordViewHolder(MarkRecordActivity activity) {
        super();
        this.activity = activity;
    }
}
