/*
 * Robolectric tests of the voice engine. A Contacts content provider registered under the contacts
 * authority serves the phone book from an in-memory SQLite table. hear writes text to
 * Microphone.FILE_NAME in external storage, which the tests use as spoken input, and Events
 * records what EngineManager hands to a listener. The offline test builds the contact grammar,
 * runs a recognition in mode 4, and checks contact search and the refusal while contacts reload.
 * The online test checks how raw events are mapped in mode 1 and a text query in mode 2. drain
 * follows every background step.
 */
package com.baidu.superphone.voiceengine;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.baidu.superphone.StandInRule;
import com.baidu.superphone.statistic.StatisticReporter;
import com.baidu.superphone.utils.TaskExecutor;
import com.baidu.voicerecognition.android.Microphone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceEngineTest {
    /** The phone book: Phone rows in one table, queried with the app's own selections. */
    public static class Contacts extends ContentProvider {
        /**
         * Opened in onCreate with SQLiteDatabase.create(null), which gives an in-memory database,
         * so the contacts last only as long as this provider.
         */
        SQLiteDatabase db;
        /** While set, a query counts down {@code entered} and waits for {@code gate}. */
        static volatile CountDownLatch entered, gate;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The column names are those behind the Phone constants, so rows inserted by contact()
            // and the app's selections on Phone columns both work against this one table.
            db.execSQL("CREATE TABLE data (display_name TEXT, data2 INTEGER, data1 TEXT, contact_id INTEGER, lookup TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // read once: the test clears gate as soon as it has opened it
            CountDownLatch opened = gate;
            // entered tells the test that a query has begun, and await holds this query until the
            // test counts gate down. An interrupt is rethrown unchecked because query cannot throw
            // checked exceptions.
            if (opened != null) {
                entered.countDown();
                try {
                    opened.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Every uri reads the same table; projection, selection, arguments and sort go
            // straight to SQLite.
            return db.query("data", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The uri is ignored for storage and returned unchanged instead of a row uri.
            db.insert("data", null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The tests only insert and query; delete and update change nothing and report zero rows.
         */
        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** Records what a registered listener receives. */
    static class Events implements EngineListener {
        final List<Integer> events = new ArrayList<Integer>();
        final List<String> errors = new ArrayList<String>();
        String result;

        /**
         * Every event code is appended in arrival order, and event 3's argument is kept as the
         * result text.
         */
        public void a(int what, Object args) {
            events.add(what);
            if (what == 3) {
                result = (String) args;
            }
        }

        /**
         * Errors are kept as "what:status" strings; for example, 0x20000 with status 1 becomes
         * "131072:1".
         */
        public void a(int what, int status) {
            errors.add(what + ":" + status);
        }

        public void b(int what, Object args) {
        }
    }

    Application app;
    /**
     * The EngineManager singleton is shared by both tests; setUp clears listenersByMode so that
     * listeners from a previous test receive nothing.
     */
    EngineManager engine = EngineManager.getInstance();

    @Before
    public void setUp() throws Exception {
        StandInRule.resetApp();
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        EngineManager.listenersByMode.clear();
        // Statistics uploads started during these tests go to a loopback address instead of a
        // remote host.
        StatisticReporter.reportUrl = "http://127.0.0.1:9/stat?action=usrevt";
        drain();
    }

    private void contact(String name, int type, String number, int id) {
        ContentValues v = new ContentValues();
        v.put(Phone.DISPLAY_NAME, name);
        v.put(Phone.TYPE, type);
        v.put(Phone.NUMBER, number);
        v.put(Phone.CONTACT_ID, id);
        // The lookup key is built from the id, so two rows with the same id, such as two numbers
        // of one person, share it.
        v.put(Phone.LOOKUP_KEY, "k" + id);
        app.getContentResolver().insert(Phone.CONTENT_URI, v);
    }

    private static void hear(String text) throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        Files.write(new File(dir, Microphone.FILE_NAME).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Waits for TaskExecutor's queue, then runs the main looper. */
    private static void drain() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        TaskExecutor.execute(done::countDown);
        // A runnable submitted to TaskExecutor counts the latch down, and assertTrue fails the
        // test if that takes more than 20 seconds. Idling afterwards runs what background work
        // posted to the main thread.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each candidate is marked with "*" when groupStart is set and "=" when exactMatch is set, so
     * "*=" means both.
     */
    private static List<String> names(ArrayList list) {
        List<String> names = new ArrayList<String>();
        for (Object o : list) {
            ContactsHelper.CandidateContacts c = (ContactsHelper.CandidateContacts) o;
            names.add(c.displayName + (c.groupStart ? "*" : "") + (c.exactMatch ? "=" : ""));
        }
        return names;
    }

    private static JSONObject command(String result, int i) throws Exception {
        // command_str holds a JSON document as a string, so it is parsed a second time before
        // commandlist is read.
        JSONObject commands = new JSONObject(new JSONObject(result).getString("command_str"));
        return commands.getJSONArray("commandlist").getJSONObject(i);
    }

    @Test
    public void offlineVoiceQueryMatchesContacts() throws Exception {
        contact("张三", Phone.TYPE_MOBILE, "13800000001", 1);
        contact("张三", Phone.TYPE_HOME, "01088880001", 1);
        contact("张珊", Phone.TYPE_MOBILE, "13800000002", 2);
        contact("李四 Lee", Phone.TYPE_WORK, "13800000003", 3);
        OfflineEngineController offline = OfflineEngineController.getInstance(app);
        // onChange is called directly, as an observer would be after a contacts change; drain then
        // waits for the reload it starts.
        new ContactsObserver(offline, null).onChange(false);
        drain();
        String grammar = ContactsHelper.getInstance(app).getGrammar().toString();
        // The grammar opens with the $name_CORE rule, one name per " |" line, and closes with ";".
        // The contact entered as "李四 Lee" appears without its Latin part, as the last entry.
        assertTrue(grammar, grammar.startsWith("$name_CORE =\n张三 |\n") && grammar.contains("\n李四 |\n;\n"));
        // unchanged contacts give the hash of the last build
        int hash = ContactsHelper.getInstance(app).loadContacts(false);
        assertEquals(hash, ContactsHelper.getInstance(app).loadContacts(true));

        hear("打电话给张三");
        // The listener is added under the same mode number that setEngineMode selects.
        engine.setEngineMode(4);
        assertEquals(0, engine.getRecordedTime());
        Events events = new Events();
        engine.addListener(4, events);
        assertEquals(0, engine.startVoiceRecognition(null, null, new Bundle()));
        // Results arrive asynchronously, so this polls for up to 100 × 50 ms = 5 seconds, idling
        // the main looper each round to deliver posted events.
        for (int i = 0; i < 100 && events.result == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(0, 1, 2, 3), events.events);
        JSONObject call = command(events.result, 0);
        assertEquals("yes", call.getString("asr"));
        assertEquals("张三", call.getJSONObject("commandcontent").getJSONArray("nameto").getString(0));

        // tiers: same fuzzy pinyin, then contains / contained, then every similar name
        assertEquals(Arrays.asList("张三*=", "张三=", "张珊*="), names(offline.searchContacts("张三", "", true)));
        // The type argument "home" narrows the result to the contact's row of type TYPE_HOME.
        assertEquals(Arrays.asList("张三*="), names(offline.searchContacts("张三", "home", true)));
        // No name equals the longer query, so no row carries "=", but the names contained in it
        // still come back.
        assertEquals(Arrays.asList("张三*", "张三", "张珊*"), names(offline.searchContacts("张三丰", "", true)));
        // A name that matches no contact still returns all four rows.
        assertEquals(4, offline.searchContacts("王五", "", true).size());
        // Latin input gives null, not an empty list.
        assertEquals(null, offline.searchContacts("wang", "", true));
        // by number: full-width digits match; an unknown number gives a nameless row
        assertEquals(Arrays.asList("张珊*"), names(offline.searchContactsByNumber("１３８０００００００２", true)));
        // 10086 belongs to no contact, so a single candidate with an empty name and groupStart set
        // comes back.
        assertEquals(Arrays.asList("*"), names(offline.searchContactsByNumber("10086", true)));

        // while the changed contacts reload, a start is refused with 101
        contact("王五", Phone.TYPE_MOBILE, "13800000005", 5);
        // The latches are set before onChange, so the reload's contacts query blocks inside
        // Contacts.query; entered shows the reload has begun.
        Contacts.entered = new CountDownLatch(1);
        Contacts.gate = new CountDownLatch(1);
        new ContactsObserver(offline, null).onChange(false);
        assertTrue(Contacts.entered.await(20, TimeUnit.SECONDS));
        // The reload is still blocked at this point, which is when the refusal is checked.
        assertEquals(101, offline.startRecognitionWithParams(null, null, null, null));
        // Opening gate lets the blocked query finish, and clearing it lets later queries run
        // without waiting; drain then waits for the reload.
        Contacts.gate.countDown();
        Contacts.gate = null;
        drain();
        // After the reload the new contact is found as an exact match at a group start.
        assertEquals(Arrays.asList("王五*="), names(offline.searchContacts("王五", "", true)));
    }

    @Test
    public void onlineEngineDeliversMappedEvents() throws Exception {
        hear("打电话给张三的手机");
        engine.setEngineMode(1);
        Events events = new Events();
        engine.addListener(1, events);
        Bundle params = new Bundle();
        params.putString("csrc", "211");
        assertEquals(0, engine.startVoiceRecognition(null, null, params));
        // The main looper's clock is advanced three seconds so that delayed steps of the
        // recognition run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // raw 0, 2, 4, 5 arrive as 0, 1, 2, 3
        assertEquals(Arrays.asList(0, 1, 2, 3), events.events);
        JSONObject call = command(events.result, 0).getJSONObject("commandcontent");
        assertEquals("张三", call.getJSONArray("nameto").getString(0));
        // The heard text names both a contact and a phone type, and the type arrives as "mobile".
        assertEquals("mobile", call.getJSONArray("type").getString(0));

        // stop ends the speech at once; cancel gives raw 65535 = 5; silence fails with a status
        events.events.clear();
        engine.startVoiceRecognition(null, null, params);
        engine.stopVoiceRecognition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Compared with a full run, mapped event 1 is missing after stop, and 2 and 3 still
        // follow.
        assertEquals(Arrays.asList(0, 2, 3), events.events);
        events.events.clear();
        engine.startVoiceRecognition(null, null, params);
        engine.cancelVoiceRecognition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList(0, 5), events.events);
        // With empty text nothing is heard: only event 0 is recorded, and the failure reaches the
        // error callback as 0x20000 with status 1.
        hear("");
        events.events.clear();
        engine.startVoiceRecognition(null, null, params);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(Arrays.asList(0), events.events);
        assertEquals(Arrays.asList(0x20000 + ":1"), events.errors);
        // a raw code outside the map reaches no listener
        new StatsListener(engine).a(7, (Object) null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(0), events.events);

        // text query (mode 2): the text entered through the SDK gives the search page
        engine.setEngineMode(2);
        Events text = new Events();
        engine.addListener(2, text);
        params.putString("text", "附近的银行");
        // The text goes both into the params and through h.a(app).e, and the result arrives only
        // as event 3.
        assertEquals(0, engine.startVoiceRecognition(null, null, params));
        com.baidu.android.speech.h.a(app).e("附近的银行");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(3), text.events);
        JSONObject search = command(text.result, 0).getJSONObject("commandcontent");
        assertTrue(search.getInt("online_num") > 3);
        assertTrue(search.getString("web").contains("中国银行"));
        // The mode-1 listener from earlier got no event 3, so the result went only to the listener
        // of the current mode.
        assertFalse(events.events.contains(3));
    }
}
