package com.baidu.superphone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.baidu.superphone.database.DatabaseAccess;
import com.baidu.superphone.database.models.SearchRecord;
import com.baidu.superphone.database.models.SearchRecordDao;
import com.baidu.superphone.foreground.OverScrollRelativeLayout;
import com.baidu.superphone.foreground.PhoneMenuAdapter;
import com.baidu.superphone.foreground.PhoneResultFragment;
import com.baidu.superphone.foreground.SearchRecordFragment;
import com.baidu.superphone.foreground.SuperphoneHotWidget;
import com.baidu.superphone.fragment.operation.AssistantControllerFragment;
import com.baidu.superphone.fragment.operation.PanelProxy;
import com.baidu.superphone.fragment.operation.VoiceTextualPanle;
import com.baidu.superphone.location.LocationListener;
import com.baidu.superphone.location.LocationManager;
import com.baidu.superphone.smscallmonitor.CallMonitorService;
import com.baidu.superphone.statistic.StatisticProcessor;
import com.baidu.superphone.update.ShowForceUpdateDialogActivity;
import com.baidu.superphone.update.UpdateConfig;
import com.baidu.superphone.update.UpdateInfo;
import com.baidu.superphone.update.UpdateManager;
import com.baidu.superphone.utils.ActivityLauncher;
import com.baidu.superphone.utils.Logger;
import com.baidu.superphone.utils.PinyinConverter;
import com.baidu.superphone.utils.PinyinToken;
import com.baidu.superphone.utils.ShortcutHelper;
import com.baidu.superphone.utils.StringUtils;
import com.baidu.superphone.utils.TaskExecutor;
import com.baidu.superphone.voiceengine.EngineListener;
import com.baidu.superphone.voiceengine.VoiceCommand;
import com.baidu.superphone.widget.AlertDialogBuilder;
import com.baidu.superphone.widget.MenuPopupWindow;

import java.util.ArrayList;

