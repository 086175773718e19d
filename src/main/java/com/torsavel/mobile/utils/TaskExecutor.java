/*
 * Process-wide singleton that wraps a fixed thread pool; getInstance() returns the one instance,
 * and execute() queues runnables on its pool.
 */
package com.torsavel.mobile.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskExecutor {

    /**
     * E.g. 4 available processors give 9 threads.
     */
    private int threadCount = 2 * Runtime.getRuntime().availableProcessors() + 1;

    private ExecutorService executor = Executors.newFixedThreadPool(threadCount);

    /**
     * The holder is initialized on the first getInstance() call, and JVM class initialization
     * creates the instance once.
     */
    private static interface InstanceHolder {
        TaskExecutor INSTANCE = new TaskExecutor();
    }

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void execute(Runnable runnable) {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(threadCount);
        }
        executor.execute(runnable);
    }
}
