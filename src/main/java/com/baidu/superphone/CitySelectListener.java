/*
 * Dialog button handler that saves the chosen city name and code to AppPreferences. It also copies
 * them into the activity's selectCityName and queryCityId, so the choice applies now and after
 * restart; which button was pressed is not checked.
 */
package com.baidu.superphone;

import android.content.DialogInterface;

class CitySelectListener implements DialogInterface.OnClickListener {

    final SuperPhoneActivity activity;
    final String cityName;
    final String cityCode;

    CitySelectListener(SuperPhoneActivity activity, String cityName, String cityCode) {
        this.activity = activity;
        this.cityName = cityName;
        this.cityCode = cityCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppPreferences.getInstance(activity.getApplicationContext()).setUserSelectCityName(cityName);
        AppPreferences.getInstance(activity.getApplicationContext()).setUserSelectCityCode(cityCode);
        activity.queryCityId = cityCode;
        activity.selectCityName = cityName;
    }
}
