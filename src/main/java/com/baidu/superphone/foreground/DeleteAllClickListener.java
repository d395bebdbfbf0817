package com.baidu.superphone.foreground;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.baidu.superphone.R;
import com.baidu.superphone.statistic.StatisticProcessor;

/**
 * Asks for confirmation before clearing all records; the clear runs in RecordClearConfirmListener.
 */
class DeleteAllClickListener
  implements View.OnClickListener
{
  final MarkRecordActivity activity;

  DeleteAllClickListener(MarkRecordActivity paramMarkRecordActivity)
  {
    this.activity = paramMarkRecordActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    Object localObject = new ContextThemeWrapper(this.activity, android.R.style.Theme_Holo_Light_Dialog);
    AlertDialog.Builder localBuilder = new AlertDialog.Builder((Context)localObject).setInverseBackgroundForced(true).setMessage(R.string.markrecord_deleteall_msg);
    localObject = new RecordClearConfirmListener(this);
    AlertDialog localAlertDialog = localBuilder.setPositiveButton(R.string.ok, (DialogInterface.OnClickListener)localObject).setNegativeButton(R.string.cancel, new CancelClickListener2(this)).create();
    localAlertDialog.show();
    // Looked up after show() because the dialog builds its views then; gravity 17 centers the
    // message text.
    localObject = (TextView)localAlertDialog.findViewById(android.R.id.message);
    ((TextView)localObject).setGravity(17);
    StatisticProcessor.recordCachedEvent(this.activity, "012903");
  }
}
