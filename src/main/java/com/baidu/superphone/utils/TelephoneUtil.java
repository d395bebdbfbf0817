/*
 * Static helpers that read phone state: the contact name for a number, distinct names from the
 * call log, the airplane mode setting, and whether the SIM is ready. Each query closes its cursor
 * in a finally block and turns failures into null, an empty set of names or false rather than
 * throwing.
 */
package com.baidu.superphone.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TelephoneUtil {
	/**
	 * Returns the display name of the first PhoneLookup match, or null when the number is empty,
	 * nothing matches or the query throws.
	 */
	public static String getContactName(Context context, String phoneNumber) {
		String contactName = null;
		if (!TextUtils.isEmpty(phoneNumber)) {
			Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, phoneNumber);
			String[] columns = new String[] { PhoneLookup.DISPLAY_NAME };
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(contactUri, columns, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					contactName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
				}
			} catch (Exception e) {
				// lookup failed, no name
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return contactName;
	}

	/**
	 * 获取最近通话记录中的去重通话姓名列表
	 * 
	 * @param limit
	 *            最大取值数
	 * @return 最近limit个通话人姓名，去重
	 */
	public static List getRecentCallerNames(Context context, int limit) {
		// A limit of zero or less yields null, not an empty list.
		if (limit <= 0) {
			return null;
		}
		Cursor cursor = null;
		Set<String> names = new HashSet<String>();
		try {
			cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.CACHED_NAME },
					null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
			if (cursor != null) {
				// Rows are read in the call log's default sort order and reading stops once limit
				// distinct names are collected. The returned list follows HashSet iteration order,
				// not call order.
				while (cursor.moveToNext() && names.size() < limit) {
					String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
					// A name is kept only when it is one to four characters long and every
					// character lies in the CJK ideograph range checked by isChineseOnly.
					if (!TextUtils.isEmpty(name) && name.length() <= 4 && TelephoneUtil.isChineseOnly(name)) {
						names.add(name);
					}
				}
			}
		} catch (Exception e) {
			Logger.error("TelephoneUtil", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		List<String> result = new ArrayList<String>();
		for (String name : names) {
			result.add(name);
		}
		return result;
	}

	/**
	 * 判断飞行模式是否开启
	 */
	public static boolean isAirplaneModeOn(Context context) {
		// Returns false when the setting is missing, because the default passed in is 0.
		return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
	}

	/**
	 * 判断是否全是中文
	 */
	private static boolean isChineseOnly(String text) {
		boolean result = false;
		
		if (text != null) {
			result = true;
			for (int i = 0; i < text.length(); i++) {
				char ch = text.charAt(i);
				if ((ch>='\u4e00') && (ch<='\u9fa5')) {
					result = true;  
		        } else {
		        	result = false;
		        	break;
		        }
			}
		}

		return result;  
	}

	/**
	 * 判断当前系统中是否具有可用的sim卡
	 */
	public static boolean isSimReady(Context context) {
		// Stays false when the telephony service lookup or getSimState throws.
		boolean result = false;
		try {
			TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Logger.debug("TelephoneUtil", "isCanUseSim mgr.getSimState():" + mgr.getSimState());
			result = TelephonyManager.SIM_STATE_READY == mgr.getSimState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
