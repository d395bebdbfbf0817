/*
 * Holds a query text and its source code together; for example, text "hello" with source "x"
 * prints as VoiceCommand[hello, x].
 */
package com.baidu.superphone.voiceengine;

/**
 * A query text and the code of the place it came from (csrc).
 */
public class VoiceCommand {
    public String text;
    public String source;

    public VoiceCommand(String text, String source) {
        this.text = text;
        this.source = source;
    }

    @Override
    public String toString() {
        return "VoiceCommand[" + text + ", " + source + "]";
    }
}
