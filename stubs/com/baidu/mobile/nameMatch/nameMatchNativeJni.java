package com.baidu.mobile.nameMatch;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in, in Java, for the native similar-name matcher. a() writes the contact name keys (one a
 * line) to the name file; Initial loads the names of the file set by SetNameFn (the model paths
 * are not read); SearchSimilar ranks them against a query by a pinyin edit distance, syllable by
 * syllable: the same character costs 0, a homophone 0.1, another syllable 0.1 to 1 by its letter
 * difference, a missing or extra syllable 1. It fills out[i] with the UTF-8 bytes of the i-th best
 * name (the row is replaced by an array of exactly those bytes), err[i] with its distance, best
 * first, distinct names; rows past the last name stay untouched (all zero).
 */
public class nameMatchNativeJni {
    private static int logLevel;
    private static String nameFn;
    private static final List<String> names = new ArrayList<String>();
    /** The names of the last search, best first; cleared by Reset. */
    private static final List<String> ranked = new ArrayList<String>();

    public static void a(StringBuffer nameKeys, String nameFnPath) {
        try {
            FileOutputStream out = new FileOutputStream(nameFnPath);
            out.write(String.valueOf(nameKeys).getBytes(StandardCharsets.UTF_8));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void Free() {
        names.clear();
        ranked.clear();
    }

    public static void SetLogLevel(int level) {
        logLevel = level;
    }

    public static void SetNameFn(String path) {
        nameFn = path;
    }

    /** Loads the names; 0 when the name file was read. */
    public static int Initial(String bdOffline, String hmmtree, String simSyl, String splitPhone, String phoneClass) {
        names.clear();
        try {
            for (String line : new String(Files.readAllBytes(new File(nameFn).toPath()), StandardCharsets.UTF_8).split("\n")) {
                line = line.trim();
                if (line.length() > 0 && !names.contains(line)) {
                    names.add(line);
                }
            }
        } catch (Exception e) {
            return -1;
        }
        if (logLevel > 0) {
            System.out.println("nameMatch: " + names.size() + " names");
        }
        return 0;
    }

    public static void Reset() {
        ranked.clear();
    }

    /** @return how many rows were filled */
    public static int SearchSimilar(String query, byte[][] out, float[] err, int n) {
        final String[] querySyllables = syllables(query);
        ranked.clear();
        ranked.addAll(names);
        final Map<String, Float> distance = new HashMap<String, Float>();
        for (String name : ranked) {
            distance.put(name, distance(query, querySyllables, name, syllables(name)));
        }
        Collections.sort(ranked, new Comparator<String>() {
            public int compare(String x, String y) {
                return Float.compare(distance.get(x), distance.get(y));
            }
        });
        int count = Math.min(n, Math.min(out.length, ranked.size()));
        for (int i = 0; i < count; i++) {
            out[i] = ranked.get(i).getBytes(StandardCharsets.UTF_8);
            err[i] = distance.get(ranked.get(i));
        }
        return count;
    }

    private static String[] syllables(String text) {
        String[] result = new String[text.length()];
        for (int i = 0; i < text.length(); i++) {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(text.charAt(i));
            result[i] = readings != null && readings.length > 0
                    ? readings[0].replaceAll("[0-9]", "") : String.valueOf(text.charAt(i));
        }
        return result;
    }

    private static float distance(String a, String[] pa, String b, String[] pb) {
        float[][] d = new float[pa.length + 1][pb.length + 1];
        for (int i = 0; i <= pa.length; i++) {
            d[i][0] = i;
        }
        for (int j = 0; j <= pb.length; j++) {
            d[0][j] = j;
        }
        for (int i = 1; i <= pa.length; i++) {
            for (int j = 1; j <= pb.length; j++) {
                float sub = a.charAt(i - 1) == b.charAt(j - 1) ? 0
                        : 0.1f + 0.9f * letters(pa[i - 1], pb[j - 1]) / Math.max(pa[i - 1].length(), pb[j - 1].length());
                d[i][j] = Math.min(d[i - 1][j - 1] + sub, Math.min(d[i - 1][j], d[i][j - 1]) + 1);
            }
        }
        return d[pa.length][pb.length];
    }

    /** Letter edit distance of two syllables. */
    private static int letters(String s, String t) {
        int[][] d = new int[s.length() + 1][t.length() + 1];
        for (int i = 0; i <= s.length(); i++) {
            d[i][0] = i;
        }
        for (int j = 0; j <= t.length(); j++) {
            d[0][j] = j;
        }
        for (int i = 1; i <= s.length(); i++) {
            for (int j = 1; j <= t.length(); j++) {
                d[i][j] = Math.min(d[i - 1][j - 1] + (s.charAt(i - 1) == t.charAt(j - 1) ? 0 : 1),
                        Math.min(d[i - 1][j], d[i][j - 1]) + 1);
            }
        }
        return d[s.length()][t.length()];
    }
}
