/*
 * Keeps the header's record count in step with the list: on each data set change it writes the
 * cursor's current row count into the header's count view, then asks the header to lay out and
 * redraw.
 */
package com.baidu.superphone.foreground;

import android.database.DataSetObserver;
import android.widget.TextView;

import com.baidu.superphone.R;

class RecordCountObserver extends DataSetObserver
{
  final MarkRecordActivity activity;

  RecordCountObserver(MarkRecordActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onChanged()
  {
    super.onChanged();
    if (this.activity.headerView != null)
    {
      TextView countView = (TextView)this.activity.headerView.findViewById(R.id.header_markrecord_number);
      if (countView != null)
        countView.setText(String.valueOf(this.activity.cursor.getCount()));
      this.activity.headerView.requestLayout();
      this.activity.headerView.invalidate();
    }
  }
}
