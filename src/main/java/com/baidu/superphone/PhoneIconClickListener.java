/*
 * On a tap of the header icon, shows and replays the glow animation, flips the hot bubbles, closes
 * the icon guide if it is open, and calls markGuideShown with false.
 */
package com.baidu.superphone;

import android.view.View;

/**
 * 点击头部图标：图标发光，刷新热门气泡，关闭图标说明
 */
class PhoneIconClickListener implements View.OnClickListener {

    final SuperPhoneActivity activity;

    PhoneIconClickListener(SuperPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.phoneHeadIconLight.setVisibility(View.VISIBLE);
        // The light is a one-shot frame animation, so it is rewound before each start.
        activity.animationDrawable.stop();
        activity.animationDrawable.start();
        activity.hotWidget.flipBubbles();
        // The guide popup may never have been created, so it is null-checked before isShowing is
        // asked.
        if (activity.iconGuidePopup != null && activity.iconGuidePopup.isShowing()) {
            activity.iconGuidePopup.dismiss();
        }
        activity.markGuideShown(false);
    }
}
