/*
 * Finds the city and area code for a phone number and uploads the user's marks on numbers. locate
 * tries PhoneNumberLocDatabase first and calls the server through request only when the database
 * has no city. saveLocation appends the new mark to the JSON array kept in preferences, stores it,
 * then posts the whole array, and clears the array only when the post gets an answer. request is
 * the single HTTP path for both methods.
 */
package com.baidu.superphone.smscallmonitor;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.superphone.AppPreferences;
import com.baidu.superphone.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 号码归属地查询及标记上传
 * <p>
 * locate answers from the number-location database, and asks the server only when the database
 * has no answer. Marks to upload wait in the preference super_phone_tag_to_upload until the server
 * has taken them.
 */
public class NumberLocator {
    private static final String logTag = "NumberLocator";

    /**
     * Server address; "locate&number=…" (GET) and "mark" (POST) are appended.
     */
    public static String locatorUrl = "https://numberloc.example/phone?action=";

    private final Context context;

    public NumberLocator(Context context) {
        this.context = context;
    }

    /**
     * 查询号码归属地
     *
     * @return { city, area code }, "" for what is unknown
     */
    public String[] locate(String number) {
        String[] cityInfo = new String[] { "", "" };
        // A null or empty number returns both slots empty, without a database or server lookup.
        if (TextUtils.isEmpty(number)) {
            return cityInfo;
        }
        String city = PhoneNumberLocDatabase.getLocation(context, number);
        // A database hit returns at once, even when no area code is found for it; the server is
        // not asked then.
        if (!TextUtils.isEmpty(city)) {
            cityInfo[0] = city;
            String code = PhoneNumberLocDatabase.getAreaCode(context, city);
            cityInfo[1] = code == null ? "" : code;
            return cityInfo;
        }
        try {
            // Uri.encode escapes characters such as + in an international number, so the query
            // string stays intact.
            String reply = request(locatorUrl + "locate&number=" + Uri.encode(number), null);
            // request gives null for any non-200 reply, which leaves both slots empty.
            if (reply != null) {
                JSONObject json = new JSONObject(reply);
                // optString returns an empty string for a missing key, so a reply with only a city
                // still fills the first slot.
                cityInfo[0] = json.optString("city");
                cityInfo[1] = json.optString("code");
            }
        } catch (Exception e) {
            // If the reply is not JSON, the constructor throws before either slot is set, so both
            // stay empty.
            Logger.error(logTag, "locate failed: " + e);
        }
        return cityInfo;
    }

    /**
     * 上传用户对号码的标记。The mark joins the waiting ones, and all are sent; they are kept for the
     * next time if the server does not take them.
     */
    public void saveLocation(String number, String[] cityInfo, String reason) {
        AppPreferences settings = AppPreferences.getInstance(context);
        JSONArray marks;
        try {
            String waiting = settings.getSuperPhoneTagToUpload();
            // If the stored text is not a JSON array, the constructor throws, and the catch drops
            // the new mark while leaving the stored text as it was.
            marks = TextUtils.isEmpty(waiting) ? new JSONArray() : new JSONArray(waiting);
            JSONObject mark = new JSONObject();
            mark.put("number", number);
            // A short cityInfo array is accepted; a missing slot is sent as an empty string.
            mark.put("city", cityInfo.length > 0 ? cityInfo[0] : "");
            mark.put("code", cityInfo.length > 1 ? cityInfo[1] : "");
            mark.put("tag", reason);
            marks.put(mark);
        } catch (Exception e) {
            Logger.error(logTag, "saveLocation failed: " + e);
            return;
        }
        // The marks are saved before the upload, so a failed or interrupted send keeps this mark
        // for the next call.
        settings.setSuperPhoneTagToUpload(marks.toString());
        try {
            // All waiting marks go in one POST. Any reply body from a 200 clears them all; every
            // other outcome keeps the whole array.
            if (request(locatorUrl + "mark", marks.toString()) != null) {
                settings.setSuperPhoneTagToUpload("");
            }
        } catch (Exception e) {
            Logger.error(logTag, "upload marks failed: " + e);
        }
    }

    /**
     * 云端标记（"yi"）是否可用：a non-empty category and a mark count.
     */
    public boolean isValidResult(String json) {
        try {
            JSONObject result = new JSONObject(json);
            // cnt must be present and non-negative: a missing cnt reads as -1 and fails, while 0
            // passes.
            return !TextUtils.isEmpty(result.optString("category")) && result.optInt("cnt", -1) >= 0;
        } catch (Exception e) {
            // Text that does not parse as a JSON object counts as invalid.
            return false;
        }
    }

    /**
     * GET, or POST of a JSON body.
     *
     * @return the reply body on HTTP 200, otherwise null
     */
    private String request(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setHostnameVerifier(new NumberLocatorHostnameVerifier(this));
            }
            // 5000 ms limits both the connect and each read, so an unreachable server fails in
            // seconds rather than blocking the caller indefinitely.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // A null body leaves the default GET; a body switches to POST and is written as UTF-8
            // before the status is read.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.info(logTag, url + " answered " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // Copies the reply in 1024-byte chunks until end of stream, then decodes it as UTF-8
            // in one go, so a multibyte character split across chunks still decodes correctly.
            while ((n = in.read(buffer)) != -1) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } finally {
            // Runs on every path out of the method, including the non-200 return and thrown
            // exceptions.
            conn.disconnect();
        }
    }
}
