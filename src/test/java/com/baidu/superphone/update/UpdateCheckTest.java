/*
 * Robolectric tests of the update check against the StandInRule server. offer serves update.json
 * with a given version and force flag, and start builds SuperPhoneActivity. check runs
 * UpdateManager directly with a listener whose last callback becomes a short result string. The
 * tests cover the automatic dialog at start, the force-update activity, each outcome of a manual
 * check, hot queries, the ignored version, and the period that decides when superphone data is
 * requested. check reports version 1 as installed, so only an offered version above 1 counts as
 * found.
 */
package com.baidu.superphone.update;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.baidu.superphone.AppPreferences;
import com.baidu.superphone.StandInRule;
import com.baidu.superphone.SuperPhoneActivity;
import com.baidu.superphone.database.DatabaseAccess;
import com.baidu.superphone.database.models.HotQuery;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Update check against the stand-in server (issue 8); the installed version is 1. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Rule
    public StandInRule standIn = new StandInRule();
    private final Application app = RuntimeEnvironment.getApplication();

    private void offer(int version, int force) throws Exception {
        // The version and force flag are spliced into the JSON text unquoted, so they reach the
        // app as numbers.
        standIn.data("update.json", "{\"version\":" + version + ",\"description\":\"<p>语音拨号更快</p>\","
                + "\"isforce\":" + force + ",\"updateurl_link\":\"{base}/download/new.apk\"}");
    }

    private SuperPhoneActivity start() throws Exception {
        SuperPhoneActivity activity = Robolectric.buildActivity(SuperPhoneActivity.class).setup().get();
        StandInRule.drain();
        return activity;
    }

    /**
     * result is a one-element array so the anonymous listener can write to it. onCheckStart sets
     * "none", and a later onUpdateFound or onCheckFailed overwrites it, so the string returned is
     * the last callback, or null if none ran. An empty dataTypes is passed on as null, not as an
     * empty array.
     */
    private String check(boolean auto, String... dataTypes) throws Exception {
        final String[] result = { null };
        UpdateConfig config = new UpdateConfig();
        config.setAutoUpdate(auto);
        config.setVersionCode(1);
        config.setVersionName("1.0.0");
        config.setDataTypes(dataTypes.length == 0 ? null : dataTypes);
        config.setListener(new UpdateListener() {
            public void onCheckStart() { result[0] = "none"; }
            public void onUpdateFound(UpdateInfo info) { result[0] = "found " + info.getVersionCode(); }
            public void onCheckFailed() { result[0] = "failed"; }
        });
        UpdateManager.getInstance(app).startUpdate(config);
        StandInRule.drain();
        return result[0];
    }

    @Test
    public void automaticCheckAtStartShowsTheUpdateDialog() throws Exception {
        offer(2, 0);
        start();
        // Advancing the main looper's clock by a second runs tasks posted with a delay of up to
        // one second; the drain after it lets the work they started finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StandInRule.drain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("语音拨号更快"));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("highestversion", 0));
    }

    @Test
    public void forceUpdateShowsItsActivityAndExitClosesTheApp() throws Exception {
        offer(2, 1);
        SuperPhoneActivity main = start();
        main.updateSuperPhone(main);
        StandInRule.drain();
        Intent started;
        // Other activities may be started first, so started intents are taken in order until the
        // force-update activity's class turns up.
        do {
            started = shadowOf(app).getNextStartedActivity();
        } while (!started.getComponent().getClassName().equals(ShowForceUpdateDialogActivity.class.getName()));
        assertEquals(2, AppPreferences.getInstance(app).getForceUpgradeVersion());
        // The activity is built from the captured intent, so it gets the extras the app put there.
        ShowForceUpdateDialogActivity force = Robolectric.buildActivity(ShowForceUpdateDialogActivity.class, started)
                .setup().get();
        assertTrue(force.dialog.isShowing());
        // Clicking the negative button and then idling the looper is expected to finish both the
        // force-update activity and the main activity.
        force.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(force.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void manualCheckReportsEachOutcome() throws Exception {
        // Without update.json the check still ends at "none", and the last /update request, as
        // read with true, is exactly "ptcver=3".
        assertEquals("none", check(false));
        assertEquals("ptcver=3", standIn.last("/update", true));
        // Offered version 1 equals the installed one and is not reported; version 2 is.
        offer(1, 0);
        assertEquals("none", check(false));
        offer(2, 0);
        assertEquals("found 2", check(false));
        // updateUrlBase is static, so it is saved and restored; only the check in between sees the
        // /missing path, which fails, as does the check after the server is stopped.
        String url = UpdateCheckTask.updateUrlBase;
        UpdateCheckTask.updateUrlBase = standIn.server.baseUrl() + "/missing?auto=";
        assertEquals("failed", check(false));
        UpdateCheckTask.updateUrlBase = url;
        standIn.server.stop();
        assertEquals("failed", check(false));
    }

    @Test
    public void hotQueriesAreRefreshedWithoutItemsLackingAQuery() throws Exception {
        // Of the three items only the first has a non-empty query; the one without a query field
        // and the one with "" are expected to be skipped, leaving one row.
        standIn.data("superphone.json", "{\"update_period\":600,\"hotquery\":[{\"query\":\"北京天气\",\"count\":9600},"
                + "{\"count\":5},{\"query\":\"\",\"count\":3}]}");
        check(true, "superphone");
        List<HotQuery> rows = new DatabaseAccess(app).getSession("superphone-db").getHotQueryDao().loadAll();
        assertEquals(1, rows.size());
        assertEquals("北京天气", rows.get(0).getQuery());
        // The count 9600 is stored as text with a fixed suffix, not as a number, and update_period
        // 600 is kept under super_phone_update_period.
        assertEquals("9600人说过", rows.get(0).getCount());
        assertEquals(600, AppPreferences.getInstance(app).getInt("super_phone_update_period", 0));
    }

    @Test
    public void ignoredVersionIsNotOfferedAndNeverBelowTheInstalledOne() throws Exception {
        offer(2, 0);
        SuperPhoneActivity main = start();
        // commit() writes the preference synchronously, unlike apply(), so the next
        // updateSuperPhone reads the new value.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("ignore", 2).commit();
        main.updateSuperPhone(main);
        StandInRule.drain();
        // With ignore 2 stored, the request carries ignore=2 and no dialog appears for the offered
        // version 2.
        assertTrue(standIn.last("/update", false).contains("&ignore=2&"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // After a reset to 0, the request carries ignore=1. A stored value below the installed
        // version 1 is sent as 1, so version 2 is offered again and its dialog shows.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("ignore", 0).commit();
        main.updateSuperPhone(main);
        StandInRule.drain();
        assertTrue(standIn.last("/update", false).contains("&ignore=1&"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void stalePeriodDecidesTheSuperphoneDataType() throws Exception {
        SuperPhoneActivity main = start();
        AppPreferences prefs = AppPreferences.getInstance(app);
        // The period of 1200 acts as seconds. A last update 1000 seconds ago is still within it,
        // so superphone is not requested; 1300 seconds ago is past 1200, so it is.
        prefs.putInt("super_phone_update_period", 1200);
        prefs.putLong("super_phone_last_update", System.currentTimeMillis() - 1000 * 1000L);
        main.updateSuperPhone(main);
        StandInRule.drain();
        assertFalse(standIn.last("/update", true).contains("=superphone"));
        prefs.putLong("super_phone_last_update", System.currentTimeMillis() - 1300 * 1000L);
        main.updateSuperPhone(main);
        StandInRule.drain();
        assertTrue(standIn.last("/update", true).contains("=superphone"));
    }
}
