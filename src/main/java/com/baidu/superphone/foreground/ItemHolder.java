/*
 * Caches a menu row's label and icon views so they are looked up once.
 */
package com.baidu.superphone.foreground;

import android.widget.ImageView;
import android.widget.TextView;

class ItemHolder {
	public TextView labelText;
	public ImageView iconView;

	final PhoneMenuAdapter owner;

	ItemHolder(PhoneMenuAdapter owner) {
		this.owner = owner;
	}
}
