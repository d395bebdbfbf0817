/*
 * Turns a menu row position into the screen it opens: 0 settings, 1 mark records, 2 feedback, 3
 * about. A position outside 0 to 3 matches no case and the click does nothing, so adding a menu
 * entry also needs a case here.
 */
package com.baidu.superphone;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.superphone.foreground.AboutActivity;
import com.baidu.superphone.foreground.FeedbackActivity;
import com.baidu.superphone.foreground.MarkRecordActivity;
import com.baidu.superphone.foreground.SuperPhoneSettingActivity;

/**
 * 菜单项点击：按R.array.phone_menu的顺序打开设置、标记记录、意见反馈、关于
 */
class MenuItemClickListener implements AdapterView.OnItemClickListener {

    final SuperPhoneActivity activity;

    MenuItemClickListener(SuperPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Switches on the row position, not the id, so reordering the menu entries changes which
        // screen each row opens.
        switch (position) {
            case 0:
                // Settings, feedback and about open with the default window transition; only the
                // mark-record screen overrides it.
                activity.startActivity(new Intent(activity, SuperPhoneSettingActivity.class));
                break;
            case 1:
                activity.startActivity(new Intent(activity, MarkRecordActivity.class));
                // The mark-record screen slides out downwards when closed, so it slides in upwards.
                activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay_in);
                break;
            case 2:
                activity.startActivity(new Intent(activity, FeedbackActivity.class));
                break;
            case 3:
                activity.startActivity(new Intent(activity, AboutActivity.class));
                break;
        }
    }
}
