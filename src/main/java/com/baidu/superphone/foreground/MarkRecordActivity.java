package com.baidu.superphone.foreground;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.superphone.R;
import com.baidu.superphone.database.DaoManager;
import com.baidu.superphone.database.models.DaoSession;
import com.baidu.superphone.database.models.MarkRecordDao;
import com.baidu.superphone.database.models.MarkRecordDao$Properties;
import com.baidu.superphone.statistic.StatisticProcessor;

public class MarkRecordActivity extends FragmentActivity {

    MarkRecordActivity$MardRecordCursorAdapter adapter;
    View headerView;
    private ListView listView;
    Cursor cursor;

    MarkRecordDao recordDao;

    private void animateRemove(View view, long id) {
        AnimationListener l = new DeleteRecordAction(this, id, view);
        animateCollapse(view, l);
    }

    private void animateCollapse(final View view, AnimationListener l) {
        int origHeight = view.getMeasuredHeight();

        Animation animation = new CollapseAnimation(this, view, origHeight);
        if (l != null) {
            animation.setAnimationListener(l);
        }
        animation.setDuration(200);
        view.startAnimation(animation);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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

        Button btnDelAll = (Button) this.findViewById(R.id.btn_next);
        btnDelAll.setVisibility(View.VISIBLE);
        btnDelAll.setBackgroundResource(R.drawable.superphone_del_btn);
        btnDelAll.setOnClickListener(new DeleteAllClickListener(
                MarkRecordActivity.this));

        DaoManager daoManager = new DaoManager(getApplicationContext());
        DaoSession session = daoManager.getSession("superphone-db");
        recordDao = session.getMarkRecordDao();
        SQLiteDatabase db = session.getDatabase();
        cursor = db.query(recordDao.getTablename(), recordDao.getAllColumns(), null, null, null,
                null, MarkRecordDao$Properties.Time.columnName + " DESC");
        adapter = new MarkRecordActivity$MardRecordCursorAdapter(this, getApplicationContext(), cursor);

        headerView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.superphone_mark_record_header, null);
        if (headerView != null) {
            TextView countView = (TextView) headerView
                    .findViewById(R.id.header_markrecord_number);
            if (countView != null) {
                countView.setText(String.valueOf(cursor.getCount()));
            }
        }

        listView = (ListView) findViewById(R.id.mark_record_listview);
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
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cursor != null) {
            cursor.requery();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        StatisticProcessor.getInstance(getApplicationContext()).scheduleFlush();
    }
}
