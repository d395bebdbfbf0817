/*
 * Records analytics events as JSON objects and either writes them to an EventStore at once or
 * buffers them in memory and writes them in batches. It also builds JSON descriptions of the
 * device, app, user and network. Each static record method takes the timestamp on the calling
 * thread and then queues a task on TaskExecutor. In that task the singleton builds the event with
 * a build helper and passes it to writeToStore or cacheEvent. The pendingEvents list is the shared
 * state: cacheEvent adds to it, and flushIfNeeded, flushAll and clearPending empty it.
 */
package com.baidu.superphone.statistic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.common.net.ConnectManager;
import com.baidu.superphone.AppPreferences;
import com.baidu.superphone.AppConfig;
import com.baidu.superphone.fragment.operation.VoicePanelSetting;
import com.baidu.superphone.location.LocationInfo;
import com.baidu.superphone.location.LocationManager;
import com.baidu.superphone.utils.AppServices;
import com.baidu.superphone.utils.ConfigManager;
import com.baidu.superphone.utils.TaskExecutor;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计信息处理器，单例类
 */
public final class StatisticProcessor {
    /**
     * Logging below happens only when AppConfig.DEBUG is true; the "& true" does not change the
     * value.
     */
    static final boolean debugEnabled = AppConfig.DEBUG & true;

    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static volatile StatisticProcessor instance = null;

    /**
     * Holds the application context taken from whichever context first created the instance, so
     * the long-lived singleton keeps no reference to a caller's own context.
     */
    private Context context = null;

    /**
     * The store that every write and read here goes through; its isEnabled check gates
     * writeToStore, cacheEvent and flushIfNeeded.
     */
    private EventStore store = null;

    /**
     * Buffer of events waiting to be written; cacheEvent fills it and the flush methods write it
     * out and clear it.
     */
    private List<JSONObject> pendingEvents;

    private StatisticProcessor(Context context) {
        pendingEvents = new ArrayList<JSONObject>();
        this.context = context.getApplicationContext();
        // The store is obtained with the context as passed in, not the application context kept
        // above.
        store = EventStore.getInstance(context);
    }

