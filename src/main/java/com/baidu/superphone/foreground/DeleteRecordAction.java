/*
 * Runs once a row's removal animation ends: deletes the record by its id, requeries the cursor and
 * notifies the adapter so the list redraws without that row, then flags the row's view holder.
 */
package com.baidu.superphone.foreground;

import android.view.View;
import android.view.animation.Animation;

class DeleteRecordAction
  implements Animation.AnimationListener
{
  final MarkRecordActivity activity;
  final long recordId;
  final View itemView;

  DeleteRecordAction(MarkRecordActivity activity, long recordId, View itemView)
  {
    this.activity = activity;
    this.recordId = recordId;
    this.itemView = itemView;
  }

  @Override
  public void onAnimationEnd(Animation animation)
  {
    // Each activity field is null-checked on its own, so a missing DAO skips the delete but the
    // cursor and adapter still refresh.
    if (this.activity.recordDao != null)
      this.activity.recordDao.deleteByKey(this.recordId);
    if (this.activity.cursor != null)
      this.activity.cursor.requery();
    if (this.activity.adapter != null)
      this.activity.adapter.notifyDataSetChanged();
    ((MarkRecordViewHolder)this.itemView.getTag()).checked = true;
  }

  @Override
  public void onAnimationRepeat(Animation animation)
  {
  }

  @Override
  public void onAnimationStart(Animation animation)
  {
  }
}
