/*
 * Replays a tapped search record as a voice command. This happens only when the fragment's
 * activity implements ActivityCallback and the tapped row carries a SearchRecordViewHolder. The
 * row's content text is then wrapped in a VoiceCommand with the tag "119" and passed to
 * onVoiceResult.
 */
package com.baidu.superphone.foreground;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.superphone.ActivityCallback;
import com.baidu.superphone.voiceengine.VoiceCommand;

class RecordItemClickListener implements AdapterView.OnItemClickListener {
    final SearchRecordFragment fragment;

    RecordItemClickListener(SearchRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentActivity activity = fragment.getActivity();
        if ((activity instanceof ActivityCallback) && (view != null)
                && (view.getTag() != null) && (view.getTag() instanceof SearchRecordViewHolder)) {
            TextView textView = ((SearchRecordViewHolder) view.getTag()).contentView;
            // Rows without a content view or text are ignored; an empty string is still sent.
            if ((textView != null) && (textView.getText() != null)) {
                ((ActivityCallback) activity).onVoiceResult(
                        new VoiceCommand(textView.getText().toString(), "119"));
            }
        }
    }
}
