package com.baidu.superphone.statistic;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.android.common.net.ConnectManager;
import com.baidu.android.common.net.ProxyHttpClient;
import com.baidu.superphone.utils.ConfigManager;
import com.baidu.superphone.utils.Logger;
import com.baidu.superphone.utils.TaskExecutor;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计信息上传
 * <p>
 * Sends the device info, the user's static info and the recorded behaviour events to reportUrl
 * (POST form: datatype=usrevt, device, static, behavior) once the stored events reach the
 * server's threshold or the upload interval has passed since the last upload; the delivered
 * events are then removed from the store. Runs on TaskExecutor, like the recording.
 */
public final class StatisticReporter {
    private static final String TAG = "StatisticReporter";

    public static String reportUrl = "http://stat.example/voice?action=usrevt";

    private static StatisticReporter instance;

    private final Context context;
    private final SharedPreferences prefs;

    private StatisticReporter(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("statistic_events", Context.MODE_PRIVATE);
    }

    public static synchronized StatisticReporter getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticReporter(context);
        }
        return instance;
    }

    /** 启动时检查一次是否需要上传 */
    public void start() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                reportIfNeeded();
            }
        });
    }

    /**
     * Writes the cached events to the store, then uploads if the threshold is reached or the
     * interval has passed.
     */
    public void reportIfNeeded() {
        StatisticProcessor processor = StatisticProcessor.getInstance(context);
        processor.flushIfNeeded();
        EventStore store = EventStore.getInstance(context);
        int count = count(store.getEvents(EventStore.TYPE_BEHAVIOR));
        long last = prefs.getLong("last_report_time", 0L);
        long now = System.currentTimeMillis();
        if (count > 0 && (count >= store.getThreshold() || now - last >= store.getUploadInterval()
                || now < last)) {
            report();
        }
    }

    /**
     * 上传统计信息
     *
     * @return true if the server took it
     */
    public boolean report() {
        if (!ConnectManager.isNetworkConnected(context)) {
            return false;
        }
        StatisticProcessor processor = StatisticProcessor.getInstance(context);
        EventStore store = EventStore.getInstance(context);
        String behavior = processor.getUserBehaviorStats();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("datatype", "usrevt"));
        params.add(new BasicNameValuePair("device", processor.getDeviceInfo()));
        params.add(new BasicNameValuePair("static", processor.getUserStaticInfo()));
        params.add(new BasicNameValuePair("behavior", behavior));
        ConfigManager config = ConfigManager.getInstance(context);
        String url = config.signUrl(reportUrl + "&time=" + config.getTime());
        ProxyHttpClient client = new ProxyHttpClient(context);
        try {
            HttpPost post = new HttpPost(url);
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = client.execute(post);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                Logger.info(TAG, "report answered " + response.getStatusLine().getStatusCode());
                return false;
            }
            store.removeEvents(EventStore.TYPE_BEHAVIOR, count(behavior));
            prefs.edit().putLong("last_report_time", System.currentTimeMillis()).commit();
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "report failed: " + e);
            return false;
        } finally {
            client.close();
        }
    }

    private static int count(String events) {
        try {
            return new JSONArray(events).length();
        } catch (Exception e) {
            return 0;
        }
    }
}
