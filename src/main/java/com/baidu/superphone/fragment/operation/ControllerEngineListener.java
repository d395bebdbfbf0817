/*
 * Reschedules the fragment's pendingRunnable 20 s ahead on event 0, and removes it on events 2, 3,
 * 5 and 6 and on any call of the status overload; every other event leaves the timer as it is.
 */
package com.baidu.superphone.fragment.operation;

import com.baidu.superphone.voiceengine.EngineListener;

/**
 * Limits the length of a recording: the controller's task is posted when recording starts and
 * dropped as soon as the speech ends or the session finishes.
 */
class ControllerEngineListener implements EngineListener {
    /** 录音最长20秒 */
    private static final long MAX_RECORD_TIME = 20000L;

    final AssistantControllerFragment fragment;

    ControllerEngineListener(AssistantControllerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(int what, Object args) {
        switch (what) {
            case 0:
                // Removed first so that a repeated event 0 never leaves two timers; the limit
                // always counts from the latest one. Example: a second event 0 at 5 s moves the
                // timeout from 20 s to 25 s.
                fragment.handler.removeCallbacks(fragment.pendingRunnable);
                fragment.handler.postDelayed(fragment.pendingRunnable, MAX_RECORD_TIME);
                break;
            case 2:
            case 3:
            case 5:
            case 6:
                // removeCallbacks does nothing when the task is not queued, so repeated end events
                // need no extra check.
                fragment.handler.removeCallbacks(fragment.pendingRunnable);
                break;
            default:
                break;
        }
    }

    @Override
    public void a(int what, int status) {
        // The session finished with an error.
        fragment.handler.removeCallbacks(fragment.pendingRunnable);
    }

    @Override
    public void b(int what, Object args) {
        // Other engine messages do not concern the recording time.
    }
}
