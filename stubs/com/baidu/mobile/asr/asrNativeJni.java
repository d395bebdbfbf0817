package com.baidu.mobile.asr;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in, in Java, for the offline recognizer's native library. It has no acoustic model (the
 * model paths given to Initial are not read): Decode takes the text the microphone "heard" and
 * decodes it against the grammar net, as a grammar-bound recognizer does. The grammar is the
 * base grammar (the file at gramPath if present, else BASE_GRAMMAR) plus the app's $name_CORE
 * (contacts) and $app_CORE (launcher apps) rules, written as "$rule =\nalternative |\n...;\n".
 * The utterance must match an alternative of $main in full; anything else is rejected
 * ("ASR_EMPTY"). A match gives the result JSON of an offline call command.
 */
public class asrNativeJni {
    /** Used when no base grammar file exists; its $main rule names the forms that are recognized. */
    static final String BASE_GRAMMAR = "$type_CORE =\n手机 |\n家里 |\n办公室 |\n;\n"
            + "$main =\n打电话给$name_CORE |\n打电话给$name_CORE的$type_CORE |\n给$name_CORE打电话 |\n"
            + "呼叫$name_CORE |\n$name_CORE |\n;\n";

    private static final Pattern REF = Pattern.compile("\\$([A-Za-z_]+)");

    private static int logLevel;
    private static boolean initialized;
    private static Map<String, List<String>> net;
    private static final StringBuilder utterance = new StringBuilder();

    public static int Initial(String modelPath, String userPath, String hmmtreePath) {
        initialized = true;
        return 0;
    }

    public static void Free() {
        initialized = false;
        net = null;
    }

    public static void SetLogLevel(int level) {
        logLevel = level;
    }

    /** Starts a new utterance. */
    public static void Reset() {
        utterance.setLength(0);
    }

    /** The full grammar text: base grammar, then the contact and the app rules. */
    public static String a(StringBuffer contactGrammar, StringBuffer appGrammar, String gramPath) {
        String base = BASE_GRAMMAR;
        try {
            File file = new File(gramPath);
            if (file.isFile()) {
                base = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // the built-in base grammar stays
        }
        return base + (contactGrammar == null ? "" : contactGrammar) + (appGrammar == null ? "" : appGrammar);
    }

    /** Builds the net from the first len chars of the grammar; 0 when it has a $main rule. */
    public static int BuildNet2(String grammar, int len, String gramGbgPath) {
        Map<String, List<String>> rules = new HashMap<String, List<String>>();
        List<String> rule = null;
        for (String line : grammar.substring(0, Math.min(len, grammar.length())).split("\n")) {
            line = line.trim();
            if (line.startsWith("$") && line.endsWith("=")) {
                rule = new ArrayList<String>();
                rules.put(line.substring(1, line.length() - 1).trim(), rule);
            } else if (line.equals(";")) {
                rule = null;
            } else if (rule != null && line.endsWith("|") && line.length() > 1) {
                rule.add(line.substring(0, line.length() - 1).trim());
            }
        }
        if (logLevel > 0) {
            Log.d("asrNativeJni", "rules " + rules.keySet());
        }
        net = rules.containsKey("main") ? rules : null;
        return net != null ? 0 : -1;
    }

    /**
     * Adds the heard text to the utterance and decodes the utterance: the result JSON, "ASR_EMPTY"
     * when the grammar has no such phrase, or null when no net is built.
     */
    public static String Decode(String heard) {
        if (!initialized || net == null) {
            return null;
        }
        utterance.append(heard);
        String text = utterance.toString();
        for (String alternative : net.get("main")) {
            Matcher m = Pattern.compile(toRegex(alternative)).matcher(text);
            if (m.matches()) {
                try {
                    String name = alternative.contains("$name_CORE") ? m.group("nameCORE") : "";
                    String type = alternative.contains("$type_CORE") ? m.group("typeCORE") : "";
                    type = type.equals("手机") ? "mobile" : type.equals("家里") ? "home" : type.equals("办公室") ? "office" : "";
                    JSONObject content = new JSONObject().put("nameto", new JSONArray().put(name))
                            .put("type", new JSONArray().put(type)).put("motion", "call");
                    JSONObject command = new JSONObject().put("commandtype", "call").put("asr", "yes")
                            .put("commandcontent", content);
                    JSONObject commands = new JSONObject().put("handle_text", text)
                            .put("commandlist", new JSONArray().put(command));
                    return new JSONObject().put("item", new JSONArray().put(text))
                            .put("command_str", commands.toString()).toString();
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return "ASR_EMPTY";
    }

    /** An alternative as a regex: each $rule becomes a named group of its alternatives. */
    private static String toRegex(String alternative) {
        StringBuilder regex = new StringBuilder();
        Matcher ref = REF.matcher(alternative);
        int last = 0;
        while (ref.find()) {
            regex.append(Pattern.quote(alternative.substring(last, ref.start())));
            List<String> words = new ArrayList<String>(net.containsKey(ref.group(1))
                    ? net.get(ref.group(1)) : Collections.<String>emptyList());
            // longest first, so a longer name wins over its prefix
            Collections.sort(words, new Comparator<String>() {
                public int compare(String x, String y) {
                    return y.length() - x.length();
                }
            });
            regex.append("(?<").append(ref.group(1).replace("_", "")).append(">");
            for (int i = 0; i < words.size(); i++) {
                regex.append(i > 0 ? "|" : "").append(Pattern.quote(words.get(i)));
            }
            regex.append(words.isEmpty() ? "(?!)" : "").append(")");
            last = ref.end();
        }
        return regex.append(Pattern.quote(alternative.substring(last))).toString();
    }
}
