package com.baidu.superphone.foreground;

import android.content.DialogInterface;

import com.baidu.superphone.statistic.StatisticProcessor;

/**
 * Positive button of the clear-all dialog. It deletes before the requery so the cursor no longer
 * holds the deleted rows, then refreshes the adapter.
 */
class RecordClearConfirmListener implements DialogInterface.OnClickListener {

    final DeleteAllClickListener fragment;

    RecordClearConfirmListener(DeleteAllClickListener fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.activity.recordDao != null) {
            fragment.activity.recordDao.deleteAll();
        }
        if (fragment.activity.cursor != null) {
            fragment.activity.cursor.requery();
        }
        if (fragment.activity.adapter != null) {
            fragment.activity.adapter.notifyDataSetChanged();
        }
        StatisticProcessor.recordCachedEvent(fragment.activity, "012904");
    }
}
