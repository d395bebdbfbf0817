package com.baidu.voicerecognition.android;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Stand-in for the voice-recognition SDK's number lookup (black/white list and yellow page). It
 * looks the number up in the data file number_marks.txt beside this file, one
 * "number,category,count,yellow-page name" per line, and answers on the calling thread through
 * h.a(JSONObject) in the SDK's reply form, or h.a() when the number is not listed or the file
 * cannot be read. The other arguments (app id, client version, os, operator, location) are only
 * sent along by the real SDK.
 */
public class c {
    /** Path of the data file, relative to the working directory. */
    public static String dataFile = "stubs/com/baidu/voicerecognition/android/number_marks.txt";

    public static void a(String number, String query, String appid, String clientver, h callback, Context context,
            String os, String operator, String loc) {
        try {
            String[] entry = find(number);
            if (entry == null) {
                callback.a();
                return;
            }
            JSONObject formatted = new JSONObject();
            if (entry[3].length() > 0) {
                formatted.put("lbs", new JSONObject().put("aladdin", new JSONObject().put("name", entry[3])));
            }
            if (entry[1].length() > 0) {
                formatted.put("yi", new JSONObject().put("category", entry[1]).put("cnt", Integer.parseInt(entry[2])));
            }
            JSONObject command = new JSONObject().put("commandtype", "search")
                    .put("commandcontent", new JSONObject().put("formatted", formatted));
            JSONObject commandStr = new JSONObject().put("commandlist", new JSONArray().put(command));
            callback.a(new JSONObject().put("command_str", commandStr.toString()));
        } catch (Exception e) {
            callback.a();
        }
    }

    private static String[] find(String number) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(dataFile)), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] entry = line.split(",", -1);
                if (entry.length >= 4 && entry[0].equals(number)) {
                    return entry;
                }
            }
        } finally {
            reader.close();
        }
        return null;
    }
}
