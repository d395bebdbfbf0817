/*
 * Receives location results and sends them two ways: a non-null LocationInfo is copied by
 * buildSpeechInfo and passed to a_2.a, and its city code and name fill the user's selected city in
 * AppPreferences. The city is written only while the stored code is the empty string, so a city
 * already chosen is never overwritten.
 */
package com.baidu.superphone.location;

import android.content.Context;

import com.baidu.android.speech.a_2;
import com.baidu.android.speech.g;
import com.baidu.superphone.AppPreferences;

/**
 * handle location info
 */
public class LocationHandler implements LocationListener {

    private Context context;

    public LocationHandler(Context context) {
        this.context = context;
    }

    /**
     * Passes each of the eleven LocationInfo fields to a new g, one call per field, and returns
     * it.
     */
    private g buildSpeechInfo(Context context, LocationInfo info) {
        g speechInfo = new g();
        speechInfo.a(info.addressStr);
        speechInfo.b(info.city);
        speechInfo.c(info.cityCode);
        speechInfo.d(info.district);
        speechInfo.a(info.latitude);
        speechInfo.b(info.longitude);
        speechInfo.e(info.province);
        speechInfo.c(info.radius);
        speechInfo.f(info.street);
        speechInfo.g(info.streetNo);
        speechInfo.a(info.time);
        return speechInfo;
    }

    @Override
    public void onLocation(LocationInfo info) {
        // pass the location to the speech service
        if (info != null) {
            a_2.a(buildSpeechInfo(context, info));
        }

        // update user selected city
        AppPreferences appPrefs = AppPreferences.getInstance(context);
        // only update when the select city info is empty
        if ("".equals(appPrefs.getUserSelectCityCode()) && info != null
                && info.cityCode != null) {
            // A null city is stored as an empty name, so the name is always written together with
            // the code.
            appPrefs.setUserSelectCityCode(info.cityCode);
            appPrefs.setUserSelectCityName(info.city == null ? "" : info.city);
        }
    }

}
