package com.baidu.superphone.foreground;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.superphone.R;
import com.baidu.superphone.database.models.MarkRecord;
import com.baidu.superphone.utils.TimeFormatUtils;

public class MarkRecordActivity$MardRecordCursorAdapter extends CursorAdapter {

    final MarkRecordActivity activity;

    private LayoutInflater inflater;

    public MarkRecordActivity$MardRecordCursorAdapter(MarkRecordActivity activity, Context context, Cursor cursor) {
        super(context, cursor, true);
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        MarkRecordViewHolder holder = (MarkRecordViewHolder) view.getTag();
        MarkRecord record = activity.recordDao.readEntity(cursor, 0);
        if (record != null) {
            long time = record.getTimestamp();
            holder.titleView.setText(TimeFormatUtils.formatTime(
                    activity.getApplicationContext(), time, System.currentTimeMillis()));
            holder.subtitleView.setText(record.getNumber());
            holder.countView.setText(record.getName());
        }
    }

    @Override
    public View getView(int position, View convertView,
            ViewGroup parent) {
        // A recycled view whose holder is flagged is replaced by a freshly inflated one
        if (convertView != null && convertView.getTag() != null
                && convertView.getTag() instanceof MarkRecordViewHolder) {
            MarkRecordViewHolder holder = (MarkRecordViewHolder) convertView
                    .getTag();
            if (holder.checked) {
                convertView = inflater.inflate(
                        R.layout.superphone_mark_record_item,
                        parent, false);
                holder = new MarkRecordViewHolder(activity);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.item_markrecord_date);
                holder.subtitleView = (TextView) convertView
                        .findViewById(R.id.item_markrecord_text_phone);
                holder.countView = (TextView) convertView
                        .findViewById(R.id.item_markrecord_text_phonetype);
                holder.checked = false;
                convertView.setTag(holder);
            }
        }
        return super.getView(position, convertView, parent);
    }

    @Override
    public View newView(Context context, Cursor cursor,
            ViewGroup parent) {
        View view = inflater.inflate(R.layout.superphone_mark_record_item, parent, false);
        MarkRecordViewHolder holder = new MarkRecordViewHolder(activity);
        holder.titleView = (TextView) view.findViewById(R.id.item_markrecord_date);
        holder.subtitleView = (TextView) view.findViewById(R.id.item_markrecord_text_phone);
        holder.countView = (TextView) view
                .findViewById(R.id.item_markrecord_text_phonetype);
        holder.checked = false;
        view.setTag(holder);
        return view;
    }

    @Override
    protected void onContentChanged() {
        super.onContentChanged();
    }
}
