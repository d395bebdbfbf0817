/*
 * Installs a launcher shortcut by broadcasting the launcher's UNINSTALL_SHORTCUT and
 * INSTALL_SHORTCUT intents. createShortcut builds the label, icon and launch intent. For a normal
 * install it first skips the work if a stored preference or the stock launcher's favorites already
 * show the shortcut, then broadcasts an uninstall of any same-named shortcut, then the install,
 * and finally records it. The preference flag setting_install_shortcut is read and written only
 * for the app_name label, so other labels depend solely on the launcher query. installShortcut
 * keeps the provider query and broadcasts off the main thread through ShortcutTask.
 */
package com.baidu.superphone.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.baidu.superphone.AppPreferences;
import com.baidu.superphone.R;
import com.baidu.superphone.SuperPhoneActivity;

/**
 * Helper methods to install a shortcut icon on the launcher.
 * 
 */
public class ShortcutHelper {
  static void installDefaultShortcut(Context context) {
    createShortcut(context, false, R.string.app_name, R.drawable.app_icon,
        SuperPhoneActivity.class);
  }

  public static void createShortcut(Context context, boolean uninstallOnly, int labelId, int iconId,
      Class<?> clazz) {
    // Preparation shared by install and uninstall.
    final String label = context.getString(labelId);
    final Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(
        context, iconId);
    final Intent intent = new Intent(Intent.ACTION_MAIN).setClass(context, clazz);
    // Only the app_name shortcut's intent carries CATEGORY_LAUNCHER; both the uninstall and
    // install broadcasts reuse this same intent object.
    if (R.string.app_name == labelId) {
      intent.addCategory(Intent.CATEGORY_LAUNCHER);
    }

    // When uninstallOnly is true, this block is skipped and control goes straight to the install
    // broadcast with no duplicate check.
    if (!uninstallOnly) {
      // skip if the shortcut has already been created
      if (isShortcutCreated(context, label) || shortcutExistsInLauncher(context, label)) {
        return;
      }

      // remove any shortcut of the same name before installing it again
      final Intent uninstallIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
      uninstallIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
      uninstallIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
      context.sendBroadcast(uninstallIntent);
    }

    // Actual creation.
    final Intent installIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
    // duplicate=false asks the launcher not to add a second icon with the same name.
    installIntent.putExtra("duplicate", false);
    installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
    installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
    installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
    context.sendBroadcast(installIntent);
    // The broadcast returns no confirmation, so the flag records that installation was requested.
    markShortcutInstalled(context, label);
  }

  private static boolean isShortcutCreated(Context context, String label) {
    if (context.getString(R.string.app_name).equals(label)) {
      AppPreferences settings = AppPreferences.getInstance(context);
      // -1 is returned only when the key is absent, so any stored value, not just 1, counts as
      // installed.
      return settings.getInt("setting_install_shortcut", -1) != -1;
    }
    return false;
  }

  private static void markShortcutInstalled(Context context, String label) {
    // Mark shortcut was installed
    if (context.getString(R.string.app_name).equals(label)) {
      AppPreferences settings = AppPreferences.getInstance(context);
      settings.putInt("setting_install_shortcut", 1);
    }
  }

  private static boolean shortcutExistsInLauncher(Context context, String title) {
    // Before Froyo (API 8) the stock launcher's favorites sit under the launcher authority, and
    // from Froyo on under launcher2; no other launcher is queried.
    final String uriString = (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) ? "content://com.android.launcher.settings/favorites?notify=true"
        : "content://com.android.launcher2.settings/favorites?notify=true";
    Uri contentUri = Uri.parse(uriString);
    Cursor cursor = null;
    try {
      // Matches favorites rows whose title equals the label exactly; a null cursor, an empty
      // result or an exception all count as not found.
      cursor = context.getContentResolver()
          .query(contentUri, null, "title=?", new String[] { title }, null);
      if (cursor != null && cursor.getCount() > 0) {
        return true;
      }
    } catch (Exception ex) {
      // a failed query counts as not found
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }
    return false;
  }

  /**
   * Installs the default shortcut.
   * 
   * @param context
   */
  public static void installShortcut(Context context) {
    // On the main thread the work goes to ShortcutTask's background thread; on any other thread it
    // runs synchronously on the caller's thread.
    if (Thread.currentThread() == context.getMainLooper().getThread()) {
      new ShortcutTask(context).execute(context);
    } else {
      installDefaultShortcut(context);
    }
  }
}
