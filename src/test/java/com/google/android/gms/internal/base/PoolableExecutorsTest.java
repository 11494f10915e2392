/*
 * Runs blocking tasks on executors made by the factory that zap.zaa() returns, then counts the
 * distinct threads that ran them. runOn holds every task on a shared latch so that no task can
 * finish and free its thread while others are still waiting to start. The count therefore shows
 * how many threads each executor brings up.
 */
package com.google.android.gms.internal.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class PoolableExecutorsTest {

    /**
     * Returns the set of thread names, so its size is the number of threads that ran tasks. The
     * executor is shut down here and cannot be reused after the call.
     */
    private static Set<String> runOn(ExecutorService executor, int tasks) throws Exception {
        Set<String> threads = ConcurrentHashMap.newKeySet();
        CountDownLatch started = new CountDownLatch(tasks);
        CountDownLatch release = new CountDownLatch(1);
        for (int i = 0; i < tasks; i++) {
            executor.execute(() -> {
                threads.add(Thread.currentThread().getName());
                started.countDown();
                try {
                    // The bounded wait lets a task end even if release is never counted down.
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            });
        }
        // with fewer threads than tasks the rest wait in the queue until the first ones finish
        started.await(200, TimeUnit.MILLISECONDS);
        release.countDown();
        executor.shutdown();
        // Termination means every queued task has run, so the thread set is complete when it is
        // returned.
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        return threads;
    }

    @Test
    public void theFactoryRunsTasksOnBoundedUnconfigurablePools() throws Exception {
        zam factory = zap.zaa();
        assertTrue(factory instanceof zao);

        ExecutorService single = factory.zaa(r -> new Thread(r, "single"), 0);
        assertFalse(single instanceof ThreadPoolExecutor);
        // All three tasks run on the single thread named by the given factory.
        assertEquals(Set.of("single"), runOn(single, 3));

        // Eight blocked tasks reach only four threads here, and six tasks reach two with zac.
        assertEquals(4, runOn(factory.zab(1, 1), 8).size());
        assertEquals(2, runOn(factory.zac(2, Thread::new, 9), 6).size());
    }
}
