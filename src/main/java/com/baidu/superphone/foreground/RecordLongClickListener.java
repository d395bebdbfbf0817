/*
 * Offers to delete one search record on long click. It shows a Holo Light confirmation dialog
 * whose OK button is bound to a DeleteRecordConfirmListener carrying the row id and whose Cancel
 * button goes to DismissDeleteListener. It then centres the message and logs a statistics event.
 */
package com.baidu.superphone.foreground;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.superphone.R;
import com.baidu.superphone.statistic.StatisticProcessor;

class RecordLongClickListener implements AdapterView.OnItemLongClickListener {
    final SearchRecordFragment fragment;

    RecordLongClickListener(SearchRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        Dialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(
                fragment.getActivity(), android.R.style.Theme_Holo_Light_Dialog))
                        .setInverseBackgroundForced(true)
                        .setMessage(R.string.searchrecord_deleteone_msg)
                        .setPositiveButton(R.string.ok, new DeleteRecordConfirmListener(this, id))
                        .setNegativeButton(R.string.cancel, new DismissDeleteListener(this))
                        .create();
        // The message view exists only after show, so the gravity is applied afterwards.
        dialog.show();
        ((TextView) (dialog.findViewById(android.R.id.message))).setGravity(Gravity.CENTER);

        StatisticProcessor.recordCachedEvent(fragment.getActivity(), "012603");
        // Returning true consumes the long click, so no ordinary item click follows for this
        // gesture.
        return true;
    }
}
