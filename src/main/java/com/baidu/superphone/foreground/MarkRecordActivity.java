/*
 * Shows every stored mark record in a list, newest first, under a header that shows how many
 * records there were when the screen opened. onCreate opens one Cursor over the mark record table
 * through the DAO session and hands it to MarkRecordCursorAdapter, which turns each row back into
 * a MarkRecord through the shared recordDao. The Cursor belongs to the activity: it is requeried
 * in onResume and closed in onDestroy. Removing a single row runs a 200 ms collapse animation on
 * the row's view, with a DeleteRecordAction listener that gets the record id.
 */
package com.baidu.superphone.foreground;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.superphone.R;
import com.baidu.superphone.database.DatabaseAccess;
import com.baidu.superphone.database.models.DaoSession;
import com.baidu.superphone.database.models.MarkRecord;
import com.baidu.superphone.database.models.MarkRecordDao;
import com.baidu.superphone.statistic.StatisticProcessor;
import com.baidu.superphone.utils.TimeFormatUtils;

public class MarkRecordActivity extends FragmentActivity {

    /**
     * Package-private, like the other fields without a modifier, so classes in this package that
     * are given the activity can reach it.
     */
    MarkRecordCursorAdapter adapter;
    View headerView;
    private ListView listView;
    /**
     * Opened in onCreate, refreshed in onResume, and closed and set to null in onDestroy.
     */
    Cursor cursor;

    /**
     * Set in onCreate before the adapter is attached. bindView reads every row through it, so it
     * must be non-null before the list binds.
     */
    MarkRecordDao recordDao;

    /**
     * The DeleteRecordAction built with this id and view is attached as the animation listener, so
     * any deletion it performs is tied to the animation's callbacks.
     */
    void animateRemove(View view, long id) {
        AnimationListener listener = new DeleteRecordAction(this, id, view);
        animateCollapse(view, listener);
    }

    private void animateCollapse(final View view, AnimationListener listener) {
        // The current measured height is read before the animation starts and becomes the
        // collapse's starting height.
        int origHeight = view.getMeasuredHeight();

        Animation animation = new CollapseAnimation(this, view, origHeight);
        // With a null listener the collapse still runs, but nothing is called back.
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        animation.setDuration(200);
        view.startAnimation(animation);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity, so this override sets the exit transition:
        // stay_in for the screen underneath and slide_out_down for this one.
        overridePendingTransition(R.anim.stay_in, R.anim.slide_out_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.superphone_mark_record_layout);

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.markrecord_activity_title);

        Button btnBack = (Button) this.findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setBackgroundResource(R.drawable.superphone_back_btn);
        btnBack.setOnClickListener(new FinishClickListener(this));

        // The title bar's right-hand button is used here as the delete-all button.
        Button btnDelAll = (Button) this.findViewById(R.id.btn_next);
        btnDelAll.setVisibility(View.VISIBLE);
        btnDelAll.setBackgroundResource(R.drawable.superphone_del_btn);
        btnDelAll.setOnClickListener(new DeleteAllClickListener(
                MarkRecordActivity.this));

        DatabaseAccess daoManager = new DatabaseAccess(getApplicationContext());
        DaoSession session = daoManager.getSession("superphone-db");
        recordDao = session.getMarkRecordDao();
        SQLiteDatabase db = session.getDatabase();
        // No selection arguments, so every row is returned, ordered by the timestamp column
        // descending so the newest record comes first.
        cursor = db.query(recordDao.getTablename(), recordDao.getAllColumns(), null, null, null,
                null, MarkRecordDao.Properties.Timestamp.columnName + " DESC");
        // The adapter gets the activity so it can reach recordDao, and the application context for
        // inflating rows.
        adapter = new MarkRecordCursorAdapter(this, getApplicationContext(), cursor);

        headerView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.superphone_mark_record_header, null);
        if (headerView != null) {
            TextView countView = (TextView) headerView
                    .findViewById(R.id.header_markrecord_number);
            if (countView != null) {
                // The count is read once, from the cursor as it stands when the screen is created.
                countView.setText(String.valueOf(cursor.getCount()));
            }
        }

        listView = (ListView) findViewById(R.id.mark_record_listview);
        // The header is added before setAdapter, because older ListView versions reject headers
        // added after an adapter. It also shifts item positions by one in the list's click
        // callbacks.
        listView.addHeaderView(headerView);
        View emptyView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.superphone_mark_record_empty, null);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new ItemLongClickListener(
                MarkRecordActivity.this));

        adapter.registerDataSetObserver(new RecordCountObserver(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the field to null after closing keeps onResume from requerying a closed cursor.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cursor != null) {
            // Requerying picks up records that changed while the screen was paused, before the
            // list is told to redraw.
            cursor.requery();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Asks the shared StatisticProcessor to schedule a flush each time the screen leaves view.
        StatisticProcessor.getInstance(getApplicationContext()).scheduleFlush();
    }

    /**
     * Static nested adapter that holds an explicit reference to the activity for recordDao and the
     * application context.
     */
    static class MarkRecordCursorAdapter extends CursorAdapter {

        final MarkRecordActivity activity;

        private LayoutInflater inflater;

        public MarkRecordCursorAdapter(MarkRecordActivity activity, Context context, Cursor cursor) {
            // autoRequery is true, so CursorAdapter watches the cursor's content and calls
            // onContentChanged to requery when it changes.
            super(context, cursor, true);
            this.activity = activity;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            MarkRecordViewHolder holder = (MarkRecordViewHolder) view.getTag();
            // Offset 0 works because the query asked for getAllColumns in the DAO's own order, so
            // the entity's columns start at the first cursor column.
            MarkRecord record = activity.recordDao.readEntity(cursor, 0);
            // When no entity can be read, the recycled row keeps its previous texts.
            if (record != null) {
                long time = record.getTimestamp();
                // The timestamp is formatted relative to the current time.
                holder.titleView.setText(TimeFormatUtils.formatTime(
                        activity.getApplicationContext(), time, System.currentTimeMillis()));
                holder.subtitleView.setText(record.getNumber());
                // The third text view shows the record's name.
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
            // CursorAdapter.getView moves the cursor to the position and calls bindView on a
            // non-null view, or calls newView when it is null. A view swapped in above is
            // therefore bound, not reinflated again.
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
            // A new holder starts unflagged, so getView can reuse this view as it is.
            holder.checked = false;
            view.setTag(holder);
            return view;
        }

        @Override
        protected void onContentChanged() {
            // Only delegates to CursorAdapter, which requeries because autoRequery was enabled.
            super.onContentChanged();
        }
    }
}
