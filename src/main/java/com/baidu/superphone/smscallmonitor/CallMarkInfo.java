/*
 * Holds the lookup result for one number (tag, yellow-page name, count and number) and converts it
 * to and from a JSON string; BlackWhiteListCallback stores the toJson form in AppPreferences, and
 * the String constructor parses that form.
 */
package com.baidu.superphone.smscallmonitor;

import android.text.TextUtils;

import org.json.JSONObject;

public class CallMarkInfo {
	private String tag;
	private String yellow;
	private int count;
	private String number;

	public CallMarkInfo(){
		reset();
	}

	/**
	 * Empty or unparsable input gives the reset state; a missing count key gives -1, and missing
	 * text keys give empty strings.
	 */
	public CallMarkInfo(String markInfo){
		if (!TextUtils.isEmpty(markInfo)){
			try {
				JSONObject json = new JSONObject(markInfo);
				tag = json.optString("tag");
				yellow = json.optString("yellow");
				number = json.optString("number");
				count = json.optInt("count",-1);
			} catch (Exception e){
				reset();
			}
		} else {
			reset();
		}
	}
	
	/**
	 * The reset state is count -1 and all three strings empty.
	 */
	private void reset(){
		count = -1;
		number = "";
		yellow = "";
		tag = "";
	}

	public String getNumber() {
		return number;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getYellow() {
		return yellow;
	}

	public void setYellow(String yellow) {
		this.yellow = yellow;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Null or empty fields are written as empty strings, so the output never holds JSON null; if
	 * building fails, an empty string is returned.
	 */
	public String toJson() {
		JSONObject json = null;
		String tagStr = "";
		if (!TextUtils.isEmpty(getTag())) {
			tagStr = getTag();
		}
		String yellowStr = "";
		if (!TextUtils.isEmpty(getYellow())) {
			yellowStr = getYellow();
		}
		String numberStr = "";
		if (!TextUtils.isEmpty(getNumber())) {
			numberStr = getNumber();
		}
		String jsonStr = "";
		try {
			json = new JSONObject();
			json.put("tag", tagStr);
			json.put("yellow", yellowStr);
			json.put("count", getCount());
			json.put("number", numberStr);
			jsonStr = json.toString();
		} catch (Exception e) {
		}
		return jsonStr;
	}

}
