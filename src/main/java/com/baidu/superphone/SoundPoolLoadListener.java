/*
 * Load-complete callback for SoundEffectPlayer's SoundPool. Each completion records in loadResults
 * whether that sample loaded (status 0), then recomputes owner.loaded from the samples that
 * soundIds maps for keys 1 through 6. loaded turns true only when all six have a recorded success;
 * a sample with no result yet, or a non-zero status, keeps it false. Example: after five
 * successful loads it stays false, and the sixth successful callback sets it true.
 */
package com.baidu.superphone;

import android.media.SoundPool;

import com.baidu.superphone.utils.Logger;

class SoundPoolLoadListener implements SoundPool.OnLoadCompleteListener {

    final SoundEffectPlayer owner;

    SoundPoolLoadListener(SoundEffectPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        Logger.debug(SoundEffectPlayer.TAG, "id: " + sampleId + ", load result: " + (status == 0));
        owner.loadResults.put(sampleId, status == 0);
        // A missing entry reads as not loaded instead of unboxing null.
        boolean sound1Loaded = owner.loadResults.get(owner.soundIds.get(1)) != null ? owner.loadResults
                .get(owner.soundIds.get(1)) : false;
        boolean sound3Loaded = owner.loadResults.get(owner.soundIds.get(3)) != null ? owner.loadResults
                .get(owner.soundIds.get(3)) : false;
        boolean sound4Loaded = owner.loadResults.get(owner.soundIds.get(4)) != null ? owner.loadResults
                .get(owner.soundIds.get(4)) : false;
        boolean sound5Loaded = owner.loadResults.get(owner.soundIds.get(5)) != null ? owner.loadResults
                .get(owner.soundIds.get(5)) : false;
        boolean sound2Loaded = owner.loadResults.get(owner.soundIds.get(2)) != null ? owner.loadResults
                .get(owner.soundIds.get(2)) : false;
        boolean sound6Loaded = owner.loadResults.get(owner.soundIds.get(6)) != null ? owner.loadResults
                .get(owner.soundIds.get(6)) : false;
        owner.loaded = sound1Loaded && sound3Loaded && sound4Loaded && sound5Loaded && sound2Loaded
                && sound6Loaded;
    }
}
