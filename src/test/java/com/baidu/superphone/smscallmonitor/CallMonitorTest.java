/*
 * Robolectric tests of the call monitor: the incoming-call window, missed-call pages, marking
 * after an answered call, and number-to-location lookup. PhoneProvider serves both the call log
 * and contacts authorities from one in-memory SQLite database. setUp resets static state, starts a
 * StandInServer on files in stubs/server-data, points NumberLocator at it and loads the
 * number-location data. Tests drive call states through ShadowTelephonyManager and hand the
 * resulting service intents over with deliver(). Because lookups finish on other threads, the
 * tests poll with waitFor. startService() must run before ring() or hangUp(), since it is what
 * sets the phone field.
 */
package com.baidu.superphone.smscallmonitor;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.superphone.AppPreferences;
import com.baidu.superphone.R;
import com.baidu.superphone.StandInRule;
import com.baidu.superphone.database.DatabaseAccess;
import com.baidu.superphone.database.models.MarkRecord;
import com.baidu.superphone.database.models.MarkRecordDao;
import com.baidu.superphone.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Call monitor (issue 7): incoming-call window, server marks, missed-call window, marking, number location. */
@RunWith(RobolectricTestRunner.class)
public class CallMonitorTest {
    /** Call log and contacts as the system providers hold them. */
    public static class PhoneProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instances itself; setUp replaces the
         * database before each test, and both registered authorities share it.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Contacts lookups ignore the selection and match the last path segment of the URI as
            // the number; every other authority is served from the calls table.
            if ("com.android.contacts".equals(uri.getAuthority())) {
                return db.query("contacts", projection, "number=?", new String[] {uri.getLastPathSegment()}, null, null, null);
            }
            return db.query("calls", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert goes into calls whatever the URI, and the notification on
            // CallLog.Calls.CONTENT_URI is what lets call-log observers notice a new missed call.
            long id = db.insert("calls", null, values);
            getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
            // insertCall parses the row id back out of this URI, so the id must be the last
            // segment.
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates carry the caller's selection straight to calls; this is how a call gets
            // marked read, which isNew() then checks.
            return db.update("calls", values, selection, args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes touch no rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private Application app;
    private ShadowTelephonyManager phone;
    private CallMonitorService service;
    private MarkRecordDao marks;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Statics survive between tests in one JVM, so they are cleared here; setting dbHelper to
        // null makes PhoneNumberLocDatabase open its helper again against the new app.
        StandInRule.resetApp();
        ReflectionHelpers.setStaticField(PhoneNumberLocDatabase.class, "dbHelper", null);
        app = RuntimeEnvironment.getApplication();
        // A null path gives an in-memory database, so every test starts with empty tables.
        PhoneProvider.db = SQLiteDatabase.create(null);
        // Column names match the CallLog.Calls constants that insertCall and the code under test
        // use.
        PhoneProvider.db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, new INTEGER, type INTEGER)");
        PhoneProvider.db.execSQL("CREATE TABLE contacts (number TEXT, display_name TEXT)");
        Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(PhoneProvider.class, "com.android.contacts");
        // A window flag or view left over from an earlier test would otherwise make the next ring
        // behave as if a window were already up.
        ReflectionHelpers.setStaticField(PhoneInfoWindow.class, "isShowing", false);
        ReflectionHelpers.setStaticField(PhoneInfoWindow.class, "floatView", null);
        marks = new DatabaseAccess(app).getSession("superphone-db").getMarkRecordDao();
        server = new StandInServer(0, new File("stubs/server-data"));
        // NumberLocator reads this static URL, so it is pointed at the test server before update()
        // or any lookup runs.
        NumberLocator.locatorUrl = server.baseUrl() + "/phone?action=";
        // Runs in setUp so that locationByPrefixFromShippedDataAndServer finds the data already
        // loaded and the finished flag set.
        PhoneNumberLocDatabase.update(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void startService() {
        // The service is created directly rather than started, so intents it later sends to itself
        // wait in the shadow until deliver() runs.
        service = Robolectric.buildService(CallMonitorService.class).create().get();
        phone = shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE));
        // The SIM is set ready on the service's own TelephonyManager shadow before any call state
        // is set.
        phone.setSimState(TelephonyManager.SIM_STATE_READY);
    }

