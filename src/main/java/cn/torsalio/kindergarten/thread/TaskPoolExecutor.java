/*
 * Subclasses ThreadPoolExecutor without changing its behaviour. The constructor passes the pool
 * sizes, keep-alive time and queue straight to the superclass.
 */
package cn.torsalio.kindergarten.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The thread pool behind each of ThreadPoolManager's pools.
 */
public class TaskPoolExecutor extends ThreadPoolExecutor {

    public TaskPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                            BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }
}
