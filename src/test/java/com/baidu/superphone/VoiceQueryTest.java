/*
 * Robolectric tests, with native graphics, of voice and text queries on SuperPhoneActivity, from
 * the mic bar through the result page to GonnaCallActivity. setUp pauses frames and clears the
 * app's singletons and EngineManager's static state. It then writes a config whose servers refuse
 * connections, installs an in-memory Contacts provider and a new offline engine, and lets the lazy
 * application start. mic() sets what the recognizer will hear, and idle() moves the clock in 10 ms
 * steps. assertBar, tips, page and js read the mic bar, the tip popup, the loaded result HTML and
 * the page's JavaScript interface. Dial outcomes come from the next started activity, which
 * dialScreen checks is GonnaCallActivity.
 */
package com.baidu.superphone;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.superphone.foreground.GonnaCallActivity;
import com.baidu.superphone.foreground.PhoneResultFragment;
import com.baidu.superphone.fragment.operation.VoicePanelSetting;
import com.baidu.superphone.utils.JsInterface;
import com.baidu.superphone.utils.TaskExecutor;
import com.baidu.superphone.voiceengine.EngineManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Voice and text queries from the control panel to the result page and the dial screen (issue 4),
 * through the cloud recognizer stand-in, which hears the text of superphone_mic.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VoiceQueryTest {
    private Application app;
    private SuperPhoneActivity a;
    /**
     * Kept so that tests can add rows to the provider directly.
     */
    private Contacts contacts;

    @Before
    public void setUp() throws Exception {
        // Frames (the bar's fades) come only as the clock is moved, so the steps below keep time.
        ShadowChoreographer.setPaused(true);
        StandInRule.resetApp();
        ReflectionHelpers.setStaticField(EngineManager.class, "appContext", null);
        // Without this, listeners registered by an earlier test's activity would still be in the
        // map for this test's engine events.
        ReflectionHelpers.<HashMap<?, ?>>getStaticField(EngineManager.class, "listenersByMode").clear();
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        // Servers at a closed local port: the start-up checks fail at once.
        write(new File(dir, "superphone_config.ini"), "UPDATE_URL=http://127.0.0.1:1/update?auto=\r\n"
                + "ACTIVE_URL=http://127.0.0.1:1/active\r\nSTATISTIC_URL=http://127.0.0.1:1/stat\r\n"
                + "UPLOAD_URL=http://127.0.0.1:1/upload");
        // Created here, after the config file exists, because application loading is lazy.
        app = RuntimeEnvironment.getApplication();
        // An empty phone book, and an offline engine that loads it afresh.
        contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Loaded by name and built by reflection; appContext is set first, so the controller is
        // constructed with this test's application already in place.
        Class<?> offline = Class.forName("com.baidu.superphone.voiceengine.OfflineEngineController");
        ReflectionHelpers.setStaticField(offline, "appContext", app);
        ReflectionHelpers.setStaticField(Class.forName("com.baidu.superphone.voiceengine.OfflineEngineHolder"),
                "engine", ReflectionHelpers.callConstructor(offline));
        // Waits for the start-up work queued by the new application and runs what it posted.
        drainWorker();
    }

    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void mic(String heard) throws Exception {
        // Overwrites the file on each call, so only the latest text is heard.
        write(new File(Environment.getExternalStorageDirectory(), "superphone_mic.txt"), heard);
    }

    private static void drainWorker() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        TaskExecutor.execute(done::countDown);
        // Unlike StandInRule.drain, this runs one round and fails the test on a timeout.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock in 10 ms steps, so frames come between the messages as on a device. */
    private static void idle(long millis) {
        // Rounds up to whole 10 ms steps: idle(5) moves 10 ms, idle(0) moves nothing, and
        // idle(1500) runs 150 steps, each of which lets the paused choreographer deliver a frame.
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private SuperPhoneActivity start() throws InterruptedException {
        a = Robolectric.buildActivity(SuperPhoneActivity.class).setup().get();
        // 1500 ms passes the activity's delayed start work before the worker is drained.
        idle(1500);
        drainWorker();
        return a;
    }

    private View view(int id) {
        return a.findViewById(id);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String tips() {
        return ((TextView) shadowOf(app).getLatestPopupWindow().getContentView()).getText().toString();
    }

    /** Mic level (0 idle, 1 recording, 2 recognizing), cancel shown, mic enabled. */
    private void assertBar(int level, boolean cancelShown) {
        // The mic button's background drawable level reflects the bar state.
        assertEquals(level, view(R.id.btn_mike).getBackground().getLevel());
        assertEquals(cancelShown, view(R.id.btn_cancel).getVisibility() == View.VISIBLE);
        // The mic is disabled only while recognizing.
        assertEquals(level != 2, view(R.id.btn_mike).isEnabled());
    }

    private WebView web() {
        // Throws if no result page has been shown yet, because phoneResultFragment is then null.
        return (WebView) a.phoneResultFragment.getView().findViewById(R.id.phone_result_webview);
    }

    private String page() {
        // The data string of the last loadDataWithBaseURL call, which is the HTML the page
        // currently holds.
        return shadowOf(web()).getLastLoadDataWithBaseURL().data;
    }

    private JsInterface js() {
        // The object that the page reaches under the name "Android".
        return (JsInterface) shadowOf(web()).getJavascriptInterface("Android");
    }

    private Intent dialScreen() {
        // Consumes the next started activity, so a later check sees only newer starts.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(GonnaCallActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * In click mode, one click starts recording and the tips change as listening goes on. After
     * the speaker stops, the bar turns to recognizing, and the result page shows the heard text
     * about 2050 ms after the click (50 + 400 + 1200 + 400).
     */
    @Test
    public void clickModeVoiceQueryShowsResultPageOrDialScreen() throws Exception {
        mic("中国银行");
        start();
        view(R.id.btn_mike).performClick();
        idle(50);
        // 50 ms after the click, the bar is recording and no cancel button is shown.
        assertBar(1, false);
        assertEquals("请说话…", tips());
        idle(400);
        assertEquals("正在聆听…", tips());
        idle(1200);
        // The speaker fell silent: recognizing, cancel shown.
        assertBar(2, true);
        assertEquals("正在识别…", tips());
        idle(400);
        assertBar(0, false);
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        PhoneResultFragment result = a.phoneResultFragment;
        assertTrue(result.isResultShowing());
        assertEquals("中国银行", text(result.getView(), R.id.result_textview));
        assertTrue(page().contains("95566"));

        // A second click ends the speech at once; cancel while recognizing drops the query.
        view(R.id.btn_mike).performClick();
        idle(400);
        // A second click 400 ms into recording ends the speech at once, so 50 ms later the bar is
        // already recognizing.
        view(R.id.btn_mike).performClick();
        idle(50);
        assertBar(2, true);
        view(R.id.btn_cancel).performClick();
        idle(3000);
        assertBar(0, false);
        // Even 3 s after the cancel, the page still holds the previous answer: the cancelled query
        // never reached it.
        assertTrue(page().contains("95566"));

        // A call by number goes to the dial screen and takes the result page away.
        mic("打电话给10086");
        view(R.id.btn_mike).performClick();
        idle(3000);
        Intent call = dialScreen();
        assertEquals("10086", call.getStringExtra("number"));
        // A number with no matching contact is sent with an empty name rather than a missing one.
        assertEquals("", call.getStringExtra("name"));
        // Going to the dial screen removes the result fragment.
        assertFalse(result.isAdded());
    }

    /**
     * In long-press mode, stored as setting 1, the app records only while the mic is held. A press
     * that is too short is cancelled with a toast and counted in the preferences.
     */
    @Test
    public void longPressModeRecordsWhileHeldAndTipsOnTooShortPress() throws Exception {
        // Stored before start, so the panel comes up in press-and-hold mode.
        AppPreferences.getInstance(app).putInt("setting_voice_panel_mode", 1);
        mic("中国银行");
        start();
        View mic = view(R.id.btn_mike);
        assertEquals("按住说话", VoicePanelSetting.getModeName(app));
        // Too short: cancelled, with the tip counted in the preferences.
        mic.dispatchTouchEvent(MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(50);
        assertBar(1, false);
        // By event time, the up comes 100 ms after the down.
        mic.dispatchTouchEvent(MotionEvent.obtain(1000, 1100, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(3000);
        assertBar(0, false);
        // The too-short press never creates a result page.
        assertNull(a.phoneResultFragment);
        assertEquals("说话时间太短，请按住话筒说话", ShadowToast.getTextOfLatestToast());
        // The tip count is 1 after the first too-short press.
        assertEquals(1, AppPreferences.getInstance(app).getInt("voice_bar_tips_times", 0));
        // Held, then released: the speech ends and is recognized.
        mic.dispatchTouchEvent(MotionEvent.obtain(5000, 5000, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(700);
        // Released 800 ms after the press by event time, with 700 ms of clock moved in between.
        mic.dispatchTouchEvent(MotionEvent.obtain(5000, 5800, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(50);
        // The release ends the speech, so recognizing starts right away.
        assertBar(2, true);
        idle(400);
        assertBar(0, false);
        assertTrue(page().contains("95566"));
    }

    /**
     * Switching to the text panel hides the mic and shows the input, and send is enabled only
     * while there is text. Sending clears the input and shows a progress bar until the answer page
     * loads.
     */
    @Test
    public void textQueryFromTheTextPanel() throws Exception {
        start();
        view(R.id.btn_to_text).performClick();
        idle(200);
        assertFalse(view(R.id.btn_mike).isShown());
        TextView input = (TextView) view(R.id.edit_text);
        assertTrue(input.isShown());
        assertFalse(view(R.id.btn_send).isEnabled());
        input.setText("工商银行");
        // The send button follows the input's text and is enabled once the text is non-empty.
        assertTrue(view(R.id.btn_send).isEnabled());
        view(R.id.btn_send).performClick();
        idle(50);
        assertEquals("", input.getText().toString());
        View loading = a.phoneResultFragment.getView().findViewById(R.id.phone_result_progressbar);
        assertEquals(View.VISIBLE, loading.getVisibility());
        idle(500);
        // Hidden as INVISIBLE, not GONE, once the answer page has loaded.
        assertEquals(View.INVISIBLE, loading.getVisibility());
        assertTrue(page().contains("95588"));
        view(R.id.btn_to_voice).performClick();
        idle(200);
        assertTrue(view(R.id.btn_mike).isShown());
        assertFalse(input.isShown());
    }

    /**
     * Engine events are fed straight through fireEngineEvent with a mode and a status. Statuses 0,
     * 1 and 2 take the bar to recognizing, and each mode's end status returns it to idle.
     */
    @Test
    public void engineEndAndErrorsReturnTheBarToIdle() throws Exception {
        start();
        EngineManager engine = EngineManager.getInstance();
        // Online (mode 1) and offline (mode 4) sessions both drive the bar.
        for (int[] modeAndEnd : new int[][] {{1, 5}, {4, 6}}) {
            // The third argument is null; none of these statuses needs data in this test.
            engine.fireEngineEvent(modeAndEnd[0], 0, null);
            engine.fireEngineEvent(modeAndEnd[0], 1, null);
            engine.fireEngineEvent(modeAndEnd[0], 2, null);
            assertBar(2, true);
            engine.fireEngineEvent(modeAndEnd[0], modeAndEnd[1], null);
            assertBar(0, false);
        }
        // Nothing heard: the engine's error status idles the bar and shows the voice error tip.
        mic("");
        view(R.id.btn_mike).performClick();
        idle(50);
        assertBar(1, false);
        idle(3500);
        assertBar(0, false);
        View tip = shadowOf(app).getLatestPopupWindow().getContentView();
        // The error tip is a layout, not a plain TextView, so text() finds voice_err_textview by
        // id.
        assertEquals(app.getString(R.string.voice_decoder_error), text(tip, R.id.voice_err_textview));
    }

    /** Phone rows answered from SQLite; columns as ContactsContract names them. */
    public static class Contacts extends ContentProvider {
        /**
         * An in-memory SQLite database (null path), made when the provider object is built, before
         * onCreate runs.
         */
        SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // Columns follow ContactsContract names: data1 holds the number and data2 the phone
            // type.
            db.execSQL("create table data (_id integer primary key, display_name, data1, data2,"
                    + " contact_id, lookup, photo_id)");
            return true;
        }

        /**
         * Called directly on the provider object, so no change is notified, and tests call
         * notifyChange themselves; the lookup key is "k" plus the contact id, for example "k1".
         */
        void add(String name, String number, int type, int contact) {
            db.execSQL("insert into data (display_name, data1, data2, contact_id, lookup) values (?,?,?,?,?)",
                    new Object[] {name, number, type, contact, "k" + contact});
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] args, String order) {
            // The URI is ignored: every contacts URI is answered from the one data table, so a
            // projection or selection that names a missing column fails in SQLite.
            return db.query("data", p, s, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes through the resolver change nothing: insert returns null, and delete and
            // update return 0.
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] args) {
            return 0;
        }
    }

    /**
     * 2500 ms covers a full click-mode cycle, which reached idle about 2050 ms after the click in
     * the first test.
     */
    private void query(String heard) throws Exception {
        mic(heard);
        view(R.id.btn_mike).performClick();
        idle(2500);
    }

    /**
     * A contact with one number is dialled, and a contact with two numbers is listed on the page
     * through the JS interface. An unknown name shows the empty view, and a plain number is
     * dialled directly.
     */
    @Test
    public void callResultsDialOneContactOrNumberAndListSeveralOrNone() throws Exception {
        // Two rows share contact id 1, so they form one contact with two numbers, of types 2 and
        // 1.
        contacts.add("张三", "13800000001", 2, 1);
        contacts.add("张三", "01088880001", 1, 1);
        contacts.add("李四", "13900000002", 2, 2);
        // The rows were added without notification, so the contacts URI is notified before start,
        // letting observers reload.
        app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        start();
        query("打电话给李四");
        Intent one = dialScreen();
        assertEquals("李四", one.getStringExtra("name"));
        assertEquals("13900000002", one.getStringExtra("number"));

        query("打电话给张三");
        // Because the contact has two numbers, nothing is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The page fetches the contact list by calling the interface with "cmd=local_contact"; the
        // answer is a JSON array with one object per contact.
        JSONArray listed = new JSONArray(js().call("cmd=local_contact"));
        assertEquals(1, listed.length());
        JSONObject zhang = listed.getJSONObject(0);
        assertEquals("张三", zhang.getString("name"));
        assertEquals(2, zhang.getJSONArray("numbers").length());
        // The icon is a PNG inlined as a base64 data URI, and the border is a six-digit lowercase
        // hex color.
        assertTrue(zhang.getString("icon").matches("data:image/png;base64,[A-Za-z0-9+/=]+"));
        assertTrue(zhang.getString("borderColor").matches("#[0-9a-f]{6}"));
        assertTrue(page().contains("cmd=local_contact"));

        query("打电话给赵六");
        assertNull(shadowOf(app).getNextStartedActivity());
        View result = a.phoneResultFragment.getView();
        assertEquals(View.VISIBLE, result.findViewById(R.id.phone_result_empty).getVisibility());
        // With no match, the list is the empty JSON array.
        assertEquals("[]", js().call("cmd=local_contact"));

        query("打电话给10010");
        assertEquals("10010", dialScreen().getStringExtra("number"));
    }

    /**
     * Each err_no is shown as its message on the server-error view; 7 shows the same text as
     * 50002.
     */
    @Test
    public void resultPageShowsTheErrorOfEachErrNoAndClosesOnBack() throws Exception {
        start();
        int[][] cases = {{5003, R.string.offline_assistant_no_result}, {5004, R.string.voice_decoder_error},
                {5005, R.string.network_speed_error}, {5006, R.string.recorder_not_ready},
                {5007, R.string.network_error}, {50001, R.string.odp_err_hint},
                {50002, R.string.superphone_result_servererror_text},
                {7, R.string.superphone_result_servererror_text}};
        for (int[] c : cases) {
            Bundle b = new Bundle();
            b.putString("text", "查询");
            b.putInt("err_no", c[0]);
            a.showResultFragment(b);
            idle(50);
            View page = a.phoneResultFragment.getView();
            assertEquals(View.VISIBLE, page.findViewById(R.id.phone_server_error).getVisibility());
            assertEquals(app.getString(c[1]), text(page, R.id.superphone_result_servererror_text));
        }
        PhoneResultFragment result = a.phoneResultFragment;
        a.onBackPressed();
        idle(50);
        // One back press removes the result page.
        assertFalse(result.isAdded());
    }

    /**
     * The page's dial command opens the dial screen. Its OK button places the call, or opens the
     * system dialer when there is no number at all.
     */
    @Test
    public void pageDialOpensTheDialScreenWhichCallsOrRefusesAnEmptyNumber() throws Exception {
        mic("中国移动");
        start();
        view(R.id.btn_mike).performClick();
        idle(3000);
        // The arguments are URL-encoded: the name arrives decoded in the intent extra, and
        // stat_str carries an encoded JSON object.
        js().call("cmd=dial&num=10086&name=%E4%B8%AD%E5%9B%BD%E7%A7%BB%E5%8A%A8&stat_str=%7B%2201%22%3A%22x%22%7D");
        Intent intent = dialScreen();
        assertEquals("中国移动", intent.getStringExtra("name"));
        // The query started from the mic, and the intent marks this with isvoice set to true.
        assertTrue(intent.getBooleanExtra("isvoice", false));

        // Built from the same intent the page produced.
        GonnaCallActivity call = Robolectric.buildActivity(GonnaCallActivity.class, intent).setup().get();
        assertEquals("中国移动", text(call.getWindow().getDecorView(), R.id.tv_gonna_call_name));
        call.findViewById(R.id.btn_gonna_call_ok).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // OK places the call with ACTION_CALL to a tel: URI and finishes the screen.
        assertEquals(Uri.parse("tel:10086"), dial.getData());
        assertTrue(call.isFinishing());

        // No name: the number can be edited; OK is off while it is empty.
        call = Robolectric.buildActivity(GonnaCallActivity.class,
                new Intent(app, GonnaCallActivity.class).putExtra("number", "10010")).setup().get();
        // With no name, the number can be edited.
        call.findViewById(R.id.btn_gonna_call_edit_num).performClick();
        TextView edit = (TextView) call.findViewById(R.id.et_gonna_call_edit);
        assertTrue(edit.isShown());
        edit.setText("");
        // OK stays disabled while the edited number is empty.
        assertFalse(call.findViewById(R.id.btn_gonna_call_ok).isEnabled());
        edit.setText("10000");
        call.findViewById(R.id.btn_gonna_call_ok).performClick();
        assertEquals(Uri.parse("tel:10000"), shadowOf(app).getNextStartedActivity().getData());

        // No number at all: the system dialer opens instead of a call.
        call = Robolectric.buildActivity(GonnaCallActivity.class,
                new Intent(app, GonnaCallActivity.class)).setup().get();
        // With no number extra, the screen shows fixed placeholder text.
        assertEquals("未知号码", text(call.getWindow().getDecorView(), R.id.tv_gonna_call_editable_num));
        call.findViewById(R.id.btn_gonna_call_ok).performClick();
        // OK then opens the dialer with ACTION_CALL_BUTTON instead of placing a call.
        assertEquals(Intent.ACTION_CALL_BUTTON, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(call.isFinishing());
    }
}
