package com.baidu.voicerecognition.android;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the microphone, since no audio can be had here: what it hears is the text of the
 * UTF-8 file superphone_mic.txt in the root of external storage (on a device
 * /sdcard/superphone_mic.txt; in a Robolectric test or the launcher
 * new File(Environment.getExternalStorageDirectory(), "superphone_mic.txt")). The file is read
 * at the start of every recording and left in place, so each voice query hears the same
 * utterance until the file changes. An absent or empty file is silence.
 */
public final class Microphone {
    public static final String FILE_NAME = "superphone_mic.txt";

    /** How long the heard utterance lasts, in milliseconds, before the speaker falls silent. */
    public static final long SPEECH_MILLIS = 1200;

    /** How long a recognizer waits in silence for speech before it gives up, in milliseconds. */
    public static final long SILENCE_MILLIS = 3000;

    private Microphone() {
    }

    /** The utterance heard now, trimmed; "" for silence. */
    public static String listen() {
        File file = new File(Environment.getExternalStorageDirectory(), FILE_NAME);
        try {
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : "";
        } catch (Exception e) {
            return "";
        }
    }
}
