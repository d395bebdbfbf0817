/*
 * Carries out the UI side of CallMonitorService's work by switching on msg.what: 0 shows the
 * popup, 1 dismisses it, 2 updates its tag, 4 shows a mark-success toast, 5 opens
 * MissedCallActivity and 1000 opens MarkCallActivity; other codes are ignored.
 */
package com.baidu.superphone.smscallmonitor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.superphone.R;

class CallMonitorHandler extends Handler {
	final CallMonitorService service;
	CallMonitorHandler(CallMonitorService service){
		this.service =service;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			service.phoneInfoWindow.dismiss();
			break;
		case 0:
			String location = null;
			String tagStr = null;
			// Without a data bundle, the popup is shown with null location and tag and with
			// isFamiliar 0.
			int isFamiliar = 0;
			Bundle bundle = msg.getData();
			if (bundle != null) {
				location = bundle.getString("loc");
				tagStr = bundle.getString("tag");
				isFamiliar = bundle.getInt("isFamiliar");
			}
			service.phoneInfoWindow.showPhoneLocView(location,tagStr, isFamiliar);
			break;
		case 2:
			// Only a CallMarkInfo payload is applied; any other obj is dropped.
			if (msg.obj != null && msg.obj instanceof CallMarkInfo) {
				CallMarkInfo markInfo =(CallMarkInfo)msg.obj;
				service.phoneInfoWindow.updateTagInfo(markInfo.getTag(), markInfo.getCount(), markInfo.getYellow());
			}
			break;
		case 4:
			Toast.makeText(service, R.string.mark_call_success,
					Toast.LENGTH_LONG).show();
			break;
		case 5:
			if (msg.obj != null && msg.obj instanceof MissedCallInfo){
				Intent intent = new Intent(service, MissedCallActivity.class);
				// NEW_TASK is required because a Service, not an Activity, starts these screens.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("info", (MissedCallInfo)msg.obj);
				service.startActivity(intent);
			}
			break;
		case 1000:
			if (msg.obj != null){
				Intent intent = new Intent(service, MarkCallActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("number", (String)msg.obj);
				service.startActivity(intent);
				
			}
			break;
		default:
			break;
		}
	}
}
