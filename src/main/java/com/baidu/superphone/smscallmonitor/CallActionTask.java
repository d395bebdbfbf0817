/*
 * Handles one intent sent to CallMonitorService, choosing by its action string to show or dismiss
 * the incoming-call popup, store a user mark, schedule the mark dialog or update the latest missed
 * call id. View work is not done here: the task posts messages to the service's messageHandler (0
 * show, 1 dismiss, 1000 open MarkCallActivity), which CallMonitorHandler handles. For unfamiliar
 * callers it also passes a BlackWhiteListCallback that can later post message 2 with the looked-up
 * tag.
 */
package com.baidu.superphone.smscallmonitor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.superphone.AppPreferences;
import com.baidu.superphone.R;
import com.baidu.superphone.database.DatabaseAccess;
import com.baidu.superphone.database.models.MarkRecord;
import com.baidu.superphone.database.models.MarkRecordDao;
import com.baidu.superphone.utils.ConnectionChecker;
import com.baidu.superphone.utils.Logger;
import com.baidu.superphone.utils.TelephoneUtil;

import java.util.List;

class CallActionTask implements Runnable {
	final CallMonitorService service;
	final Intent intent;

	CallActionTask(CallMonitorService service, Intent intent) {
		this.service = service;
		this.intent = intent;
	}

	// 用于处理CallMonitorService收到的各种action
	@Override
	public void run() {
		String action = intent.getAction();
		// equals is called on the action, so the intent must carry one; actions not listed below
		// do nothing.
		if (action.equals("com.baidu.superphone.SHOW_INCOMING_PHONE_INFO")) {
			// This action needs an extras bundle on the intent, since getExtras() is used
			// directly.
			String number = intent.getExtras().getString("number");
			if (!TextUtils.isEmpty(number)) {
				String loc = PhoneNumberLocDatabase.getLocation(service, number);
				int isFamiliar;
				String tagStr = null;
				int callType = intent.getExtras().getInt("callType", 0);
				Logger.debug("CallMonitorService", "PhoneNumberLocService number:" + number
					+ ", locationName:" + loc + ", callType:" + callType);
				// A caller is familiar (1) when a contact name is found for the number, otherwise
				// 0; only unfamiliar numbers get the local mark lookup and the remote lookup
				// below.
				isFamiliar = TextUtils.isEmpty(TelephoneUtil.getContactName(service, number)) ? 0 : 1;
				Logger.debug("CallMonitorService", "isFamiliar check ok!");
				if (isFamiliar == 0) {
					List<MarkRecord> markRecords = new DatabaseAccess(service).getSession("superphone-db").getMarkRecordDao()
							.queryBuilder().where(MarkRecordDao.Properties.Number.eq(number)).list();
					if (markRecords != null && markRecords.size() > 0) {
						// When several mark records match, only the first one's name becomes the
						// tag.
						tagStr = markRecords.get(0).getName();
					}
					Logger.debug("CallMonitorService", "MarkRecordDao check ok!");
				}
				Message phoneLocMessage = service.messageHandler.obtainMessage(0);
				Bundle locBundle = new Bundle();
				locBundle.putString("loc", loc);
				locBundle.putString("tag",tagStr);
				locBundle.putInt("isFamiliar", isFamiliar);
				phoneLocMessage.setData(locBundle);
				// Drops any pending dismiss so that it cannot hide the popup about to be shown. With
				// only the missed-call popup on, the lookup below still runs to fill the cache.
				service.messageHandler.removeMessages(1);
				if (AppPreferences.getInstance(service).isCallingInPopup()) {
					service.messageHandler.sendMessageDelayed(phoneLocMessage, 0);
				}
				Logger.debug("CallMonitorService", "sendMessageDelayed check ok!");
				// callType 1 schedules an automatic dismiss 5 seconds (5 * 1000 ms) later;
				// CallStateListener sends callType 0, so ringing calls are not timed out this way.
				if (callType == 1) {
					service.messageHandler.sendEmptyMessageDelayed(1, 5 * 1000);
				}
				if (isFamiliar == 0){
					int operatorIndex = ConnectionChecker.getOperatorIndex(service);
					String operatorName = "";
					// -1 means no operator index, and the operator name is then sent empty.
					// Otherwise operatorIndex indexes operator_name_list.
					if(operatorIndex != -1){
						operatorName = service.getResources().getStringArray(R.array.operator_name_list)[operatorIndex];
					}
					String os = "124";
					String appid = "1002";
					String clientver = "1";
			        // The os, appid and clientver values are fixed strings; a
			        // BlackWhiteListCallback bound to this task and number is passed along.
			        com.baidu.voicerecognition.android.c.a(number, "", appid, clientver, new BlackWhiteListCallback(this, number), service, os, operatorName, loc);
				}
			}
		} else if (action.equals("com.baidu.superphone.DISMISS_INCOMING_PHONE_INFO")) {
			// A queued show message is removed first, so a show posted earlier cannot reopen the
			// popup after this dismiss.
			service.messageHandler.removeMessages(0);
			service.messageHandler.sendEmptyMessage(1);
		} else if ("com.baidu.superphone.ACTION_START_SERVICE_TO_MARK_CALL".equals(action)) {
			String number = intent.getStringExtra("number");
			String tag = intent.getStringExtra("tag");
			// Both number and tag must be non-empty; otherwise the request is only logged.
			if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(number)) {
				service.markNumber(number,tag);
			} else {
				Logger.debug("CallMonitorService", "TextUtils.isEmpty(tag) || TextUtils.isEmpty(number)");
			}
			
		} else if ("com.baidu.superphone.SHOW_MARK_PHONE_DLG".equals(action)){
			String number = intent.getStringExtra("number"); 		
			if (!TextUtils.isEmpty(number)) {
					
				List<MarkRecord> markRecords = new DatabaseAccess(service).getSession("superphone-db").getMarkRecordDao()
						.queryBuilder().where(MarkRecordDao.Properties.Number.eq(number)).list();
				// A number that already has a mark record, or that belongs to a contact, gets no
				// dialog.
				if (markRecords != null && markRecords.size() != 0) {
				} else {
					if (TextUtils.isEmpty(TelephoneUtil.getContactName(service, number))){
						Message markCallMsg = new Message();
						markCallMsg.what = 1000;
						markCallMsg.obj = number;
						// Message 1000 makes CallMonitorHandler open MarkCallActivity for this
						// number 1.5 seconds later.
						service.messageHandler.sendMessageDelayed(markCallMsg, 1500);
					}
				}					
							
			}
		}else if ("com.baidu.superphone.SET_MISSED_CALL_LATEST_ID".equals(action)){
			service.updateLastMissedCall();
		}
	}
}
