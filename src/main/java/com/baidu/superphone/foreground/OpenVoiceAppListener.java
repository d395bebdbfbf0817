/*
 * Dialog button handler that opens a fixed web address through an ACTION_VIEW intent;
 * startActivity throws if no installed app handles it.
 */
package com.baidu.superphone.foreground;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenVoiceAppListener implements DialogInterface.OnClickListener {
	final SuperPhoneSettingActivity owner;

	OpenVoiceAppListener(SuperPhoneSettingActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Uri uri = Uri.parse("http://m.appmarket.example/app?action=content#docid=4676841&f=voiceapp");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		owner.startActivity(intent);
	}

}
