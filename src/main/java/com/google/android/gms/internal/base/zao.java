/*
 * Builds thread pools for the zam interface. Both shortcut methods call zac, which makes a
 * fixed-size pool with an unbounded queue whose idle threads exit after 60 seconds.
 */
package com.google.android.gms.internal.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class zao implements zam {
    zao(zan helper) {
    }

    @Override // com.google.android.gms.internal.base.zam
    public final ExecutorService zaa(ThreadFactory threadFactory, int priority) {
        // priority is not used, and the pool gets one thread.
        return zac(1, threadFactory, 1);
    }

    @Override // com.google.android.gms.internal.base.zam
    public final ExecutorService zab(int minPoolSize, int maxPoolSize) {
        // Both arguments are unused, so this always gives four threads on the default factory.
        return zac(4, Executors.defaultThreadFactory(), 2);
    }

    @Override // com.google.android.gms.internal.base.zam
    public final ExecutorService zac(int minPoolSize, ThreadFactory threadFactory, int maxPoolSize) {
        // Core and maximum size are both minPoolSize, so maxPoolSize has no effect and queued
        // tasks wait rather than adding threads.
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(minPoolSize, minPoolSize, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
        // Let idle core threads exit after the keep-alive time
        threadPool.allowCoreThreadTimeOut(true);
        // The wrapper keeps callers from casting back and resizing the pool.
        return Executors.unconfigurableExecutorService(threadPool);
    }
}
