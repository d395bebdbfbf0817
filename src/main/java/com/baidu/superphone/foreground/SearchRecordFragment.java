/*
 * Shows saved search queries newest first, grouped under a date header for each calendar day, with
 * a floating header above the list. setupViews opens the database session and deletes records
 * dated at or before midnight nine days back. It then queries every remaining row by descending
 * time and hands that cursor to the inner adapter. The adapter reads rows back through the
 * fragment's recordDao, so setupViews must assign it before any row is bound. The adapter also
 * implements PinnedSectionAdapter so the floating header can follow the rows, and onDestroyView
 * closes the cursor that the fragment owns.
 */
package com.baidu.superphone.foreground;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.superphone.ActivityCallback;
import com.baidu.superphone.R;
import com.baidu.superphone.database.DatabaseAccess;
import com.baidu.superphone.database.models.DaoSession;
import com.baidu.superphone.database.models.SearchRecord;
import com.baidu.superphone.database.models.SearchRecordDao;
import com.baidu.superphone.database.models.SearchRecordDao.Properties;
import com.baidu.superphone.utils.TimeFormatUtils;
import com.baidu.superphone.widget.PinnedHeaderListView;
import com.baidu.superphone.widget.PinnedSectionAdapter;

import java.util.Calendar;

public class SearchRecordFragment extends Fragment {

    /**
     * Binds rows of the descending-time cursor and turns each row into a SearchRecord through the
     * enclosing fragment's recordDao. The adapter depends on the fragment's fields being set up
     * first.
     */
    public class SearchRecordCursorAdapter extends CursorAdapter implements PinnedSectionAdapter {

        private LayoutInflater inflater;