public class SuperPhoneActivity extends BaseActivity implements
        ActivityCallback {
    int extraMargin;
    private ActivityCallback controller;
    PanelProxy panelProxy;
    View splashView;// 移动的启动页图标，展开结果列表后就进入隐藏状态
    View logoView;// 静止的启动页图标，平时都是显示的，只有结果页展开的瞬间才隐藏
    View semiCircleView;
    private OverScrollRelativeLayout fragmentContainer;

    String queryCityId, actualCityId, selectCityName;
    int actualCityIdIndex;

    int splashHeight = 0;// 启动界面图片的大小
    int splashSemiMargin;// 半圆移动的尺寸
    int tanhuangMargin;// 弹簧移动的尺寸
    View anchorView;
    View phoneHeadIcon; // 机器人头像
    ImageView phoneHeadIconLight;
    /**
     * -1 means not yet read from preferences, 0 means the guide has not been shown, and 1 means it
     * has. markGuideShown and showGuidePopup share these values and preference keys.
     */
    private int voiceGuideShown = -1;
    private int iconGuideShown = -1;
    public int latestVersion = 0;
    private SearchRecordFragment searchRecordFragment;
    private ImageButton historyButton;
    View tanhuangView;//红色弹簧的view
    int tanhuangHeight;// 弹簧的原始高度，0表示还未记录
    PopupWindow voiceGuidePopup; // 使用说明
    PopupWindow iconGuidePopup; // 点击头部图标刷新说明

    PhoneResultFragment phoneResultFragment;
    private Fragment suggestionFragment;
    private View menuButton;
    private MenuPopupWindow menuPopup;
    private SearchRecordDao searchRecordDao;
    SuperphoneHotWidget hotWidget;
    AnimationDrawable animationDrawable;
    private AppExitReceiver exitReceiver;
    @Override
    protected void onPause() {
        super.onPause();
        // Recognition is cancelled before the engine listener is removed, and the location
        // listener is dropped so no updates arrive while paused.
        cancelRecognition();// 结束掉已经打开的话筒
        stopListening(7, voiceEngineListener);
        LocationManager.getInstance(getApplicationContext()).removeLocationListener(
                locationListener);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // This is paired with stopListening(7, ...) in onPause; the event id and listener must
        // match.
        startListening(7, voiceEngineListener);
        queryCityId = AppPreferences.getInstance(getApplicationContext()).getUserSelectCityCode();
        selectCityName = AppPreferences.getInstance(getApplicationContext()).getUserSelectCityName();

        LocationManager.getInstance(getApplicationContext()).addLocationListener(locationListener);
        LocationManager.getInstance(getApplicationContext()).requestLocation();
        actualCityId = LocationManager.getInstance(this).getCityCode();
        // With no city chosen yet, the located city is adopted and saved so later queries carry
        // it. An existing choice is never overwritten here.
        if (TextUtils.isEmpty(queryCityId) && !TextUtils.isEmpty(actualCityId)) {
            queryCityId = actualCityId;
            selectCityName = LocationManager.getInstance(this).getCityName();
            AppPreferences.getInstance(getApplicationContext()).setUserSelectCityCode(queryCityId);
            AppPreferences.getInstance(getApplicationContext()).setUserSelectCityName(
                    LocationManager.getInstance(this).getCityName());
        }
        // This is only reached after showUpdateDialog has started a force update. On every resume
        // the stored upgrade is shown again while its version is above the installed one and both
        // the description and the link are stored.
        if (forceUpdating) {
            AppPreferences ap = AppPreferences.getInstance(getApplicationContext());
            latestVersion = ap.getForceUpgradeVersion();
            PackageInfo info = null;
            try {
                info = getPackageManager()
                        .getPackageInfo(getPackageName(), 0);
                if (latestVersion > info.versionCode) {
                    String desc = ap.getForceUpgradeDisc();
                    String link = ap.getForceUpgradeLink();
                    if (!TextUtils.isEmpty(desc) && !TextUtils.isEmpty(link)) {
                        UpdateInfo updateInfo = new UpdateInfo();
                        updateInfo.setForceUpgrade(true);
                        updateInfo.setDescription(desc);
                        updateInfo.setVersionCode(latestVersion);
                        updateInfo.setUpdateUrl(link);
                        forceUpdating = true;
                        showUpdateDialog(updateInfo);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    boolean forceUpdating = false;
    public Handler handler = new Handler();
    private LocationListener locationListener = new LocationUpdateListener(this);

    private EngineListener voiceEngineListener = new VoiceResultHandler(this);

    private void handleVoiceError(int errorCode) {
        // Only code 1 gets its own message. Every other code, listed or not, shows
        // recorder_not_ready.
        if (errorCode == 1) {
            showVoiceErrorTip(R.string.network_error);
        } else if (errorCode == 3) {
            showVoiceErrorTip(R.string.recorder_not_ready);
        } else if (errorCode == 4) {
            showVoiceErrorTip(R.string.recorder_not_ready);
        } else if (errorCode == 5) {
            showVoiceErrorTip(R.string.recorder_not_ready);
        } else if (errorCode == 101) {
            showVoiceErrorTip(R.string.recorder_not_ready);
        } else {
            showVoiceErrorTip(R.string.recorder_not_ready);
        }
    }

    void saveSearchRecord(String text) {
        // Without a DAO the text is not stored, and no error is raised.
        if (searchRecordDao != null) {
            SearchRecord searchRecord = new SearchRecord();
            searchRecord.setQuery(text);
            searchRecord.setTime(System.currentTimeMillis());
            searchRecordDao.insert(searchRecord);
        }
    }

    /**
     * The preference is read lazily once and written only on the first change from 0 to 1, so
     * repeated calls touch storage at most twice per flag.
     */
    void markGuideShown(boolean voice) {
        if (voice) {
            if(voiceGuideShown==-1){
                voiceGuideShown = AppPreferences.getInstance(this).getInt("has_superphone_voice_guide_shown", 0);
            }
            if (voiceGuideShown == 0){
                voiceGuideShown = 1;
                AppPreferences.getInstance(this).putInt("has_superphone_voice_guide_shown", 1);
            }
        }else {
            if(iconGuideShown==-1){
                iconGuideShown = AppPreferences.getInstance(this).getInt("has_superphone_icon_guide_shown", 0);
            }
            if (iconGuideShown == 0){
                iconGuideShown = 1;
                AppPreferences.getInstance(this).putInt("has_superphone_icon_guide_shown", 1);
            }
        }
    }

    void showVoiceErrorTip(final int msg) {
        // A result page that is still loading is removed, so the error tip takes its place.
        if (phoneResultFragment != null && phoneResultFragment.isAdded()
                && phoneResultFragment.isLoading()) {
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.remove(phoneResultFragment);
            transaction.commit();
        }
        final PopupWindow errTipsPopup = new PopupWindow(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.super_phone_voice_err_tips,
                null);
        ImageButton close = (ImageButton) contentView.findViewById(R.id.close_voice_err_tip_button);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                errTipsPopup.dismiss();
            }
        });
        TextView errorText = (TextView) contentView.findViewById(R.id.voice_err_textview);
        errorText.setText(msg);
        errTipsPopup.setContentView(contentView);
        // On older platform versions, outside touches reach setOutsideTouchable and the
        // interceptor only when the popup has a background, hence the empty BitmapDrawable.
        errTipsPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
        errTipsPopup.setWidth(LayoutParams.WRAP_CONTENT);
        errTipsPopup.setHeight(LayoutParams.WRAP_CONTENT);
        errTipsPopup.setTouchable(true);
        errTipsPopup.setOutsideTouchable(true);
        errTipsPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    errTipsPopup.dismiss();
                    return true;
                }
                return false;
            }
        });
        View anchorView = findViewById(R.id.divider);
        if (anchorView != null) {
            int[] result = new int[2];
            anchorView.getLocationOnScreen(result);
            // Bottom gravity makes y a distance from the screen bottom, so screenHeight minus the
            // divider's top puts the popup's bottom edge on the divider's top. With screenHeight
            // 1920 and the divider at 1500, y is 420. This relies on screenHeight being set in
            // onCreate, and if there is no divider the tip is not shown.
            errTipsPopup
                    .showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, screenHeight - result[1]);
        }
    }

    static boolean isSimilarPinyin(String name, String query) {

        PinyinConverter pinyinConverter = PinyinConverter.getInstance();
        ArrayList<PinyinToken> pinyinToken1 = pinyinConverter.toTokens(name);
        StringBuilder sb1 = new StringBuilder();
        for (PinyinToken token : pinyinToken1) {
            // Only pinyin tokens contribute, and everything else in the input is ignored.
            if (token.type == PinyinToken.PINYIN) {
                // The replacements run in this order, each on the result of the previous one. For
                // example, "zhang" -> "zhong" -> "zong", "feng" -> "fen" -> "hen", "wang" ->
                // "wong" -> "hong", and "ling" -> "lin" -> "nin". The "|" after each syllable
                // keeps syllable boundaries visible to the subsequence and contains checks.
                sb1.append(token.pinyin.replace("ang", "ong")//读音相似的拼音做模糊匹配
                        .replace("eng", "en")
                        .replace("ing","in")
                        .replace("zh","z")
                        .replace("sh","s")
                        .replace("ch","c")
                        .replace("f","h")
                        .replace("l","n")
                        .replace("w","h")
                );
                sb1.append("|");
            }
            
        }
        String s1 = sb1.toString();
        
        ArrayList<PinyinToken> pinyinToken2 = pinyinConverter.toTokens(query);
        StringBuilder sb2 = new StringBuilder();
        for (PinyinToken token : pinyinToken2) {
            if (token.type == PinyinToken.PINYIN) {
                // This must stay identical to the chain used for the first string, or equal
                // readings stop comparing equal.
                sb2.append(token.pinyin.replace("ang", "ong")//读音相似的拼音做模糊匹配
                        .replace("eng", "en")
                        .replace("ing","in")
                        .replace("zh","z")
                        .replace("sh","s")
                        .replace("ch","c")
                        .replace("f","h")
                        .replace("l","n")
                        .replace("w","h")
                );
                sb2.append("|");
            }
            
        }
        String s2 = sb2.toString();
        // Input with no pinyin tokens on either side is never similar.
        if (TextUtils.isEmpty(s1) || TextUtils.isEmpty(s2)) {
            return false;
        }
        String comStr = longestCommonSubsequence(s1, s2);
        if (TextUtils.isEmpty(comStr)) {
            return false;
        }
        // The ratio is measured against s2 only, so the test is not symmetric, and separators are
        // stripped from both sides first. With 7 letters in s2 and 6 in common, 6/7 ≈ 0.857
        // passes, while 5/7 ≈ 0.714 does not.
        if (comStr.replace("|", "").length() * 1.0 / s2.replace("|", "").length() > 0.85) {
            return true;
        }else if(s1.indexOf(s2) >=0 || s2.indexOf(s1)>=0){
            return true;
        }
        return false;
    }

    private static String longestCommonSubsequence(String text1, String text2) {
        char[] s1 = text1.toCharArray();
        char[] s2 = text2.toCharArray();

        // num[i][j] holds the longest common subsequence length of the first i chars of s1 and the
        // first j chars of s2, so num[m][n] is the overall length. For example, "ab|" and "b|c"
        // give 2 ("b|"). Memory grows with the product of both lengths.
        int[][] num = new int[s1.length + 1][s2.length + 1]; 
        // textLen1 * textLen2的矩阵
        for (int i = 0; i <= s2.length; i++)
            num[0][i] = 0; 
        // 将第一行的元素初始化为0
        for (int i = 0; i <= s1.length; i++)
            num[i][0] = 0; 
        // 将第一列的元素初始化为0

        for (int i = 1; i <= s1.length; i++) {
            for (int j = 1; j <= s2.length; j++) {
                if (s1[i - 1] == s2[j - 1])
                    num[i][j] = num[i - 1][j - 1] + 1;
                if (s1[i - 1] != s2[j - 1])
                    num[i][j] = num[i][j - 1] > num[i - 1][j] ? num[i][j - 1] : num[i - 1][j];
            }
        }

        int m = s1.length, n = s2.length;
        int index = num[m][n];
        // The result array is sized from the table's corner value and filled from its end while
        // walking back from the bottom-right cell. Empty input gives an empty string.
        char[] commStr = new char[index]; 
        // commStr是存放公共子串的字符数组

        while (index > 0) {
            if (num[m][n] == num[m - 1][n - 1]) {
                m--;
                n--;
            } else if (num[m - 1][n] == num[m][n - 1]) {
                commStr[index - 1] = s1[m - 1]; 
                // 将该字符保存在commStr中
                index--;
                m--;
                n--;
            } else if (num[m - 1][n] > num[m][n - 1])
                m--;
            else
                n--;
        }
        Logger.debug("SuperPhoneActivity", "s1:" + text1 + "s2:" + text2 + "comStr:"
                + new String(commStr));

        return new String(commStr);
    }

    private int screenHeight;

    final void showMenuPopup() {
        // The popup is built once and reused. Being focusable and outside touchable lets a tap
        // outside or the back key close it.
        if (menuPopup == null) {
            menuPopup = new MenuPopupWindow(this);
            menuPopup.setAnimationStyle(R.style.menu_popup_anim_style);
            MenuItemClickListener listener = new MenuItemClickListener(this);
            menuPopup.setItemClickListener(listener);
            PhoneMenuAdapter adapter = new PhoneMenuAdapter(getApplication());
            menuPopup.setAdapter(adapter);
            menuPopup.setFocusable(true);
            menuPopup.setOutsideTouchable(true);
            menuPopup.update();
        }
        menuPopup.showAsDropDown(menuButton, 0, 0);
    }

    private void startCallMonitorIfNeeded() {
        // The monitor service starts if any of the three call popups is enabled; it is not stopped
        // here when all are off.
        if (AppPreferences.getInstance(this).isCallingInPopup()
                || AppPreferences.getInstance(this).isMissCallPopup()
                || AppPreferences.getInstance(this).isAnswerCallPopup()) {
            Intent intent = new Intent(this, CallMonitorService.class);
            startService(intent);
        }
    }

    /**
     * 比较定位所在位置和用户选择所在位置
     */
    final void showChangeCityDialog() {
        String userSelectCityCode = AppPreferences.getInstance(getApplicationContext())
                .getUserSelectCityCode();
        String locCityName = LocationManager.getInstance(getApplicationContext()).getCityName();
        String locCityCode = LocationManager.getInstance(getApplicationContext()).getCityCode();
        // The dialog appears only when a located code exists and differs from the saved choice,
        // including when no choice is saved yet.
        if (!StringUtils.isEmpty(locCityCode) && !locCityCode.equals(userSelectCityCode)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.change_city_hint, locCityName));
            // 定义AlertDialog.OnClickListener监听器
            DialogInterface.OnClickListener listener = new CitySelectListener(this, locCityName, locCityCode);
            builder.setPositiveButton(R.string.switch_city, listener);
            builder.setNegativeButton(R.string.cancel, new NoOpDialogClickListener(this));
            builder.create().show();
        }
    }

    final void showGuidePopup() {
        
        
        if(voiceGuideShown == -1){
            voiceGuideShown = AppPreferences.getInstance(this).getInt("has_superphone_voice_guide_shown", 0);
        }
        // The icon guide is only considered once the voice guide has been shown. This method reads
        // both flags but never sets them; markGuideShown does that.
        if (voiceGuideShown == 0) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.phone_voice_guide, null,
                    false);
            voiceGuidePopup = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            voiceGuidePopup.setContentView(contentView);
            voiceGuidePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            voiceGuidePopup.setOutsideTouchable(true);
            voiceGuidePopup.setTouchInterceptor(new MissCallPopupTouchDismissListener(this));

            View anchorView = findViewById(R.id.divider);
            if (anchorView != null) {
                int[] result = new int[2];
                anchorView.getLocationOnScreen(result);
                DisplayMetrics metrics = getResources().getDisplayMetrics();

                contentView.measure(metrics.widthPixels, metrics.heightPixels);
                // Measuring first is required for getMeasuredHeight. The y places the popup's
                // bottom edge on the divider's bottom: divider top + divider height - popup
                // height.
                voiceGuidePopup.showAtLocation(anchorView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, result[1]
                        - contentView.getMeasuredHeight() + anchorView.getHeight());
            }
        } else {
            if(iconGuideShown == -1){
                iconGuideShown = AppPreferences.getInstance(this).getInt("has_superphone_icon_guide_shown", 0);
            }
            if (iconGuideShown==0) {
                // 点击头部说明

                View view = LayoutInflater.from(this).inflate(R.layout.phone_refresh_guide, null,
                        false);
                iconGuidePopup = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                iconGuidePopup.setContentView(view);
                iconGuidePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                iconGuidePopup.setOutsideTouchable(true);
                iconGuidePopup.setTouchInterceptor(new SuperPopupTouchDismissListener(this));
                View anchorView = phoneHeadIcon;
                int[] result = new int[2];
                anchorView.getLocationOnScreen(result);
                // overlap is in pixels and uses integer division, so any fraction is dropped. The
                // popup's top overlaps the icon's bottom edge by it.
                int overlap = (ActivityLauncher.getScaleUnit() * 10) / 160;
                iconGuidePopup.showAtLocation(anchorView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, result[1]
                        + anchorView.getHeight() - overlap);
            }
        }
    }

    @Override
    public int startRecognition(Bundle bundle) {
        Bundle rsvBundle = new Bundle();
        rsvBundle.putString("sid", "1001");
        rsvBundle.putString("actual_city_id", actualCityId);
        rsvBundle.putString("query_city_id", queryCityId);
        rsvBundle.putString("select_city_name", selectCityName);
        rsvBundle.putString("rq_type", "2");
        // A null bundle is replaced, and any "rsv", "csrc" or "prop" the caller set is
        // overwritten.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBundle("rsv", rsvBundle);
        bundle.putString("csrc", "211");
        bundle.putString("prop", "10051");
        int ret = this.controller.startRecognition(bundle);
        if (ret != 0) {
            handleVoiceError(ret);
        }
        // The voice guide counts as seen even when starting recognition failed.
        markGuideShown(true);
        return ret;
    }

    @Override
    public void stopRecognition() {
        this.controller.stopRecognition();
    }

    @Override
    public void startListening(int eventId, EngineListener listener) {
        this.controller.startListening(eventId,listener);
    }

    public void updateSuperPhone(final Context context) {

        AppPreferences ap = AppPreferences.getInstance(context);

        int superPhoneUpdatePeriod = ap.getInt(
                "super_phone_update_period",
                1200);

        long lastUpdateTime = ap.getLong(
                "super_phone_last_update", 0L);
        long now = System.currentTimeMillis();
        int dataType;
        // The period is stored in seconds while the times are in milliseconds, so the default 1200
        // becomes 1,200,000 ms. Recent data (dataType 0) needs the last update to fall inside that
        // window and the clock not to be behind it.
        if (now - lastUpdateTime < superPhoneUpdatePeriod*1000 && now > lastUpdateTime) {// 更新过了，且逻辑时间没有改变的
            dataType = 0;
        } else {
            dataType = 1;
        }
        // If the clock was set back, the stored time lies in the future. Resetting it to now lets
        // the window check work again on the next call.
        if (now < lastUpdateTime) {
            ap.putLong("super_phone_last_update", now);
        }
        Logger.debug("SuperPhoneActivity", "update super phone");
        UpdateConfig config = new UpdateConfig();
        config.setAutoUpdate(true);

        // 设置最新包版本号和版本名称
        PackageInfo info = null;
        int version = 0;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            config.setVersionCode(info.versionCode);
            version = info.versionCode;
            config.setVersionName(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 设置要忽略的版本
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The ignored version defaults to the installed one and is never lower than it.
        int ignoreVersion = preferences.getInt("ignore", version);
        if (ignoreVersion < version) {
            ignoreVersion = version;
        }
        
        config.setIgnoreVersionCode(ignoreVersion);
        // The "superphone" data type is requested only when the stored data is stale.
        if (dataType != 0) {
            config.setDataTypes(new String[] { "usrevt", "update",
                    "superphone", "dataflow" });
        } else {
            config.setDataTypes(new String[] { "usrevt", "update", "dataflow" });
        }

        // 设置升级监听
        config.setListener(new UpdateCheckListener(this
                ));

        UpdateManager.getInstance(context).startUpdate(config);
    }

    public void showUpdateDialog(UpdateInfo updateInfo) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        // The offered version is recorded as highestversion before any dialog is shown, forced or
        // not.
        editor.putInt("highestversion", updateInfo.getVersionCode());
        editor.commit();
        
        Logger.error("SuperPhoneActivity","------------------------------showFindUpdatePackageDialog-------------------------------");
        // Only force upgrades leave this activity. The dialog activity is started from the
        // application context, which needs FLAG_ACTIVITY_NEW_TASK, and forceUpdating makes
        // onResumeFragments check again on every resume.
        if(!updateInfo.isForceUpgrade()){
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setTitle(getString(R.string.check_new_version))
                    .setMessage(Html.fromHtml(updateInfo.getDescription()))
                    .setCheckBox(getString(R.string.update_checkbox_text))
                    .setUpdateListener(new UpdateActionListener(this, updateInfo)).build().show();
        }else{
            Intent intent = new Intent(getApplicationContext(),
                    ShowForceUpdateDialogActivity.class);
            intent.putExtra("updateinfokey",
                            updateInfo);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            forceUpdating = true;
            getApplicationContext().startActivity(intent);
        }
    }

    @Override
    public void onVoiceResult(VoiceCommand command) {
        Bundle rsvBundle = new Bundle();
        rsvBundle.putString("sid", "1001");
        rsvBundle.putString("actual_city_id", actualCityId);
        rsvBundle.putString("select_city_name", selectCityName);
        rsvBundle.putString("query_city_id", queryCityId);
        rsvBundle.putString("rq_type", "2");
        Bundle bundle = new Bundle();
        // Source "102" is sent as "126", and every other source passes through unchanged.
        bundle.putString("csrc", "102".equals(command.source)?"126":command.source);
        bundle.putBundle("rsv", rsvBundle);
        bundle.putString("text", command.text);
        bundle.putString("prop", "10051");
        int ret = this.controller.sendTextQuery(bundle);
        if (ret == 0) {
            Bundle resultBundle = new Bundle();
            resultBundle.putString("text", command.text);
            resultBundle.putBoolean("loading", true);
            hideSearchRecord();
            showResultFragment(resultBundle);
            // Only voice queries the controller accepted are stored in history.
            saveSearchRecord(command.text);
        } else {
            Bundle errorBundle = new Bundle();
            errorBundle.putString("text", command.text);
            // The return codes match those in handleVoiceError: 1 maps to 5007, 3, 4, 5 and 101
            // map to 5006, and anything else maps to 50002.
            if (ret == 1) {
                errorBundle.putInt("err_no", 5007);
            } else if (ret == 3) {
                errorBundle.putInt("err_no", 5006);
            } else if (ret == 4) {
                errorBundle.putInt("err_no", 5006);
            } else if (ret == 5) {
                errorBundle.putInt("err_no", 5006);
            } else if (ret == 101) {
                errorBundle.putInt("err_no", 5006);
            } else {
                errorBundle.putInt("err_no", 50002);
            }
            hideSearchRecord();
            showResultFragment(errorBundle);
        }
    }

    /**
     * The fields and the preferences are updated together so the next query and the next start use
     * the same city.
     */
    public void saveCity(String cityCode, String cityName) {
        queryCityId = cityCode;
        selectCityName = cityName;
        AppPreferences.getInstance(getApplicationContext()).setUserSelectCityCode(queryCityId);
        AppPreferences.getInstance(getApplicationContext()).setUserSelectCityName(selectCityName);
    }

    @Override
    public int sendTextQuery(Bundle bundle) {
        // A null bundle returns 6 without querying. The result page opens in loading state
        // whatever the controller returns, and nothing is saved to history.
        int ret = 6;
        if (bundle != null) {
            ret = this.controller.sendTextQuery(bundle);
            Bundle resultBundle = new Bundle();
            resultBundle.putString("text", bundle.getString("text"));
            resultBundle.putBoolean("loading", true);
            hideSearchRecord();
            showResultFragment(resultBundle);
        }
        return ret;
    }

    @Override
    public void cancelRecognition() {
        this.controller.cancelRecognition();
    }

    @Override
    public void stopListening(int eventId, EngineListener listener) {
        this.controller.stopListening(eventId, listener);
    }

    public void showResultFragment(Bundle bundle) {

        // An attached result fragment is reused through renderResult. Otherwise a new one replaces
        // the container under the tag that onCreate looks up on restore.
        if (phoneResultFragment != null && phoneResultFragment.isAdded()) {
            phoneResultFragment.renderResult(bundle);
        } else {
            phoneResultFragment = new PhoneResultFragment();
            phoneResultFragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down);
            transaction.replace(R.id.superphone_result_fragment, phoneResultFragment,
                    "PhoneResultFragment");
            transaction.commit();
        }
    }

    void showSearchRecord() {
        // The history button shows its back image while the list is open, and hideSearchRecord
        // restores the normal image.
        if (searchRecordFragment == null || !searchRecordFragment.isAdded()) {
            searchRecordFragment = new SearchRecordFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, 0, R.anim.slide_in_up, 0);
            fragmentTransaction.replace(R.id.superphone_searchrecord_fragment, searchRecordFragment,
                    "SearchRecordFragment");
            fragmentTransaction.commit();
            if (historyButton != null) {
                historyButton.setBackgroundResource(R.drawable.superphone_search_historyback_btn_bg);
            }
        }
    }

    boolean hideSearchRecord() {
        boolean result = false;
        if (searchRecordFragment != null && searchRecordFragment.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down);
            transaction.remove(searchRecordFragment);
            // The field is cleared so showSearchRecord builds a new fragment next time and the
            // back key sees the list as closed.
            searchRecordFragment = null;
            transaction.commit();
            if (historyButton != null) {
                historyButton.setBackgroundResource(R.drawable.superphone_search_history_btn_bg);
            }
            result = true;
            StatisticProcessor.recordCachedEvent(this, "012602"); 
        }
        return result;
    }

    public boolean hideResultFragment() {
        boolean result = false;
        if (phoneResultFragment != null && phoneResultFragment.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down);
            transaction.remove(phoneResultFragment);
            phoneResultFragment = null;
            transaction.commit();
            result = true;
        }
        return result;
    }

    /**
     * 按返回键: 如果搜索历史记录弹出，先收起 如果已经有结果在页面了，先收起 否则将任务移到后台
     */
    @Override
    public void onBackPressed() {
        // Because of the short-circuit, one press closes at most one layer: history first, then
        // results. With neither open, the task moves to the background instead of finishing.
        if (!hideSearchRecord() && !hideResultFragment()) {
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(AppConfig.logOnAppStart){
            StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1,false);
        }else{
            StatService.setSendLogStrategy(this, SendStrategyEnum.SET_TIME_INTERVAL, 3,false);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_super_phone);
        TaskExecutor.execute(new GlobalInitRunnable(this));

        searchRecordDao = new DatabaseAccess(getApplicationContext()).getSession("superphone-db")
                .getSearchRecordDao();
        startCallMonitorIfNeeded();
        logoView = findViewById(R.id.logo_view);
        semiCircleView = findViewById(R.id.semi_circle);
        hotWidget = (SuperphoneHotWidget)findViewById(R.id.superphone_hot_widget);
        hotWidget.setVoiceHost(this);
        fragmentContainer = (OverScrollRelativeLayout) findViewById(R.id.fragment_container);
        fragmentContainer.setOverScrollListener(new SlidePanelListener(this));
        hotWidget.setParentView(fragmentContainer);
        splashHeight = BitmapFactory.decodeResource(getResources(), R.drawable.splash_semicircle)
                .getHeight();
        Logger.debug("SuperPhoneActivity", "isempty:"+(phoneResultFragment == null));
        // After recreation the controller is found by the tag it was added with below. The result
        // and history fragments are removed so a restored screen starts without them, and their
        // fields are cleared to match.
        if (savedInstanceState != null) {
            this.controller = (ActivityCallback) getSupportFragmentManager().findFragmentByTag(
                    "controller_fragment");
            phoneResultFragment = (PhoneResultFragment) getSupportFragmentManager()
                    .findFragmentByTag("PhoneResultFragment");
            searchRecordFragment = (SearchRecordFragment) getSupportFragmentManager()
                    .findFragmentByTag("SearchRecordFragment");
            if (phoneResultFragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();
                transaction.remove(phoneResultFragment);
                transaction.commit();
                phoneResultFragment = null;
            }
            if (searchRecordFragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();
                transaction.remove(searchRecordFragment);
                transaction.commit();
                searchRecordFragment = null;
            }
        } else {
            // On first start the controller is added by tag only, without a container view.
            this.controller = new AssistantControllerFragment();
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.add((Fragment) this.controller, "controller_fragment");
            transaction.commit();
        }
        // The control panel fragment must be declared in the layout under this id, and initPanels
        // runs before replacePanel.
        panelProxy = (PanelProxy) getSupportFragmentManager().findFragmentById(R.id.control_panel);
        panelProxy.initPanels();
        splashSemiMargin = this.getResources().getDimensionPixelOffset(
                R.dimen.splash_semi_margin);
        tanhuangMargin = this.getResources().getDimensionPixelOffset(R.dimen.tanhuang_margin);
        VoiceTextualPanle bar = new VoiceTextualPanle();
        historyButton = new ImageButton(this);
        historyButton
                .setBackgroundResource(R.drawable.superphone_search_history_btn_bg);
        historyButton.setOnClickListener(new HistoryButtonClickListener(this));
        bar.setExtraView(historyButton);
        bar.setIconResources(R.drawable.voice_bar_phone_long_pressed,
                R.drawable.voice_bar_phone_click);
        panelProxy.replacePanel(bar);
        tanhuangView = this.findViewById(R.id.tanhuang);// 获取弹簧view对象
        splashView = this.findViewById(R.id.super_phone_splash_view);
        // The splash movement starts after one second, and the handler runnable below runs after
        // 800 ms.
        splashView.postDelayed(new SplashDelayRunnable(this), 1000);// 1秒后开始移动界面
        menuButton = this.findViewById(R.id.btn_big_title_menu);
        menuButton.setOnClickListener(new MenuButtonClickListener(this));
        phoneHeadIcon = this.findViewById(R.id.phone_head_icon);
        phoneHeadIconLight = (ImageView) this.findViewById(R.id.phone_head_icon_light);
        animationDrawable = (AnimationDrawable) phoneHeadIconLight.getDrawable();
        phoneHeadIconLight.setVisibility(View.INVISIBLE);// 初始化隐藏
        phoneHeadIcon.setOnClickListener(new PhoneIconClickListener(this));

        final View contentView = this.findViewById(R.id.voice_view_root);
        // 监听布局变化
        if (contentView != null) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new VoiceViewLayoutListener(this, contentView));
        }

        // getSize needs API 13, so older versions fall back to getHeight. screenHeight is what
        // positions the voice error tip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            screenHeight = size.y;
        } else {
            screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        }

        suggestionFragment = getSupportFragmentManager().findFragmentById(R.id.suggestion);
        ShortcutHelper.installShortcut(this); 
        StatisticProcessor.recordCachedEvent(this, "012711");
        // 延迟800毫秒执行
        handler.postDelayed(new HandlerDelayRunnable(this), 800);
        // 强制升级时选择退出，关闭应用
        exitReceiver = new AppExitReceiver(this);
        IntentFilter exitFilter = new IntentFilter("com.baidu.superphone.intent.action.APP_EXIT");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(exitReceiver, exitFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(exitReceiver, exitFilter);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(exitReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE,Menu.NONE,Menu.NONE,"mark record");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Returning false keeps the system options panel from opening. The custom popup is shown
        // instead, but only when no result, history or suggestion is on screen.
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            if (!(phoneResultFragment != null && phoneResultFragment.isAdded())
                    && !(searchRecordFragment != null && searchRecordFragment.isAdded())
                    && !(suggestionFragment != null && suggestionFragment.isVisible())) {
                showMenuPopup();
            }
            return false;
        }
        return super.onMenuOpened(featureId, menu);
    }
}
