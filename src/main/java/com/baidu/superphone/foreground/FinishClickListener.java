package com.baidu.superphone.foreground;

import android.view.View;

import com.baidu.superphone.R;

class FinishClickListener
  implements View.OnClickListener
{
  final MarkRecordActivity activity;

  FinishClickListener(MarkRecordActivity paramMarkRecordActivity)
  {
    this.activity = paramMarkRecordActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    this.activity.finish();
    // Must follow finish() so the close uses the slide-down transition.
    this.activity.overridePendingTransition(R.anim.stay_in, R.anim.slide_out_down);
  }
}
