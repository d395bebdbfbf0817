/*
 * Asks for confirmation before deleting every search record in SearchRecordFragment. On click it
 * builds a Holo Light dialog, with OK wired to ClearAllConfirmListener and Cancel to
 * DismissClearAllListener. It then shows the dialog, centres its message and records a statistics
 * event.
 */
package com.baidu.superphone.foreground;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.baidu.superphone.R;
import com.baidu.superphone.statistic.StatisticProcessor;

class ClearAllClickListener implements View.OnClickListener {
    final SearchRecordFragment fragment;

    ClearAllClickListener(SearchRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Dialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(
                fragment.getActivity(), android.R.style.Theme_Holo_Light_Dialog))
                        .setInverseBackgroundForced(true)
                        .setMessage(R.string.searchrecord_deleteall_msg)
                        .setPositiveButton(R.string.ok, new ClearAllConfirmListener(this))
                        .setNegativeButton(R.string.cancel, new DismissClearAllListener(this))
                        .create();
        // The message TextView exists only once the dialog has been shown, so the gravity is set
        // after show; looking it up earlier returns null.
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);

        StatisticProcessor.recordCachedEvent(fragment.getActivity(), "012606");
    }
}
