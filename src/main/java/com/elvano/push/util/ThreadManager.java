/*
 * Lazily creates one process-wide ThreadManager whose cached thread pool runs submitted Runnables,
 * reusing idle threads and starting new ones when all are busy.
 */
package com.elvano.push.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager
{
    private static ThreadManager instance;
    private ExecutorService executorPool;

    private ThreadManager()
    {
        executorPool = Executors.newCachedThreadPool();
    }

    /**
     * Synchronized so two first callers cannot build two pools.
     */
    public static synchronized ThreadManager getInstance()
    {
        if (instance == null)
            instance = new ThreadManager();
        return instance;
    }

    public void execute(Runnable task)
    {
        executorPool.execute(task);
    }
}
