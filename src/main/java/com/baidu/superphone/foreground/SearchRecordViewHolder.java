/*
 * Row holder for SearchRecordFragment's list; RecordItemClickListener reads contentView from it to
 * replay a record.
 */
package com.baidu.superphone.foreground;

import android.view.View;
import android.widget.TextView;

class SearchRecordViewHolder {
    final SearchRecordFragment fragment;

    View rootView;

    TextView titleView;

    TextView contentView;

    SearchRecordViewHolder(SearchRecordFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
