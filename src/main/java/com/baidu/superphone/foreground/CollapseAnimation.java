package com.baidu.superphone.foreground;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Shrinks a view's height linearly from initialHeight to zero over the animation.
 */
class CollapseAnimation extends Animation
{
  final MarkRecordActivity activity;
  final int initialHeight;
  final View view;

  CollapseAnimation(MarkRecordActivity paramMarkRecordActivity, View paramView, int paramInt)
  {
    this.activity = paramMarkRecordActivity;
    this.view = paramView;
    this.initialHeight = paramInt;
  }

  @Override
  protected void applyTransformation(float paramFloat, Transformation paramTransformation)
  {
    // On the final frame the view is set to GONE instead of being left at height 0.
    if (paramFloat == 1.0F)
    {
      this.view.setVisibility(8);
      return;
    }
    // E.g. initialHeight 120 at time 0.25 gives 120 - 30 = 90.
    this.view.getLayoutParams().height = (this.initialHeight - (int)(paramFloat * this.initialHeight));
    this.view.requestLayout();
  }

  @Override
  public boolean willChangeBounds()
  {
    return true;
  }
}
