/*
 * Shows a draggable floating window over other apps with the caller's location and tag during an
 * incoming call. showPhoneLocView fills the view and adds it only while the static callState
 * equals CALL_STATE_RINGING. Once it is shown, updateTagInfo adds the server tag and yellow-page
 * text, updateViewPosition moves it from the touch fields, and dismiss removes it. floatView and
 * isShowing are static, so every instance shares one view and one showing flag. startListening
 * registers a PhoneInfoStateListener for call-state changes, and stopListening unregisters it.
 */
package com.baidu.superphone.smscallmonitor;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.superphone.AppPreferences;
import com.baidu.superphone.R;
import com.baidu.superphone.statistic.StatisticProcessor;
import com.baidu.superphone.utils.Logger;
import com.baidu.superphone.utils.TelephoneUtil;

public class PhoneInfoWindow {

    private final String logTag = "PhoneInfoWindow";
    private Context context = null;
    private WindowManager windowManager;
    private static View floatView;
    private int screenHeight = 0, screenWidth = 0;
    WindowManager.LayoutParams layoutParams;
    AppPreferences settings;
    /**
     * Call state shared across instances. The constructor resets it to -1, which matches no
     * TelephonyManager state, so no window is added until it reads as ringing.
     */
    static int callState;
    private static boolean isShowing = false;
    private TelephonyManager telephonyManager;
    private PhoneInfoStateListener phoneStateListener;
    
    public PhoneInfoWindow(Context context) {
        this.context = context;
        settings = AppPreferences.getInstance(context);
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        callState = -1;
    }
    
    float touchStartX;
    float touchStartY;
    float touchOffsetX;
    float touchOffsetY;
    float rawTouchX;
    float rawTouchY;
    /**
     * True while the window still uses the right-anchored default gravity, whose x is measured
     * from the right edge.
     */
    static boolean isDefaultPosition = false;
    
