/*
 * Sends every queued Runnable through one shared single-thread executor, so tasks run one after
 * another in submission order.
 */
package com.baidu.superphone.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work in order on one worker thread (callers share unsynchronised state).
 */
public final class TaskExecutor {
    /**
     * Nothing here shuts it down.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Has no instances; only the static execute is used.
     */
    private TaskExecutor() {
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
