/*
 * Shows missed calls one at a time in a full-width, content-high window with paging between them.
 * Each intent carrying an "info" extra is filtered by id, enriched with cached server mark data
 * and a recent one-ring flag, then appended to missedCalls. The first entry is drawn directly by
 * updateView; each later one moves currentIndex to the end and starts a slide animation.
 * updateView derives displayType from the current entry, and that type travels with the statistics
 * events fired by the buttons, close and back. Every click or back press first starts marking the
 * current call as read.
 */
package com.baidu.superphone.smscallmonitor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.superphone.AppPreferences;
import com.baidu.superphone.R;
import com.baidu.superphone.foreground.SuperPhoneSettingActivity;
import com.baidu.superphone.statistic.StatisticProcessor;
import com.baidu.superphone.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * 未接电话在此展示
 * 
 */
public class MissedCallActivity extends Activity implements
        View.OnClickListener {

    private final String logTag = "MissedCallActivity";
    private AnimationEndListener slideListener;
    private final int TYPE_CONTACT       = 1;
    private final int TYPE_USER_MARK     = 2;
    private final int TYPE_YELLOW_PAGE   = 3;
    private final int TYPE_SERVER_MARK   = 4;
    private final int TYPE_UNKNOWN       = 5;
    /**
     * Index into missedCalls of the entry on screen; it stays within 0 to size-1 because the arrow
     * handlers check bounds and handleIntent sets it to the last index.
     */
    private int currentIndex;
    private TextView firstLineText, secondLineText, timeText, numberText, locationText;
    private RelativeLayout arrowLayout;
    private Button answerButton, callButton;
    private ImageView leftArrowView, rightArrowView, closeView, settingView;
    /**
     * Category of the entry last drawn, one of the TYPE_ constants. It is reset to TYPE_UNKNOWN at
     * the start of each updateView and sent as the value of every key-value statistics event.
     */
    private int displayType;

    /*
     * 相关初始化 (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayType = TYPE_UNKNOWN;
        setContentView(R.layout.missed_call_activity_layout);
        // The window spans the screen width but is only as tall as its layout.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        // initViews must run before handleIntent because it creates missedCalls, which
        // handleIntent reads and appends to.
        initViews();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.debug(logTag, "------onNewIntent------");
        super.onNewIntent(intent);
        // Calls delivered to the existing instance go through the same filtering and are appended
        // to the current list.
        handleIntent(intent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 触摸点落在窗口之外时直接消费该事件
        if (event.getAction() == MotionEvent.ACTION_DOWN && isTouchOutside(this, event)) {
            // Returning true skips Activity.onTouchEvent, whose default handling can close the
            // window on an outside touch.
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 初始化UI相关控件
     */
    private void initViews() {
        firstLineText = (TextView) findViewById(R.id.tv_missed_call_first_line);
        secondLineText = (TextView) findViewById(R.id.tv_missed_call_second_line);

        arrowLayout = (RelativeLayout) findViewById(R.id.rl_missed_call_arrow_text);
        timeText = (TextView) findViewById(R.id.tv_missed_call_time);
        numberText = (TextView) findViewById(R.id.tv_missed_call_num);
        locationText = (TextView) findViewById(R.id.tv_missed_call_location);
        callButton = (Button) findViewById(R.id.btn_missed_call_right);
        callButton.setOnClickListener(this);
        answerButton = (Button) findViewById(R.id.btn_missed_call_left);
        answerButton.setOnClickListener(this);

        leftArrowView = (ImageView) findViewById(R.id.v_missed_call_to_left);
        leftArrowView.setOnClickListener(this);
        rightArrowView = (ImageView) findViewById(R.id.v_missed_call_to_right);
        rightArrowView.setOnClickListener(this);
        settingView = (ImageView) findViewById(R.id.v_missed_call_setting);
        settingView.setOnClickListener(this);
        closeView = (ImageView) findViewById(R.id.v_missed_call_close);
        closeView.setOnClickListener(this);

        currentIndex = 0;
        // Starts empty at index 0, so the first handled intent is drawn in place without
        // animation.
        missedCalls = new ArrayList<MissedCallInfo>();
    }

    /**
     * 标记未读通话记录为已读
     * 
     * @param index
     */
    private void markCallAsRead(int index) {
        // Only entries whose newFlag is 1 start a CallLogReadTask. It runs on a new thread to keep
        // the UI thread free and receives this activity and the index.
        if (missedCalls.get(index).newFlag == 1) {
            new Thread(new CallLogReadTask(this, index)).start();
        }
    }

    /**
     * 过滤Intent数据：<br>
     * 1）过滤掉已显示过的通知;<br>
     * 2）对通知进行分类整理。
     * 
     * @param intent
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        MissedCallInfo missedCall = intent.getParcelableExtra("info");
        if (missedCall == null) {
            return;
        }
        // Duplicate ids are dropped, so a repeated intent for the same call does not add a second
        // page.
        for (MissedCallInfo info : missedCalls) {
            if(info.id == missedCall.id) {
                return;
            }
        }
        // A hidden number is kept as "", so later equals() calls on number never see null;
        // updateView shows it as unknown and offers no call back.
        if (TextUtils.isEmpty(missedCall.number)) {
            missedCall.number = "";
        }
        // Cached server data is applied only when its number equals this call's number.
        CallMarkInfo cachedCallMark = new CallMarkInfo(AppPreferences.getInstance(this).getCachedInfoFromServer());
        if(missedCall.number.equals(cachedCallMark.getNumber())) {
            missedCall.serverTag = cachedCallMark.getTag();
            missedCall.markCount = cachedCallMark.getCount();
            missedCall.yellowPageName = cachedCallMark.getYellow();
        }
        // The one-ring check runs only when updateView would show neither a user tag nor a server
        // tag. That means there is no user tag, and the server tag is empty or was marked fewer
        // than 5 times.
        if(TextUtils.isEmpty(missedCall.userTag) && (TextUtils.isEmpty(missedCall.serverTag) || missedCall.markCount < 5)) {//取一秒响铃数据
            String jsonStr = AppPreferences.getInstance(this).getCachedIsOnceRing();
            if ( !TextUtils.isEmpty(jsonStr)) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    String number = json.optString("number");
                    long time = json.optLong("time");
                    int onceRingState = json.optInt("isOnceRing");
                    // The flag needs the cache to report a single ring for this same number,
                    // written under 10 seconds ago. For example, written 3000 ms ago gives 3000 <
                    // 10000 and onceRing becomes 1, while 12000 ms ago leaves it 0.
                    if(onceRingState > 0 && missedCall.number.equals(number)) {
                        if (time > 0 && System.currentTimeMillis() - time < 10000) {
                            missedCall.onceRing = 1;
                        }
                    }
                } catch (Exception e) { //not a valid JSON string
                        
                }
            } 
        }
        // The first entry is drawn directly. Each later one becomes the last page and current
        // index, and only the slide animation is started here; updateView is not called.
        if(missedCalls.size() <= 0) {
            missedCalls.add(missedCall);
            updateView();
        } else {
            missedCalls.add(missedCall);
            currentIndex = missedCalls.size() - 1;
            animateSlide(false);
        }
    }
    
     /**
     * 显示上一页或下一页的滑动动画
     * 
     * @param isPrevious：     true向上一页滑动，false向下一页滑动
     */
    private void animateSlide(boolean isPrevious) {
        // Moves arrowLayout horizontally by its own width: rightward for the previous page,
        // leftward for the next. With a 720-pixel-wide layout, the next-page slide ends at x -720.
        TranslateAnimation animation = null;
        if (isPrevious) {
            animation = new TranslateAnimation(0.0f, arrowLayout.getWidth(), 0.0f, 0.0f);
        } else {
            animation = new TranslateAnimation(0.0f, arrowLayout.getWidth() * -1, 0.0f, 0.0f);
        }
        animation.setDuration(200);
        // fillAfter holds the layout at its end offset until updateView calls clearAnimation.
        animation.setFillAfter(true);
        // One listener instance is created lazily and shared by every slide.
        if (slideListener == null) {
            slideListener = new AnimationEndListener(this);
        }
        animation.setAnimationListener(slideListener);
        arrowLayout.startAnimation(animation);
    }

    /**
     * 判断触摸点是否落在窗口之外
     * 
     * @param activity
     * @param event
     * @return
     */
    private boolean isTouchOutside(final Activity activity, final MotionEvent event) {
        // getX and getY are relative to the window, so a touch counts as outside only beyond the
        // decor view's bounds widened by the window touch slop. With slop 16 and width 720, x -20
        // or 740 is outside, while x -10 or 730 is not.
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        final ViewConfiguration viewConfig = ViewConfiguration.get(activity);
        final int slopEdge = viewConfig.getScaledWindowTouchSlop();
        final View decorView = activity.getWindow().getDecorView();

        return (x < -slopEdge) || (y < -slopEdge) || (x > decorView.getWidth() + slopEdge)
                || (y > decorView.getHeight() + slopEdge);
    }

    /**
     * 根据当前未接电话记录跟新UI
     */
    final void updateView() {
        Logger.info(logTag, "------handleView activity------");
        // displayType is rebuilt for each entry. A contact name gives TYPE_CONTACT and a
        // yellow-page name TYPE_YELLOW_PAGE. A user tag then replaces TYPE_YELLOW_PAGE with
        // TYPE_USER_MARK, and a shown server tag sets TYPE_SERVER_MARK only if the type is still
        // unknown.
        displayType = TYPE_UNKNOWN;
        MissedCallInfo callInfo = missedCalls.get(currentIndex);
        // Removes the fill-after offset left by animateSlide so the layout returns to its place.
        arrowLayout.clearAnimation();
        // Resets the second-line color, since the one-ring branch below changes it and the same
        // view is reused for every entry.
        secondLineText.setTextColor(Color.parseColor("#000000"));
        if(!TextUtils.isEmpty(callInfo.contactName)) {
            displayType = TYPE_CONTACT;
            firstLineText.setText(callInfo.contactName);
            secondLineText.setText(callInfo.number);
        } else {
            if (!TextUtils.isEmpty(callInfo.yellowPageName)) {
                displayType = TYPE_YELLOW_PAGE;
                firstLineText.setText(callInfo.yellowPageName);
            } else {
                firstLineText.setText(TextUtils.isEmpty(callInfo.number) ? getString(R.string.unknown_number) : callInfo.number);
            }
            if (!TextUtils.isEmpty(callInfo.userTag)) {
                displayType = TYPE_USER_MARK;
                secondLineText.setText(callInfo.userTag + " " + getString(R.string.incoming_call_window_mark_by_myself));
                SpannableStringBuilder ssBuilder = new SpannableStringBuilder(secondLineText.getText().toString());
                ForegroundColorSpan tagColorSpan = new ForegroundColorSpan(Color.parseColor("#b44b47"));
                ForegroundColorSpan restColorSpan = new ForegroundColorSpan(Color.parseColor("#000000"));
                // The tag part gets one color span and the rest of the text another. For the tag
                // "Spam", the spans cover characters 0 to 4 and 4 to the end.
                ssBuilder.setSpan(tagColorSpan, 0, callInfo.userTag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssBuilder.setSpan(restColorSpan, callInfo.userTag.length(), secondLineText.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                secondLineText.setText(ssBuilder);
            } else if(!TextUtils.isEmpty(callInfo.serverTag) && callInfo.markCount >= 5) {
                if(displayType == TYPE_UNKNOWN){
                    displayType = TYPE_SERVER_MARK;
                }
                secondLineText.setText(callInfo.serverTag + " " + getString(R.string.incoming_call_window_mark_from_server, callInfo.markCount));
                SpannableStringBuilder ssBuilder = new SpannableStringBuilder(secondLineText.getText().toString());
                ForegroundColorSpan tagColorSpan = new ForegroundColorSpan(Color.parseColor("#b44b47"));
                ForegroundColorSpan restColorSpan = new ForegroundColorSpan(Color.parseColor("#000000"));
                ssBuilder.setSpan(tagColorSpan, 0, callInfo.serverTag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssBuilder.setSpan(restColorSpan, callInfo.serverTag.length(), secondLineText.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                secondLineText.setText(ssBuilder);
            } else if (callInfo.onceRing > 0) {
                secondLineText.setText(getString(R.string.ring_one_second));
                secondLineText.setTextColor(Color.parseColor("#b44b47"));
            } else if (!TextUtils.isEmpty(callInfo.yellowPageName)) {
                secondLineText.setText(callInfo.number);
            } else {
                secondLineText.setText(getString(R.string.stranger_call));
            }
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(callInfo.callTime);
        // kk gives the hour as 01 to 24, so a call at 14:05 shows "14:05".
        CharSequence time = DateFormat.format("kk:mm", calendar);
        timeText.setText(time + " " + getString(R.string.call_in));
            
        // The page counter is 1-based: currentIndex 1 of 3 entries shows "2/3".
        numberText.setText((currentIndex + 1) + "/" + missedCalls.size());
        locationText.setText(TextUtils.isEmpty(callInfo.location) ? getString(R.string.unknown_loc) : callInfo.location);

        // 左右箭头
        if (currentIndex == 0) {
            // With a single entry, both the first-page and last-page checks hold, so both arrows
            // get their disabled images.
            leftArrowView.setImageResource(R.drawable.btn_to_left_disabled);
        } 
        if (currentIndex > 0) {
            leftArrowView.setImageResource(R.drawable.sms_leftpage_icon_pressed);
        }
        if (currentIndex == missedCalls.size() - 1) {
            rightArrowView.setImageResource(R.drawable.btn_to_right_disabled);
        } 
        if (currentIndex < missedCalls.size() - 1) {
            rightArrowView.setImageResource(R.drawable.sms_rightpage_icon_pressed);
        }
        callButton.setText(getResources().getString(R.string.reply_call));
        callButton.setEnabled(!TextUtils.isEmpty(callInfo.number));
    }

    /*
     * 返回时关闭当前页面，并上报统计
     * (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Records the category on screen, then starts marking its call as read.
        StatisticProcessor.recordCachedKeyValueEvent(this, "012811", "57", displayType + "");
        markCallAsRead(currentIndex);
        finish();
    }
    
    @Override
    public void onClick(View view) {
        // Runs before the switch, so an arrow click marks the page being left, not the one moved
        // to.
        markCallAsRead(currentIndex);
        switch (view.getId()) {
            case R.id.v_missed_call_close:
                StatisticProcessor.recordCachedKeyValueEvent(this, "012808", "57", displayType + "");
                finish();
                break;
            case R.id.v_missed_call_setting:
                StatisticProcessor.recordCachedKeyValueEvent(this, "012807", "57", displayType + "");
                startActivity(new Intent(this, SuperPhoneSettingActivity.class));
                break;
            case R.id.v_missed_call_to_left:
                StatisticProcessor.recordCachedEvent(this, "012812");
                // The click is recorded even on the first page, where the index does not move.
                if (currentIndex > 0) {
                    currentIndex--;
                    animateSlide(true);
                }
                break;
            case R.id.v_missed_call_to_right:
                StatisticProcessor.recordCachedEvent(this, "012813");
                if (currentIndex < missedCalls.size() - 1) {
                    currentIndex++;
                    animateSlide(false);
                }
                break;
            case R.id.btn_missed_call_left: {
                StatisticProcessor.recordCachedKeyValueEvent(this, "012809", "57", displayType + "");
                Intent answerCallIntent = new Intent();
                // ACTION_CALL_BUTTON opens the dialer without a number.
                answerCallIntent.setAction(Intent.ACTION_CALL_BUTTON);
                startActivity(answerCallIntent);
                break;
            }
            case R.id.btn_missed_call_right:{
                StatisticProcessor.recordCachedKeyValueEvent(this, "012810", "57", displayType + "");
                MissedCallInfo callInfo = missedCalls.get(currentIndex);
                // Dials the current entry's number directly with ACTION_CALL and then closes the
                // window.
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callInfo.number));
                startActivity(callIntent);
                finish();
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Pages in arrival order; the list is created in initViews and only appended to afterwards.
     */
    ArrayList<MissedCallInfo> missedCalls;

    @Override
    protected void onStop() {
        // Schedules a flush of the cached statistics events recorded above each time the screen
        // stops.
        StatisticProcessor.getInstance(getApplicationContext()).scheduleFlush();
        super.onStop();
    }
}
