/*
 * Runs when the clear-all dialog of the activity behind DeleteAllClickListener is confirmed. It
 * deletes every record via the activity's DAO, requeries its cursor and refreshes its adapter,
 * each only when non-null, then logs a statistics event.
 */
package com.baidu.superphone.foreground;

import android.content.DialogInterface;

import com.baidu.superphone.statistic.StatisticProcessor;

class RecordClearConfirmListener implements DialogInterface.OnClickListener {

    final DeleteAllClickListener owner;

    RecordClearConfirmListener(DeleteAllClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.activity.recordDao != null) {
            owner.activity.recordDao.deleteAll();
        }
        if (owner.activity.cursor != null) {
            owner.activity.cursor.requery();
        }
        if (owner.activity.adapter != null) {
            owner.activity.adapter.notifyDataSetChanged();
        }
        StatisticProcessor.recordCachedEvent(owner.activity, "012904");
    }
}
