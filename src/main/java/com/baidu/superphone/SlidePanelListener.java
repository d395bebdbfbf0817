package com.baidu.superphone;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.baidu.superphone.foreground.OnToggleListener;

/**
 * 下滑距离修改图标旋转动画
 */
class SlidePanelListener implements OnToggleListener {

    final SuperPhoneActivity activity;

    SlidePanelListener(SuperPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onToggle(int dy, boolean smooth) {
        // Stretches the spring view by the drag distance. For example, a base of 120 and dy 40
        // give a height of 160.
        ViewGroup.LayoutParams lp = activity.tanhuangView.getLayoutParams();
        // 0 means the base height has not been captured yet; it is captured from the first call.
        if (activity.tanhuangHeight == 0) {
            activity.tanhuangHeight = lp.height;
        }
        lp.height = activity.tanhuangHeight + dy;
        activity.tanhuangView.setLayoutParams(lp);
        // A smooth return to dy 0 means the panel is back at rest. The hot widget flips to the
        // next bubbles and the head icon wobbles.
        if (dy == 0 && smooth) {
            if (activity.hotWidget != null) {
                activity.hotWidget.flipBubbles();
                activity.markGuideShown(false);
            }

            // 设置动画的旋转中心
            Animation anim = new RotateAnimation(0f, 90f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            // Three reversing repeats give four 300 ms runs, 0→90→0→90→0 degrees. The icon ends
            // upright after 1200 ms.
            anim.setDuration(300);// 设置动画的播放时长
            anim.setRepeatCount(3);// 设置动画的播放重复次数
            anim.setRepeatMode(Animation.REVERSE);// 设置方向
            activity.phoneHeadIcon.startAnimation(anim);// 开始动画
        }
    }
}
