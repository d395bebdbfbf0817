/*
 * Replaces all stored hot queries with the entries of a JSON array. UpdateCheckTask runs it
 * through runInTx, so the delete and the inserts share one transaction. Entries that are not
 * objects, or whose "query" is empty, are skipped.
 */
package com.baidu.superphone.update;

import android.text.TextUtils;

import com.baidu.superphone.R;
import com.baidu.superphone.database.models.HotQuery;
import com.baidu.superphone.database.models.HotQueryDao;

import org.json.JSONArray;
import org.json.JSONObject;

class HotQueryRefreshTask implements Runnable {
	final HotQueryDao dao;
	final int count;
	final JSONArray array;
	final UpdateCheckTask owner;

	HotQueryRefreshTask(UpdateCheckTask owner, HotQueryDao dao, int count,
			JSONArray array) {
		this.owner = owner;
		this.dao = dao;
		this.count = count;
		this.array = array;
	}

	@Override
	public void run() {
		dao.deleteAll();
		for (int i = 0; i < count; i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null && !TextUtils.isEmpty(item.optString("query"))) {
				HotQuery query;
				// For example, {"query":"weather","count":120} is stored with the text "120"
				// followed by the localized count unit; a missing count gives "0".
				query = new HotQuery(null, item.optString("query"),
						String.valueOf(item.optInt("count"))
								+ owner.context.getString(R.string.superphone_hotwidget_count_unit)
						);
				dao.insert(query);
			}
		}
	}

}