    /**
     * Synchronized so at most one instance is ever built; the context passed on any later call is
     * ignored.
     */
    public static synchronized StatisticProcessor getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticProcessor(context);
        }

        return instance;
    }

    /**
     * 创建一条事件信息
     *
     * @param key       事件key
     * @param timestamp 事件发生的时间戳
     * @return 事件信息格式化的json
     */
    private JSONObject buildEvent(String key, long timestamp) {
        // Puts the event key under "01" and the timestamp under "02"; if JSONException is thrown
        // it returns null, which writeToStore and cacheEvent then drop.
        JSONObject event = new JSONObject();

        try {
            event.put("02", timestamp);
            event.put("01", key);
        } catch (JSONException e) {
            e.printStackTrace();
            event = null;
        }
        return event;
    }

    /**
     * 创建一条带属性信息的事件信息
     *
     * @param key       事件key
     * @param timestamp 事件发生的时间戳
     * @param attrName  事件的属性key
     * @param attrValue 事件的属性值
     * @return 事件信息格式化的json
     */
    private JSONObject buildKeyValueEvent(String key, long timestamp, String attrName, String attrValue) {
        JSONObject event = new JSONObject();

        try {
            event.put("01", key);
            event.put("02", timestamp);
            // Put after "01" and "02", so an attrName of "01" or "02" replaces the key or
            // timestamp.
            event.put(attrName, attrValue);
        } catch (JSONException e) {
            e.printStackTrace();
            event = null;
        }
        return event;
    }

    /**
     * 创建一条带多属性键值对的事件信息
     *
     * @param key       事件key
     * @param timestamp 事件发生的时间戳
     * @param extra     事件携带的其他属性字段
     * @return 事件信息格式化的json
     */
    private JSONObject buildEventWithExtra(String key, long timestamp, JSONObject extra) {
        // Adds the fields to the caller's own extra object instead of a copy, so that object gains
        // "01" and "02" and loses any values it already had under those keys.
        JSONObject event = extra;

        try {
            event.put("01", key);
            event.put("02", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
            event = null;
        }

        return event;
    }

    /**
     * 记录一条事件信息，立即写入存储
     *
     * @param context 上下文
     * @param key     事件key
     */
    public static void recordEvent(final Context context, final String key) {
        // 如果传入的key为空
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // Taken before queuing so the event carries the time of the call, not the later time at
        // which the executor runs the task.
        final long timestamp = System.currentTimeMillis();

        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (debugEnabled) {
                    Log.d("StatisticProcessor", "statistic key: " + key);
                }

                // The singleton is resolved inside the task, so the first recorded event may also
                // be what creates it.
                StatisticProcessor processor = StatisticProcessor.getInstance(context);

                // 创建事件信息
                JSONObject event = processor.buildEvent(key, timestamp);

                if (debugEnabled) {
                    Log.v("StatisticProcessor",
                            "write ubc :" + event);

                }

                // 将事件信息写入存储
                processor.writeToStore(event);
            }
        });
    }

    /**
     * 记录一条带属性信息的事件信息，立即写入存储
     *
     * @param context   上下文
     * @param key       事件key
     * @param attrName  事件属性key
     * @param attrValue 事件属性值
     */
    public static void recordKeyValueEvent(final Context context, final String key,
                                           final String attrName, final String attrValue) {
        // 如果传入的key 或者 属性key为空
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(attrName)) {
            return;
        }

        // As in recordEvent, the timestamp is captured on the caller's thread; attrValue may be
        // empty or null because only key and attrName are checked.
        final long timestamp = System.currentTimeMillis();

        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (debugEnabled) {
                    Log.d("StatisticProcessor", "statistic key: " + key
                            + "value: " + attrValue);
                }

                StatisticProcessor processor = StatisticProcessor.getInstance(context);
                // 创建事件信息
                JSONObject event = processor.buildKeyValueEvent(key, timestamp,
                        attrName, attrValue);

                if (debugEnabled) {
                    Log.v("StatisticProcessor",
                            "write ubc :" + event);

                }
                // 将事件信息写入存储
                processor.writeToStore(event);
            }
        });
    }

    /**
     * 记录一条带多属性信息的事件信息，写入缓存
     *
     * @param context 上下文
     * @param key     事件key
     * @param extra   事件所携带的其他属性信息
     */
    public static void recordEventWithExtra(final Context context, final String key,
                                            final JSONObject extra) {
        // 如果传入的key为空
        if (TextUtils.isEmpty(key)) {
            // Unlike recordEvent and recordKeyValueEvent, this path buffers the event through
            // cacheEvent, so it reaches the store only once the buffer passes 20 events or is
            // flushed.
            return;
        }

        final long timestamp = System.currentTimeMillis();

        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                StatisticProcessor processor = StatisticProcessor.getInstance(context);
                // 创建事件信息
                JSONObject event = processor.buildEventWithExtra(key, timestamp, extra);

                if (debugEnabled) {
                    Log.v("StatisticProcessor",
                            "write ubc :" + event);
                }
                // 将事件信息写入缓存
                processor.cacheEvent(event);
            }
        });
    }

    /**
     * 将事件信息立即写入存储
     *
     * @param event 事件信息
     */
    private void writeToStore(JSONObject event) {
        // A null event from a failed build, or a disabled store, drops the event with no error;
        // the single event is wrapped in a list because addEvents takes a list.
        if (event != null && store.isEnabled(context)) {
            if (debugEnabled) {
                Log.v("StatisticProcessor", "write ubc " +
                        "without cache：" + event);
            }

            List<JSONObject> events = new ArrayList<JSONObject>();
            events.add(event);

            store.addEvents(EventStore.TYPE_EVENT, events);
        }
    }

    /**
     * 将事件信息写入缓存，稍后写入存储
     *
     * @param context 上下文
     * @param key     统计事件key
     */
    public static void recordCachedEvent(final Context context, final String key) {
        // Same early return as recordEvent; the only difference is that the built event goes to
        // cacheEvent instead of writeToStore.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        final long timestamp = System.currentTimeMillis();

        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (debugEnabled) {
                    Log.d("StatisticProcessor", "statistic key: " + key);
                }

                StatisticProcessor processor = StatisticProcessor.getInstance(context);
                // 创建事件信息
                JSONObject event = processor.buildEvent(key, timestamp);

                if (debugEnabled) {
                    Log.v("StatisticProcessor",
                            "write ubc :" + event);
                }
                // 将事件信息写入缓存
                processor.cacheEvent(event);
            }
        });
    }

    /**
     * 将带属性的事件信息写入缓存，稍后写入存储
     *
     * @param context        上下文
     * @param key            统计key
     * @param attrKey        统计事件属性key
     * @param attrValue      统计事件属性值
     */
    public static void recordCachedKeyValueEvent(final Context context, final String key,
                                                 final String attrKey, final String attrValue) {
        // 如果传入的key 或者 属性key为空
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(attrKey)) {
            // Both key and attrKey must be non-empty; attrValue is not checked.
            return;
        }

        final long timestamp = System.currentTimeMillis();

        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (debugEnabled) {
                    Log.d("StatisticProcessor", "statistic key: " + key
                            + "value: " + attrValue);
                }

                StatisticProcessor processor = StatisticProcessor.getInstance(context);
                // 创建事件信息
                JSONObject event = processor.buildKeyValueEvent(key, timestamp,
                        attrKey, attrValue);

                if (debugEnabled) {
                    Log.v("StatisticProcessor",
                            "write ubc :" + event);

                }
                // 将事件信息写入缓存
                processor.cacheEvent(event);
            }
        });
    }

    /**
     * 将事件信息写入缓存，稍后写入存储
     *
     * @param event 事件信息
     */
    final void cacheEvent(JSONObject event) {
        // When the store is disabled the event is not even buffered, so turning the store on later
        // does not bring back events dropped meanwhile.
        if (event != null && store.isEnabled(context)) {
            if (debugEnabled) {
                Log.v("StatisticProcessor", "write ubc for 主程序："
                        + event);
            }

            pendingEvents.add(event);

            // 缓存超过20条记录后，写入存储并清空
            if (pendingEvents.size() > 20) {
                store.addEvents(EventStore.TYPE_EVENT, pendingEvents);
                pendingEvents.clear();
            }
        }
    }

    /**
     * 获取硬件序列号
     *
     * @return 硬件序列号
     */
    public static String getSerialNumber() {
        // Reads the "ro.serialno" property by reflectively calling Build's declared
        // getString(String) method; any of the four caught reflective failures yields "unknown",
        // while other exceptions are not caught here.
        String serialNumber = null;
        try {
            Class buildClass = Class.forName("android.os.Build");

            Method get = buildClass.getDeclaredMethod("getString", Class.forName("java.lang.String"));
            if (!get.isAccessible()) {
                get.setAccessible(true);
            }
            serialNumber = (String) get.invoke(new Build(), "ro.serialno");

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            serialNumber = "unknown";
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            serialNumber = "unknown";
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            serialNumber = "unknown";
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            serialNumber = "unknown";
        }
        return serialNumber;
    }

    /**
     * Uses saveEvents rather than addEvents and skips the isEnabled check, so buffered events are
     * handed to the store even when it reports disabled; the buffer is cleared afterwards.
     */
    public void flushAll() {
        store.saveEvents(EventStore.TYPE_EVENT, pendingEvents);
        pendingEvents.clear();
    }

    /**
     * Runs flushIfNeeded on TaskExecutor instead of on the caller's thread.
     */
    public void scheduleFlush() {
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                flushIfNeeded();
            }
        });
    }

    public void flushIfNeeded() {
        // When the store is disabled the buffered events are kept, not discarded, and can be
        // written by a later flush.
        if (store.isEnabled(context)) {

            if (pendingEvents != null && pendingEvents.size() > 0) {
                store.addEvents(EventStore.TYPE_EVENT, pendingEvents);
                pendingEvents.clear();
            }
        }
    }

    /**
     * 获取用户行为统计信息，从存储中读取
     *
     * @return 用户行为统计信息
     */
    public String getUserBehaviorStats() {
        // Reads the TYPE_BEHAVIOR category, while every write in this class goes to TYPE_EVENT.
        String statInfo = store.getEvents(EventStore.TYPE_BEHAVIOR);

        if (debugEnabled) {
            Log.d("StatisticProcessor", "用户行为统计信息:" + statInfo);
        }
        return statInfo;
    }

    /**
     * 获取用户静态数据统计信息
     *
     * @return 用户静态数据统计信息
     */
    public String getUserStaticInfo() {
        JSONObject typeObj = new JSONObject();
        JSONObject infoObj = new JSONObject();

        AppPreferences.getInstance(context);
        boolean voiceSetting = VoicePanelSetting.isLongPressEnabled(context);

        try {
            // The value is inverted: 0 when long press is enabled and 1 when it is disabled,
            // giving for example {"01":{"11":0}}.
            infoObj.put("11", voiceSetting ? 0 : 1);

            typeObj.put("01", infoObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If the put calls threw, whatever was built before the failure is still serialized and
        // returned.
        String statInfo = typeObj.toString();

        if (debugEnabled) {
            Log.d("StatisticProcessor", "用户静态数据统计信息:" + statInfo);
        }
        return statInfo;
    }

    /**
     * 获取设备相关的配置信息
     *
     * @return 设备相关信息格式化json字符串
     */
    public String getDeviceInfo() {

        // 顶层json
        JSONObject deviceInfoObj = new JSONObject();

        // 设备信息(01) json
        JSONObject deviceObj = new JSONObject();

        // 应用信息(02) json
        JSONObject appInfoObj = new JSONObject();

        // 用户信息(03) json
        JSONObject userInfoObj = new JSONObject();

        // 网络信息(04) json
        JSONObject networkObj = new JSONObject();

        // The result has up to four sections under keys "01" to "04" (device, app, user, network),
        // filled in that order inside a single try.
        ConfigManager configManager = ConfigManager.getInstance(context);

        try {
            deviceObj.put("01", "Android");
            deviceObj.put("02", Build.MANUFACTURER);
            deviceObj.put("03", Build.MODEL);
            // On SDK levels above FROYO the public Build.SERIAL field is used; older levels fall
            // back to the reflective getSerialNumber.
            deviceObj.put("05", Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO
                    ? Build.SERIAL : getSerialNumber());
            deviceInfoObj.put("01", deviceObj);

            // A NameNotFoundException here skips every later section, so the returned JSON then
            // holds only the device section under "01".
            final PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);

            // 应用信息
            appInfoObj.put("01", packageInfo.packageName);
            // versionName is written under both "02" and "05", and the channel id under both "03"
            // and "07".
            appInfoObj.put("02", packageInfo.versionName);
            appInfoObj.put("03", configManager.getChannelId());
            appInfoObj.put("04",
                    packageInfo.versionCode);
            appInfoObj.put("05",
                    packageInfo.versionName);
            appInfoObj.put("06",
                    AppServices.getInstance(context).getSignKey());
            appInfoObj.put("07", configManager.getChannelId());

            deviceInfoObj.put("02", appInfoObj);

            // 用户信息
            userInfoObj.put("01", configManager.getHostCode());
            userInfoObj.put("02", configManager.getSoftwareVersion());
            LocationManager manager = LocationManager.getInstance(context);

            LocationInfo location = manager.getLastLocation();
            if (location != null) {
                StringBuffer buffer = new StringBuffer();
                // Six fixed decimals, longitude first: longitude 116.4 and latitude 39.9 give
                // "116.400000,39.900000"; with no last location, key "03" is left out.
                DecimalFormat format = new DecimalFormat("0.000000");
                userInfoObj.put("03",
                        buffer.append(format.format(location.longitude)).append(",")
                                .append(format.format(location.latitude)).toString());
            }
            // The partner channel id is URL-encoded as UTF-8; if encoding throws, the raw value is
            // written instead.
            String source = configManager.getPartnerChannelId();
            try {
                source = URLEncoder.encode(source, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            userInfoObj.put("04", source);
            userInfoObj.put("05", context.getPackageName());
            // Key "06" is always present and always an empty string.
            userInfoObj.put("06", "");
            deviceInfoObj.put("03", userInfoObj);

            // 网络信息
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // Key "01" gets TelephonyManager's numeric network type constant, "02" the operator
            // name, and "03" the net type string from ConnectManager.
            networkObj.put("01", telephonyManager.getNetworkType());
            networkObj.put("02", telephonyManager.getNetworkOperatorName());
            networkObj.put("03",
                    new ConnectManager(context).getNetType());

            deviceInfoObj.put("04", networkObj);
        } catch (JSONException e) {
            // Failures are logged only in debug builds; in every case the sections added before
            // the failure are still returned.
            if (debugEnabled) {
                if (debugEnabled) {
                    Log.e("StatisticProcessor", "error:" + e.getMessage());
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (debugEnabled) {
                if (debugEnabled) {
                    Log.e("StatisticProcessor", "error:" + e.getMessage());
                }
            }
        }

        // Always returns a JSON string, at minimum "{}" if the first put failed.
        return deviceInfoObj.toString();
    }

    /**
     * Discards buffered events without writing them to the store.
     */
    public void clearPending() {
        pendingEvents.clear();
    }
}
