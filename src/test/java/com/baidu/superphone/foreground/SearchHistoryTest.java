/*
 * Robolectric tests for search history, hot-query bubbles and suggestions, all driven through
 * SuperPhoneActivity and its fragments. Rows go into the app's DAO tables before start() creates
 * the activity, so the screens load that data when they are created. Actions then go through real
 * clicks, touches and confirmation dialogs. Results are checked in the database and in the text
 * argument of the PhoneResultFragment. The StandInRule gives fresh singletons and tables for each
 * test. The main looper is idled after each action, so fragment transactions and list updates have
 * run before the assertions.
 */
package com.baidu.superphone.foreground;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.superphone.R;
import com.baidu.superphone.SuperPhoneActivity;
import com.baidu.superphone.database.DatabaseAccess;
import com.baidu.superphone.database.models.DaoSession;
import com.baidu.superphone.database.models.HotQuery;
import com.baidu.superphone.database.models.SearchRecord;
import com.baidu.superphone.fragment.operation.OperationVisibility;
import com.baidu.superphone.utils.TimeFormatUtils;
import com.baidu.superphone.voiceengine.VoiceCommand;

import org.junit.Before;
import org.junit.Rule;
import com.baidu.superphone.StandInRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search history, hot-query bubbles and suggestions (issue 5), through SuperPhoneActivity. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {
    /** The app's servers on this machine, and fresh app singletons (the database among them). */
    @Rule
    public StandInRule standIn = new StandInRule();
    private static final long DAY = DateUtils.DAY_IN_MILLIS;
    private SuperPhoneActivity activity;
    private DaoSession db;
    /**
     * Fixed once per test instance, so every record time and the cutoff are computed from the same
     * moment.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        // Opens the superphone-db session. As the assertions confirm, rows written through it are
        // the ones the screens show.
        db = new DatabaseAccess(RuntimeEnvironment.getApplication()).getSession("superphone-db");
    }

    /**
     * Call only after inserting data. Idling lets the startup work posted to the main looper
     * finish.
     */
    private void start() {
        activity = Robolectric.buildActivity(SuperPhoneActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the id of the new row.
     */
    private long record(String query, long time) {
        return db.getSearchRecordDao().insert(new SearchRecord(null, query, time));
    }

    private List<String> savedQueries() {
        List<String> list = new ArrayList<String>();
        for (SearchRecord r : db.getSearchRecordDao().loadAll()) {
            list.add(r.getQuery());
        }
        return list;
    }

    /**
     * Start of the local day that contains time: 15:30 on a given day maps to 00:00:00.000 of that
     * day. Milliseconds are cleared separately, because the six-field set() leaves them unchanged.
     */
    private static long midnight(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Opens the history with the main screen's history button; returns its list. */
    private HistoryPage openHistory() {
        ((View) ReflectionHelpers.getField(activity, "historyButton")).performClick();
        idle();
        // The fragment is looked up only after idling, since the transaction that adds it runs on
        // the looper.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("SearchRecordFragment");
        assertNotNull(f);
        return new HistoryPage(f.getView());
    }

    /** The history page's views. */
    private static class HistoryPage {
        final View root;
        final ListView list;

        HistoryPage(View root) {
            this.root = root;
            this.list = (ListView) root.findViewById(R.id.search_record_listview);
        }

        /**
         * Children exist only for visible rows, so the adapter position is shifted by the first
         * visible position. A row off the screen gives null.
         */
        View row(int i) {
            return list.getChildAt(i - list.getFirstVisiblePosition());
        }

        String text(int i, int id) {
            return ((TextView) row(i).findViewById(id)).getText().toString();
        }

        /**
         * The day-header part of a row.
         */
        int headerVisibility(int i) {
            return row(i).findViewById(R.id.item_searchrecord_date_layout2).getVisibility();
        }
    }

    /**
     * The result page's query is read from the "text" entry of its arguments.
     */
    private String shownQuery() {
        Fragment result = activity.getSupportFragmentManager().findFragmentByTag("PhoneResultFragment");
        assertNotNull("no result page", result);
        return result.getArguments().getString("text");
    }

    private static void confirm(boolean ok) {
        // Takes the most recent dialog, so call it right after the action that opened one.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    private List<String> defaults() {
        return Arrays.asList(activity.getResources().getStringArray(R.array.superphone_hotquery_default));
    }

    @Test
    public void acceptedQueryIsSavedAndListedNewestFirstUnderDayHeaders() {
        // A record half a day before today's midnight falls on yesterday; one a millisecond ago
        // falls on today.
        record("查话费", midnight(now) - DAY / 2);
        record("附近的银行", now - 1);
        start();
        // Accepting a voice result saves its query to history.
        activity.onVoiceResult(new VoiceCommand("打电话给妈妈", "101"));
        idle();
        assertTrue(savedQueries().contains("打电话给妈妈"));

        HistoryPage page = openHistory();
        // Newest first: the new query, then today's older one, then yesterday's.
        int n = page.list.getCount();
        assertTrue(n >= 3);
        assertEquals("打电话给妈妈", page.text(0, R.id.item_searchrecord_content_text));
        assertEquals("附近的银行", page.text(n - 2, R.id.item_searchrecord_content_text));
        assertEquals("查话费", page.text(n - 1, R.id.item_searchrecord_content_text));
        // A header on the first row of each day; the top one is covered by the pinned copy.
        assertEquals(View.INVISIBLE, page.headerVisibility(0));
        assertEquals(View.GONE, page.headerVisibility(n - 2));
        assertEquals(View.VISIBLE, page.headerVisibility(n - 1));
        assertEquals("昨天", page.text(n - 1, R.id.item_searchrecord_date));
        // The pinned header is a private field of the list, read by reflection.
        View pinned = ReflectionHelpers.getField(page.list, "pinnedHeader");
        assertEquals("今天", ((TextView) pinned.findViewById(R.id.pinnedheader_searchrecord_date)).getText().toString());
    }

    @Test
    public void tappingARowRerunsItAsAQuery() {
        record("附近的加油站", now - 1000);
        start();
        HistoryPage page = openHistory();
        // Tapping a row reruns it: the result page shows the query and the history fragment is
        // removed.
        page.list.performItemClick(page.row(0), 0, page.list.getItemIdAtPosition(0));
        idle();
        assertEquals("附近的加油站", shownQuery());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SearchRecordFragment"));
    }

    @Test
    public void longPressDeletesOneAfterConfirming() {
        record("旧的", now - 2000);
        record("新的", now - 1000);
        start();
        HistoryPage page = openHistory();
        // A long press followed by cancel keeps both records. Confirming deletes the newest (row
        // 0), leaving the older record and a single list row.
        page.row(0).performLongClick();
        confirm(false);
        assertEquals(2, db.getSearchRecordDao().count());
        page.row(0).performLongClick();
        confirm(true);
        assertEquals(Arrays.asList("旧的"), savedQueries());
        assertEquals(1, page.list.getCount());
    }

    @Test
    public void clearAllAfterConfirmingShowsTheEmptySuggestions() {
        record("一", now - 2000);
        record("二", now - 1000);
        start();
        HistoryPage page = openHistory();
        // The clear-all control is confirmed negative first, then positive.
        page.root.findViewById(R.id.btn_next).performClick();
        confirm(false);
        assertEquals(2, db.getSearchRecordDao().count());
        page.root.findViewById(R.id.btn_next).performClick();
        confirm(true);
        assertEquals(0, db.getSearchRecordDao().count());
        assertEquals(0, page.list.getCount());
        View empty = page.list.getEmptyView();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.empty_search_record_text),
                ((TextView) empty.findViewById(R.id.empty_search_text1)).getText().toString());
        // A suggestion tap runs that query.
        View slot = empty.findViewById(R.id.empty_search_suggest1);
        String query = ((TextView) slot.findViewById(R.id.superphone_left_content)).getText().toString();
        slot.performClick();
        idle();
        assertEquals(query, shownQuery());
    }

    @Test
    public void clearFromSettingsAfterConfirming() {
        record("一", now - 1000);
        // The settings screen has its own clear entry behind the same confirmation, and it works
        // without SuperPhoneActivity running.
        SuperPhoneSettingActivity settings = Robolectric.buildActivity(SuperPhoneSettingActivity.class).setup().get();
        settings.findViewById(R.id.phone_setting_clear_serachresult_layout).performClick();
        idle();
        confirm(true);
        assertEquals(0, db.getSearchRecordDao().count());
    }

    /** The visible bubbles' (content, count) views. */
    private List<TextView[]> visibleBubbles(ViewGroup widget) {
        // Each child row holds a left and a right bubble. A side counts only when its bubble
        // layout is visible, and each hit yields its content and count views.
        List<TextView[]> list = new ArrayList<TextView[]>();
        for (int i = 0; i < widget.getChildCount(); i++) {
            View row = widget.getChildAt(i);
            String[] sides = { "left", "right" };
            int[][] ids = { { R.id.superphone_left_bubble_layout, R.id.superphone_left_content, R.id.superphone_left_count },
                    { R.id.superphone_right_bubble_layout, R.id.superphone_right_content, R.id.superphone_right_count } };
            for (int s = 0; s < sides.length; s++) {
                if (row.findViewById(ids[s][0]).getVisibility() == View.VISIBLE) {
                    list.add(new TextView[] { (TextView) row.findViewById(ids[s][1]), (TextView) row.findViewById(ids[s][2]) });
                }
            }
        }
        return list;
    }

    @Test
    public void bubblesAreFilledFromTheHotQueryTableAndATapRunsTheQuery() {
        // Every hot query has the same count text, so any bubble shown can be checked against it.
        List<String> hot = Arrays.asList("查快递", "订外卖", "叫出租车");
        for (String q : hot) {
            db.getHotQueryDao().insert(new HotQuery(null, q, "12人说过"));
        }
        start();
        ViewGroup widget = (ViewGroup) activity.findViewById(R.id.superphone_hot_widget);
        List<TextView[]> bubbles = visibleBubbles(widget);
        // The test expects as many visible bubbles as there are rows in the widget.
        assertEquals(widget.getChildCount(), bubbles.size());
        assertTrue(bubbles.size() > 0);
        for (TextView[] b : bubbles) {
            assertTrue(b[0].getText().toString(), hot.contains(b[0].getText().toString()));
            assertEquals("12人说过", b[1].getText().toString());
        }
        View bubble = (View) bubbles.get(0)[0].getParent();
        // A down and an up 50 ms apart, moving only 2 px, make a tap on the bubble's content area.
        long t = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 7, 0));
        idle();
        assertEquals(bubbles.get(0)[0].getText().toString(), shownQuery());
    }

    @Test
    public void suggestionTapRunsTheQuery() {
        db.getHotQueryDao().insert(new HotQuery(null, "查快递", "3人说过"));
        db.getHotQueryDao().insert(new HotQuery(null, "订外卖", "5人说过"));
        start();
        QuerySuggestionFragment fragment = (QuerySuggestionFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.suggestion);
        ((OperationVisibility) fragment).show();
        idle();
        ListView list = fragment.getListView();
        // Both table rows appear. Row 1 holds the second query with its own count, and tapping it
        // runs that query.
        assertEquals(2, list.getCount());
        View row = list.getChildAt(1);
        assertEquals("5人说过", ((TextView) row.findViewById(R.id.superphone_left_count)).getText().toString());
        list.performItemClick(row, 1, list.getItemIdAtPosition(1));
        idle();
        assertEquals("订外卖", shownQuery());
    }

    @Test
    public void recordsOnOrBeforeMidnightNineDaysBackAreDeleted() {
        // The cutoff is midnight nine days back. A record exactly at the cutoff is deleted along
        // with older ones, and one a millisecond later survives. Clean-up is done by the time the
        // history opens.
        long cutoff = midnight(now - 9 * DAY);
        record("太旧", cutoff - DAY);
        record("边界", cutoff);
        record("保留", cutoff + 1);
        start();
        HistoryPage page = openHistory();
        assertEquals(Arrays.asList("保留"), savedQueries());
        assertEquals(1, page.list.getCount());
    }

    /**
     * clear() zeroes the seconds and milliseconds. month is 1-based here and converted to
     * Calendar's 0-based month.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void timeLabelsAreDayLevel() {
        // now is fixed mid-afternoon, so the checks hit exact boundaries. Both ends of the current
        // day read as today and both ends of the previous day as yesterday. An earlier day of the
        // same year shows month and day, and a day in the prior year adds the year.
        long now = at(2014, 3, 10, 15, 0);
        long[] times = { at(2014, 3, 10, 0, 0), at(2014, 3, 10, 23, 59), at(2014, 3, 9, 23, 59),
                at(2014, 3, 9, 0, 0), at(2014, 3, 8, 23, 59), at(2013, 12, 31, 12, 0) };
        String[] labels = { "今天", "今天", "昨天", "昨天", "3月8日", "2013年12月31日" };
        for (int i = 0; i < times.length; i++) {
            assertEquals(labels[i], TimeFormatUtils.formatTime(RuntimeEnvironment.getApplication(), times[i], now));
        }
    }

    @Test
    public void defaultsWhenTheHotQueryTableIsEmpty() {
        start();
        // With an empty hot-query table, the bubbles and the suggestion adapter fall back to the
        // resource array and the default count text.
        String count = activity.getString(R.string.superphone_hotwidget_default_count);
        List<TextView[]> bubbles = visibleBubbles((ViewGroup) activity.findViewById(R.id.superphone_hot_widget));
        assertFalse(bubbles.isEmpty());
        for (TextView[] b : bubbles) {
            assertTrue(defaults().contains(b[0].getText().toString()));
            assertEquals(count, b[1].getText().toString());
        }
        HotQueryAdapter adapter = (HotQueryAdapter) ((QuerySuggestionFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.suggestion)).getListAdapter();
        // The adapter holds every default, in array order.
        assertEquals(defaults().size(), adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            assertEquals(defaults().get(i), adapter.getItem(i).getQuery());
            assertEquals(count, adapter.getItem(i).getCount());
        }
        // The empty history shows three different defaults.
        View empty = openHistory().list.getEmptyView();
        List<String> shown = new ArrayList<String>();
        for (int id : new int[] { R.id.empty_search_suggest1, R.id.empty_search_suggest2, R.id.empty_search_suggest3 }) {
            String q = ((TextView) empty.findViewById(id).findViewById(R.id.superphone_left_content)).getText().toString();
            assertTrue(defaults().contains(q));
            assertFalse(shown.contains(q));
            shown.add(q);
        }
    }
}
