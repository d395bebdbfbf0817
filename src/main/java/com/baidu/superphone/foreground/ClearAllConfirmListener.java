/*
 * Runs when the clear-all dialog is confirmed. It deletes all records through the fragment's DAO,
 * requeries the cursor and notifies the adapter so the list empties, then logs a statistics event.
 */
package com.baidu.superphone.foreground;

import android.content.DialogInterface;

import com.baidu.superphone.statistic.StatisticProcessor;

class ClearAllConfirmListener implements DialogInterface.OnClickListener {
    final ClearAllClickListener owner;

    ClearAllConfirmListener(ClearAllClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Each field is null-checked on its own, so a missing one skips only its own step.
        if (owner.fragment.recordDao != null) {
            owner.fragment.recordDao.deleteAll();
        }
        if (owner.fragment.cursor != null) {
            owner.fragment.cursor.requery();
        }
        if (owner.fragment.adapter != null) {
            owner.fragment.adapter.notifyDataSetChanged();
        }
        StatisticProcessor.recordCachedEvent(owner.fragment.getActivity(), "012607");
    }
}
