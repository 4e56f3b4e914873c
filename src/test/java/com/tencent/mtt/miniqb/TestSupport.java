/*
 * Shared by the tests: drainTasks makes them wait on TaskExecutor's queue, and startIntent builds
 * the launch intent with fixed extras.
 */
package com.tencent.mtt.miniqb;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.tencent.mtt.miniqb.base.MidPageActivity;
import com.tencent.mtt.miniqb.base.TaskExecutor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** What the tests share: waiting for the module's task thread, and the start's intent. */
public class TestSupport {
    /** Waits until the task thread has run what was queued, and what those tasks queued in turn. */
    public static void drainTasks() throws InterruptedException {
        for (int round = 0; round < 2; round++) {
            // The thread runs tasks in order, so the latch falls only after everything queued
            // before it. In round one, task A is queued, then latch L1, and A queues B behind L1.
            // Round two puts L2 behind B. Anything that B queues is not waited for.
            CountDownLatch done = new CountDownLatch(1);
            TaskExecutor.getInstance().execute(done::countDown);
            // 20 seconds leaves room for an exchange's 5-second connect and read timeouts.
            if (!done.await(20, TimeUnit.SECONDS)) {
                throw new AssertionError("task thread did not finish");
            }
        }
    }

    public static Intent startIntent(String entryUrl) {
        return new Intent(RuntimeEnvironment.getApplication(), MidPageActivity.class)
                .putExtra(MidPageActivity.EXTRA_ENTRY, "push")
                .putExtra(MidPageActivity.EXTRA_ENTRY_URL, entryUrl)
                .putExtra(MidPageActivity.EXTRA_SOURCE_TAG, "tag-7")
                .putExtra(MidPageActivity.EXTRA_USER_ID, "user-42")
                .putExtra(MidPageActivity.EXTRA_DEX_PATH, "/data/kernel/core.dex");
    }
}
