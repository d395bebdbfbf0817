/*
 * AsyncTask that installs the default shortcut on a background thread, using the Context given to
 * its constructor; the arguments passed to execute are ignored.
 */
package com.baidu.superphone.utils;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Task to create a shortcut in background.
 * 
 */
final class ShortcutTask extends AsyncTask<Context, Integer, Void> {
  final Context context;

  ShortcutTask(Context context) {
    this.context = context;
  }

  @Override
  protected Void doInBackground(Context... args) {
    ShortcutHelper.installDefaultShortcut(this.context);
    return null;
  }
}
