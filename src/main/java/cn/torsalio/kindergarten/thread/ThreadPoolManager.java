/*
 * Keeps three executors for different kinds of background work and routes each Task to one of them
 * through executeLong, executeShort or executePic. The manager is a lazily built singleton.
 * shutdown stops every pool and drops the instance, so the next getInstance call builds a fresh
 * manager with new pools. A task submitted to a pool that is already shut down is silently
 * ignored.
 */
package cn.torsalio.kindergarten.thread;

import cn.torsalio.kindergarten.utils.LogUtils;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理
 * 长任务线程池、短任务线程池
 */
public class ThreadPoolManager {

    private static final boolean DEBUG = false;

    // 不限制数量，超时60秒收回
    private static final int POOL_LONG = 0;
    // 长度=5
    private static final int POOL_SHORT = 1;
    // 长度不超过5
    private static final int POOL_PIC = 2;
    private static final int POOL_COUNT = 3;

    // 单例
    private static volatile ThreadPoolManager instance = null;

    /**
     * Indexed by POOL_LONG, POOL_SHORT and POOL_PIC; POOL_COUNT sets the array length and must
     * grow with any new index.
     */
    private TaskPoolExecutor[] pools = null;
    private ExecutorService executor = null;

    private ThreadPoolManager() {

        // The picture pool has no core threads, at most five threads and a zero keep-alive, so its
        // idle workers exit as soon as its unbounded queue is empty. The short pool always keeps
        // five threads and queues any further tasks without limit.
        pools = new TaskPoolExecutor[POOL_COUNT];

        // 长任务线程池 不限制数量 超时60秒收回
        pools[POOL_LONG] = new TaskPoolExecutor(0, Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>());

        // 短任务线程池 长度=5
        pools[POOL_SHORT] = new TaskPoolExecutor(5, 5,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());

        // 图片加载线程池 最大数量=5
        pools[POOL_PIC] = new TaskPoolExecutor(0, 5, 0L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    public static ThreadPoolManager getInstance() {

        // Double-checked: the lock is taken only while instance is still null, and the second
        // check stops two racing callers from each building a manager.
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }

        return instance;
    }

    /**
     * 执行耗时较长的任务
     */
    public synchronized void executeLong(Task task) {

        ThreadPoolExecutor pool = pools[POOL_LONG];
        // If the pool is already shut down, the task is dropped and the caller gets no signal.
        if (pool.isShutdown()) {
            return;
        }

        pool.execute(task);
    }

    /**
     * 执行简单的的任务
     */
    public synchronized void executeShort(Task task) {

        ThreadPoolExecutor pool = pools[POOL_SHORT];
        if (pool.isShutdown()) {
            return;
        }

        pool.execute(task);
    }

    /**
     * 执行图片请求任务
     */
    public synchronized void executePic(Task task) {
        ThreadPoolExecutor pool = pools[POOL_PIC];
        if (pool.isShutdown()) {
            return;
        }

        pool.execute(task);
    }

    /**
     * 获得下载图片的池
     */
    public ThreadPoolExecutor getPicPool() {
        return pools[POOL_PIC];
    }

    /**
     * 停止所有线程池
     */
    public synchronized void shutdown() {
        for (ThreadPoolExecutor pool : pools) {
            if (!pool.isShutdown()) {
                // shutdownNow interrupts running tasks and removes queued ones without running
                // them.
                pool.shutdownNow();
            }
        }

        pools = null;
        // Clearing instance lets the next getInstance call build a new manager with fresh pools.
        instance = null;
    }

    /**
     * 状态输出
     */
    public void logStatus() {
        // Reports the active thread count of each pool, the largest size the long pool has
        // reached, and how many tasks are waiting in the short and picture queues.
        LogUtils.debug("ThreadPoolManager", String.format(Locale.US,
                "Long/Short/Pic  %d/%d/%d.  " +
                        "Long largest=%d, Short/Pic wait=%d/%d",
                pools[POOL_LONG].getActiveCount(), pools[POOL_SHORT].getActiveCount(), pools[POOL_PIC].getActiveCount(),
                pools[POOL_LONG].getLargestPoolSize(),
                pools[POOL_SHORT].getQueue().size(), pools[POOL_PIC].getQueue().size()));
    }
}
