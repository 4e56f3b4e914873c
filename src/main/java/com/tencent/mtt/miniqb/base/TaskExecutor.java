/*
 * A process-wide single-thread executor: WUPTaskProxy and the tests queue work here, and tasks
 * never overlap.
 */
package com.tencent.mtt.miniqb.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the module's background tasks in order, on one thread. */
public class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();

    /**
     * The daemon thread is created on the first execute and never keeps the process alive. The
     * executor is never shut down.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "miniqb-task");
        thread.setDaemon(true);
        return thread;
    });

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
