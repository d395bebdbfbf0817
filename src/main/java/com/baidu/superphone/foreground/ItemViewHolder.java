/*
 * Holds a city list row's title and subtitle TextViews, together with the CityListAdapter that
 * created it.
 */
package com.baidu.superphone.foreground;

import android.widget.TextView;

public class ItemViewHolder {
    final CityListAdapter owner;

    public TextView titleView;

    public TextView subtitleView;

    public ItemViewHolder(CityListAdapter owner) {
        this.owner = owner;
    }
}
