/*
 * Builds a popup whose content is a ListView inflated from a layout. The window listens to the
 * list's item clicks itself: it closes, then passes each click to the caller's listener. The
 * adapter and listener can be set or replaced at any time after construction.
 */
package com.baidu.superphone.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.superphone.R;

/**
 * 下拉菜单：列表形式，点击一项后关闭
 */
public class MenuPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private ListView listView;
    private AdapterView.OnItemClickListener itemClickListener;

    public MenuPopupWindow(Context context) {
        super(context);
        // Inflated with no parent, so the layout's root must be a ListView or the cast fails.
        listView = (ListView) LayoutInflater.from(context).inflate(R.layout.menu_popup_list, null);
        listView.setOnItemClickListener(this);
        setContentView(listView);
        // Width comes from a dimension resource, while height follows the list's content.
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.menu_popup_width));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background lets the popup close on outside touches.
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.menu_popup_bg));
    }

    public void setAdapter(ListAdapter adapter) {
        // Until an adapter is set, the list shows nothing.
        listView.setAdapter(adapter);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismisses first, so the listener runs with the popup already closed.
        dismiss();
        // Without a listener, a click only closes the menu.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(parent, view, position, id);
        }
    }
}
