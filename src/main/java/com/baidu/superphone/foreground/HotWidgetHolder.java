/*
 * Holds a hot-widget row's left and right texts, counts, bubbles and dot views so they are found
 * once and reused.
 */
package com.baidu.superphone.foreground;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class HotWidgetHolder {
	public TextView leftContent;
	public TextView rightContent;
	public TextView rightCount;
	public ImageView dot;
	public View rightBubble;
	public TextView leftCount;
	public View leftBubble;

	final SuperphoneHotWidget owner;

	public HotWidgetHolder(SuperphoneHotWidget owner) {
		this.owner = owner;
	}
}
