/*
 * Shared parser, created on the first getInstance call, that turns a check reply into an
 * UpdateInfo.
 */
package com.baidu.superphone.update;

import javax.xml.parsers.DocumentBuilder;

import org.json.JSONObject;

/**
 * 版本升级信息解析器：将服务器返回的JSON数据转换成UpdateInfo
 */
public final class UpdateInfoParser {

	private static final boolean debug = DebugConfig.debug && true;
	private static UpdateInfoParser instance = null;
	private DocumentBuilder documentBuilder = null;

	private UpdateInfoParser() {
	}

	public static UpdateInfoParser getInstance() {
		if (null == instance) {
			instance = new UpdateInfoParser();
		}
		return instance;
	}

	/**
	 * 解析更新包内容
	 *
	 * @param json 服务器返回的JSON数据
	 */
	public UpdateInfo parseUpdateInfo(JSONObject json) {
		// Without an "update" object the result is null, which notifyUpdateInfo reports as no
		// update found.
		JSONObject jupdate = json.optJSONObject("update");
		if (null == jupdate) {
			return null;
		} else {
			UpdateInfo updateInfo = new UpdateInfo();
			// A missing version gives 0; a missing description or link gives optString's empty
			// default.
			updateInfo.setVersionCode(jupdate.optInt("version", 0));
			updateInfo.setDescription(jupdate.optString("description"));
			// Only exactly 1 marks the update as forced, so "isforce":2 or a missing key means
			// optional.
			updateInfo.setForceUpgrade(jupdate.optInt("isforce", 0) == 0x01);
			updateInfo.setUpdateUrl(jupdate.optString("updateurl_link"));
			return updateInfo;
		}
	}
}
