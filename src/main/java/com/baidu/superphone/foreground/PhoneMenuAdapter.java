/*
 * List adapter for a popup menu whose entries come from the phone_menu string array resource, read
 * once in the constructor. Each row uses the item_menu_popup_title layout and shows the entry's
 * text; its views are cached in an ItemHolder kept as the row's tag.
 */
package com.baidu.superphone.foreground;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.superphone.R;

public class PhoneMenuAdapter extends BaseAdapter {

    private CharSequence[] menuItems;
    
    public PhoneMenuAdapter(Context context) {
        menuItems = context.getResources().getTextArray(R.array.phone_menu);
    }
    
    @Override
    public int getCount() {
        return (menuItems == null) ? 0 : menuItems.length;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the item count return null.
        return ((menuItems != null) && (position < getCount())) ? menuItems[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ItemHolder holder;
        // A recycled row already carries its ItemHolder as its tag. Only new rows inflate the
        // layout and look up their views.
        if (convertView == null) {
            holder = new ItemHolder(this);
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_menu_popup_title, null);
            holder.labelText = (TextView) convertView.findViewById(R.id.tv_menu_popup_title);
            holder.iconView = (ImageView) convertView.findViewById(R.id.img_menu_popup_icon);
            convertView.setTag(holder);

        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // String.valueOf turns a null item into the text "null" rather than throwing.
        holder.labelText.setText(String.valueOf(getItem(position)));

        return convertView;
    }
}
