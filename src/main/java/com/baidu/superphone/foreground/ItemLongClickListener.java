package com.baidu.superphone.foreground;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.superphone.R;
import com.baidu.superphone.statistic.StatisticProcessor;

/**
 * A long press on a list row asks for confirmation before deleting that one record.
 */
class ItemLongClickListener
  implements AdapterView.OnItemLongClickListener
{
  final MarkRecordActivity activity;

  ItemLongClickListener(MarkRecordActivity paramMarkRecordActivity)
  {
    this.activity = paramMarkRecordActivity;
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // The header row cannot be deleted
    if (paramView != this.activity.headerView)
    {
      Object localObject = new ContextThemeWrapper(this.activity, android.R.style.Theme_Holo_Light_Dialog);
      AlertDialog.Builder localBuilder = new AlertDialog.Builder((Context)localObject).setInverseBackgroundForced(true).setMessage(R.string.markrecord_deleteone_msg);
      // paramLong is the adapter's row id and is passed on as the id to delete.
      localObject = new DeleteOneConfirmListener(this, paramView, paramLong);
      AlertDialog localAlertDialog = localBuilder.setPositiveButton(R.string.ok, (DialogInterface.OnClickListener)localObject).setNegativeButton(R.string.cancel, new CancelClickListener(this)).create();
      localAlertDialog.show();
      // The message view only exists after show(), so centering must come after it; 17 is
      // Gravity.CENTER.
      localObject = (TextView)localAlertDialog.findViewById(android.R.id.message);
      ((TextView)localObject).setGravity(17);
      StatisticProcessor.recordCachedEvent(this.activity, "012901");
    }
    // Always returns true, so the long press is consumed even on the header.
    return true;
  }
}
