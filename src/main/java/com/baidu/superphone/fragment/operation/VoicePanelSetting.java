/*
 * Stores the voice bar's mic mode as an int preference and offers a single-choice dialog to change
 * it. The static helpers let other code read the mode without opening the dialog. Tapping a row
 * saves it at once and closes the dialog; there is no confirm button.
 */
package com.baidu.superphone.fragment.operation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.baidu.superphone.AppPreferences;
import com.baidu.superphone.R;

/**
 * Chooses how the mic of the voice bar is used: click to start and click again to finish
 * (mode 0), or hold while speaking (mode 1).
 */
public class VoicePanelSetting extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String KEY_MODE = "setting_voice_panel_mode";

    private static int getMode(Context context) {
        // The default is 0, so click mode applies until the user picks another mode.
        return AppPreferences.getInstance(context).getInt(KEY_MODE, 0);
    }

    public static boolean isLongPressEnabled(Context context) {
        return getMode(context) == 1;
    }

    public static String getModeName(Context context) {
        // The stored mode is used directly as an index into voice_panel_modes, so the array's
        // order must match the mode numbers 0 and 1.
        return context.getResources().getStringArray(R.array.voice_panel_modes)[getMode(context)];
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.setting_voice_panel_mode)
                .setSingleChoiceItems(R.array.voice_panel_modes, getMode(getActivity()), this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row's index, so tapping the second row stores 1 and turns on
        // long-press mode.
        AppPreferences.getInstance(getActivity()).putInt(KEY_MODE, which);
        dismiss();
    }
}
