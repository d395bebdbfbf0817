/*
 * Runnable that, only when AppConfig.DEBUG is set, reads superphone_config.ini from the root of
 * external storage and overwrites server URL prefixes kept in static fields of other classes. Each
 * line is split at its first '=' into a key and a value. Recognized keys set the matching static
 * field and log the new value, and other keys are ignored. configLoaded becomes true once a
 * non-empty file has been read. Any exception stops processing and is printed.
 */
package com.baidu.superphone.utils;

import android.os.Environment;

import com.baidu.superphone.AppConfig;
import com.baidu.superphone.foreground.FeedbackActivity;
import com.baidu.superphone.smscallmonitor.NumberLocator;
import com.baidu.superphone.statistic.ContactListProcessor;
import com.baidu.superphone.statistic.StatisticReporter;
import com.baidu.superphone.update.UpdateCheckTask;

import java.io.File;
import java.io.FileInputStream;

public class QaConfigLoader implements Runnable {
  private static final boolean debugMode = AppConfig.DEBUG & true;

  private static final boolean debugEnabled = AppConfig.DEBUG & true;

  public static boolean configLoaded = false;

  @Override
  public void run() {
    loadConfigFile();
  }

  private void loadConfigFile() {
    final boolean debugMode = debugEnabled;
    try {
      if (!debugMode) {
        return;
      }
      final String rootdir = String.valueOf(Environment.getExternalStorageDirectory());
      final File configFile = new File(rootdir + "/superphone_config.ini");
      if (!configFile.exists()) {
        return;
      }

      final FileInputStream fileIn = new FileInputStream(rootdir + "/superphone_config.ini");
      byte[] buffer = null;
      // available() sizes the buffer, so an empty file leaves buffer null and the method returns
      // before configLoaded is set.
      if (fileIn.available() > 0) {
        buffer = new byte[fileIn.available()];
        fileIn.read(buffer);
      }
      if (fileIn != null) {
        fileIn.close();
      }
      if (buffer == null) {
        return;
      }
      configLoaded = true;

      final String configStrings = new String(buffer);
      // Only CRLF splits lines; with LF-only endings the whole file is one line, so every key
      // after the first ends up inside the first value.
      String[] configStringList = configStrings.split("\r\n");
      Logger.info("QACongig",
          "QA Config voice cmd serverurl:"
              + com.baidu.android.speech.h.a().r());
      for (String configString : configStringList) {
        // For "UPDATE_URL=a=b", splitIndex is 10, giving key "UPDATE_URL" and value "a=b". A line
        // with no '=' gives -1, substring throws, and the catch below ends parsing of the
        // remaining lines.
        int splitIndex = configString.indexOf("=");
        String key = configString.substring(0, splitIndex);
        String value = configString.substring(splitIndex + 1);
        if (key.equals("ACTIVE_URL")) {
          ConfigManager.activeUrl = value;
          Logger.info("QACongig", "QA Config active url prefix:" + ConfigManager.activeUrl);
        } else if (key.equals("UPDATE_URL")) {
          UpdateCheckTask.updateUrlBase = value;
          Logger.info("QACongig", "QA Config update url prefix:" + UpdateCheckTask.updateUrlBase);
        } else if (key.equals("STATISTIC_URL")) {
          StatisticReporter.reportUrl = value;
          Logger.info("QACongig", "QA Config statistic url prefix:" + StatisticReporter.reportUrl);
        } else if (key.equals("FEEDBACK_URL")) {
          FeedbackActivity.feedbackUrl = value;
          Logger.info("QACongig", "QA Config feedback url prefix:" + FeedbackActivity.feedbackUrl);
        } else if (key.equals("UPLOAD_URL")) {
          ContactListProcessor.syncUrl = value;
          Logger.info("QACongig", "QA Config upload url prefix:" + ContactListProcessor.syncUrl);
        } else if (key.equals("LOCATOR_URL")) {
          NumberLocator.locatorUrl = value;
          Logger.info("QACongig", "QA Config number locator url prefix:" + NumberLocator.locatorUrl);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
