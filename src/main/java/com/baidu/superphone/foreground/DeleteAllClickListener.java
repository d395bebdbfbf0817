/*
 * Opens a confirmation dialog for clearing all mark records, with OK handled by
 * RecordClearConfirmListener and Cancel by DeleteAllCancelListener, and records a statistics event
 * each time the dialog is opened.
 */
package com.baidu.superphone.foreground;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.baidu.superphone.R;
import com.baidu.superphone.statistic.StatisticProcessor;

class DeleteAllClickListener
  implements View.OnClickListener
{
  final MarkRecordActivity activity;

  DeleteAllClickListener(MarkRecordActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View v)
  {
    // The builder works on a themed wrapper of the activity, so the dialog takes the Holo light
    // dialog look whatever the activity's own theme is.
    ContextThemeWrapper themedContext = new ContextThemeWrapper(this.activity, android.R.style.Theme_Holo_Light_Dialog);
    AlertDialog.Builder builder = new AlertDialog.Builder(themedContext).setInverseBackgroundForced(true).setMessage(R.string.markrecord_deleteall_msg);
    DialogInterface.OnClickListener confirmListener = new RecordClearConfirmListener(this);
    AlertDialog dialog = builder.setPositiveButton(R.string.ok, confirmListener).setNegativeButton(R.string.cancel, new DeleteAllCancelListener(this)).create();
    dialog.show();
    // Looked up after show() because the dialog builds its views then.
    TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
    messageView.setGravity(Gravity.CENTER);
    // The event is recorded as soon as the dialog is shown, whatever the user then answers.
    StatisticProcessor.recordCachedEvent(this.activity, "012903");
  }
}
