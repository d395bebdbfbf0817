/*
 * Settings screen for call popups, the voice panel mode, the chosen city, search-record clearing,
 * the voice assistant, about and feedback. onCreate copies three popup flags from AppPreferences
 * into fields and switches. onSwitchChanged updates those fields, and onPause writes back only the
 * ones that differ from stored values. onClick dispatches by view id; the city picker is started
 * for a result that onActivityResult reports as a statistic event. onResume refreshes the city
 * label, onStop schedules a statistic flush, and settingsListener is registered in onCreate and
 * removed in onDestroy.
 */
package com.baidu.superphone.foreground;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.superphone.AppPreferences;
import com.baidu.superphone.BaseActivity;
import com.baidu.superphone.R;
import com.baidu.superphone.fragment.operation.VoicePanelSetting;
import com.baidu.superphone.location.LocationManager;
import com.baidu.superphone.statistic.StatisticProcessor;
import com.baidu.superphone.widget.SwitchChangeListener;
import com.baidu.superphone.widget.Switcher;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperPhoneSettingActivity extends BaseActivity implements View.OnClickListener, SwitchChangeListener {

    TextView voicePanelText;

    private View aboutView;
    private View aboutNewView;

    private TextView locationText;

    /**
     * Stays false until onCreate has given the switches their stored values, so onSwitchChanged
     * records no statistic events for changes arriving before then.
     */
    private boolean initialized = false;

    private AppPreferences settings;

    private Switcher incomingCallSwitch;

    private Switcher missedCallSwitch;

    private Switcher markAfterCallSwitch;

    private Button backButton;

    /**
     * The three flags are an in-memory copy of the switch states, written to settings only in
     * onPause.
     */
    private boolean markAfterCallEnabled;

    private boolean incomingCallEnabled;

    private boolean missedCallEnabled;

    /**
     * Registered with AppPreferences in onCreate and unregistered in onDestroy, so it lives
     * exactly as long as the activity.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener settingsListener = new VoicePanelModeListener(this);

    /**
     * Lists every launcher activity and takes the first whose label equals
     * R.string.app_voiceassistant, ignoring case. If none matches, a dialog offers a download
     * instead.
     */
    private void launchVoiceAssistant() {
        Intent intent = new Intent(Intent.ACTION_MAIN, (Uri) null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        final PackageManager packageManager = getPackageManager();
        List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
        ResolveInfo toLaunch = null;

        // Find the launcher entry whose label matches the voice assistant's name
        final int size = apps.size();
        for (int i = 0; i < size; i++) {
            ResolveInfo app = apps.get(i);
            String label = app.activityInfo.loadLabel(packageManager).toString();
            if (label.equalsIgnoreCase(getString(R.string.app_voiceassistant))) {
                toLaunch = app;
                break;
            }
        }

        if (toLaunch != null) {
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);

            String packageName = toLaunch.activityInfo.packageName;
            String serviceName = toLaunch.activityInfo.name;
            // Targets the matched activity directly by package and activityInfo.name, the
            // activity's class name, so no other launcher entry can answer the intent.
            launchIntent.setComponent(new ComponentName(packageName, serviceName));
            launchIntent.setPackage(packageName);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The assistant starts in its own task.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntent);
        } else {
            // The dialog is not cancelable, so it can only be closed through one of its two
            // buttons.
            AlertDialog dialog = new AlertDialog.Builder(
                    new ContextThemeWrapper(SuperPhoneSettingActivity.this, android.R.style.Theme_Holo_Light_Dialog))
                    .setInverseBackgroundForced(true).setMessage(R.string.phone_voiceassistant_not_installed)
                    .setPositiveButton(R.string.phone_goto_download, new OpenVoiceAppListener(this))
                    .setNegativeButton(getString(R.string.phone_not_download), new DismissDialogListener(this)).setCancelable(false).show();
            // The message view exists only after show(), so centering it has to come after that
            // call.
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            textView.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void onSwitchChanged(final Switcher view, final boolean on) {
        // Three separate checks on identity. Each switch updates only its own flag, and its event
        // is recorded only once initialized is true.
        if (view == markAfterCallSwitch) {
            markAfterCallEnabled = on;
            if (initialized)
                StatisticProcessor.recordCachedKeyValueEvent(this, "012707", "04", on ? "1" : "0");
        }
        if (view == incomingCallSwitch) {
            incomingCallEnabled = on;
            if (initialized)
                StatisticProcessor.recordCachedKeyValueEvent(this, "012705", "04", on ? "1" : "0");
        }
        if (view == missedCallSwitch) {
            missedCallEnabled = on;
            if (initialized)
                StatisticProcessor.recordCachedKeyValueEvent(this, "012706", "04", on ? "1" : "0");
        }
    }

    @Override
    protected void onActivityResult(final int requestcode, final int resultcode,
            final Intent intent) {
        super.onActivityResult(requestcode, resultcode, intent);
        // Runs for any request that returns RESULT_OK with data. The event extra pairs the code
        // LocationManager currently holds with the code returned in "cc".
        if (resultcode == RESULT_OK && intent != null) {
            final String name = intent.getStringExtra("city");
            final String cityCode = intent.getStringExtra("cc");

            JSONObject extra = new JSONObject();
            try {
                extra.put("50", LocationManager.getInstance(this).getCityCode());
                extra.put("49", cityCode);
                StatisticProcessor.recordEventWithExtra(this,
                        "012704", extra);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.voice_panel_mode:
                new VoicePanelSetting().show(getSupportFragmentManager(), null);
                break;
            case R.id.phone_setting_clear_serachresult_layout:
                // Built with create() and then shown so the message view can be centered
                // afterwards. The event below is recorded when the dialog opens, whichever button
                // is pressed later.
                AlertDialog alertDialog = new AlertDialog.Builder(
                        new ContextThemeWrapper(SuperPhoneSettingActivity.this, android.R.style.Theme_Holo_Light_Dialog))
                        .setInverseBackgroundForced(true)
                        .setMessage(R.string.searchrecord_deleteall_msg)
                        .setPositiveButton(R.string.ok, new ClearSearchRecordsListener(this))
                        .setNegativeButton(R.string.cancel, new CancelDialogListener(this)).create();
                alertDialog.show();

                TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
                textView.setGravity(Gravity.CENTER);

                StatisticProcessor.recordCachedEvent(this, "012708");
                break;

            case R.id.city_container:
                Intent cityIntent = new Intent(this, SelectCityActivity.class);
                // The picked city comes back in onActivityResult with the "city" and "cc" extras.
                this.startActivityForResult(cityIntent, 888);
                break;
            case R.id.phone_setting_open_voice_assistant:
                launchVoiceAssistant();
                break;
            case R.id.about_in:
                Intent aboutIntent = new Intent();
                aboutIntent.setClass(this, AboutActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.feedback:
                Intent feedbackIntent = new Intent();
                feedbackIntent.setClass(this, FeedbackActivity.class);
                startActivity(feedbackIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phone_setting);

        // The listener stays registered until onDestroy.
        AppPreferences.getInstance(this).registerListener(settingsListener);

        locationText = (TextView) findViewById(R.id.tv_location_city);

        settings = AppPreferences.getInstance(this);

        // Loaded before the switches are created so setChecked can start each one from the stored
        // value.
        markAfterCallEnabled = settings.isAnswerCallPopup();
        incomingCallEnabled = settings.isCallingInPopup();
        missedCallEnabled = settings.isMissCallPopup();

        incomingCallSwitch = (Switcher) this.findViewById(R.id.incoming_call_switch);
        incomingCallSwitch.setSwitchChangeListener(this);
        incomingCallSwitch.setChecked(incomingCallEnabled);

        missedCallSwitch = (Switcher) this.findViewById(R.id.missed_call_switch);
        missedCallSwitch.setSwitchChangeListener(this);
        missedCallSwitch.setChecked(missedCallEnabled);

        markAfterCallSwitch = (Switcher) this.findViewById(R.id.mark_after_call_switch);
        markAfterCallSwitch.setSwitchChangeListener(this);
        markAfterCallSwitch.setChecked(markAfterCallEnabled);

        backButton = (Button) this.findViewById(R.id.title_left_btn);
        backButton.setOnClickListener(this);

        voicePanelText = (TextView) this.findViewById(R.id.voice_panel_current);
        voicePanelText.setText(VoicePanelSetting.getModeName(getApplicationContext()));

        // Set only after all three switches are checked, which ends the window in which
        // onSwitchChanged skips statistics.
        initialized = true;

        aboutView = this.findViewById(R.id.about_in);
        aboutView.setOnClickListener(this);

        aboutNewView = this.findViewById(R.id.about_new);
        try {
            // The "new" marker is hidden when the stored highestversion (0 if absent) is at most
            // the installed versionCode. Stored 12 with installed 10 leaves it visible; an absent
            // value hides it.
            int version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;

            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
            int highVersion = preference.getInt("highestversion", 0);

            if (highVersion <= version) {
                aboutNewView.setVisibility(View.INVISIBLE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppPreferences.getInstance(this).unregisterListener(settingsListener);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Each flag is written only when it differs from the stored value, so an untouched setting
        // is not rewritten on every pause.
        if (markAfterCallEnabled != settings.isAnswerCallPopup()) {
            settings.setAnswerCallPopup(markAfterCallEnabled);
        }
        if (incomingCallEnabled != settings.isCallingInPopup()) {
            settings.setCallingInPopup(incomingCallEnabled);
        }
        if (missedCallEnabled != settings.isMissCallPopup()) {
            settings.setMissCallPopup(missedCallEnabled);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, including the return from the city picker. A null or empty name
        // falls back to the unknown-city string.
        String userSelectCity = AppPreferences.getInstance(getApplicationContext()).getUserSelectCityName();
        if (TextUtils.isEmpty(userSelectCity)) {
            userSelectCity = getResources().getString(R.string.unknown_city);
        }
        locationText.setText(userSelectCity);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hands statistics queued on this screen to StatisticProcessor for a scheduled flush
        // whenever the activity leaves the foreground.
        StatisticProcessor.getInstance(getApplicationContext()).scheduleFlush();

    }

}
