/*
 * File filter that accepts a file only when it is non-null and its name is non-empty; directories
 * are not treated differently from files.
 */
package com.baidu.superphone.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;

class NonEmptyFileFilter implements FileFilter {
  final ConfigManager owner;

  NonEmptyFileFilter(ConfigManager owner) {
    this.owner = owner;
  }

  @Override
  public boolean accept(File file) {
    return file != null && !TextUtils.isEmpty(file.getName());
  }
}
