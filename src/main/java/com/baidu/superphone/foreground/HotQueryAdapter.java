/*
 * Supplies hot search queries to a list, each row showing a query text and its count. The
 * constructor loads every stored HotQuery from superphone-db once. If none are stored, it builds
 * entries from a default string array instead. The list is only filled in the constructor, so
 * later database changes are not seen.
 */
package com.baidu.superphone.foreground;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.superphone.R;
import com.baidu.superphone.database.DatabaseAccess;
import com.baidu.superphone.database.models.HotQuery;

import java.util.ArrayList;
import java.util.List;

public class HotQueryAdapter extends BaseAdapter {

	private List queries = new ArrayList();

	private LayoutInflater inflater;

	private int itemLayoutRes;

	public HotQueryAdapter(Context context) {
		super();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemLayoutRes = R.layout.supper_phone_suggestion_item;
		DatabaseAccess helper = new DatabaseAccess(context);
		queries.addAll(helper.getSession("superphone-db").getHotQueryDao().loadAll());
		// Fallback for an empty table: a three-item default array gives three entries that all
		// share the same default count string.
		if (queries.size() <= 0) {
			String[] hotqueryItems = context.getResources().getStringArray(R.array.superphone_hotquery_default);
			for (int i = 0; i < hotqueryItems.length; i++) {
				HotQuery hotQuery = new HotQuery();
				hotQuery.setQuery(hotqueryItems[i]);
				hotQuery.setCount(context.getResources().getString(R.string.superphone_hotwidget_default_count));
				queries.add(hotQuery);
			}
		}
	}

	@Override
	public HotQuery getItem(int pos) {
		// Out-of-range positions return null instead of throwing.
		if (pos < 0 || pos >= getCount()) {
			return null;
		}
		return (HotQuery) queries.get(pos);
	}

	@Override
	public int getCount() {
		return queries.size();
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = inflater.inflate(itemLayoutRes, parent, false);
		}
		HotQuery query = getItem(pos);
		TextView textContent = (TextView) convertView.findViewById(R.id.superphone_left_content);
		TextView textCount = (TextView) convertView.findViewById(R.id.superphone_left_count);
		textContent.setText(query.getQuery());
		// Concatenating with an empty string turns the count, whatever its type, into text.
		textCount.setText(query.getCount() + "");
		return convertView;
	}
}
