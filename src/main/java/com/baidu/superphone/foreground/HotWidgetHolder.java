package com.baidu.superphone.foreground;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one hot widget row's views. Every field stays null until the caller assigns it.
 */
public class HotWidgetHolder {
	public TextView titleText;
	public TextView subtitleText;
	public TextView badgeText;
	public ImageView icon;
	public View divider;
	public TextView countText;
	public View itemView;

	final SuperphoneHotWidget owner;

	public HotWidgetHolder(SuperphoneHotWidget owner) {
		this.owner = owner;
	}
}
