/*
 * Supplies the six fixed report reasons for MarkCallActivity's grid, one cell per string resource
 * in reasonIds. Each cell is inflated once and reused through a ReasonViewHolder kept in the
 * view's tag, and every bind resets the cell to the unselected look: circle visible, check hidden.
 */
package com.baidu.superphone.smscallmonitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.superphone.R;

class MarkReasonAdapter extends BaseAdapter {
	final MarkCallActivity activity;
	private Context context;
	private int[] reasonIds = {
			R.string.report_reason_disturb,
			R.string.report_reason_ads,
			R.string.report_reason_medium,
			R.string.report_reason_bilk,
			R.string.report_reason_delivery,
			R.string.report_reason_other };

	MarkReasonAdapter(MarkCallActivity activity,Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public int getCount() {
		return reasonIds.length;
	}

	/**
	 * getItem and getItemId carry no data (null and 0), so a clicked position has to be mapped to
	 * reasonIds by the caller.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReasonViewHolder holder = null;
		if(convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.item_mark_call_gridview,null);
			holder = new ReasonViewHolder(this);
			holder.circleImage = (ImageView) convertView.findViewById(R.id.img_item_mark_call_gridview_circle);
			holder.selectedImage = (ImageView) convertView.findViewById(R.id.img_item_mark_call_gridview_selected);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_item_mark_call_gridview_name);
			convertView.setTag(holder);
		}
		// The holder is read back from the tag for both fresh and recycled views, so recycled
		// views skip the findViewById lookups.
		holder = (ReasonViewHolder) convertView.getTag();
    	String name = context.getString(reasonIds[position]);
    	holder.nameText.setText(name);
    	holder.circleImage.setVisibility(View.VISIBLE);
    	// No selection is kept here; rebinding a cell clears any selected look set on it
    	// elsewhere.
    	holder.selectedImage.setVisibility(View.INVISIBLE);
		return convertView;
	}
}
