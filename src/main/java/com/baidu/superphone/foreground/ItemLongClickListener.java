package com.baidu.superphone.foreground;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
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

  ItemLongClickListener(MarkRecordActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
  {
    // The header row cannot be deleted
    if (view != this.activity.headerView)
    {
      ContextThemeWrapper themedContext = new ContextThemeWrapper(this.activity, android.R.style.Theme_Holo_Light_Dialog);
      AlertDialog.Builder builder = new AlertDialog.Builder(themedContext).setInverseBackgroundForced(true).setMessage(R.string.markrecord_deleteone_msg);
      // id is the adapter's row id and is passed on as the id to delete.
      DialogInterface.OnClickListener confirmListener = new DeleteOneConfirmListener(this, view, id);
      AlertDialog dialog = builder.setPositiveButton(R.string.ok, confirmListener).setNegativeButton(R.string.cancel, new CancelClickListener(this)).create();
      dialog.show();
      // The message view only exists after show(), so centering must come after it.
      TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
      messageView.setGravity(Gravity.CENTER);
      StatisticProcessor.recordCachedEvent(this.activity, "012901");
    }
    // Always returns true, so the long press is consumed even on the header.
    return true;
  }
}
