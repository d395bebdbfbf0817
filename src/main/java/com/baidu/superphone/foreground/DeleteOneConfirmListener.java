/*
 * Handles OK in the delete-one dialog: it reaches the activity through the long-click listener
 * that built the dialog, asks it to animate removal of the given row by its id, then records a
 * statistics event.
 */
package com.baidu.superphone.foreground;

import android.content.DialogInterface;
import android.view.View;

import com.baidu.superphone.statistic.StatisticProcessor;

class DeleteOneConfirmListener
  implements DialogInterface.OnClickListener
{
  final ItemLongClickListener owner;
  final View view;
  final long id;

  DeleteOneConfirmListener(ItemLongClickListener owner, View view, long id)
  {
    this.owner = owner;
    this.view = view;
    this.id = id;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    this.owner.activity.animateRemove(this.view, this.id);
    StatisticProcessor.recordCachedEvent(this.owner.activity, "012902");
  }
}
