/*
 * Turns telephony state changes into intents for CallMonitorService: ringing asks it to show
 * caller info, and going off-hook after ringing or returning to idle asks it to dismiss. An
 * answered incoming call may also request the mark dialog. The listener keeps the ringing number
 * and the times of the last ring and off-hook between callbacks, and on idle it stores a JSON
 * record of whether the call ended soon after ringing.
 */
package com.baidu.superphone.smscallmonitor;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.superphone.AppPreferences;
import com.baidu.superphone.utils.Logger;

import org.json.JSONObject;

public class CallStateListener extends PhoneStateListener {
	private String incomingNumber;
	/**
	 * Set only by RINGING, so outgoing calls go off-hook without it and trigger neither the
	 * off-hook dismiss nor the mark dialog.
	 */
	private boolean ringing = false;
	private Context context;
	private final String logTag = "HandlePhoneStateListener";
	private long lastRingTime;
	private long lastOffhookTime;

	public CallStateListener(Context context) {
		this.context = context;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		Logger.debug(logTag, "  onCallStateChanged:" + incomingNumber
				+ ", state=" + state);
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			Logger.debug(logTag, " 手机空闲起来了");
			String data = "";
			JSONObject json = new JSONObject();
			try{
				json.put("time", System.currentTimeMillis());
				json.put("number", this.incomingNumber);
				// isOnceRing is 1 when idle comes within 3000 ms of the last ring (a ring at t and
				// idle at t+2500 gives 1), otherwise -1; after the reset below sets lastRingTime
				// to 0, an idle with no ring also gives -1.
				if (System.currentTimeMillis() - lastRingTime < 3000) {
					json.put("isOnceRing",1);
				} else {
					json.put("isOnceRing",-1);
				}
				data = json.toString();
			} catch (Exception e) {

			}
			AppPreferences.getInstance(context).setCachedIsOnceRing(data);
			
			// The mark dialog is requested only for an incoming call that was answered (off-hook
			// after ringing), and only when that popup is enabled.
			if (!TextUtils.isEmpty(this.incomingNumber) && ringing && lastOffhookTime > 0
					&& AppPreferences.getInstance(context).isAnswerCallPopup()){
				Logger.debug(logTag, "CallMonitorService.ACTION_SHOW_MARK_PHONE_DLG");
				context.startService(new Intent(context, CallMonitorService.class)
				.setAction("com.baidu.superphone.SHOW_MARK_PHONE_DLG")
				.putExtra("number", this.incomingNumber));
			}
			this.incomingNumber = "";
			lastRingTime = 0;
			lastOffhookTime = 0;;
			context.startService(new Intent(context, CallMonitorService.class)
					.setAction("com.baidu.superphone.DISMISS_INCOMING_PHONE_INFO"));
			ringing = false;
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			/* 手机接听电话（包括拨出），当前至少有一个通话在进行 */
			if (ringing){
				lastOffhookTime = System.currentTimeMillis();
				context.startService(new Intent(context, CallMonitorService.class)
						.setAction("com.baidu.superphone.DISMISS_INCOMING_PHONE_INFO"));
			}
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			ringing = true;
			Logger.debug(logTag, "  手机铃声响了，来电号码:" + incomingNumber+", "
					+ System.currentTimeMillis());
			// When the stored latest missed call id equals -20, the service is first asked to set
			// it.
			if (AppPreferences.getInstance(context).getLatestMissedCallId() == -20 ){
				context.startService(new Intent(context, CallMonitorService.class)
				.setAction("com.baidu.superphone.SET_MISSED_CALL_LATEST_ID"));
			}
			Intent intent = new Intent();
			intent.setAction("com.baidu.superphone.ACTION_CLOSE_MARK_CALL_WINDOW");
			context.sendBroadcast(intent);
			lastRingTime = System.currentTimeMillis();
			this.incomingNumber = incomingNumber;
			/* 来电时，按设置显示来电信息 */
			if (AppPreferences.getInstance(context).isCallingInPopup()
					|| AppPreferences.getInstance(context).isMissCallPopup()){
				// The request is sent if either popup is on; CallActionTask then shows the popup
				// only when calling-in is enabled, but it still runs the lookup.
				context.startService(new Intent(context, CallMonitorService.class)
				.setAction("com.baidu.superphone.SHOW_INCOMING_PHONE_INFO")
				.putExtra("number", incomingNumber)
				.putExtra("callType", 0));
			}
			break;
		default:
			break;
		}
	}
}
