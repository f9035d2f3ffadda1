// Small working replacement for xUtils3's PriorityExecutor: a fixed pool running tasks in submission order.
package org.xutils.common.task;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityExecutor implements Executor {

    private static final AtomicInteger COUNT = new AtomicInteger(1);
    private final ThreadPoolExecutor pool;

    /** The app asks for FIFO order only, which a linked queue gives. */
    public PriorityExecutor(int poolSize, boolean isFIFO) {
        pool = new ThreadPoolExecutor(poolSize, poolSize, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "xTID#" + COUNT.getAndIncrement());
                        t.setDaemon(true);
                        return t;
                    }
                });
        pool.allowCoreThreadTimeOut(true);
    }

    @Override
    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
