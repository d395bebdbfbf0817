/*
 * Pairs a bitmap with an integer icon index.
 */
package com.baidu.superphone.foreground;

import android.graphics.Bitmap;

public class ThumbnailInfo {
    public int iconIndex;

    public Bitmap bitmap;
}
