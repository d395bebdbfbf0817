/*
 * A JUnit resource that gives each test fresh app singletons and a running StandInServer on a free
 * port with its own data folder. It then points the app at that server by writing the server's
 * config text to superphone_config.ini and running QaConfigLoader. after() stops the server and
 * removes the folder. Tests that run their own server call the static resetApp and drain on their
 * own.
 */
package com.baidu.superphone;

import android.os.Environment;
import android.os.Looper;

import com.baidu.superphone.database.DatabaseManager;
import com.baidu.superphone.location.LocationManager;
import com.baidu.superphone.server.StandInServer;
import com.baidu.superphone.statistic.ContactListProcessor;
import com.baidu.superphone.statistic.EventStore;
import com.baidu.superphone.statistic.StatisticProcessor;
import com.baidu.superphone.statistic.StatisticReporter;
import com.baidu.superphone.update.UpdateManager;
import com.baidu.superphone.utils.AppServices;
import com.baidu.superphone.utils.ConfigManager;
import com.baidu.superphone.utils.ConnectionChecker;
import com.baidu.superphone.utils.SessionManager;
import com.baidu.superphone.voiceengine.EngineManager;
import com.baidu.voicerecognition.android.CloudRecognizer;
import com.baidu.superphone.utils.PresetXmlLoader;
import com.baidu.superphone.utils.QaConfigLoader;
import com.baidu.superphone.utils.TaskExecutor;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Fresh app singletons, the stand-in server on a free port with an empty data folder, and the app
 * pointed at it as a tester does: superphone_config.ini in external storage, read by QaConfigLoader.
 */
public class StandInRule extends ExternalResource {
    /**
     * Set in before(); null until then.
     */
    public StandInServer server;
    /**
     * Not registered as a rule of its own, so before() and after() create and delete it by hand.
     */
    private final TemporaryFolder tmp = new TemporaryFolder();

    @Override
    protected void before() throws Throwable {
        // Runs first, so the previous test's queued work has finished and the singletons are empty
        // before anything new is set up.
        resetApp();
        tmp.create();
        // Port 0 picks a free port; data() writes into this same data folder.
        server = new StandInServer(0, tmp.newFolder("data"));
        File ini = new File(Environment.getExternalStorageDirectory(), "superphone_config.ini");
        ini.getParentFile().mkdirs();
        Files.write(ini.toPath(), server.configIni().getBytes(StandardCharsets.UTF_8));
        // Called directly, so the file is applied on the test thread before the test body runs.
        new QaConfigLoader().run();
    }

    @Override
    protected void after() {
        // The server stops before its folder is deleted.
        server.stop();
        tmp.delete();
    }

    /**
     * The app keeps singletons bound to the first context they were given: the worker thread
     * finishes the last test's work, then the next test's app starts them afresh.
     */
    public static void resetApp() throws InterruptedException {
        // Draining first lets the last test's queued work finish against its own singletons before
        // their fields are cleared.
        drain();
        for (Class<?> c : new Class<?>[] { AppPreferences.class, DatabaseManager.class, UpdateManager.class,
                EventStore.class, StatisticProcessor.class, StatisticReporter.class, ContactListProcessor.class,
                ConfigManager.class, AppServices.class, PresetXmlLoader.class, LocationManager.class,
                ConnectionChecker.class, SessionManager.class }) {
            // Each listed class must have a static field named instance, or ReflectionHelpers
            // throws; clearing them leaves no object built with the last test's context.
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(EngineManager.class, "recognizer", null);
        // Set to null, so running is an object field and not a primitive.
        ReflectionHelpers.setStaticField(CloudRecognizer.class, "running", null);
    }

    /** Writes a file of the server's data folder. */
    public void data(String name, String text) throws Exception {
        // Overwrites any existing file, and works only after before() has created the data folder.
        Files.write(new File(tmp.getRoot(), "data/" + name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Bodies (or queries) the server got on the path, oldest first. */
    public String last(String path, boolean body) {
        List<StandInServer.Exchange> got = server.received(path);
        // Returns only the latest exchange on that path: its body, or its query when body is
        // false; null when nothing has arrived.
        return got.isEmpty() ? null : body ? got.get(got.size() - 1).body : got.get(got.size() - 1).query;
    }

    /** Waits for the app's worker thread, then runs what it posted to the main thread. */
    public static void drain() throws InterruptedException {
        // Two rounds: work that main-thread messages post back to the worker during the first
        // round is waited for in the second. A timed-out await is not reported, and the loop
        // simply goes on.
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            TaskExecutor.execute(done::countDown);
            done.await(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
