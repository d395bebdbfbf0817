/*
 * Popup whose whole content is a single TextView inflated from voice_tips_popup, sized to wrap its
 * text. setState changes the text for three recognition states and leaves it alone for any other
 * value.
 */
package com.baidu.superphone.fragment.operation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.superphone.R;

/**
 * The tip above the voice bar telling the recognition state.
 */
public class VoiceTipsPopup extends PopupWindow {
    private final TextView tipsText;

    public VoiceTipsPopup(Context context) {
        super(context);
        // With no parent passed, the layout's root becomes the TextView itself, and its layout_
        // attributes are ignored; setWidth and setHeight below give the size instead.
        tipsText = (TextView) LayoutInflater.from(context).inflate(R.layout.voice_tips_popup, null);
        setContentView(tipsText);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background the popup handles outside touches itself.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** 2 listening, 4 speaking, 8 recognizing; other states keep the text. */
    public void setState(int state) {
        // Only single state values match a case. A combined value such as 6 (2 | 4) falls to
        // default and leaves the current text in place.
        switch (state) {
            case 2:
                tipsText.setText(R.string.voice_tips_listening);
                break;
            case 4:
                tipsText.setText(R.string.voice_tips_speaking);
                break;
            case 8:
                tipsText.setText(R.string.voice_tips_recognizing);
                break;
            default:
                break;
        }
    }
}
