/*
 * Checks that ShortcutHelper sends the launcher's INSTALL_SHORTCUT broadcast only once when asked
 * twice, with the app name as the shortcut name.
 */
package com.baidu.superphone.utils;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.baidu.superphone.AppPreferences;
import com.baidu.superphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Home-screen shortcut (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class ShortcutHelperTest {
    @Test
    public void shortcutIsInstalledOnce() {
        // Clearing AppPreferences' static instance keeps an instance left by an earlier test from
        // carrying into this one.
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        // Paused async tasks now run inline on the calling thread, so any AsyncTask the two calls
        // start has done its background work before the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShortcutHelper.installShortcut(app);
        ShortcutHelper.installShortcut(app);
        shadowOf(Looper.getMainLooper()).idle();
        int installs = 0;
        // Other broadcasts may have been sent too; only those with the install action are counted
        // and checked.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                installs++;
                assertEquals(app.getString(R.string.app_name), sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            }
        }
        assertEquals(1, installs);
    }
}
