/*
 * Wraps the app's default SharedPreferences as a process-wide singleton, with typed getters and
 * setters for upgrade prompts, the selected city, call popup switches and cached server data.
 * Every setter puts its value on one shared Editor and then calls commitChanges, so each write is
 * flushed at once rather than batched by the caller. Getters read straight from preferences with
 * fixed defaults. Change listeners are either passed straight through to SharedPreferences or, via
 * addChangeListener, also recorded in a weak list that prevents duplicate bookkeeping.
 */
package com.baidu.superphone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 应用偏好设置项管理接口
 */
public class AppPreferences {
    /**
     * Application context of the first getInstance caller, so no activity is retained here.
     */
    private Context context;
    private SharedPreferences preferences;
    /**
     * Created once and reused by every setter; any put on it is flushed by the next commitChanges.
     */
    private SharedPreferences.Editor editor;
    /**
     * Weak references, so recording a listener does not keep it alive.
     */
    private ArrayList<WeakReference<SharedPreferences.OnSharedPreferenceChangeListener>> listeners = new ArrayList<WeakReference<SharedPreferences.OnSharedPreferenceChangeListener>>();

    private AppPreferences(Context context) {
        this.context = context.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
    }

    private static AppPreferences instance;

    /**
     * Synchronized lazy singleton: the first caller's context fixes the instance, and contexts
     * passed later are ignored.
     */
    public synchronized static AppPreferences getInstance(Context context) {
        if (instance == null)
            instance = new AppPreferences(context);
        return instance;
    }

    /**
     * 注册偏好设置变化监听
     * 
     * @param listener
     *            监听者
     */
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SharedPreferences keeps registered listeners only weakly, so callers must hold their own
        // reference or callbacks stop once the listener is collected.
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * 注销偏好设置变化监听
     * 
     * @param listener
     *            监听者
     */
    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * 记录并注册偏好设置变化监听
     * 
     * @param listener
     */
    public synchronized boolean addChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Null returns false without registering anything. Otherwise the listener is always
        // registered with SharedPreferences, and the result tells whether it was newly recorded:
        // adding the same object twice records it once and returns false the second time.
        if (listener != null) {
            WeakReference<SharedPreferences.OnSharedPreferenceChangeListener> reference = new WeakReference<SharedPreferences.OnSharedPreferenceChangeListener>(listener);
            boolean add = true;
            for (WeakReference<SharedPreferences.OnSharedPreferenceChangeListener> ref : listeners) {
                // Identity comparison; a cleared reference yields null and never blocks the add.
                add &= ref.get() != listener;
            }
            if (add) {
                add = listeners.add(reference);
            }
            preferences.registerOnSharedPreferenceChangeListener(listener);
            return add;
        }
        return false;
    }

    /**
     * 强制升级url地址
     * 
     * @return
     */
    public String getForceUpgradeLink() {
        // The getter and setter share this exact key spelling, so changing one without the other
        // loses stored links.
        return getString("froce_upgrade_link");
    }

    /**
     * 强制升级url地址
     */
    public void setForceUpgradeLink(String forceUpgradeLink) {
        editor.putString("froce_upgrade_link", forceUpgradeLink);
        commitChanges();
    }

    /**
     * 强制升级描述信息
     * 
     * @return
     */
    public String getForceUpgradeDisc() {
        return getString("force_upgrade_disc");
    }

    /**
     * 强制升级描述信息
     */
    public void setForceUpgradeDisc(String forceUpgradeDisc) {
        editor.putString("force_upgrade_disc", forceUpgradeDisc);
        commitChanges();
    }

    public int getForceUpgradeVersion() {
        // 0 when no forced upgrade version was stored.
        return getInt("force_upgrade_version", 0);
    }

    public void setForceUpgradeVersion(int forceUpgradeVersionNumber) {
        editor.putInt("force_upgrade_version", forceUpgradeVersionNumber);
        commitChanges();
    }

    /**
     * 存储用户当前选中城市ID
     */
    public void setUserSelectCityCode(String cityCode) {
        editor.putString("user_select_city_code", cityCode);
        commitChanges();
    }

    public String getUserSelectCityCode() {
        return getString("user_select_city_code");
    }

    /**
     * 存储用户当前选中城市名字
     */
    public void setUserSelectCityName(String cityName) {
        editor.putString("user_select_city_name", cityName);
        commitChanges();
    }

    public String getUserSelectCityName() {
        return getString("user_select_city_name");
    }

    /**
     * 标志电话归属地库解析完成
     */
    public void setPhoneNumberLocDbFinished(boolean parseFinish) {
        editor.putBoolean("init_phone_number_loc_db_finish", parseFinish);
        commitChanges();
    }

    public boolean isPhoneNumberLocDbFinished() {
        // Reads preferences directly; false until parsing is marked finished.
        return preferences.getBoolean("init_phone_number_loc_db_finish", false);
    }

    public void setIncomingCallLastLocation(String loc) {
        editor.putString("incoming_call_last_location", loc);
        commitChanges();
    }

    public String getIncomingCallLastLocation() {
        return preferences.getString("incoming_call_last_location", "");
    }

    public void setSuperPhoneTagToUpload(String tag) {
        editor.putString("super_phone_tag_to_upload", tag);
        commitChanges();
    }

    public String getSuperPhoneTagToUpload() {
        return preferences.getString("super_phone_tag_to_upload", "");
    }

    public void setCachedInfoFromServer(String info) {
        editor.putString("cached_info_from_server", info);
        commitChanges();
    }

    public String getCachedInfoFromServer() {
        return preferences.getString("cached_info_from_server", "");
    }

    public void setLatestMissedCallId(int callId) {
        editor.putInt("latest_missed_call_id", callId);
        commitChanges();
    }

    public int getLatestMissedCallId() {
        // -20 when nothing was stored.
        return preferences.getInt("latest_missed_call_id", -20);
    }

    public void setCachedIsOnceRing(String isOnceRing) {
        editor.putString("cached_is_once_ring", isOnceRing);
        commitChanges();
    }

    public String getCachedIsOnceRing() {
        return preferences.getString("cached_is_once_ring", "");
    }

    public void setCallingInPopup(boolean isPopup) {
        editor.putBoolean("is_calling_in_popup", isPopup);
        commitChanges();
    }

    public boolean isCallingInPopup() {
        // Defaults to true, unlike the missed-call and answer-call popup flags, which default to
        // false.
        return preferences.getBoolean("is_calling_in_popup", true);
    }

    public void setMissCallPopup(boolean isPopup) {
        editor.putBoolean("is_miss_call_popup", isPopup);
        commitChanges();
    }

    public boolean isMissCallPopup() {
        return preferences.getBoolean("is_miss_call_popup", false);
    }

    public void setAnswerCallPopup(boolean isPopup) {
        editor.putBoolean("is_answer_call_popup", isPopup);
        commitChanges();
    }

    public boolean isAnswerCallPopup() {
        return preferences.getBoolean("is_answer_call_popup", false);
    }

    /**
     * Generic accessors for keys without a dedicated method; the put methods flush immediately,
     * like the typed setters.
     */
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        commitChanges();
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
        commitChanges();
    }

    public String getString(String key) {
        // Missing keys read as an empty string rather than null.
        return preferences.getString(key, "");
    }

    public void commitChanges() {
        // On API 9 and above, apply updates memory at once and writes to disk in the background;
        // older releases fall back to the blocking commit. Failures from apply are not reported to
        // the caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
