package com.baidu.superphone.smscallmonitor;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one reason in the mark grid, kept in the item view's tag.
 */
class ReasonViewHolder {
    final MarkReasonAdapter adapter;
    ImageView circleImage;
    ImageView selectedImage;
    TextView nameText;

    ReasonViewHolder(MarkReasonAdapter adapter) {
        this.adapter = adapter;
    }
}
