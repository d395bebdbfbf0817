/*
 * Forwards the end of an animation to MissedCallActivity.updateView, so the activity refreshes its
 * view once the animation finishes; start and repeat events are ignored.
 */
package com.baidu.superphone.smscallmonitor;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener
{
	final MissedCallActivity activity;
	 AnimationEndListener(MissedCallActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		activity.updateView();	
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
						
	}
	@Override
	public void onAnimationStart(Animation animation) {		
	}
}
