/*
 * Robolectric tests that drive the settings, city picker, about, feedback and mark-record screens
 * through their real views. Each test then checks shared preferences, the database, started
 * intents, dialogs, toasts and the cached statistics events. Activities are built with Robolectric
 * controllers and their views are clicked directly. The main looper is advanced with idle or
 * drainWorker, so posted and background work lands before each assertion. setUp resets the app's
 * process-wide singletons first, so values such as LocationManager's last location and
 * StatisticProcessor's pending events never carry over between tests. Tests that swap a static URL
 * put it back in a finally block, because statics outlive a single test.
 */
package com.baidu.superphone.foreground;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.superphone.R;
import com.baidu.superphone.StandInRule;
import com.baidu.superphone.database.DatabaseAccess;
import com.baidu.superphone.database.models.MarkRecord;
import com.baidu.superphone.database.models.MarkRecordDao;
import com.baidu.superphone.location.LocationInfo;
import com.baidu.superphone.location.LocationManager;
import com.baidu.superphone.server.StandInServer;
import com.baidu.superphone.statistic.StatisticProcessor;
import com.baidu.superphone.update.UpdateCheckTask;
import com.baidu.superphone.utils.TaskExecutor;
import com.baidu.superphone.widget.IndexablePinnedHeaderListView;
import com.baidu.superphone.widget.SimpleBrowserActivity;
import com.baidu.superphone.widget.Switcher;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, city choice, about, feedback and mark-record screens (issue 6). */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The application for the current test. It is taken only after the reset, so prefs() and every
     * singleton lookup share this one instance.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Process-wide singletons would keep the previous test's application.
        StandInRule.resetApp();
        app = RuntimeEnvironment.getApplication();
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by the given time and runs everything that falls
        // due, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the app's worker thread to finish what is queued, then runs the main looper. */
    private static void drainWorker() throws InterruptedException {
        // A count-down task is queued behind any earlier work, so it runs only once the worker
        // reaches it. The 30-second cap turns a hung worker into a test failure instead of a
        // blocked run.
        CountDownLatch latch = new CountDownLatch(1);
        TaskExecutor.execute(latch::countDown);
        assertTrue(latch.await(30, TimeUnit.SECONDS));
        // Work finished on the worker may post back to the main thread, so the looper is run
        // briefly to deliver it.
        idle(10);
    }

    /** The cached statistics events with the given keys, "key=attr04" each. */
    private List<String> events(String... keys) throws Exception {
        // The worker is drained first, so events recorded through it are already in the cache when
        // the cache is read.
        drainWorker();
        List<String> found = new ArrayList<String>();
        // Reads the private pendingEvents list by reflection. Each element is a JSONObject: field
        // "01" holds the event key and "04" the attribute that is reported.
        List<?> pending = ReflectionHelpers.getField(StatisticProcessor.getInstance(app), "pendingEvents");
        for (Object o : pending) {
            JSONObject e = (JSONObject) o;
            for (String k : keys) {
                // Every cached event with a requested key adds one entry, so two sends of the same
                // key show up twice in the result.
                if (k.equals(e.optString("01"))) {
                    found.add(k + "=" + e.optString("04"));
                }
            }
        }
        return found;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void settingsSwitchSavedAndEventsOnlyAfterInit() throws Exception {
        // setup() runs create, start and resume, so the switches are already seeded from
        // preferences when they are read.
        ActivityController<SuperPhoneSettingActivity> c = Robolectric.buildActivity(SuperPhoneSettingActivity.class).setup();
        SuperPhoneSettingActivity activity = c.get();
        Switcher incoming = (Switcher) activity.findViewById(R.id.incoming_call_switch);
        Switcher missed = (Switcher) activity.findViewById(R.id.missed_call_switch);
        Switcher mark = (Switcher) activity.findViewById(R.id.mark_after_call_switch);
        // Seeded from the preference defaults, and seeding sends no event.
        assertTrue(incoming.isChecked());
        assertFalse(missed.isChecked());
        assertFalse(mark.isChecked());
        // No requested key is cached yet, which shows that seeding the switches reports no
        // statistics.
        assertTrue(events("012705", "012706", "012707").isEmpty());

        // Missed is turned on and incoming turned off. The mark switch is left alone, so its
        // preference key must stay unwritten.
        missed.performClick();
        incoming.performClick();
        assertEquals("关", incoming.getText().toString());
        // The preferences are read only after pause. The untouched mark switch leaves its key
        // absent rather than storing false.
        c.pause();
        assertTrue(prefs().getBoolean("is_miss_call_popup", false));
        assertFalse(prefs().getBoolean("is_calling_in_popup", true));
        assertFalse(prefs().contains("is_answer_call_popup"));
        // Exactly one event per changed switch, with attribute 1 for on and 0 for off: missed went
        // on (012706=1) and incoming went off (012705=0).
        List<String> sent = events("012705", "012706", "012707");
        assertEquals(2, sent.size());
        assertTrue(sent.contains("012706=1"));
        assertTrue(sent.contains("012705=0"));

        // A new screen shows what was saved.
        SuperPhoneSettingActivity again = Robolectric.setupActivity(SuperPhoneSettingActivity.class);
        assertTrue(((Switcher) again.findViewById(R.id.missed_call_switch)).isChecked());
        assertFalse(((Switcher) again.findViewById(R.id.incoming_call_switch)).isChecked());
    }

    private static IndexablePinnedHeaderListView cityList(SelectCityActivity activity) {
        return (IndexablePinnedHeaderListView) activity.findViewById(R.id.select_city_listview);
    }

    private static CityListAdapter cityAdapter(ListView list) {
        // The list has header views, so its adapter is a HeaderViewListAdapter wrapping the
        // CityListAdapter.
        return (CityListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Returns a city's adapter position. hot picks the copy in the star section, because a hot
     * city also appears again under its letter. An absent city throws AssertionError with the
     * city's name.
     */
    private static int positionOf(CityListAdapter adapter, String name, boolean hot) {
        for (int i = 0; i < adapter.getCount(); i++) {
            CityEntry e = (CityEntry) adapter.getItem(i);
            if (e.getName().equals(name) && (e.getSectionLetter() == '☆') == hot) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void cityPickedFromSettingsIsSavedAndShown() {
        LocationInfo located = new LocationInfo();
        located.city = "北京";
        located.cityCode = "110000";
        // Sets LocationManager's private lastLocation directly, so the picker's header has a
        // located city without any location lookup.
        ReflectionHelpers.setField(LocationManager.getInstance(app), "lastLocation", located);
        ActivityController<SuperPhoneSettingActivity> c = Robolectric.buildActivity(SuperPhoneSettingActivity.class).setup();
        SuperPhoneSettingActivity settings = c.get();
        TextView cityLabel = (TextView) settings.findViewById(R.id.tv_location_city);
        // The settings label shows the unknown-city text, because no city has been picked even
        // though a location is known.
        assertEquals("未知城市", cityLabel.getText().toString());

        settings.findViewById(R.id.city_container).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(SelectCityActivity.class.getName(), started.getComponent().getClassName());
        SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class, started).setup().get();
        ListView list = cityList(picker);
        // Child 0 is the list's header view, and it shows the located city.
        TextView locale = (TextView) list.getChildAt(0).findViewById(R.id.header_selectcity_locale);
        assertEquals("北京", locale.getText().toString());

        // Adapter positions leave out the header views while ListView positions count them, so the
        // header count is added before the click.
        int pos = positionOf(cityAdapter(list), "苏州", false) + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        // Picking a city finishes the picker with RESULT_OK, returns the name and code as the
        // "city" and "cc" extras, and also writes both to preferences.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("苏州", result.getStringExtra("city"));
        assertEquals("320500", result.getStringExtra("cc"));
        assertEquals("320500", prefs().getString("user_select_city_code", null));
        assertEquals("苏州", prefs().getString("user_select_city_name", null));

        // The result is handed back by hand, and the screen is cycled through pause and resume
        // before the label is read again.
        shadowOf(settings).receiveResult(started, Activity.RESULT_OK, result);
        c.pause().resume();
        assertEquals("苏州", cityLabel.getText().toString());
    }

    @Test
    public void citiesSortedInUpperCaseSectionsMatchingTheIndex() {
        SelectCityActivity picker = Robolectric.setupActivity(SelectCityActivity.class);
        IndexablePinnedHeaderListView list = cityList(picker);
        CityListAdapter adapter = cityAdapter(list);
        // The index bar's letters in order. A section number is a position in this string, with
        // the star for hot cities at 0.
        String index = "☆ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Object[] sections = adapter.getSections();
        assertEquals(index.length(), sections.length);

        // Hot cities first, in file order, under one "热门城市" heading.
        assertEquals("北京", ((CityEntry) adapter.getItem(0)).getName());
        assertEquals("上海", ((CityEntry) adapter.getItem(1)).getName());
        View first = adapter.getView(0, null, list);
        TextView heading = (TextView) first.findViewById(R.id.item_selectcity_header_text);
        assertEquals("热门城市", heading.getText().toString());
        // The first row after the hot block. That block ends with 重庆 in the star section.
        int hot = positionOf(adapter, "重庆", true) + 1;
        assertTrue(new CityEntry("北京", "110000", true).compareTo(new CityEntry("北海", "450500", true)) < 0);

        // Then every city in pinyin order, each in the upper-case section its index letter names.
        for (int i = hot; i < adapter.getCount(); i++) {
            CityEntry e = (CityEntry) adapter.getItem(i);
            assertTrue(e.getName(), Character.isUpperCase(e.getSectionLetter()));
            assertEquals(e.getName(), index.indexOf(e.getSectionLetter()), adapter.getSectionForPosition(i));
            if (i > hot) {
                assertTrue(e.getName(), ((CityEntry) adapter.getItem(i - 1)).compareTo(e) < 0);
            }
        }
        // Section A begins right after the hot block.
        assertEquals(hot, adapter.getPositionForSection(index.indexOf('A')));
        int s = adapter.getPositionForSection(index.indexOf('S'));
        assertEquals("三亚", ((CityEntry) adapter.getItem(s)).getName());
        assertEquals("吕梁", ((CityEntry) adapter.getItem(adapter.getPositionForSection(index.indexOf('L')) + 2)).getName());
        // An empty section (no city starts with I) gives the previous section's first row.
        assertEquals(adapter.getPositionForSection(index.indexOf('H')), adapter.getPositionForSection(index.indexOf('I')));

        // The section title shows "S" on the first S row only.
        View row = adapter.getView(s, null, list);
        heading = (TextView) row.findViewById(R.id.item_selectcity_header_text);
        assertEquals("S", heading.getText().toString());
        assertEquals(View.VISIBLE, heading.getVisibility());
        assertEquals(View.GONE, adapter.getView(s + 1, null, list).findViewById(R.id.item_selectcity_header_text).getVisibility());

        // Touching "S" on the index bar brings the first S city to the top (after the header view).
        float y = (index.indexOf('S') + 0.5f) * list.getHeight() / index.length();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, list.getWidth() - 5, y, 0));
        // The scroll runs on the main looper, so 100 ms of looper time lets it settle.
        idle(100);
        assertEquals(s + list.getHeaderViewsCount(), list.getFirstVisiblePosition());
    }

    @Test
    public void newVersionBadgeOnlyAboveInstalledVersion() throws Exception {
        // The badge must show only when the stored highest version is strictly above the installed
        // one. So 0 and an equal value stay invisible, and installed + 1 shows it.
        int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        for (int highest : new int[] { 0, installed, installed + 1 }) {
            // commit() writes synchronously, so each newly set-up activity reads the value just
            // stored.
            prefs().edit().putInt("highestversion", highest).commit();
            int expected = highest > installed ? View.VISIBLE : View.INVISIBLE;
            assertEquals(expected, Robolectric.setupActivity(SuperPhoneSettingActivity.class)
                    .findViewById(R.id.about_new).getVisibility());
            assertEquals(expected, Robolectric.setupActivity(AboutActivity.class)
                    .findViewById(R.id.version_check_new).getVisibility());
        }
    }

    /** Clicks "check", waits for the check, and asserts the button is usable again. */
    private void check(AboutActivity about) throws InterruptedException {
        // While a check runs, the button is disabled and shows the checking text. Once the worker
        // finishes, it is enabled again and its label restored.
        TextView button = (TextView) about.findViewById(R.id.version_check);
        button.performClick();
        assertFalse(button.isEnabled());
        assertEquals("正在检查…", button.getText().toString());
        drainWorker();
        assertTrue(button.isEnabled());
        assertEquals("检查新版本", button.getText().toString());
    }

    @Test
    public void aboutCheckUpdateNoneFoundFailed() throws Exception {
        // A temporary directory serves as the server's data, so files written into it change what
        // the server replies.
        File data = Files.createTempDirectory("server").toFile();
        StandInServer server = new StandInServer(0, data);
        // The update URL is a static field, so it is saved here and restored in finally to keep
        // later tests unaffected.
        String saved = UpdateCheckTask.updateUrlBase;
        try {
            UpdateCheckTask.updateUrlBase = server.baseUrl() + "/update?action=update&auto=";
            AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
            assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.version_current_value)).getText().toString());
            assertEquals("发布日期：2014-06-18", ((TextView) about.findViewById(R.id.version_build_time)).getText().toString());

            // With no update.json in the data directory, the check reports up to date, and exactly
            // one request reaches /update.
            check(about);
            assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
            assertEquals(1, server.received("/update").size());

            // An update.json with a higher version makes the next check find an update. The {base}
            // in its link becomes the server's address, as the started intent later shows.
            Files.write(new File(data, "update.json").toPath(), ("{\"version\": 2, \"description\": \"<b>新版本</b>\","
                    + " \"isforce\": 0, \"updateurl_link\": \"{base}/download/new.apk\"}").getBytes(StandardCharsets.UTF_8));
            ShadowToast.reset();
            check(about);
            // An available update shows a dialog instead of a toast. The HTML description is shown
            // as plain text, without the bold tags.
            assertEquals(0, ShadowToast.shownToastCount());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("新版本", shadowOf(dialog).getMessage().toString());
            // The positive button starts an activity whose data is the download link.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(10);
            assertEquals(server.baseUrl() + "/download/new.apk",
                    shadowOf(about).getNextStartedActivity().getData().toString());

            // A path the server does not serve makes the check fail, which gives the error toast
            // at long duration.
            UpdateCheckTask.updateUrlBase = server.baseUrl() + "/missing?auto=";
            check(about);
            assertEquals("网络或数据错误，请稍后再试", ShadowToast.getTextOfLatestToast());
            assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        } finally {
            UpdateCheckTask.updateUrlBase = saved;
            server.stop();
        }
    }

    @Test
    public void aboutLinkOpensBrowser() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // The link view is found by its tag, which holds the URL the link opens.
        View link = about.getWindow().getDecorView().findViewWithTag("http://m.portal.example/voice?action=help");
        link.performClick();
        Intent browse = shadowOf(about).getNextStartedActivity();
        assertEquals(SimpleBrowserActivity.class.getName(), browse.getComponent().getClassName());
        // The browser loads it (only in the shadow web view; nothing is fetched).
        Activity browser = Robolectric.buildActivity(SimpleBrowserActivity.class, browse).setup().get();
        assertEquals(browse.getStringExtra("url"),
                shadowOf((android.webkit.WebView) browser.findViewById(R.id.browser_webview)).getLastLoadedUrl());
    }

    @Test
    public void feedbackPageLoadedWithProgressThenRefresh() {
        String saved = FeedbackActivity.feedbackUrl;
        // The static feedback URL is replaced for this test and restored in finally.
        FeedbackActivity.feedbackUrl = "http://127.0.0.1:9/feedback?action=feedback";
        try {
            FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
            android.webkit.WebView web = (android.webkit.WebView) activity.findViewById(R.id.feedback_show_more);
            String url = shadowOf(web).getLastLoadedUrl();
            // The loaded URL is the configured one with a cuid parameter appended.
            assertTrue(url, url.startsWith(FeedbackActivity.feedbackUrl + "&cuid="));
            View refresh = activity.findViewById(R.id.btn_feedback_show_more_refresh);
            View progress = activity.findViewById(R.id.btn_feedback_show_more_progress);
            // The WebViewClient callbacks are called by hand. Page start shows the progress and
            // hides refresh; page finish hides the progress again.
            shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
            assertEquals(View.VISIBLE, progress.getVisibility());
            assertEquals(View.GONE, refresh.getVisibility());
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
            assertEquals(View.GONE, progress.getVisibility());
            refresh.performClick();
            assertEquals(1, shadowOf(web).getReloadInvocations());
            activity.findViewById(R.id.btn_feedback_show_more_back).performClick();
            assertTrue(activity.isFinishing());
        } finally {
            FeedbackActivity.feedbackUrl = saved;
        }
    }

    @Test
    public void markRecordDeleteOneThenAll() throws Exception {
        // Records go straight into the app's database before the screen starts, so it lists them
        // when it is created.
        MarkRecordDao dao = new DatabaseAccess(app).getSession("superphone-db").getMarkRecordDao();
        long now = System.currentTimeMillis();
        // Insertion order differs from time order. The newest record, inserted second, keeps its
        // id for the deletion check.
        dao.insert(new MarkRecord(null, "10086", "骚扰电话", "北京", "北京", now - 3000));
        long newest = dao.insert(new MarkRecord(null, "13800138000", "快递送餐", "上海", "上海", now));
        dao.insert(new MarkRecord(null, "95555", "广告推销", "深圳", "深圳", now - 2000));
        MarkRecordActivity activity = Robolectric.setupActivity(MarkRecordActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.mark_record_listview);
        TextView count = (TextView) activity.headerView.findViewById(R.id.header_markrecord_number);
        assertEquals("3", count.getText().toString());
        // Child 0 is the header, so child 1 is the first record: the newest, which shows that rows
        // are sorted by time, newest first.
        View row = list.getChildAt(1);
        assertEquals("13800138000", ((TextView) row.findViewById(R.id.item_markrecord_text_phone)).getText().toString());
        assertEquals("快递送餐", ((TextView) row.findViewById(R.id.item_markrecord_text_phonetype)).getText().toString());
        assertEquals("今天", ((TextView) row.findViewById(R.id.item_markrecord_date)).getText().toString());
        assertEquals("95555", ((TextView) list.getChildAt(2).findViewById(R.id.item_markrecord_text_phone)).getText().toString());

        // A long press on the row, then confirming, deletes only that record. 1000 ms of looper
        // time lets the deletion and the count refresh finish.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, list.getItemIdAtPosition(1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertEquals(2, dao.count());
        assertTrue(dao.queryRaw("WHERE _id = ?", String.valueOf(newest)).isEmpty());
        assertEquals("2", count.getText().toString());

        // Clear-all asks for confirmation first. The negative button keeps both rows; the positive
        // one removes all of them and shows the empty view.
        activity.findViewById(R.id.btn_next).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, dao.count());
        activity.findViewById(R.id.btn_next).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(0, dao.count());
        assertEquals("0", count.getText().toString());
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
        // Five events are expected across the four keys in total. The test counts them without
        // checking which key each send used.
        List<String> sent = events("012901", "012902", "012903", "012904");
        assertEquals(5, sent.size());
    }
}
