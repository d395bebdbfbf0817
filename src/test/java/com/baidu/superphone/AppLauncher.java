/*
 * Drives the app inside Robolectric from a single test method. It copies an optional config file
 * to external storage, resolves and starts the launcher activity, then optionally types a query or
 * feeds the microphone, letting the looper run after each step. Finally it prints every visible
 * text and saves the window as a PNG. The run helper alternates looper idling with real sleeps so
 * the app's own threads make progress. finishAnimations and printTexts walk the view tree
 * recursively.
 */
package com.baidu.superphone;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host (Robolectric) as Android does: the application from the manifest,
 * then the activity that answers MAIN/LAUNCHER. Not part of the test run; see README.
 * System properties: launch.config (a superphone_config.ini copied to external storage before
 * the application starts), launch.query (typed into the text panel and sent), launch.mic (what the
 * microphone hears, written to superphone_mic.txt, then the mic button is tapped), launch.png (output
 * picture), launch.seconds (how long the main looper runs after each step).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        File storage = android.os.Environment.getExternalStorageDirectory();
        // Created first so the config and mic files can be written into it.
        storage.mkdirs();
        String config = System.getProperty("launch.config");
        // An absent or empty property means no copy; an existing file is replaced.
        if (config != null && !config.isEmpty()) {
            java.nio.file.Files.copy(new File(config).toPath(), new File(storage, "superphone_config.ini").toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // The application is created here, after its settings are in place, as on a device.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Uses the first activity in the package that answers MAIN/LAUNCHER; if there is none,
        // get(0) throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        // Loads the class by the manifest name and checks that it is an Activity.
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume until it is visible.
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        // Defaults to 3, which gives 3000 ms of looper time per step.
        int seconds = Integer.getInteger("launch.seconds", 3);
        run(seconds * 1000);

        String query = System.getProperty("launch.query");
        if (query != null && !query.isEmpty()) {
            activity.findViewById(R.id.btn_to_text).performClick();
            // Allows half a second for the text panel to appear before the field is filled.
            run(500);
            ((TextView) activity.findViewById(R.id.edit_text)).setText(query);
            activity.findViewById(R.id.btn_send).performClick();
            run(seconds * 1000);
        }

        String mic = System.getProperty("launch.mic");
        if (mic != null && !mic.isEmpty()) {
            // Written before the mic tap, and in UTF-8 so Chinese text survives.
            java.nio.file.Files.write(new File(storage, "superphone_mic.txt").toPath(),
                    mic.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            activity.findViewById(R.id.btn_mike).performClick();
            run(seconds * 1000);
        }

        View root = activity.getWindow().getDecorView();
        finishAnimations(root);
        System.out.println("== texts on screen ==");
        printTexts(root);
        // Sized to the decor view; a zero-sized view would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Made absolute so getParentFile is never null for a bare file name.
        File png = new File(System.getProperty("launch.png", "target/screen.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== window written to " + png + " ==");
    }

    /** Lets the main looper and the app's worker threads run for the given time. */
    private static void run(long millis) throws InterruptedException {
        // Advances in 100 ms steps: 3000 ms gives 30 steps, each moving the looper clock 100 ms
        // and sleeping 20 ms of real time, so worker threads get about 600 ms.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * The host draws no frames, so view animations would be pictured at their first frame: move
     * each one past its end, as the screen shows it once it has run.
     */
    private static void finishAnimations(View view) {
        if (view.getAnimation() != null) {
            // A start time far in the past puts every animation beyond its end; using a quarter of
            // the minimum leaves room so adding durations does not overflow.
            view.getAnimation().setStartTime(Long.MIN_VALUE / 4);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                finishAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void printTexts(View view) {
        // Skips hidden or gone views together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // The host's web view draws no page: its loaded HTML is printed as text instead.
        if (view instanceof android.webkit.WebView
                && shadowOf((android.webkit.WebView) view).getLastLoadDataWithBaseURL() != null) {
            String html = shadowOf((android.webkit.WebView) view).getLastLoadDataWithBaseURL().data;
            // Turns tags into spaces and collapses whitespace; for example, "<p>a</p><p>b</p>"
            // prints "[page] a b".
            System.out.println("[page] " + html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
