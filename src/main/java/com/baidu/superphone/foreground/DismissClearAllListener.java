/*
 * Cancel handler for the clear-all dialog: it cancels the dialog, leaving the records untouched,
 * and logs a statistics event against the fragment's activity.
 */
package com.baidu.superphone.foreground;

import android.content.DialogInterface;

import com.baidu.superphone.statistic.StatisticProcessor;

class DismissClearAllListener implements DialogInterface.OnClickListener {
    final ClearAllClickListener owner;

    DismissClearAllListener(ClearAllClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        StatisticProcessor.recordCachedEvent(owner.fragment.getActivity(), "012608");
    }
}
