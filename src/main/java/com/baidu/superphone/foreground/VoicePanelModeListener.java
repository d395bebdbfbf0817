/*
 * Keeps the settings screen's voice panel label in step with its preference. When
 * setting_voice_panel_mode changes, the listener reads the mode's display name and shows it.
 * Changes to any other key are ignored.
 */
package com.baidu.superphone.foreground;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.superphone.fragment.operation.VoicePanelSetting;

class VoicePanelModeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	final SuperPhoneSettingActivity owner;

	VoicePanelModeListener(SuperPhoneSettingActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Context context = owner.getApplicationContext();
		if ("setting_voice_panel_mode".equals(key)) {
			String voicePanelName = VoicePanelSetting.getModeName(context);
			owner.voicePanelText.setText(voicePanelName);
		}
	}
}
