package com.baidu.voicerecognition.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the cloud recognition service and the SDK recognizer that talks to it. No audio
 * can be had here, so a voice session takes its utterance from the Microphone stand-in (the file
 * superphone_mic.txt in external storage); a text session (params carrying "text", mode 2) takes
 * the text entered through h.e(text). One session runs at a time; its answer comes through the ad
 * callback on the main thread, with the SDK's raw codes: a(0) ready, a(2) speech begins,
 * a(4) speech ends, then a(5, result JSON); a(65535) when cancelled; a(ERROR_NO_SPEECH, status)
 * when nothing was heard. Text sessions send only the result.
 * The answer is computed from the utterance: a call request ("打电话给张三", "给张三打电话",
 * "呼叫张三的手机", a number) gives a "call" command (nameto / numberto / type "home", "mobile",
 * "office"); any other query a "search" command whose web page lists the entries of the directory
 * data file (dataFile: "name,number,category" per line) whose name or category the query holds,
 * or whose name holds the query; none matching gives the page with no entries and online_num 0.
 * Both pages also show the app's local contact candidates (Android.call("cmd=local_contact")) and
 * dial through Android.call("cmd=dial&num=..&name=..").
 */
public class CloudRecognizer {
    /** Path of the directory data file, relative to the working directory. */
    public static String dataFile = "stubs/com/baidu/voicerecognition/android/directory.txt";

    /** a(what, status) of a session in which nothing was heard; status 1. */
    public static final int ERROR_NO_SPEECH = 0x20000;

    private static final long SPEECH_BEGIN_MILLIS = 300;
    private static final long REPLY_MILLIS = 300;

    private static final Pattern CALL = Pattern.compile("^(?:请)?(?:打电话给|打给|呼叫|拨打|拨号给|给(.+?)打(?:个)?电话$)(.*)$");
    private static final Pattern TYPE = Pattern.compile("^(.+?)的?(手机|家里|家|办公室|公司|单位)(?:电话)?$");
    private static final Pattern NUMBER = Pattern.compile("^[0-9+\\- ]{3,}$");

    /** The recognizer whose session is open, if any. */
    private static CloudRecognizer running;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final boolean endOnSilence;
    private ad callback;
    private boolean textSession;
    private String heard;
    private long startTime;
    private long endTime;

    /**
     * @param endOnSilence true: the speech ends by itself when the speaker falls silent; false: it
     *            ends only on stop() (a headset button).
     */
    public CloudRecognizer(Context context, boolean endOnSilence) {
        this.context = context.getApplicationContext();
        this.endOnSilence = endOnSilence;
    }

    public void setCallback(ad callback) {
        this.callback = callback;
    }

