/*
 * Marks one entry of MissedCallActivity.missedCalls as read by setting that call log row's "new"
 * column to 0 through the content resolver. The entry's newFlag is cleared only when at least one
 * row was actually updated.
 */
package com.baidu.superphone.smscallmonitor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.CallLog;

import com.baidu.superphone.utils.Logger;

 class CallLogReadTask implements Runnable
{
	final MissedCallActivity activity;
	final int position;
	 CallLogReadTask(MissedCallActivity activity,int position) {
		this.activity = activity;
		this.position = position;
	}
	@Override
	public void run() {
		try{
			Logger.info("MissedCallActivity",
					"gonna set call log read! id:"
							+ activity.missedCalls.get(position).id);
			ContentResolver contentResolver = activity.getContentResolver();
			ContentValues values = new ContentValues();
			values.put("new", 0);
			int updatedRows = contentResolver.update(
					CallLog.Calls.CONTENT_URI, values,
					"_id=" +activity.missedCalls.get(position).id, null);
			if (updatedRows > 0) {
				activity.missedCalls.get(position).newFlag = 0;
				Logger.info("MissedCallActivity",
						"set call log read successfully!");
			}

		} catch (Exception e) {
			// Any failure, including a position outside missedCalls, is printed and swallowed, and
			// newFlag stays unchanged.
			e.printStackTrace();
		}
	}
}