    /** Hands the intents the app sent to CallMonitorService over to it, as Android does. */
    private void deliver() {
        Intent intent;
        // Hands over every queued intent, oldest first, until the queue is empty; the start id is
        // always 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, 1);
        }
    }

    private List<View> views() {
        // Floating windows added through the WindowManager show up in this list, which is how the
        // tests find and wait on the call window.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round advances the main looper clock by 20 ms and then sleeps 20 ms of real time
        // for background threads; after 200 rounds (about 4 s of each) it throws.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Rings with the number and returns the window once it shows and the server lookup is done. */
    private View ring(final String number, boolean lookup) throws Exception {
        // With lookup true it also waits until the server answer for this number is cached; with
        // false it only waits for the window.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        deliver();
        waitFor(() -> !views().isEmpty()
                && (!lookup || AppPreferences.getInstance(app).getCachedInfoFromServer().contains(number)));
        Thread.sleep(100); // the window update follows the cache write
        shadowOf(Looper.getMainLooper()).idle();
        // Tests assume at most one window at a time, so the first view is the call window.
        return views().get(0);
    }

    private void hangUp() throws Exception {
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        deliver();
        // Hanging up must remove the window before the next ring(), because ring() takes
        // views().get(0).
        waitFor(() -> views().isEmpty());
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // Hidden views read as null, so assertNull in the tests means "not visible", not "empty
        // text".
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private long insertCall(String number, long date) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, date);
        // A new-flagged missed call is what the service reacts to; isNew() later sees this flag
        // drop to 0 once a page has been handled.
        values.put(CallLog.Calls.NEW, 1);
        values.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        return ContentUris.parseId(app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values));
    }

    private static int isNew(long id) {
        // Reads the database directly, without going through the provider, to see the flag the
        // activity wrote.
        Cursor c = PhoneProvider.db.rawQuery("SELECT new FROM calls WHERE _id=" + id, null);
        c.moveToFirst();
        int value = c.getInt(0);
        c.close();
        return value;
    }

    @Test
    public void ringingShowsLocationAndOwnMarkThenIdleDismissesAndStoresOneRing() throws Exception {
        // The record's fields are number, tag name, location label, area-code note and a final 1L;
        // a local record makes the window show the tag with "我的标记" instead of a server count.
        marks.insert(new MarkRecord(null, "13800138000", "快递送餐", "北京", "010", 1L));
        startService();
        // No server lookup is waited for here; the location and tag come from local data.
        View window = ring("13800138000", false);
        assertEquals("北京", text(window, R.id.tv_incoming_call_loc));
        assertEquals("快递送餐", text(window, R.id.tv_incoming_call_tag));
        assertEquals("我的标记", text(window, R.id.tv_incoming_call_tag_count));
        hangUp();
        // Ringing and then going idle without going off hook is recorded as a one-ring call for
        // that number.
        JSONObject onceRing = new JSONObject(AppPreferences.getInstance(app).getCachedIsOnceRing());
        assertEquals("13800138000", onceRing.getString("number"));
        assertEquals(1, onceRing.getInt("isOnceRing"));

        // With only the missed-call popup on, no window shows.
        AppPreferences.getInstance(app).setCallingInPopup(false);
        AppPreferences.getInstance(app).setMissCallPopup(true);
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "13812345678");
        deliver();
        // With no window expected, the test waits on the server cache instead, to show that the
        // lookup still ran.
        waitFor(() -> AppPreferences.getInstance(app).getCachedInfoFromServer().contains("13812345678"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(views().isEmpty());
    }

    @Test
    public void strangerGetsServerTagFromCountThresholdAndFamiliarIsNotLookedUp() throws Exception {
        startService();
        // This number's server answer carries a tag with a count of 128, high enough for the tag
        // and "128人标记" to show, but no location, which shows as "未知归属地".
        View window = ring("13812345678", true);
        assertEquals("未知归属地", text(window, R.id.tv_incoming_call_loc));
        assertEquals("诈骗", text(window, R.id.tv_incoming_call_tag));
        assertEquals("128人标记", text(window, R.id.tv_incoming_call_tag_count));
        hangUp();

        // Below 5 marks the server tag is not shown; a yellow-page name is.
        window = ring("13800138003", true);
        assertNull(text(window, R.id.tv_incoming_call_tag));
        hangUp();
        window = ring("02088886666", true);
        // The location comes from the 020 prefix in the shipped data, while the tag and
        // yellow-page name come from the server.
        assertEquals("广州", text(window, R.id.tv_incoming_call_loc));
        assertEquals("快递送餐", text(window, R.id.tv_incoming_call_tag));
        assertEquals("顺丰速运", text(window, R.id.tv_incoming_call_yellow_page));
        hangUp();

        // A contact's number is neither marked nor looked up on the server.
        PhoneProvider.db.execSQL("INSERT INTO contacts VALUES ('13800138005', '张三')");
        marks.insert(new MarkRecord(null, "13800138005", "其他", "", "", 1L));
        window = ring("13800138005", false);
        // The sleep and idle give any lookup time to finish, so the later check that nothing is
        // cached is meaningful.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The prefix location still shows for a contact; only the tag and the server lookup are
        // dropped.
        assertEquals("北京", text(window, R.id.tv_incoming_call_loc));
        assertNull(text(window, R.id.tv_incoming_call_tag));
        assertFalse(AppPreferences.getInstance(app).getCachedInfoFromServer().contains("13800138005"));
    }

    @Test
    public void missedCallOpensWindowWithItsDataPagesAndMarksRead() throws Exception {
        AppPreferences.getInstance(app).setMissCallPopup(true);
        // This call goes in before the service starts, so the service records it as already seen
        // rather than opening a page for it.
        insertCall("13800000000", 1000L);
        marks.insert(new MarkRecord(null, "13911170000", "骚扰电话", "北京", "010", 1L));
        startService();
        // 1 is the row id of that first insert into the fresh table.
        assertEquals(1, AppPreferences.getInstance(app).getLatestMissedCallId());

        long time = System.currentTimeMillis();
        // The insert fires the provider's change notification, which makes the service open
        // MissedCallActivity with this call's data.
        long first = insertCall("13911170000", time);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MissedCallActivity.class.getName(), intent.getComponent().getClassName());
        MissedCallInfo info = intent.getParcelableExtra("info");
        assertEquals("13911170000", info.number);
        assertEquals(time, info.callTime);
        assertEquals(1, info.newFlag);
        assertEquals("骚扰电话", info.userTag);
        assertEquals("北京", info.location);
        // Once the page is out, the latest id moves on to this row, so the call is not shown
        // twice.
        waitFor(() -> AppPreferences.getInstance(app).getLatestMissedCallId() == first);

        ActivityController<MissedCallActivity> controller = Robolectric.buildActivity(MissedCallActivity.class, intent).setup();
        MissedCallActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        assertEquals("13911170000", text(root, R.id.tv_missed_call_first_line));
        // An own-marked number shows its tag followed by "我的标记" on the second line.
        assertEquals("骚扰电话 我的标记", text(root, R.id.tv_missed_call_second_line));
        // kk gives the hour as 1 to 24, so the expected text is built with the same pattern.
        assertEquals(android.text.format.DateFormat.format("kk:mm", time) + " 来电", text(root, R.id.tv_missed_call_time));
        assertEquals("北京", text(root, R.id.tv_missed_call_location));
        // Reads as page index over page count.
        assertEquals("1/1", text(root, R.id.tv_missed_call_num));

        // A call that rang once arrives as a second page.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "13512345678");
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        deliver();
        long second = insertCall("13512345678", System.currentTimeMillis());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The new intent is given to the open activity, so it adds a page instead of starting a
        // second window.
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        waitFor(() -> "2/2".equals(text(root, R.id.tv_missed_call_num)));
        assertEquals("响一声就挂断，小心回拨", text(root, R.id.tv_missed_call_second_line));

        // Going left shows page 1 of 2, and leaving page 2 marks that second call read.
        root.findViewById(R.id.v_missed_call_to_left).performClick();
        waitFor(() -> isNew(second) == 0 && "1/2".equals(text(root, R.id.tv_missed_call_num)));
        // Closing marks the call still on screen read and finishes the activity.
        root.findViewById(R.id.v_missed_call_close).performClick();
        waitFor(() -> isNew(first) == 0);
        assertTrue(activity.isFinishing());

        // A hidden number shows as unknown, with no call back.
        insertCall("", System.currentTimeMillis());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        View hidden = Robolectric.buildActivity(MissedCallActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get().getWindow().getDecorView();
        assertEquals("未知号码", text(hidden, R.id.tv_missed_call_first_line));
        // With no number, the call-back button is disabled.
        assertFalse(hidden.findViewById(R.id.btn_missed_call_right).isEnabled());
    }

    @Test
    public void markingAfterAnsweredStrangerCallStoresRecordAndUploadsIt() throws Exception {
        AppPreferences.getInstance(app).setAnswerCallPopup(true);
        startService();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "13501001234");
        // The call rings, is answered and ends, and only then are the queued intents delivered in
        // that order; answered stranger calls with the answer popup on lead to MarkCallActivity.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        deliver();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
                && MarkCallActivity.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
        MarkCallActivity activity = Robolectric.buildActivity(MarkCallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The number is shown grouped 3-4-4, with a space on each side.
        assertEquals(" 135 0100 1234 ", text(activity.getWindow().getDecorView(), R.id.tv_mark_call_number));

        GridView grid = activity.findViewById(R.id.gridview_mark_call);
        assertEquals(6, grid.getAdapter().getCount());
        // Item 0 of the six tag choices is the tag that ends up as "骚扰电话" in the stored record.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        waitFor(() -> activity.isFinishing());
        // Marking queues a service intent, which is only handled once deliver() passes it on after
        // the activity finishes.
        deliver();
        // Waits for both the local record and the upload, since they finish independently.
        waitFor(() -> !marks.loadAll().isEmpty() && server.received("/phone").size() > 0);
        MarkRecord record = marks.loadAll().get(0);
        assertEquals("13501001234", record.getNumber());
        assertEquals("骚扰电话", record.getName());
        // The record keeps the location as its label and the area code as its note, both taken
        // from the prefix data.
        assertEquals("北京", record.getLabel());
        assertEquals("010", record.getNote());
        assertTrue(server.received("/phone").get(0).body.contains("13501001234"));
        // The pending-upload list empties only after the server has accepted the mark.
        waitFor(() -> AppPreferences.getInstance(app).getSuperPhoneTagToUpload().isEmpty());
        assertEquals("标记成功", ShadowToast.getTextOfLatestToast());

        // A marked number gets no mark window again; a new ring closes a stale one.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "13501001234");
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        deliver();
        // The sleep and two seconds of looper time give any late mark window a chance to start
        // before the check that none did.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());
        // A MarkCallActivity left open for another number finishes when that number rings; only
        // the main looper runs here, with no deliver().
        MarkCallActivity stale = Robolectric.buildActivity(MarkCallActivity.class,
                new Intent().putExtra("number", "13800000000")).setup().get();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000000");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stale.isFinishing());
    }

    @Test
    public void locationByPrefixFromShippedDataAndServer() {
        assertTrue(AppPreferences.getInstance(app).isPhoneNumberLocDbFinished());
        assertEquals("北京", PhoneNumberLocDatabase.getLocation(app, "13800138000"));
        // Country code, spaces and dashes are stripped before the prefix match, so this gives the
        // same result as the bare number.
        assertEquals("北京", PhoneNumberLocDatabase.getLocation(app, "+86 138-0013-8000"));
        assertEquals("北京", PhoneNumberLocDatabase.getLocation(app, "17001001111"));
        assertEquals("广州", PhoneNumberLocDatabase.getLocation(app, "02088886666"));
        assertEquals("深圳", PhoneNumberLocDatabase.getLocation(app, "075512345678"));
        // A mobile prefix missing from the data and a short service number both give null rather
        // than a guess.
        assertNull(PhoneNumberLocDatabase.getLocation(app, "13999999999"));
        assertNull(PhoneNumberLocDatabase.getLocation(app, "10086"));

        NumberLocator locator = new NumberLocator(app);
        // This number is found in the shipped data, so it causes no server request.
        assertArrayEquals(new String[] {"深圳", "0755"}, locator.locate("13570001234"));
        // Not in the shipped data: the server answers.
        assertArrayEquals(new String[] {"上海", "021"}, locator.locate("13902101234"));
        List<StandInServer.Exchange> asked = server.received("/phone");
        // Exactly one request shows that only the number missing from the shipped data went to the
        // server.
        assertEquals(1, asked.size());
        assertTrue(asked.get(0).query.contains("13902101234"));
    }
}
