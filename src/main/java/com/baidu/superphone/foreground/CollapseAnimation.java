/*
 * Shrinks a view's layout height linearly from a given starting height to zero as the animation
 * runs, then sets the view to GONE at the very end.
 */
package com.baidu.superphone.foreground;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class CollapseAnimation extends Animation
{
  final MarkRecordActivity activity;
  final int initialHeight;
  final View view;

  CollapseAnimation(MarkRecordActivity activity, View view, int initialHeight)
  {
    this.activity = activity;
    this.view = view;
    this.initialHeight = initialHeight;
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t)
  {
    if (interpolatedTime == 1.0F)
    {
      this.view.setVisibility(View.GONE);
      return;
    }
    // Height falls linearly: with initialHeight 120 and interpolatedTime 0.25 the view is set to
    // 120 - 30 = 90 pixels, and requestLayout makes the parent apply it.
    this.view.getLayoutParams().height = (this.initialHeight - (int)(interpolatedTime * this.initialHeight));
    this.view.requestLayout();
  }

  @Override
  public boolean willChangeBounds()
  {
    return true;
  }
}
