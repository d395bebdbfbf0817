package com.baidu.superphone.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract;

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
 * 联系人列表同步
 * <p>
 * Uploads the contacts' display names to syncUrl (POST form: cuid, contacts = JSON array) so the
 * recognition server knows the names, every "upload_period" seconds as the update server sets it.
 * Until the server sets a period nothing is uploaded.
 */
public final class ContactListProcessor {
    private static final String TAG = "ContactListProcessor";

    public static String syncUrl = "http://contacts.example/voice?action=upload";

    private static ContactListProcessor instance;

    private final Context context;
    private final SharedPreferences prefs;

    private ContactListProcessor(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("contact_sync", Context.MODE_PRIVATE);
    }

    public static synchronized ContactListProcessor getInstance(Context context) {
        if (instance == null) {
            instance = new ContactListProcessor(context);
        }
        return instance;
    }

    /**
     * @param period seconds between two uploads
     */
    public void setSyncPeriod(int period) {
        prefs.edit().putInt("sync_period", period).commit();
    }

    /** 启动时检查一次是否需要同步 */
    public void start() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                syncIfNeeded();
            }
        });
    }

    void syncIfNeeded() {
        int period = prefs.getInt("sync_period", 0);
        long last = prefs.getLong("last_sync_time", 0L);
        long now = System.currentTimeMillis();
        if (period <= 0 || (now - last < period * 1000L && now >= last)) {
            return;
        }
        if (ConnectManager.isNetworkConnected(context) && upload(readNames())) {
            prefs.edit().putLong("last_sync_time", now).commit();
        }
    }

    private JSONArray readNames() {
        JSONArray names = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[] { ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                if (cursor.getString(0) != null) {
                    names.put(cursor.getString(0));
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "read contacts failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return names;
    }

    private boolean upload(JSONArray names) {
        ConfigManager config = ConfigManager.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("cuid", config.getDeviceId()));
        params.add(new BasicNameValuePair("contacts", names.toString()));
        ProxyHttpClient client = new ProxyHttpClient(context);
        try {
            HttpPost post = new HttpPost(config.signUrl(syncUrl + "&time=" + config.getTime()));
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = client.execute(post);
            return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
        } catch (Exception e) {
            Logger.error(TAG, "upload contacts failed: " + e);
            return false;
        } finally {
            client.close();
        }
    }
}