        public SearchRecordCursorAdapter(Context context, Cursor c) {
            super(context, c);
            // Cached once so newView does not look up an inflater for every row.
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            SearchRecordViewHolder holder = (SearchRecordViewHolder) view.getTag();
            // An offset of 0 maps the entity from the first column, which fits the getAllColumns
            // projection used by the query in setupViews.
            SearchRecord record = recordDao.readEntity(cursor, 0);
            if (record == null) {
                return;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.setTimeInMillis(record.getTime());
            // Only the local calendar date is compared, not elapsed time. A record at 23:59 and
            // the next one at 00:01 land in different groups, one minute apart.
            int year1 = calendar.get(Calendar.YEAR);
            int month1 = calendar.get(Calendar.MONTH);
            int day1 = calendar.get(Calendar.DAY_OF_MONTH);

            // The date header is shown only on the first record of each day
            boolean shouldShowHeader = true;
            if (!cursor.isFirst()) {
                // The previous row is the newer one because the query sorts by time descending.
                // moveToNext puts the cursor back on the current row before anything else reads
                // it.
                cursor.moveToPrevious();
                SearchRecord previousRecord = recordDao.readEntity(cursor, 0);
                cursor.moveToNext();
                calendar.clear();
                calendar.setTimeInMillis(previousRecord.getTime());
                int year2 = calendar.get(Calendar.YEAR);
                int month2 = calendar.get(Calendar.MONTH);
                int day2 = calendar.get(Calendar.DAY_OF_MONTH);

                // For example, the current row at 09:00 and the previous row at 18:00 on the same
                // day match on all three fields, so this row hides its header.
                if (year1 == year2 && month1 == month2 && day1 == day2) {
                    shouldShowHeader = false;
                }
            }

            // Set even when the header is hidden, because updatePinnedHeader copies this text
            // into the pinned header.
            holder.titleView.setText(
                    TimeFormatUtils.formatTime(getActivity().getApplicationContext(), record.getTime(), System.currentTimeMillis()));

            if (shouldShowHeader) {
                holder.rootView.setVisibility(View.VISIBLE);
            } else {
                // GONE marks a row with no date header. setPinnedVisibility switches only
                // between VISIBLE and INVISIBLE, so isPinnedVisible still treats a hidden
                // header row as one that has a header.
                holder.rootView.setVisibility(View.GONE);
            }
            holder.contentView.setText(record.getQuery());
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflating with the parent but without attaching gives the row the list's layout
            // params while leaving it to the adapter to return.
            final View view = inflater.inflate(R.layout.superphone_search_record_item, parent, false);
            // The holder caches the row's three child views. bindView and the pinned-header
            // methods get it back through getTag instead of searching the row again.
            SearchRecordViewHolder holder = new SearchRecordViewHolder(SearchRecordFragment.this);
            holder.rootView = view.findViewById(R.id.item_searchrecord_date_layout2);
            holder.titleView = (TextView) view.findViewById(R.id.item_searchrecord_date);
            holder.contentView = (TextView) view.findViewById(R.id.item_searchrecord_content_text);
            view.setTag(holder);

            return view;
        }

        @Override
        public void setPinnedVisibility(View headerView, boolean visibility) {
            // INVISIBLE, not GONE, keeps the row's height when its own date is covered by the
            // pinned header. isPinnedVisible keeps reporting it as a header row.
            SearchRecordViewHolder holder = (SearchRecordViewHolder) headerView.getTag();
            final View rootView = holder.rootView;

            // Each branch writes visibility only when it differs from the current value, so
            // repeated calls for the same state do nothing.
            if (visibility) {
                if (rootView.getVisibility() != View.VISIBLE) {
                    rootView.setVisibility(View.VISIBLE);
                }
            } else if (rootView.getVisibility() != View.INVISIBLE) {
                rootView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public boolean isPinnedVisible(View headerView) {
            SearchRecordViewHolder holder = (SearchRecordViewHolder) headerView.getTag();
            final View rootView = holder.rootView;
            // A row with no date view, or one marked GONE by bindView, counts as having no header.
            if (rootView == null || rootView.getVisibility() == View.GONE) {
                return false;
            }

            return true;
        }

        @Override
        public boolean updatePinnedHeader(View headerView, View currentView) {
            TextView currentItemDate = null;
            if (currentView != null) {
                currentItemDate = (TextView) currentView.findViewById(R.id.item_searchrecord_date);
            }

            TextView headerItemDate = null;
            if (headerView != null) {
                headerItemDate = (TextView) headerView.findViewById(R.id.pinnedheader_searchrecord_date);
            }

            if (headerItemDate != null && currentItemDate != null && !headerItemDate.getText().equals(currentItemDate.getText())) {
                headerItemDate.setText(currentItemDate.getText());
                return true;
            }
            return false;
        }
    }

    /**
     * Built in setupViews over the cursor below.
     */
    SearchRecordCursorAdapter adapter;
    /**
     * Shared with the adapter, which reads every row through it.
     */
    SearchRecordDao           recordDao;

    /**
     * Owned by this fragment and closed in onDestroyView.
     */
    Cursor                    cursor;

    private PinnedHeaderListView listView;

    private void setupViews(View rootView) {
        // Opens the session on the database named "superphone-db". Both the purge and the list
        // query below use this session.
        DaoSession daoSession = new DatabaseAccess(getActivity().getApplicationContext()).getSession("superphone-db");
        recordDao = daoSession.getSearchRecordDao();

        TextView title = (TextView) rootView.findViewById(R.id.tv_title);
        title.setText(R.string.searchrecord_fragment_title);

        Button backBtn = (Button) rootView.findViewById(R.id.btn_back);
        // The left title button is hidden, and the right one (btn_next) is reused as a delete
        // button with its own drawable and listener.
        backBtn.setVisibility(View.GONE);

        Button deleteBtn = (Button) rootView.findViewById(R.id.btn_next);
        deleteBtn.setVisibility(View.VISIBLE);
        deleteBtn.setBackgroundResource(R.drawable.superphone_del_btn);
        deleteBtn.setOnClickListener(new ClearAllClickListener(this));

        // Remove records dated on or before the start of the day nine days ago
        Calendar calendar = Calendar.getInstance();
        final long now = System.currentTimeMillis();
        // Example: at 15:00 on the 10th, nine days back gives 15:00 on the 1st. The date fields
        // below then rebuild midnight of the 1st, and rows timed at or before that instant are
        // deleted.
        calendar.setTimeInMillis(now - DateUtils.DAY_IN_MILLIS * 9);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // clear() zeroes hour, minute, second and millisecond, so set(year, month, day) yields
        // local midnight rather than keeping the current time of day.
        calendar.clear();

        calendar.set(year, month, day);
        long cutoff = calendar.getTimeInMillis();
        // The delete runs before the query, so the cursor never contains purged rows. The cutoff
        // is passed as a bound argument compared against the stored time column.
        daoSession.getDatabase().delete(recordDao.getTablename(), Properties.Time.columnName + " <= ?",
                new String[] { String.valueOf(cutoff) });

        // DESC order is what bindView relies on: the first row is the newest and each previous row
        // is newer than the current one.
        cursor = daoSession.getDatabase().query(recordDao.getTablename(), recordDao.getAllColumns(), null, null, null, null,
                Properties.Time.columnName + " DESC");
        adapter = new SearchRecordCursorAdapter(getActivity().getApplicationContext(), cursor);

        listView = (PinnedHeaderListView) rootView.findViewById(R.id.search_record_listview);

        // Inflated with no parent and then added to the list's parent, so it sits beside the list.
        // setEmptyView lets the ListView show it only while the adapter has no rows.
        EmptySuggestionContainer emptyView = (EmptySuggestionContainer) LayoutInflater.from(getActivity().getApplicationContext())
                .inflate(R.layout.superphone_search_empty, null);
        emptyView.setTitle(getString(R.string.empty_search_record_text));
        // The host activity must implement ActivityCallback, or this cast throws
        // ClassCastException.
        emptyView.setListener((ActivityCallback) getActivity());
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);

        // Inflated against the list for layout params but not attached. The list receives it
        // through setPinnedHeaderView.
        View pinnedHeader = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.superphone_search_record_pinnedheader,
                listView, false);
        listView.setPinnedHeaderView(pinnedHeader);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new RecordItemClickListener(this));
        listView.setOnItemLongClickListener(new RecordLongClickListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.superphone_search_record_layout, container, false);
        setupViews(rootView);

        rootView.setOnTouchListener(new ConsumeTouchListener(this));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Setting the field to null after closing keeps a second call from closing it again. The
        // next onCreateView opens a fresh cursor through setupViews.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

}
