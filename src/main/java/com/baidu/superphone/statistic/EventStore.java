package com.baidu.superphone.statistic;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 统计事件存储，单例类
 * <p>
 * Events are kept as a JSON array per type in the preference file "statistic_events", together
 * with the settings the update server sends in "usrevt_info": collection on/off, the sub-type
 * switches (an event whose key starts with "01".."04" is kept only while "ue_sub_01".."ue_sub_04"
 * is on), the expiry time (after it nothing is collected until the server enables collection
 * again), the upload interval and the upload threshold that StatisticReporter follows.
 * Collection is on, without expiry, until the server says otherwise.
 */
public final class EventStore {
    /** 用户行为事件（StatisticProcessor 记录的事件） */
    public static final String TYPE_EVENT = "events";
    /** 用户行为统计：the recorded events are the behaviour statistics that get uploaded. */
    public static final String TYPE_BEHAVIOR = TYPE_EVENT;

    private static final String KEY_ENABLED = "ue_enabled";
    private static final String KEY_EXPIRE = "ue_expire_time";
    private static final String KEY_INTERVAL = "ue_upload_interval";
    private static final String KEY_THRESHOLD = "ue_threshold";

    /** Defaults as the update check applies them: 2 days, 10 events. */
    static final int DEFAULT_UPLOAD_INTERVAL = 2 * 24 * 60 * 60 * 1000;
    static final int DEFAULT_THRESHOLD = 10;

    private static EventStore instance;

    private final SharedPreferences prefs;

    private EventStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("statistic_events",
                Context.MODE_PRIVATE);
    }

    public static synchronized EventStore getInstance(Context context) {
        if (instance == null) {
            instance = new EventStore(context);
        }
        return instance;
    }

    /**
     * 是否收集统计：on, and the expiry time (if one is set) not yet reached.
     */
    public boolean isEnabled(Context context) {
        long expire = prefs.getLong(KEY_EXPIRE, 0L);
        return prefs.getBoolean(KEY_ENABLED, true)
                && (expire == 0L || System.currentTimeMillis() < expire);
    }

    public void setEnabled(Context context, boolean enabled) {
        prefs.edit().putBoolean(KEY_ENABLED, enabled).commit();
    }

    public void disable() {
        setEnabled(null, false);
    }

    public void setSubEventEnabled(String key, boolean enabled) {
        prefs.edit().putBoolean(key, enabled).commit();
    }

    /** @param time absolute time in ms after which nothing is collected */
    public void setExpireTime(long time) {
        prefs.edit().putLong(KEY_EXPIRE, time).commit();
    }

    public void setUploadInterval(long millis) {
        prefs.edit().putLong(KEY_INTERVAL, millis).commit();
    }

    public long getUploadInterval() {
        return prefs.getLong(KEY_INTERVAL, DEFAULT_UPLOAD_INTERVAL);
    }

    public void setThreshold(int threshold) {
        prefs.edit().putInt(KEY_THRESHOLD, threshold).commit();
    }

    public int getThreshold() {
        return prefs.getInt(KEY_THRESHOLD, DEFAULT_THRESHOLD);
    }

    /**
     * Appends the events whose sub-type is switched on.
     */
    public synchronized void addEvents(String type, List<JSONObject> events) {
        JSONArray stored = load(type);
        for (JSONObject event : events) {
            String key = event.optString("01");
            if (key.length() < 2 || prefs.getBoolean("ue_sub_" + key.substring(0, 2), true)) {
                stored.put(event);
            }
        }
        prefs.edit().putString(type, stored.toString()).commit();
    }

    /**
     * Appends the events as they are, whatever the settings.
     */
    public synchronized void saveEvents(String type, List<JSONObject> events) {
        JSONArray stored = load(type);
        for (JSONObject event : events) {
            stored.put(event);
        }
        prefs.edit().putString(type, stored.toString()).commit();
    }

    /** @return the stored events of the type as a JSON array */
    public synchronized String getEvents(String type) {
        return load(type).toString();
    }

    /**
     * Removes the oldest count events of the type (those an upload has delivered).
     */
    public synchronized void removeEvents(String type, int count) {
        JSONArray stored = load(type);
        JSONArray rest = new JSONArray();
        for (int i = count; i < stored.length(); i++) {
            rest.put(stored.opt(i));
        }
        prefs.edit().putString(type, rest.toString()).commit();
    }

    /** Drops every stored event. */
    public synchronized void clear() {
        prefs.edit().remove(TYPE_EVENT).commit();
    }

    private JSONArray load(String type) {
        try {
            return new JSONArray(prefs.getString(type, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
