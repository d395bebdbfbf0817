/*
 * Reacts to a tap on a tag cell of the mark-call grid by marking the cell as chosen. It then posts
 * the cell's tag text to the activity's handler as a what 1 message one second later, and records
 * a statistics event that compares the cached server tag with the new one. When there is no number
 * to mark, the activity is closed at once instead.
 */
package com.baidu.superphone.smscallmonitor;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.superphone.AppPreferences;
import com.baidu.superphone.R;
import com.baidu.superphone.statistic.StatisticProcessor;
import com.baidu.superphone.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标记电话GridView子项点击监听器
 * 
 */
class MarkCallItemClickListener implements AdapterView.OnItemClickListener {

    MarkCallItemClickListener(MarkCallActivity markCallActivity) {
        activity = markCallActivity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (TextUtils.isEmpty(activity.number)) {
            Toast.makeText(activity, R.string.mark_call_failed, Toast.LENGTH_LONG).show();
            activity.finish();
            return;
        }

        // Only the tapped cell changes: its selected mark is shown and its circle hidden, and the
        // one-second delay below leaves this visible before the message is handled.
        view.findViewById(R.id.img_item_mark_call_gridview_selected).setVisibility(View.VISIBLE);
        view.findViewById(R.id.img_item_mark_call_gridview_circle).setVisibility(View.INVISIBLE);
        TextView textView = (TextView) view.findViewById(R.id.tv_item_mark_call_gridview_name);
        String tag = textView.getText().toString();
        Message msg = new Message();
        msg.obj = tag;
        msg.what = 1;
        activity.handler.sendMessageDelayed(msg, 1 * 1000);
        
        // The previous tag is taken from the cached server info only when that cache is for this
        // same number; otherwise it stays "" and is reported as such.
        String cachedTag = "";
        JSONObject markCall = new JSONObject();
        CallMarkInfo cachedCallMark = new CallMarkInfo(AppPreferences.getInstance(activity).getCachedInfoFromServer());
        if(activity.number.equals(cachedCallMark.getNumber())) {
            cachedTag = cachedCallMark.getTag();
        }
        try {
            markCall.put("54", activity.number);
            markCall.put("55", activity.getReportReasonCode(cachedTag));
            markCall.put("56", activity.getReportReasonCode(tag));
        } catch (JSONException e) {
            Logger.error("MarkCallActivity", e.toString());
        }
        StatisticProcessor.recordEventWithExtra(activity, "012803", markCall);
    }

    final MarkCallActivity activity;
}
