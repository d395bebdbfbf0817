/*
 * Robolectric tests of app start-up and of the main screen, SuperPhoneActivity, run against a JDK
 * HttpServer on a free local port that lives for the whole class. Before each test, setUp clears
 * the app's singletons and writes a superphone_config.ini that names that server for every URL.
 * Only then does it let the lazily created Application start, and it waits for the application's
 * worker tasks. Tests call start() to build the activity and run its delayed work, then check
 * fragments, popups, preferences and the bodies posted to /update. The handler records those
 * bodies in the shared requests list and answers with updateReply, which a test may change so that
 * the update check reports a new version.
 */
package com.baidu.superphone;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.superphone.foreground.AboutActivity;
import com.baidu.superphone.foreground.FeedbackActivity;
import com.baidu.superphone.foreground.MarkRecordActivity;
import com.baidu.superphone.foreground.SuperPhoneSettingActivity;
import com.baidu.superphone.fragment.operation.AssistantControllerFragment;
import com.baidu.superphone.fragment.operation.PanelProxy;
import com.baidu.superphone.fragment.operation.VoiceTextualPanle;
import com.baidu.superphone.location.LocationManager;
import com.baidu.superphone.update.ShowForceUpdateDialogActivity;
import com.baidu.superphone.update.UpdateCheckTask;
import com.baidu.superphone.utils.TaskExecutor;
import com.baidu.superphone.voiceengine.EngineManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App start and main screen (issues 2 item 9 and 3). The application is created lazily, after
 * setUp has put a superphone_config.ini (QaConfigLoader) that points every server at a local one.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainScreenTest {
    /**
     * Static and started once by startServer, so every test in the class talks to the same port.
     */
    private static HttpServer server;
    /**
     * Filled in only after the server is bound, because the system chooses the port; setUp can
     * copy it into the config because BeforeClass runs before any Before method.
     */
    private static String base;
    /**
     * Appended from the server's handler thread and read or cleared from the test thread, hence a
     * concurrent list.
     */
    private static final List<String> requests = new CopyOnWriteArrayList<String>();
    /**
     * Volatile because the test thread writes it and the handler thread reads it; setUp resets it
     * to an empty JSON object before each test.
     */
    private static volatile String updateReply = "{}";
    private Application app;
    private SuperPhoneActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 asks for the default; the server
        // listens on loopback only.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Only paths under /update are recorded and answered with updateReply. Calls to
            // /active, /stat, /feedback or /upload get an empty JSON object and leave requests
            // untouched, so the request counts in tests cover update checks alone.
            boolean update = exchange.getRequestURI().getPath().startsWith("/update");
            if (update) {
                // The whole body is kept; tests look for "superphone" in it to tell whether the
                // check also asked for hot queries.
                requests.add(body);
            }
            byte[] out = (update ? updateReply : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The length sent must be the byte count of the UTF-8 encoding, not the string length:
            // the three Chinese characters in an update description take nine bytes.
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            // Closing the exchange ends the response, so the client's read returns.
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        // Stops at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    @Before
    public void setUp() throws Exception {
        // Singletons outlive a test; each test gets a fresh app, preferences and database.
        StandInRule.resetApp();
        // Clearing appContext lets the new application set up EngineManager again; the first test
        // asserts that the field then holds this test's app.
        ReflectionHelpers.setStaticField(EngineManager.class, "appContext", null);
        // Starting from mode 2 means a later reading of mode 1 shows that start-up changed it,
        // rather than a value left over from an earlier test.
        ReflectionHelpers.setStaticField(EngineManager.class, "engineMode", 2);
        // Both fields are static and outlive a test, so each test starts with no recorded requests
        // and the empty reply.
        requests.clear();
        updateReply = "{}";
        File dir = Environment.getExternalStorageDirectory();
        // The external storage folder may not exist yet in the test environment.
        dir.mkdirs();
        // Must be written before the getApplication call below: with lazy loading the Application
        // is created there and reads this file as it starts. Lines end in CRLF, and the last
        // entry, UPLOAD_URL, has no line ending.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "superphone_config.ini"))) {
            out.write(("UPDATE_URL=" + base + "/update?auto=\r\nACTIVE_URL=" + base + "/active\r\n"
                    + "STATISTIC_URL=" + base + "/stat\r\nFEEDBACK_URL=" + base + "/feedback\r\n"
                    + "UPLOAD_URL=" + base + "/upload").getBytes(StandardCharsets.UTF_8));
        }
        // Creating the Application is deferred by LazyApplication, so this call is what creates
        // it.
        app = RuntimeEnvironment.getApplication();
        // Waits for the start-up work the application queued, so each test body begins after that
        // work has run.
        drainWorker();
    }

    /** Waits for the app's worker thread, then runs what it posted to the main thread. */
    private static void drainWorker() throws InterruptedException {
        // Because this latch task is queued behind the work already on the worker, it counts down
        // only once that work has run.
        CountDownLatch done = new CountDownLatch(1);
        TaskExecutor.execute(done::countDown);
        // Fails the test after 20 seconds instead of hanging. There is only one round here, so
        // work that the main-thread messages below post back to the worker is not waited for.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Runs the main-looper messages the worker tasks posted; the Robolectric main looper is
        // paused, so nothing runs until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(long millis) {
        // Moves the paused main looper's clock forward and runs every message that falls due in
        // that span, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the main screen and lets the deferred start work (800 ms) and its update check run. */
    private SuperPhoneActivity start() throws InterruptedException {
        // setup() takes the activity through create, start, resume and becoming visible.
        activity = Robolectric.buildActivity(SuperPhoneActivity.class).setup().get();
        // 1500 ms passes the 800 ms delay with room to spare, so the deferred start work has
        // reached the worker before drainWorker waits for it.
        idle(1500);
        drainWorker();
        return activity;
    }

    private PopupWindow latestPopup() {
        // The shadow application records each popup window that is shown; this returns the most
        // recent one, even if it has since been dismissed.
        return shadowOf(app).getLatestPopupWindow();
    }

    private static String popupText(PopupWindow popup) {
        // Works only for popups whose content view is a TextView, as the guide popups are; any
        // other popup throws ClassCastException here.
        return ((TextView) popup.getContentView()).getText().toString();
    }

    private AppPreferences prefs() {
        // Because setUp clears the singleton, this is a fresh instance bound to this test's
        // application, with empty preferences.
        return AppPreferences.getInstance(app);
    }

    /**
     * Follows the start path in order: the manifest's application class, the engine setup and
     * config URLs, the launcher activity, and then the main screen's fragments, bubbles and splash
     * offset.
     */
    @Test
    public void appStartsThroughManifestToMainScreen() throws Exception {
        assertTrue(app instanceof MainApplication);
        // Engine set up on start, servers taken from the debug config, engine mode 1 when online.
        assertSame(app, ReflectionHelpers.getStaticField(EngineManager.class, "appContext"));
        assertEquals(base + "/update?auto=", UpdateCheckTask.updateUrlBase);
        assertEquals(1, EngineManager.getEngineMode());

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Resolves the launcher activity from the manifest's intent filters and takes the first
        // match.
        String launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        assertEquals(SuperPhoneActivity.class.getName(), launcher);
        start();
        FragmentManager fm = activity.getSupportFragmentManager();
        assertTrue(fm.findFragmentByTag("controller_fragment") instanceof AssistantControllerFragment);
        assertTrue(fm.findFragmentById(R.id.control_panel) instanceof PanelProxy);
        assertTrue(fm.findFragmentById(R.id.controls) instanceof VoiceTextualPanle);
        assertTrue(activity.findViewById(R.id.btn_mike).isShown());
        // The suggestion fragment is attached but not visible.
        assertFalse(fm.findFragmentById(R.id.suggestion).isVisible());
        // Bubbles laid out over the widget and filled with hot queries.
        ViewGroup bubbles = activity.hotWidget;
        assertTrue(bubbles.isShown() && bubbles.getChildCount() > 0);
        String shown = ((TextView) bubbles.getChildAt(0).findViewById(R.id.superphone_left_content)).getText()
                + "" + ((TextView) bubbles.getChildAt(0).findViewById(R.id.superphone_right_content)).getText();
        assertFalse(shown.isEmpty());
        // The splash icon moved up by its height.
        assertEquals(-activity.splashHeight, activity.splashView.getTranslationY(), 0.5f);
        // First start: the update check asks for the hot queries too.
        assertEquals(1, requests.size());
        // Exactly one /update request followed start-up. With fresh preferences there is no recent
        // last-update time, so the body asks for hot queries too.
        assertTrue(requests.get(0).contains("superphone"));
    }

    /**
     * The menu is reopened for each of the four entries because choosing an item dismisses it; the
     * order of screens must match the adapter's item order.
     */
    @Test
    public void menuButtonAndMenuKeyOpenTheMenuWhoseItemsOpenTheirScreens() throws Exception {
        start();
        Class<?>[] screens = {SuperPhoneSettingActivity.class, MarkRecordActivity.class,
                FeedbackActivity.class, AboutActivity.class};
        for (int i = 0; i < screens.length; i++) {
            activity.findViewById(R.id.btn_big_title_menu).performClick();
            PopupWindow menu = latestPopup();
            assertTrue(menu.isShowing());
            ListView list = (ListView) menu.getContentView();
            assertEquals(screens.length, list.getAdapter().getCount());
            // performItemClick takes the item view, its position and an id; here the id is simply
            // the position.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            assertFalse(menu.isShowing());
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity that its own click started.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        View decor = activity.getWindow().getDecorView();
        // The menu key is sent as a down and an up event through the decor view, as a hardware key
        // would arrive.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertTrue(latestPopup().isShowing());
        // Index 3 is the last entry, matching AboutActivity as the fourth screen above.
        assertTrue(((ListView) latestPopup().getContentView()).getAdapter().getItem(3).toString().contains("关于"));
    }

    /**
     * Two clicks on history open and then close it. Next, with history open beneath a result page,
     * each back press removes one layer: history first, then the result, and a third press leaves
     * the activity running.
     */
    @Test
    public void historyButtonTogglesAndBackClosesOneLayerAtATime() throws Exception {
        start();
        // The button is read by reflection from the field historyButton, so renaming that field
        // breaks the test here.
        View history = ReflectionHelpers.getField(activity, "historyButton");
        FragmentManager fm = activity.getSupportFragmentManager();
        history.performClick();
        // Lets the fragment transaction commit before the lookup by tag.
        idle(100);
        assertNotNull(fm.findFragmentByTag("SearchRecordFragment"));
        history.performClick();
        idle(100);
        assertNull(fm.findFragmentByTag("SearchRecordFragment"));

        history.performClick();
        Bundle result = new Bundle();
        result.putString("text", "天气");
        result.putBoolean("loading", true);
        activity.showResultFragment(result);
        idle(100);
        // The first back press removes the history fragment and keeps the result page shown with
        // it.
        activity.onBackPressed();
        idle(100);
        assertNull(fm.findFragmentByTag("SearchRecordFragment"));
        assertNotNull(fm.findFragmentByTag("PhoneResultFragment"));
        activity.onBackPressed();
        idle(100);
        assertNull(fm.findFragmentByTag("PhoneResultFragment"));
        activity.onBackPressed();
        // With no layer left, back does not finish the main screen.
        assertFalse(activity.isFinishing());
    }

    /**
     * A city is stored in preferences and a located address in another city is delivered before
     * start, so the new screen prompts to switch; accepting stores the located city.
     */
    @Test
    public void changeCityPromptSavesTheLocatedCity() throws Exception {
        prefs().setUserSelectCityCode("310000");
        prefs().setUserSelectCityName("上海");
        Location fix = new Location("network");
        Address address = new Address(Locale.CHINA);
        address.setLocality("北京市");
        // The fix reaches the LocationManager singleton before the activity exists; the prompt
        // below shows that the activity reads it when it starts.
        LocationManager.getInstance(app).onReceiveLocation(fix, address);
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The message names the city without the trailing 市 of the locality, the same form that is
        // saved as the city name below.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("北京"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) runs only the messages already due, letting the button's work finish.
        idle(0);
        assertEquals("110000", prefs().getUserSelectCityCode());
        assertEquals("北京", prefs().getUserSelectCityName());
        // The activity's own queryCityId changes too, not only the stored preference.
        assertEquals("110000", activity.queryCityId);
    }

    /**
     * Three starts within one test share the same preferences: the first shows the voice guide,
     * the second the icon guide, and the third shows none.
     */
    @Test
    public void guidePopupsShowOnceEachInTurn() throws Exception {
        start();
        PopupWindow voiceGuide = latestPopup();
        assertTrue(voiceGuide.isShowing());
        // Compared with the string resource, so the test reads whatever text the resources hold.
        assertEquals(app.getString(R.string.voice_guide_text), popupText(voiceGuide));
        // Starting a recognition counts as having seen the voice guide.
        activity.startRecognition(null);
        // The voice guide flag is already set by the start, even though the recognition is
        // cancelled at once.
        activity.cancelRecognition();
        // 1 marks a guide as shown; 0 is the default when the key is absent.
        assertEquals(1, prefs().getInt("has_superphone_voice_guide_shown", 0));
        assertEquals(0, prefs().getInt("has_superphone_icon_guide_shown", 0));

        // A second activity in the same application; latestPopup now returns the icon guide that
        // it shows.
        start();
        PopupWindow iconGuide = latestPopup();
        assertTrue(iconGuide.isShowing());
        assertEquals(app.getString(R.string.refresh_guide_text), popupText(iconGuide));
        // Tapping the head icon lights it, refreshes the bubbles and retires the icon guide.
        activity.phoneHeadIcon.performClick();
        // Besides lighting the icon, the click dismisses the guide popup.
        assertFalse(iconGuide.isShowing());
        assertEquals(View.VISIBLE, activity.phoneHeadIconLight.getVisibility());
        assertTrue(activity.animationDrawable.isRunning());
        assertEquals(1, prefs().getInt("has_superphone_icon_guide_shown", 0));

        start();
        // The third start showed no popup, so the latest one is still the dismissed icon guide.
        assertSame(iconGuide, latestPopup());
    }

    /**
     * A drag on the panel stretches the spring view by half the drag distance. Releasing after a
     * pull past the maximum resets the height, sets an animation on the head icon and retires the
     * icon guide.
     */
    @Test
    public void pullDownStretchesTheSpringAndOnFullPullRefreshes() throws Exception {
        start();
        View panel = activity.findViewById(R.id.fragment_container);
        // This local base is the spring view's resting height, and it hides the static server URL
        // of the same name inside this method.
        int base = activity.tanhuangView.getLayoutParams().height;
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp; only the y position changes.
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 110, 0));
        // Moving from y 100 to 110 drags 10 px and adds 5 to the height.
        assertEquals(base + 5, activity.tanhuangView.getLayoutParams().height);
        // A short pull leaves the icon guide marked as not seen.
        assertEquals(0, prefs().getInt("has_superphone_icon_guide_shown", 0));
        // A pull past the maximum, then release: back to rest, head icon wobbles, guide retired.
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 2000, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 2000, 0));
        assertEquals(base, activity.tanhuangView.getLayoutParams().height);
        // getAnimation is non-null only once an animation has been set on the view.
        assertNotNull(activity.phoneHeadIcon.getAnimation());
        assertEquals(1, prefs().getInt("has_superphone_icon_guide_shown", 0));
    }

    /**
     * A pure static check that needs no activity; the trailing comment on each pair names the
     * sounds that are folded together.
     */
    @Test
    public void similarPinyinFoldsLikeSoundingSyllables() {
        assertTrue(SuperPhoneActivity.isSimilarPinyin("李林", "倪宁"));   // l/n, ing/in
        assertTrue(SuperPhoneActivity.isSimilarPinyin("张", "宗"));       // ang/ong, zh/z
        assertTrue(SuperPhoneActivity.isSimilarPinyin("王丰", "洪恨"));   // w/h, eng/en, f/h
        assertTrue(SuperPhoneActivity.isSimilarPinyin("张三", "张三丰")); // contained
        assertFalse(SuperPhoneActivity.isSimilarPinyin("张三", "张四"));  // 5 of 6 letters only
        assertFalse(SuperPhoneActivity.isSimilarPinyin("王五", "李四"));
        assertFalse(SuperPhoneActivity.isSimilarPinyin("abc", "abc"));    // no Chinese reading
    }

    /**
     * Checks when the update check also asks for hot queries, then how a normal and a forced
     * update reply are handled.
     */
    @Test
    public void updateCheckWindowAndUpdateDialogs() throws Exception {
        start();
        long now = System.currentTimeMillis();
        // Inside the period (default 1200 s) the hot queries are not asked for again.
        assertFalse(askUpdate(now - 10_000L));
        // 1,300,000 ms ago lies beyond the default 1,200 s (1,200,000 ms), so hot queries are
        // asked for; 10,000 ms ago fell inside the period.
        assertTrue(askUpdate(now - 1_300_000L));
        // With the period set to 5, a last update 10 s ago falls outside it.
        prefs().putInt("super_phone_update_period", 5);
        assertTrue(askUpdate(now - 10_000L));
        // A last update in the future (clock set back) is stale and is reset to now.
        assertTrue(askUpdate(now + 3_600_000L));
        // After the reset, the stored time is no later than the present.
        assertTrue(prefs().getLong("super_phone_last_update", 0) <= System.currentTimeMillis());

        // A normal update: dialog with a "don't remind" box that stores the version to ignore.
        updateReply = "{\"update\":{\"version\":99,\"description\":\"新功能\",\"isforce\":0,"
                + "\"updateurl_link\":\"" + base + "/app.apk\"}}";
        // The reply now carries an update. The result of askUpdate is ignored here, though it
        // still asserts that a single request was sent.
        askUpdate(now);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) shadowOf(dialog).getView()).setChecked(true);
        // Ticking the box stores version 99 under "ignore" at once, before any button is pressed.
        assertEquals(99, prefs().getInt("ignore", 0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The positive button starts an activity whose data is the download link from the reply.
        assertEquals(base + "/app.apk", shadowOf(activity).getNextStartedActivity().getDataString());

        // A forced update is stored for later resumes and shown by its own activity; quitting
        // there closes the app.
        updateReply = updateReply.replace("\"isforce\":0", "\"isforce\":1");
        // The same version and link, now with isforce set to 1.
        askUpdate(now);
        assertEquals(99, prefs().getForceUpgradeVersion());
        assertEquals(base + "/app.apk", prefs().getForceUpgradeLink());
        assertEquals("新功能", prefs().getForceUpgradeDisc());
        // This activity is started from the application context, so it is read from the
        // application's shadow rather than the activity's.
        assertEquals(ShowForceUpdateDialogActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The exit broadcast is limited to this package, and the looper is then idled so that
        // registered receivers get it.
        app.sendBroadcast(new Intent("com.baidu.superphone.intent.action.APP_EXIT").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** Runs the update check with the given last-update time; true if hot queries were asked for. */
    private boolean askUpdate(long lastUpdate) throws InterruptedException {
        // Stored before the call so that the check reads this time.
        prefs().putLong("super_phone_last_update", lastUpdate);
        // Cleared so that the count below covers only this check.
        requests.clear();
        activity.updateSuperPhone(activity);
        drainWorker();
        // Every check sends exactly one /update request, whether or not it asks for hot queries.
        assertEquals(1, requests.size());
        return requests.get(0).contains("superphone");
    }
}
