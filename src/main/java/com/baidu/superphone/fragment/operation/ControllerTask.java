/*
 * Holds the fragment and, when run, calls its stopRecognition with no checks of its own, so what
 * happens after the recording has already ended is up to that method.
 */
package com.baidu.superphone.fragment.operation;

/**
 * Ends a recording that has run too long: what was heard so far is recognized.
 */
class ControllerTask implements Runnable {
    final AssistantControllerFragment fragment;

    ControllerTask(AssistantControllerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.stopRecognition();
    }
}
