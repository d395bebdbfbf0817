/*
 * Receives location fixes and copies the located city code into the activity's actualCityId; a
 * null location is ignored. When the user has no selected city yet and the fix carries a code, the
 * located city becomes the selected one, both in the activity and in AppPreferences.
 */
package com.baidu.superphone;

import android.text.TextUtils;

import com.baidu.superphone.location.LocationInfo;
import com.baidu.superphone.location.LocationListener;

class LocationUpdateListener implements LocationListener {

    final SuperPhoneActivity activity;

    LocationUpdateListener(SuperPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocation(LocationInfo location) {
        if (location != null) {
            // Overwritten on every non-null fix, even when the code is empty.
            activity.actualCityId = location.cityCode;
            // 如果没有用户之前用户选择的城市，默认把定位到的城市作为当前默认城市
            if (TextUtils.isEmpty(activity.queryCityId) && !TextUtils.isEmpty(activity.actualCityId)) {
                activity.queryCityId = activity.actualCityId;
                activity.selectCityName = location.city;
                AppPreferences.getInstance(activity.getApplicationContext())
                        .setUserSelectCityCode(activity.queryCityId);
                AppPreferences.getInstance(activity.getApplicationContext())
                        .setUserSelectCityName(activity.selectCityName);
            }
        }
    }
}
