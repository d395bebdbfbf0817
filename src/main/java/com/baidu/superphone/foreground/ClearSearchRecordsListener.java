/*
 * Confirm-button handler that deletes every stored search record from the superphone-db database.
 */
package com.baidu.superphone.foreground;

import android.content.DialogInterface;

import com.baidu.superphone.database.DatabaseAccess;
import com.baidu.superphone.database.models.SearchRecordDao;

class ClearSearchRecordsListener implements DialogInterface.OnClickListener {
	final SuperPhoneSettingActivity owner;

	ClearSearchRecordsListener(SuperPhoneSettingActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		DatabaseAccess helper = new DatabaseAccess(owner.getApplicationContext());
		SearchRecordDao dao = helper.getSession("superphone-db").getSearchRecordDao();
		// A null DAO leaves the records untouched instead of throwing.
		if (dao != null) {
			dao.deleteAll();
		}
	}

}
