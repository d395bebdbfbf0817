/*
 * Fragment group that builds the voice bar and the text panel, and in its constructor links them
 * to each other and to itself. Once the activity exists, it adds both panels as child fragments
 * into their containers, hides the text panel and switches to the voice bar. The public setters
 * forward to the voice panel, so callers configure the bar through the group.
 */
package com.baidu.superphone.fragment.operation;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.superphone.R;

/**
 * The main screen's control panel: the voice bar and the text panel, one shown at a time.
 */
public class VoiceTextualPanle extends EnginePanelGroup {
    private VoiceEngineBarPanel voicePanel = new VoiceEngineBarPanel();
    private TextEnginePanel textPanel = new TextEnginePanel();

    public VoiceTextualPanle() {
        // These links are set before any fragment transaction, because each panel reaches the
        // other through parentGroup and its partner field when it switches.
        voicePanel.parentGroup = this;
        voicePanel.textPanel = textPanel;
        textPanel.parentGroup = this;
        textPanel.voicePanel = voicePanel;
    }

    /** The view shown at the right end of the voice bar. */
    public void setExtraView(View view) {
        voicePanel.setRightControl(view);
    }

    /** Mic backgrounds: the first for long-press mode, the second for click mode. */
    public void setIconResources(int longPressRes, int clickRes) {
        voicePanel.setBackgroundResources(longPressRes, clickRes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.voice_textual_panel, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The containers voice_bar_container and text_panel_container come from the layout
        // inflated in onCreateView, so this step needs that view to exist first.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.voice_bar_container, voicePanel);
        transaction.add(R.id.text_panel_container, textPanel);
        commitTransaction(transaction);
        // The text panel starts hidden; the bar is shown first.
        textPanel.hidePanel();
        switchPanel(voicePanel);
    }
}
