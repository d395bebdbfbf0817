/*
 * Window-style activity for a call number passed in the "number" extra. It offers a grid of report
 * reasons (MarkReasonAdapter and MarkCallItemClickListener), a close button, a settings button and
 * an add-contact row. Clicks record statistic events before acting, and onStop schedules a flush
 * of them. A close broadcast, registered for the activity's whole life, can end it from outside.
 * Touches outside the window are swallowed instead of going to the default handling.
 */
package com.baidu.superphone.smscallmonitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.superphone.R;
import com.baidu.superphone.foreground.SuperPhoneSettingActivity;
import com.baidu.superphone.statistic.StatisticProcessor;
import com.baidu.superphone.utils.StringUtils;

/**
 * Mark call activity
 */
public class MarkCallActivity extends Activity implements View.OnClickListener {
    private final String actionMarkCall = "com.baidu.superphone.ACTION_START_SERVICE_TO_MARK_CALL";
    
    private MarkCallCloseReceiver closeReceiver;
    private ImageView closeButton, settingButton;
    private RelativeLayout addContactLayout;
    private GridView gridView;
    private TextView numberText;
    /**
     * Null or empty when the starting intent lacks the extra; both the add-contact click and the
     * number label check for this.
     */
    String number;

    private final int requestCode = 1;
    private final String logTag = "MarkCallActivity";

    Handler handler = new MarkCallHandler(this);

    /**
     * Coordinates are relative to the window, so touches left of it or above it are negative. With
     * a slop of 16 and a decor width of 720, x = 740 is outside (740 > 736) but x = 730 is not.
     */
    private boolean isOutsideTouch(Activity activity, MotionEvent event) {
        // Use the window touch slop to decide whether the touch is outside the window
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
        View decor = activity.getWindow().getDecorView();
        boolean isOutside = (x < -slop) || (y < -slop)
                || (x > (decor.getWidth() + slop))
                || (y > (decor.getHeight() + slop));
        return isOutside;
    }

    /**
     * Maps a displayed reason label to its code by comparing it with the string resources. The
     * codes do not follow the order of the checks (medium gives "2", delivery gives "3"), and an
     * unknown or null reason returns the empty string.
     */
    public String getReportReasonCode(String reason) {
        String result = "";
        if (getString(R.string.report_reason_ads).equals(reason)) {
            result = "0";
        } else if (getString(R.string.report_reason_bilk).equals(reason)) {
            result = "1";
        } else if (getString(R.string.report_reason_delivery).equals(reason)) {
            result = "3";
        } else if (getString(R.string.report_reason_disturb).equals(reason)) {
            result = "4";
        } else if (getString(R.string.report_reason_medium).equals(reason)) {
            result = "2";
        } else if (getString(R.string.report_reason_other).equals(reason)) {
            result = "5";
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.v_mark_call_close:
                StatisticProcessor.recordCachedEvent(this, "012806");
                finish();
                break;
            case R.id.v_mark_call_setting:
                StatisticProcessor.recordCachedEvent(this, "012805");
                Intent setting = new Intent(this, SuperPhoneSettingActivity.class);
                startActivity(setting);
                break;
            case R.id.rl_mark_call_add:
                // Without a number no contact can be prefilled, so the user sees a toast and the
                // window closes.
                if (TextUtils.isEmpty(number)) {
                    Toast.makeText(this, R.string.add_contact_failed, Toast.LENGTH_LONG).show();
                    finish();
                    break;
                }
                StatisticProcessor.recordCachedEvent(this, "012804");
                // Asks for a contact insert with the number prefilled in the "phone" extra,
                // launches it with FLAG_ACTIVITY_NEW_TASK, and then closes this window.
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType("vnd.android.cursor.dir/person");
                intent.putExtra("phone_type", 17);
                intent.putExtra("phone", number);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mark_call_activity_layout);
        
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window spans the full width, and its height follows the content.
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        number = getIntent().getStringExtra("number");
        closeReceiver = new MarkCallCloseReceiver(this);
        // Registered here and unregistered in onDestroy, so the window can be closed by that
        // broadcast for its whole lifetime. From Android 13 the receiver must say it takes only
        // this app's broadcasts.
        IntentFilter closeFilter = new IntentFilter("com.baidu.superphone.ACTION_CLOSE_MARK_CALL_WINDOW");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeReceiver, closeFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, closeFilter);
        }

        addContactLayout = (RelativeLayout) findViewById(R.id.rl_mark_call_add);
        addContactLayout.setOnClickListener(this);

        settingButton = (ImageView) findViewById(R.id.v_mark_call_setting); 
        settingButton.setOnClickListener(this);
        
        closeButton = (ImageView) findViewById(R.id.v_mark_call_close);
        closeButton.setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.gridview_mark_call);
        gridView.setAdapter(new MarkReasonAdapter(this, this));
        gridView.setOnItemClickListener(new MarkCallItemClickListener(this));

        // The label is filled only when a number exists, padded with a space on each side.
        if (!TextUtils.isEmpty(number)) {
            numberText = (TextView) findViewById(R.id.tv_mark_call_number);
            numberText.setText(" " + StringUtils.formatNumber(number, 11) + " ");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before the receiver was created.
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground schedules a flush of the statistic events recorded by the clicks.
        StatisticProcessor.getInstance(getApplicationContext()).scheduleFlush();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consume a touch down outside the window
        if ((event.getAction() == MotionEvent.ACTION_DOWN)
                && isOutsideTouch(this, event)) {
            // Returning true keeps an outside ACTION_DOWN from reaching Activity.onTouchEvent,
            // whose default handling can close the activity on an outside touch; all other events
            // still go there.
            return true;
        }
        return super.onTouchEvent(event);
    }

}
