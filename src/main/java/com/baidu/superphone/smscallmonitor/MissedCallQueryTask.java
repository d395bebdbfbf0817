/*
 * Looks for the newest missed call logged after the stored latest missed call id. If one exists,
 * it builds a MissedCallInfo with the location, the contact name and, for unknown numbers, the
 * first local mark name, then posts it as message 5 so CallMonitorHandler opens
 * MissedCallActivity. It runs on a thread started by CallLogObserver, and both the disabled path
 * and the normal end call updateLastMissedCall.
 */
package com.baidu.superphone.smscallmonitor;

import android.database.Cursor;
import android.provider.CallLog;
import android.text.TextUtils;

import com.baidu.superphone.AppPreferences;
import com.baidu.superphone.database.DatabaseAccess;
import com.baidu.superphone.database.models.MarkRecord;
import com.baidu.superphone.database.models.MarkRecordDao;
import com.baidu.superphone.utils.Logger;
import com.baidu.superphone.utils.TelephoneUtil;

import java.util.List;

class MissedCallQueryTask implements Runnable{		
		final CallLogObserver observer;
		MissedCallQueryTask(CallLogObserver observer) {
			this.observer = observer;
		}

		@Override
		public void run() {
			// With the missed-call popup off, nothing is queried or shown, and only
			// updateLastMissedCall runs.
			if (!AppPreferences.getInstance(observer.service).isMissCallPopup()){
				observer.service.updateLastMissedCall(); 
				return;
			}
			// Rows whose _ID is above this value count as new; for example, a stored 120 leaves
			// row 120 and all lower rows out of the query.
			int latestMissedCallId = AppPreferences.getInstance(observer.service). getLatestMissedCallId();
			String number;
			long date;
			int id;
			int isNew;
			Cursor cursor = null;
			MissedCallInfo missedCall;
			String projection[] = new String[] { CallLog.Calls._ID, CallLog.Calls.DATE,
					CallLog.Calls.NEW, CallLog.Calls.NUMBER, CallLog.Calls.TYPE };
			try {
				// Rows are sorted by id descending, so only the newest missed call is shown. Older
				// new missed calls in the same batch are skipped.
				cursor = observer.service.getContentResolver().query(CallLog.Calls.CONTENT_URI,
						projection, CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE + " and "+CallLog.Calls._ID+">"+latestMissedCallId, null,
						CallLog.Calls._ID + " DESC");
				if (cursor != null && cursor.moveToFirst()) {
					missedCall = new MissedCallInfo();
					number = cursor.getString(cursor
							.getColumnIndex(CallLog.Calls.NUMBER));// 电话号码
					date = cursor.getLong(cursor
							.getColumnIndex(CallLog.Calls.DATE)); // 通话时间
					id = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
					isNew = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.NEW));
					Logger.debug("CallMonitorService", "CallLogObserver---id:" + id + " date:"
							+ date + " new:" + isNew + " number:" + number);
					missedCall.id = id;
					missedCall.number = number;
					missedCall.newFlag = isNew;
					missedCall.callTime = date;
					missedCall.location = PhoneNumberLocDatabase.getLocation(observer.service, number);
					missedCall.contactName = TelephoneUtil.getContactName(observer.service, number);
					// The mark lookup runs only for a non-empty number that has no contact name.
					if (TextUtils.isEmpty(missedCall.contactName) && !TextUtils.isEmpty(number)) {
					List<MarkRecord> markRecords = new DatabaseAccess(observer.service).getSession("superphone-db").getMarkRecordDao()
							.queryBuilder().where(MarkRecordDao.Properties.Number.eq(number)).list();
						if (markRecords != null && markRecords.size() > 0){
							missedCall.userTag = markRecords.get(0).getName();
						}
					}
					// obtainMessage binds the message to the service's handler, so the activity is
					// started on that handler's thread, not on this worker thread.
					observer.service.messageHandler.obtainMessage(5,missedCall).sendToTarget();							
				}
			} catch (Exception e) {
				// Query and lookup failures are printed and swallowed, and updateLastMissedCall
				// still runs after the cursor is closed.
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			observer.service.updateLastMissedCall(); 
		}
}
