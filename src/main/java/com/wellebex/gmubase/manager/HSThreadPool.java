package com.wellebex.gmubase.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 后台任务线程池
 */
public class HSThreadPool {
    private static final int POOL_SIZE = 4;

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(POOL_SIZE);

    public Future<?> submit(Runnable task) {
        return mExecutor.submit(task);
    }
}
