/*
 * Cancel handler for the single-record delete dialog: it cancels the dialog without deleting
 * anything and logs a statistics event against the fragment's activity.
 */
package com.baidu.superphone.foreground;

import android.content.DialogInterface;

import com.baidu.superphone.statistic.StatisticProcessor;

class DismissDeleteListener implements DialogInterface.OnClickListener {
    final RecordLongClickListener owner;

    DismissDeleteListener(RecordLongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        StatisticProcessor.recordCachedEvent(owner.fragment.getActivity(), "012605");
    }
}
