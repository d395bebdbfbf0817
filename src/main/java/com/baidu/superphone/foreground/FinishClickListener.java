/*
 * Closes the mark record screen on click and replaces the default exit transition with the stay_in
 * and slide_out_down animations, set right after finish() so they apply to this close.
 */
package com.baidu.superphone.foreground;

import android.view.View;

import com.baidu.superphone.R;

class FinishClickListener
  implements View.OnClickListener
{
  final MarkRecordActivity activity;

  FinishClickListener(MarkRecordActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View v)
  {
    this.activity.finish();
    this.activity.overridePendingTransition(R.anim.stay_in, R.anim.slide_out_down);
  }
}
