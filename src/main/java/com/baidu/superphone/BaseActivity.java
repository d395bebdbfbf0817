/*
 * Tracks whether the activity is between onPause and onResume, so callers can ask isPaused before
 * touching fragments, and adds a hook that runs after every resume once the fragments are live.
 */
package com.baidu.superphone;

import android.support.v4.app.FragmentActivity;

/**
 * 记录Activity是否处于暂停状态，暂停期间的Fragment事务推迟到恢复后提交
 */
public class BaseActivity extends FragmentActivity {

    private boolean paused;

    @Override
    protected void onPause() {
        // Set before super.onPause, so the flag already reads true while the rest of the pause
        // runs.
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared only after super.onResume has returned.
        paused = false;
    }

    /**
     * The fragments are resumed in onPostResume, so onResumeFragments follows it.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        onResumeFragments();
    }

    /**
     * Called on each resume once the fragments are resumed too; subclasses do their resume work
     * that needs the fragments here.
     */
    protected void onResumeFragments() {
    }

    public boolean isPaused() {
        return paused;
    }
}