    /**
     * A session still open is dropped without an answer: the new request replaces it.
     *
     * @return 0 when the session started, 1 without network
     */
    public int start(Bundle params) {
        if (running != null) {
            running.handler.removeCallbacksAndMessages(null);
            running = null;
        }
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return 1;
        }
        running = this;
        startTime = System.currentTimeMillis();
        endTime = 0;
        textSession = params != null && params.containsKey("text");
        heard = null;
        if (!textSession) {
            heard = Microphone.listen();
            callback.a(0, null);
            if (heard.length() == 0) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        fail();
                    }
                }, Microphone.SILENCE_MILLIS);
            } else {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        callback.a(2, null);
                    }
                }, SPEECH_BEGIN_MILLIS);
                if (endOnSilence) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            endSpeech();
                        }
                    }, SPEECH_BEGIN_MILLIS + Microphone.SPEECH_MILLIS);
                }
            }
        }
        return 0;
    }

    /** The speaker is done: the speech heard so far is recognized. */
    public void stop() {
        if (running != this || textSession || endTime != 0) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        if (heard.length() == 0) {
            fail();
        } else {
            endSpeech();
        }
    }

    public void cancel() {
        if (running != this) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        running = null;
        if (endTime == 0) {
            endTime = System.currentTimeMillis();
        }
        callback.a(65535, null);
    }

    public long getRecordedTime() {
        if (startTime == 0 || textSession) {
            return 0;
        }
        return (endTime != 0 ? endTime : System.currentTimeMillis()) - startTime;
    }

    /** The text of a text query, for the text session that is running. */
    public static void enterText(String text) {
        final CloudRecognizer session = running;
        if (session != null && session.textSession && session.heard == null && text != null) {
            session.heard = text;
            session.handler.postDelayed(new Runnable() {
                public void run() {
                    session.answer();
                }
            }, REPLY_MILLIS);
        }
    }

    private void endSpeech() {
        endTime = System.currentTimeMillis();
        callback.a(4, null);
        handler.postDelayed(new Runnable() {
            public void run() {
                answer();
            }
        }, REPLY_MILLIS);
    }

    private void fail() {
        running = null;
        endTime = System.currentTimeMillis();
        callback.a(ERROR_NO_SPEECH, 1);
    }

    private void answer() {
        running = null;
        String result;
        try {
            result = result(heard, !textSession);
        } catch (Exception e) {
            result = "ASR_EMPTY";
        }
        callback.a(5, result);
    }

    private static String result(String text, boolean spoken) throws Exception {
        JSONArray commands = new JSONArray();
        Matcher call = CALL.matcher(text);
        String target = call.matches() ? (call.group(1) != null ? call.group(1) : call.group(2)) : null;
        if (target == null && NUMBER.matcher(text).matches()) {
            target = text;
        }
        if (target != null && target.length() > 0) {
            JSONArray name = new JSONArray();
            JSONArray number = new JSONArray();
            JSONArray type = new JSONArray();
            Matcher typed = TYPE.matcher(target);
            if (typed.matches()) {
                target = typed.group(1);
                String typeWord = typed.group(2);
                type.put(typeWord.equals("手机") ? "mobile" : typeWord.startsWith("家") ? "home" : "office");
            }
            if (NUMBER.matcher(target).matches()) {
                number.put(target.replace(" ", "").replace("-", ""));
            } else {
                name.put(target);
            }
            commands.put(new JSONObject().put("commandtype", "call").put("commandcontent",
                    new JSONObject().put("nameto", name).put("numberto", number).put("type", type).put("motion", "call")));
            commands.put(search(new JSONArray(), "call"));
        } else {
            JSONArray entries = new JSONArray();
            String webtype = "";
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile), "UTF-8"));
            try {
                for (String line; (line = reader.readLine()) != null;) {
                    String[] entry = line.trim().split(",");
                    if (entry.length == 3 && (text.contains(entry[0]) || text.contains(entry[2])
                            || (text.length() >= 2 && entry[0].contains(text)))) {
                        entries.put(new JSONArray().put(entry[0]).put(entry[1]).put(entry[2]));
                        if (webtype.length() == 0) {
                            webtype = entry[2];
                        }
                    }
                }
            } finally {
                reader.close();
            }
            commands.put(search(entries, webtype));
        }
        JSONObject command = new JSONObject().put("handle_text", text).put("commandlist", commands);
        JSONObject answer = new JSONObject().put("command_str", command.toString());
        // Only speech has recognized phrases ("item"); a text query is answered without them.
        return (spoken ? answer.put("item", new JSONArray().put(text)) : answer).toString();
    }

    /** A search command whose page lists the given [name, number, category] entries. */
    private static JSONObject search(JSONArray entries, String webtype) throws Exception {
        String web = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + "<ul id=\"contacts\"></ul><ul id=\"entries\"></ul><script>\n"
                + "function dial(num,name){Android.call('cmd=dial&num='+encodeURIComponent(num)"
                + "+'&name='+encodeURIComponent(name));}\n"
                + "function item(list,name,num,note,icon){var li=document.createElement('li');"
                + "if(icon){var im=document.createElement('img');im.src=icon;im.width=32;li.appendChild(im);}"
                + "var a=document.createElement('a');a.href='#';a.textContent=name+' '+num+' '+note;"
                + "a.onclick=function(){dial(num,name);return false;};li.appendChild(a);"
                + "document.getElementById(list).appendChild(li);}\n"
                + "var cs=JSON.parse(Android.call('cmd=local_contact')||'[]');\n"
                + "for(var i=0;i<cs.length;i++){for(var j=0;j<cs[i].numbers.length;j++)"
                + "{item('contacts',cs[i].name,cs[i].numbers[j],'',cs[i].icon);}}\n"
                + "var es=" + entries.toString() + ";\n"
                + "for(var k=0;k<es.length;k++){item('entries',es[k][0],es[k][1],es[k][2]);}\n"
                + "</script></body></html>";
        return new JSONObject().put("commandtype", "search").put("commandcontent", new JSONObject()
                .put("web", web).put("baseurl", "about:blank").put("online_num", entries.length())
                .put("nearby_type", 0).put("webtype", webtype));
    }
}
