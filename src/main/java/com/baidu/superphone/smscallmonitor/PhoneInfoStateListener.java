/*
 * Copies each call state change into the static PhoneInfoWindow.callState, so the latest state is
 * one value shared by every PhoneInfoWindow instance.
 */
package com.baidu.superphone.smscallmonitor;

import android.telephony.PhoneStateListener;

import com.baidu.superphone.utils.Logger;

class PhoneInfoStateListener extends PhoneStateListener{
	 final PhoneInfoWindow window;
		 PhoneInfoStateListener(PhoneInfoWindow window) {
			 this.window = window;
		}
		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			super.onCallStateChanged(state, incomingNumber);
			Logger.info("PhoneInfoWindow" ,"onCallStateChanged="+state);
			PhoneInfoWindow.callState = state;
		}
	};
