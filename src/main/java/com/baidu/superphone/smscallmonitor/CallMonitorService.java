/*
 * Long-running unbound service that watches calls. onCreate stores the latest missed call id, then
 * startMonitoring may launch a locator database sync, starts PhoneInfoWindow listening, and
 * registers a call-state listener and a call log observer; onDestroy undoes those registrations.
 * Each started intent that carries an action is handed to a CallActionTask on its own thread.
 * markNumber writes a mark record once per number, and updateLastMissedCall refreshes the
 * missed-call preference.
 */
package com.baidu.superphone.smscallmonitor;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.superphone.AppPreferences;
import com.baidu.superphone.database.DatabaseAccess;
import com.baidu.superphone.database.models.MarkRecord;
import com.baidu.superphone.database.models.MarkRecordDao;
import com.baidu.superphone.utils.Logger;

import java.util.List;

/**
 * Service to monitor call
 */
public class CallMonitorService extends Service {
    private final String tag = "CallMonitorService";

    private ContentResolver contentResolver;
    private CallStateListener phoneStateMonitor;
    private TelephonyManager telephonyManager;
    private CallLogObserver callLogObserver;
    PhoneInfoWindow phoneInfoWindow;
    Handler messageHandler;

    private final String markAction = "com.baidu.superphone.ACTION_START_SERVICE_TO_MARK_CALL";

    
    /**
     * Needs contentResolver to be assigned first, which onCreate does just before calling this.
     */
    private void startMonitoring() {
        // begin sync phone locator db
        startSyncIfNeeded();

        phoneInfoWindow = new PhoneInfoWindow(this);
        phoneInfoWindow.startListening();

        // register phone state listener
        phoneStateMonitor = new CallStateListener(this);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Only call state changes are delivered; onDestroy passes LISTEN_NONE to stop them.
        telephonyManager.listen(phoneStateMonitor,
                PhoneStateListener.LISTEN_CALL_STATE);

        // register call log observer
        callLogObserver = new CallLogObserver(this);
        // Passing true also delivers changes made to URIs below the calls URI.
        contentResolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogObserver);
    }

    /**
     * Stores a mark record with the number's location if the number has not
     * been marked yet.
     * 
     * @param phoneNumber
     */
    final void markNumber(String phoneNumber, String reportReason) {
        // An empty or null number or reason does nothing.
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(reportReason)) {
            DatabaseAccess access = new DatabaseAccess(this);
            MarkRecordDao markDao = access.getSession("superphone-db").getMarkRecordDao();
            // Each number is marked at most once: while a record for the number exists, a later
            // call is ignored even if the reason differs.
            List<MarkRecord> existing = markDao.queryBuilder().where(MarkRecordDao.Properties.Number.eq(phoneNumber)).list();
            if (null == existing || existing.size() == 0) {
                // unlocated MarkRecord, need query city now
                NumberLocator locator = new NumberLocator(this);
                // Slots 0 and 1 of the locate result go into the new record, and the same array is
                // then passed on to saveLocation.
                String cityInfo[] = locator.locate(phoneNumber);
                markDao.insert(new MarkRecord(null, phoneNumber, reportReason, cityInfo[0],
                        cityInfo[1], System.currentTimeMillis()));
                // The message is sent after the insert has finished, so the record already exists
                // when the handler runs.
                messageHandler.sendEmptyMessage(4);
                locator.saveLocation(phoneNumber, cityInfo, reportReason);
            }
        }
    }

    /**
     * Stores the id of the latest missed call, or -10 if there is none.
     * 
     */
    final void updateLastMissedCall() {
        Cursor c = null;
        try {
            String[] projection = new String[] {
                    CallLog.Calls._ID, CallLog.Calls.DATE, CallLog.Calls.NEW, CallLog.Calls.NUMBER,
                    CallLog.Calls.TYPE
            };
            // The selection keeps only missed calls, and ordering by _ID descending puts the
            // highest id first, so moveToFirst lands on it; for example, missed ids 12, 40 and 33
            // give 40.
            c = this.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    projection, CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE, null,
                    CallLog.Calls._ID + " DESC");
            if (c != null && c.moveToFirst()) {
                Logger.debug(tag, "set last missed call---id:" + c.getInt(c.getColumnIndex(CallLog.Calls._ID))
                        + " date:" + c.getLong(c.getColumnIndex(CallLog.Calls.DATE))
                        + " new:" + c.getInt(c.getColumnIndex(CallLog.Calls.NEW))
                        + " number:" + c.getString(c.getColumnIndex(CallLog.Calls.NUMBER)));
                AppPreferences.getInstance(this).setLatestMissedCallId(c.getInt(c.getColumnIndex(CallLog.Calls._ID)));
            } else {
                // -10 is stored when there is no missed call or the query returns no cursor.
                AppPreferences.getInstance(this).setLatestMissedCallId(-10);
            }
        } catch (Exception exception) {
            // Any failure is printed and leaves the stored id as it was.
            exception.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
    }

    private void startSyncIfNeeded() {
        // Checked on every start of monitoring, so the sync thread launches again on each create
        // until the preference reports the locator database finished.
        if (!AppPreferences.getInstance(this).isPhoneNumberLocDbFinished()) {
            new Thread(new DelayedUpdateTask(this)).start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(tag, "CallMonitorService onCreate");
        // Runs before any observer is registered, so the stored id reflects the call log at
        // creation.
        updateLastMissedCall();
        contentResolver = getContentResolver();
        startMonitoring();
        messageHandler = new CallMonitorHandler(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(tag, "what the fuck!!!!!!!!!!!!!!!!!!!!!!killed again??????????" + tag + " onDestroy");
        // Each unregistration checks for null, so destroy works even if creation never reached
        // those assignments.
        if (null != contentResolver && null != callLogObserver) {
            contentResolver.unregisterContentObserver(callLogObserver);
        }
        if (null != telephonyManager && null != phoneStateMonitor) {
            telephonyManager.listen(phoneStateMonitor, PhoneStateListener.LISTEN_NONE);
        }
        if (null != phoneInfoWindow) {
            phoneInfoWindow.stopListening();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service with a null intent after it is killed,
        // so a null intent or action is only logged.
        if (intent != null && intent.getAction() != null) {
            Logger.debug(tag, "PhoneNumberLocService onHandleIntent action:" + intent.getAction());
                    // Action handling runs off the main thread, on one new thread per command.
                    new Thread(new CallActionTask(this, intent)).start();
        } else {
            Logger.debug(tag, "PhoneNumberLocService onHandleIntent intent == null || intent.getAction() == null");
        }
        return START_STICKY;
    }
}
