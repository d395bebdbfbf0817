package com.baidu.android.speech;

import android.content.Context;

import com.baidu.voicerecognition.android.CloudRecognizer;

/**
 * Stand-in for the speech SDK's singleton: it keeps the app's statistics listener (the stand-in
 * sends no statistics of its own), takes the text of a text (mode 2) query into the cloud
 * session that is running (CloudRecognizer) and names the address of the recognition service,
 * which here is the stand-in's local directory data.
 */
public class h {
    private static final h instance = new h();

    private volatile b.a statsListener;

    public static h a(Context context) {
        return instance;
    }

    public static h a() {
        return instance;
    }

    public void a(b.a listener) {
        statsListener = listener;
    }

    /** Text entry: the text is the utterance of the running text session. */
    public void e(String text) {
        CloudRecognizer.enterText(text);
    }

    public String r() {
        return "file:" + CloudRecognizer.dataFile;
    }
}
