/*
 * Turns a server reply for one phone number into a CallMarkInfo, caches its JSON in AppPreferences
 * and, when the calling-in popup is on, posts it to the service's handler as message 2 so the
 * popup's tag line is updated. CallActionTask creates one of these for each unfamiliar incoming
 * number.
 */
package com.baidu.superphone.smscallmonitor;

import android.os.Message;
import android.text.TextUtils;

import com.baidu.superphone.AppPreferences;
import com.baidu.superphone.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BlackWhiteListCallback implements com.baidu.voicerecognition.android.h {
	final CallActionTask owner;
	final String number;
	  BlackWhiteListCallback(CallActionTask owner, String number) {
			this.owner = owner;
		this.number = number;
	}

	/**
	 * Only logs; the cache and the popup are left untouched.
	 */
	@Override
	public void a() {
		Logger.info("CallMonitorService", "get black-white data from server failed!");
	}

	@Override
	public void a(JSONObject bwData) {
		Logger.info("CallMonitorService", "black-white list result from:" + bwData);
		// These defaults are kept when the reply has nothing usable, so a reply without a "yi"
		// object is cached with count 0 and empty strings, not the -1 of a fresh CallMarkInfo.
		int count = 0;
		String category = "";
		String yellowPageName = "";
		
		if (bwData != null) {
		    try {
		        JSONObject command = new JSONObject(bwData.getString("command_str"));
		        JSONArray commandList = command.getJSONArray("commandlist");
		        // Each "search" entry is read in order, and later entries overwrite earlier
		        // values; within one entry a non-empty aladdin name replaces the poi name.
		        for (int i = 0; i < commandList.length(); i++) {
		            JSONObject commandEntry = commandList.getJSONObject(i);
		            if ("search".equals(commandEntry.getString("commandtype"))) {
		                JSONObject answer = commandEntry.getJSONObject("commandcontent").getJSONObject("formatted");
		                JSONObject lbsResult = answer.optJSONObject("lbs");
		                if(lbsResult != null){
			                JSONObject poiResult = lbsResult.optJSONObject("poi");
			                if (poiResult != null) {
				                String name = poiResult.optString("name");
				                if (!TextUtils.isEmpty(name)) {
				                    yellowPageName = name;
				                    Logger.info("CallMonitorService", "optString poi name = " + name);
				                }
			                }
			                JSONObject aladinResult = lbsResult.optJSONObject("aladdin");
			                if (aladinResult != null) {
				                String name = aladinResult.optString("name");
				                if (!TextUtils.isEmpty(name)) {
				                    yellowPageName = name;
				                    Logger.info("CallMonitorService", "optString aladin name = " + name);
				                }
			                }
		                }
		                JSONObject blackResult = answer.optJSONObject("yi");
		                // The "yi" object counts only if NumberLocator accepts its text; otherwise
		                // category and count keep their defaults.
		                if (blackResult != null && new NumberLocator(owner.service).isValidResult(blackResult.toString())) {
		                    category = blackResult.optString("category");
		                    count = blackResult.optInt("cnt");
		                    Logger.info("CallMonitorService", "optString blackList = " + category + " count = " + count);
		                }
		            }
		        }
		    } catch (JSONException e) {
		        // A parse error stops the loop, but whatever was read before it is still cached
		        // and sent below.
		        e.printStackTrace();
		    }
		
			CallMarkInfo markInfo = new CallMarkInfo();
			markInfo.setNumber(number);
			markInfo.setCount(count);
			markInfo.setTag(category);
			markInfo.setYellow(yellowPageName);
			
			// This is cached whether or not the popup is enabled.
			AppPreferences.getInstance(owner.service).setCachedInfoFromServer(markInfo.toJson());
			
			if (AppPreferences.getInstance(owner.service).isCallingInPopup()){
				Message message = owner.service.messageHandler
						.obtainMessage(2);
				if(markInfo != null) {
					message.obj = markInfo;
				}
				owner.service.messageHandler.sendMessage(message);
			}
		}
	}
}
