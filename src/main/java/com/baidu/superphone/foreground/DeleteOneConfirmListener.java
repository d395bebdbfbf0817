package com.baidu.superphone.foreground;

import android.content.DialogInterface;
import android.view.View;

import com.baidu.superphone.statistic.StatisticProcessor;

/**
 * Positive button of the dialog that deletes a single record.
 */
class DeleteOneConfirmListener
  implements DialogInterface.OnClickListener
{
  final ItemLongClickListener owner;
  final View view;
  final long id;

  DeleteOneConfirmListener(ItemLongClickListener paramItemLongClickListener, View paramView, long paramLong)
  {
    this.owner = paramItemLongClickListener;
    this.view = paramView;
    this.id = paramLong;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Removal goes through the activity with the long-pressed view and its row id.
    this.owner.activity.animateRemove(this.view, this.id);
    StatisticProcessor.recordCachedEvent(this.owner.activity, "012902");
  }
}
