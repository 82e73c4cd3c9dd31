/*
 * Keeps one shared ThreadPoolExecutor, reached through a double-checked getInstance, for running
 * Runnables off the calling thread. execute ignores a null task and submit returns null for one.
 * destroy shuts the pool down and clears the instance, so the next getInstance builds a new pool.
 */
package cn.torsalio.kindergarten.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    private static volatile ThreadPoolManager instance = null;
    private ExecutorService executor = null;

    public ThreadPoolManager() {
        // With an unbounded LinkedBlockingQueue the executor never grows past its core of one
        // thread, so tasks run one at a time in submission order; the maximum of 3 and the 1000 ms
        // keep-alive would apply only to threads above the core.
        executor = new ThreadPoolExecutor(1, 3,
                1000, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>()
        );
    }

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        if (runnable != null) {
            executor.execute(runnable);
        }
    }

    public Future<?> submit(Runnable runnable) {
        return runnable != null ? executor.submit(runnable) : null;
    }

    public void destroy() {
        if (instance != null) {
            synchronized (ThreadPoolManager.class) {
                if (instance.executor != null) {
                    instance.executor.shutdown();
                    instance = null;
                }
            }
        }
    }

}
