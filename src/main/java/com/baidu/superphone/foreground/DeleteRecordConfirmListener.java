/*
 * Runs when the single-record delete dialog is confirmed. It deletes the stored row through the
 * fragment's DAO, requeries the cursor and refreshes the adapter, each only when that field is
 * set. It then logs a statistics event.
 */
package com.baidu.superphone.foreground;

import android.content.DialogInterface;

import com.baidu.superphone.statistic.StatisticProcessor;

class DeleteRecordConfirmListener implements DialogInterface.OnClickListener {
    final RecordLongClickListener owner;
    /**
     * The list item id captured at long-click time, used as the DAO key.
     */
    final long rowId;

    DeleteRecordConfirmListener(RecordLongClickListener owner, long rowId) {
        this.owner = owner;
        this.rowId = rowId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.fragment.recordDao != null) {
            owner.fragment.recordDao.deleteByKey(rowId);
        }
        if (owner.fragment.cursor != null) {
            owner.fragment.cursor.requery();
        }
        if (owner.fragment.adapter != null) {
            owner.fragment.adapter.notifyDataSetChanged();
        }
        StatisticProcessor.recordCachedEvent(owner.fragment.getActivity(), "012604");
    }
}
