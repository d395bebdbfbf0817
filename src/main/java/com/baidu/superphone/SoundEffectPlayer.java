/*
 * Holds state but no methods of its own: two maps keyed by sample id and sound number, plus the
 * all-loaded flag, which other code fills and reads.
 */
package com.baidu.superphone;

import java.util.HashMap;
import java.util.Map;

/**
 * 音效播放：6个音效的加载状态
 */
class SoundEffectPlayer {

    static final String TAG = "SoundEffectPlayer";

    /**
     * SoundPool sample id to whether it loaded.
     */
    final Map<Integer, Boolean> loadResults = new HashMap<Integer, Boolean>();

    /**
     * Sound number 1 to 6 to its SoundPool sample id.
     */
    final Map<Integer, Integer> soundIds = new HashMap<Integer, Integer>();

    /**
     * True once all six sounds have loaded.
     */
    boolean loaded;
}