    /**
     * 响应用户的触摸事件，更新窗口位置。
     */
    final void updateViewPosition() {
        if (floatView != null) {
            Logger.debug(logTag, "updateViewPosition x:" + rawTouchX + ", y:" + rawTouchY);
            Logger.debug(logTag, "updateViewPosition wX:" + layoutParams.x + ", wy:" + layoutParams.y);
    
            // On the first move from the default position, gravity switches to left-top so that x
            // counts from the left edge, like the raw touch coordinates.
            if (isDefaultPosition) {
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                isDefaultPosition = false;
            }
            // The window corner follows the finger minus the point where it was grabbed: a raw
            // touch at 500,300 with offset 40,20 puts it at 460,280.
            layoutParams.x = (int) (rawTouchX - touchOffsetX);
            layoutParams.y = (int) (rawTouchY - touchOffsetY);
    
            try {
                windowManager.updateViewLayout(floatView, layoutParams);
                floatView.bringToFront();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 隐藏窗口
     */
    public void dismiss() {
        // The flag is cleared before removal, so even a failed removeView allows the next show; on
        // failure floatView is kept.
        isShowing = false;
        if (floatView != null) {
            try {
                windowManager.removeView(floatView);
                floatView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private TextView tagView;
    private TextView tagCountView;
    
    /**
     * 云端服务器返回标记信息时，更新窗口中的标记信息
     * @param tag            标记内容
     * @param count          标记次数
     * @param yellowPageName 黄页信息
     */
    public void updateTagInfo(String tag, int count, String yellowPageName) {
        if (!isShowing || floatView == null) {
            return;
        }
        // A server tag is shown only when it is non-empty, was marked at least 5 times, and no
        // user tag has already made tagView visible.
        if (count >= 5 && tagView.getVisibility() == View.GONE && !TextUtils.isEmpty(tag)) {
            tagView.setText(tag);
            tagView.setVisibility(View.VISIBLE);
            tagCountView.setText(context.getString(R.string.incoming_call_window_mark_from_server, count));
            tagCountView.setVisibility(View.VISIBLE);
        }
        TextView yellowPageTextView = (TextView)floatView.findViewById(R.id.tv_incoming_call_yellow_page);
        // The yellow-page line is shown or hidden on every call, independent of the tag check.
        if (!TextUtils.isEmpty(yellowPageName)) {
            yellowPageTextView.setText(yellowPageName);
            yellowPageTextView.setVisibility(View.VISIBLE);
        } else {
            yellowPageTextView.setVisibility(View.GONE);
        }
    }
    
    /**
     * 显示窗口
     * @param loc        归属地信息
     * @param userTag    用户标记的来电标记效果
     * @param isFamiliar 上报统计时附带的值
     */
    public void showPhoneLocView(String loc, String userTag, int isFamiliar) {
        Logger.debug(logTag, "showPhoneLocView : window has shown!");
        // 检查SIM卡状态及飞行模式
        if (!TelephoneUtil.isSimReady(context) || TelephoneUtil.isAirplaneModeOn(context)) {
            return;
        }
        // 保证窗口显示时的单例模式
        if(isShowing) {
            return;
        } else {
            // Set before the view is added, and it stays true when the state is not ringing. Later
            // calls therefore return above until dismiss clears it.
            isShowing = true;
        }
        if(TextUtils.isEmpty(loc)) {
            Logger.debug(logTag, "showPhoneLocView param(loc) is empty!");
            loc = context.getString(R.string.unknown_loc);
        }

        // The inflated view is reused while still held; dismiss drops it only after a successful
        // removal.
        if (floatView == null) {
            floatView = LayoutInflater.from(context).inflate(R.layout.incoming_call_info_layout, null);
        }
        boolean showMark = !TextUtils.isEmpty(userTag);
        tagView = (TextView) floatView.findViewById(R.id.tv_incoming_call_tag);
        tagCountView = (TextView) floatView.findViewById(R.id.tv_incoming_call_tag_count);
        // A user tag fills both tag views. Without one, only tagView is hidden, which is what lets
        // updateTagInfo show a server tag later.
        if(showMark) {
            tagView.setVisibility(View.VISIBLE);
            tagCountView.setVisibility(View.VISIBLE);
            tagView.setText(userTag);
            tagCountView.setText(context.getString(R.string.incoming_call_window_mark_by_myself));
        } else {
            tagView.setVisibility(View.GONE);
        }
        ((TextView) floatView.findViewById(R.id.tv_incoming_call_loc)).setText(loc);
        floatView.setFocusable(true);   
        floatView.setClickable(true);
        floatView.setLongClickable(true);
        // 触摸响应为可拖动
        floatView.setOnTouchListener(new WindowTouchListener(this));

        // Window 的各种属性设置
        layoutParams = new WindowManager.LayoutParams();
        // A system-level window drawn above other apps. It needs overlay permission on the device;
        // from Android 8 only the overlay type is allowed for apps.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_TOUCH_MODAL passes touches outside the view to the windows behind, and
        // FLAG_NOT_FOCUSABLE leaves key input with them.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; 
        String lastLocation = settings.getIncomingCallLastLocation();
        // Without a saved position, the window is anchored top-right at a quarter of the screen
        // height minus 40. For 1280 pixels that is 320 - 40 = 280; a negative result falls back to
        // the plain quarter.
        if (TextUtils.isEmpty(lastLocation)) {
            isDefaultPosition = true;
            layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            layoutParams.x = 0;
            int y = screenHeight / 4 - 40;
            y = y < 0 ? screenHeight / 4 : y;
            layoutParams.y = y;
        } else {
            isDefaultPosition = false;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            // A saved position is an "x_y" string such as "120_300"; non-numeric parts fall back
            // to 0,0.
            String[] xy = lastLocation.split("_");
            try {
                layoutParams.x = Integer.parseInt(xy[0]);
                layoutParams.y = Integer.parseInt(xy[1]);
            } catch (NumberFormatException e) {
                layoutParams.x = 0;
                layoutParams.y = 0;
                e.printStackTrace();
            }
        }
        
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        
        // The open event is recorded only when the view is about to be added, and any add failure
        // is caught and printed.
        if (callState == TelephonyManager.CALL_STATE_RINGING) {
            try {
                StatisticProcessor.recordKeyValueEvent(context, "012801", "51", isFamiliar + "");
                windowManager.addView(floatView, layoutParams);
                floatView.bringToFront();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.info(logTag, "mPhoneState != TelephonyManager.CALL_STATE_RINGING");
        }
    }
    

    /**
     * 开始监听来电状态
     */
    public void startListening() {
        // Each call creates and registers a new listener, and stopListening unregisters only the
        // most recent one.
        phoneStateListener = new PhoneInfoStateListener(this);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);                
    }

    /**
     * 停止监听来电状态
     */
    public void stopListening() {
        if (telephonyManager != null && phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);            
        }
    }

}
