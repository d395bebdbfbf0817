/*
 * Robolectric tests of usage statistics. Events are recorded through StatisticProcessor, read back
 * from EventStore, and uploaded to the server of the StandInRule, whose /stat requests the tests
 * inspect. The helper record stores one key and returns the stored event list. fetchSettings
 * serves a usrevt settings file and runs an automatic update for that data type, so the server's
 * switches, timeout and threshold reach the store. Each step calls StandInRule.drain() before its
 * effects are read.
 */
package com.baidu.superphone.statistic;

import android.app.Application;

import com.baidu.superphone.StandInRule;
import com.baidu.superphone.update.UpdateConfig;
import com.baidu.superphone.update.UpdateManager;
import com.baidu.superphone.utils.AppServices;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Usage statistics: recorded as the server allows, uploaded to the stand-in server (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    @Rule
    public StandInRule standIn = new StandInRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the text of all stored TYPE_EVENT events, not just the new one, so callers check
     * membership with contains instead of comparing the whole list.
     */
    private String record(String key) throws Exception {
        StatisticProcessor.recordEvent(app, key);
        StandInRule.drain();
        return EventStore.getInstance(app).getEvents(EventStore.TYPE_EVENT);
    }

    /**
     * The settings are served under usrevt_info.json, and the update asks for the usrevt data type
     * alone.
     */
    private void fetchSettings(String usrevt) throws Exception {
        standIn.data("usrevt_info.json", usrevt);
        UpdateConfig config = new UpdateConfig();
        config.setAutoUpdate(true);
        config.setDataTypes(new String[] { "usrevt" });
        UpdateManager.getInstance(app).startUpdate(config);
        StandInRule.drain();
    }

    @Test
    public void recordedEventsAreUploadedOnceAndRemoved() throws Exception {
        record("012801");
        StatisticProcessor.recordKeyValueEvent(app, "012803", "54", "10086");
        // Both events are stored before AppServices.start, and the assertions expect them together
        // in a single /stat request, which is URL-decoded before the contains checks.
        AppServices.start(app);
        StandInRule.drain();
        assertEquals(1, standIn.server.received("/stat").size());
        String sent = URLDecoder.decode(standIn.last("/stat", true), "UTF-8");
        assertTrue(sent.contains("\"01\":\"012801\"") && sent.contains("\"54\":\"10086\""));
        assertTrue(sent.contains("device={\"01\":{\"01\":\"Android\""));
        // An empty store reads as "[]", which is how removal after the upload is checked.
        assertEquals("[]", EventStore.getInstance(app).getEvents(EventStore.TYPE_BEHAVIOR));
        // one event, below the threshold and within the interval: kept for a later upload
        record("012804");
        StatisticReporter.getInstance(app).reportIfNeeded();
        assertEquals(1, standIn.server.received("/stat").size());
    }

    @Test
    public void serverSettingsAndExpiryDecideWhatIsRecorded() throws Exception {
        // With sub "02" set to 0, the test expects "020102" to be dropped while "012801" is kept;
        // threshold 5 is stored as is.
        String on = "{\"master\":1,\"sub\":{\"01\":1,\"02\":0,\"03\":1,\"04\":1},\"timeout\":7,\"threshold\":5}";
        fetchSettings(on);
        assertEquals(5, EventStore.getInstance(app).getThreshold());
        assertTrue(record("012801").contains("012801"));
        assertFalse(record("020102").contains("020102"));
        // An expiry just in the past makes even an allowed key go unrecorded until fetchSettings
        // runs again.
        EventStore.getInstance(app).setExpireTime(System.currentTimeMillis() - 1);
        assertFalse(record("012802").contains("012802"));
        fetchSettings(on);
        assertTrue(record("012803").contains("012803"));
        // With master 0 the store reads "[]", so the events recorded earlier in this test are gone
        // as well, not only the new one.
        fetchSettings("{\"master\":0}");
        assertEquals("[]", record("012805"));
    }
}
