/*
 * Runnable that calls ConfigManager.runInit on whichever thread runs it, passing the Context
 * captured when the task was created.
 */
package com.baidu.superphone.utils;

import android.content.Context;

class InitTask implements Runnable {
  final ConfigManager owner;

  final Context context;

  InitTask(ConfigManager owner, Context context) {
    this.owner = owner;
    this.context = context;
  }

  @Override
  public void run() {
    this.owner.runInit(this.context);
  }
}
