/*
 * Provides three process-wide ThreadPoolUtil instances, each owned by a lazily created singleton
 * manager. The short and long pools both use 5 core and 10 maximum threads; the single pool uses
 * 1. ThreadPoolUtil builds its ThreadPoolExecutor on the first execute or submit and builds a new
 * one after a shutdown, so stopping a pool is not permanent. Because the queue is an unbounded
 * LinkedBlockingQueue, extra tasks wait in the queue instead of adding threads, so at most 5
 * threads run in the short and long pools.
 */
package com.brivatia.sunlogin.util;

import android.os.Process;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理器
 */
public class ThreadPoolManager {

    /**
     * These sizes are read when each manager is first created; changing them afterwards does not
     * affect existing pools.
     */
    private static int CORE_SHORT_POOL_SIZE = 5;
    private static int MAX_SHORT_POOL_SIZE = 10;
    private static int CORE_LONG_POOL_SIZE = 5;
    private static int MAX_LONG_POOL_SIZE = 10;
    /**
     * 60 * 1000 = 60000, which initPool passes as milliseconds, giving 60 seconds.
     */
    private static int KEEP_ALIVE_TIME = 60 * 1000; //60s

    public static ThreadPoolUtil getShortPool() {
        return ShortThreadPoolManager.getInstance().getPool();
    }

    public static ThreadPoolUtil getLongPool() {
        return LongThreadPoolManager.getInstance().getPool();
    }

    public static ThreadPoolUtil getSinglePool() {
        return SingleThreadPoolManager.getInstance().getPool();
    }

    /**
     * 短时间线程池
     */
    public static class ShortThreadPoolManager {

        /**
         * volatile lets the double-checked locking in getInstance publish a fully constructed
         * manager.
         */
        private static volatile ShortThreadPoolManager mInstance;
        private ThreadPoolUtil mPool = null;

        public static ShortThreadPoolManager getInstance() {
            if (mInstance == null) {
                synchronized (ShortThreadPoolManager.class) {
                    if (mInstance == null) {
                        mInstance = new ShortThreadPoolManager();
                    }
                }
            }
            return mInstance;
        }

        private ShortThreadPoolManager() {
            // The pool object is created along with the manager, but its executor is created only
            // on first use.
            mPool = new ThreadPoolUtil(CORE_SHORT_POOL_SIZE, MAX_SHORT_POOL_SIZE, KEEP_ALIVE_TIME);
        }

        ThreadPoolUtil getPool() {
            if (mPool == null) {
                synchronized (ShortThreadPoolManager.class) {
                    if (mPool == null) {
                        mPool = new ThreadPoolUtil(CORE_SHORT_POOL_SIZE, MAX_SHORT_POOL_SIZE,
                                KEEP_ALIVE_TIME);
                    }
                }
            }
            return mPool;
        }

    }

    /**
     * 长时间线程池
     */
    public static class LongThreadPoolManager {

        private static volatile LongThreadPoolManager mInstance;
        private ThreadPoolUtil mPool = null;

        public static LongThreadPoolManager getInstance() {
            if (mInstance == null) {
                synchronized (LongThreadPoolManager.class) {
                    if (mInstance == null) {
                        mInstance = new LongThreadPoolManager();
                    }
                }
            }
            return mInstance;
        }

        private LongThreadPoolManager() {
            mPool = new ThreadPoolUtil(CORE_LONG_POOL_SIZE, MAX_LONG_POOL_SIZE, KEEP_ALIVE_TIME);
        }

        ThreadPoolUtil getPool() {
            if (mPool == null) {
                synchronized (LongThreadPoolManager.class) {
                    if (mPool == null) {
                        mPool = new ThreadPoolUtil(CORE_LONG_POOL_SIZE, MAX_LONG_POOL_SIZE,
                                KEEP_ALIVE_TIME);
                    }
                }
            }
            return mPool;
        }

    }

    /**
     * 单线程池
     */
    public static class SingleThreadPoolManager {

        private static volatile SingleThreadPoolManager mInstance;
        /**
         * Created with the manager; core and maximum are both 1, so tasks run one at a time in
         * submission order.
         */
        private ThreadPoolUtil singlePool = new ThreadPoolUtil(1, 1, KEEP_ALIVE_TIME);

        public static SingleThreadPoolManager getInstance() {
            if (mInstance == null) {
                synchronized (SingleThreadPoolManager.class) {
                    if (mInstance == null) {
                        mInstance = new SingleThreadPoolManager();
                    }
                }
            }
            return mInstance;
        }

        private SingleThreadPoolManager() {

        }

        ThreadPoolUtil getPool() {
            if (singlePool == null) {
                synchronized (SingleThreadPoolManager.class) {
                    if (singlePool == null) {
                        singlePool = new ThreadPoolUtil(1, 1, KEEP_ALIVE_TIME);
                    }
                }
            }
            return singlePool;
        }

    }

    /**
     * 基于ThreadPoolExecutor实现
     */
    public static class ThreadPoolUtil {

        private int mCorePoolSize;
        private int mMaximumPoolSize;
        private long mKeepAliveTime;
        private ThreadPoolExecutor mPool = null;

        private ThreadPoolUtil() {
            throw new UnsupportedOperationException("don't instantiate me...");
        }

        /**
         * @param corePoolSize    核心线程数
         * @param maxmumPoolSize  最大线程数
         * @param keepAliveTime   线程空闲后的存活时长
         */
        private ThreadPoolUtil(int corePoolSize, int maxmumPoolSize, long keepAliveTime) {
            mCorePoolSize = corePoolSize;
            mMaximumPoolSize = maxmumPoolSize;
            mKeepAliveTime = keepAliveTime;
        }

        /**
         * 初始化线程池
         */
        private void initPool() {
            // 此处需要判断一下，由于shutdown后，不能再继续使用
            if (mPool == null || mPool.isShutdown()) {
                // setThreadPriority runs inside each worker thread, so only the pool's worker
                // threads are lowered.
                mPool = new ThreadPoolExecutor(
                        mCorePoolSize,
                        mMaximumPoolSize, // 线程总数
                        mKeepAliveTime,
                        TimeUnit.MILLISECONDS, // 存活时长
                        new LinkedBlockingQueue<Runnable>(),
                        new ThreadFactory() { // 线程创建的工厂
                            // Threads are created by the default factory, which sets their names
                            // and group; only the task they run is wrapped.
                            private final ThreadFactory mDefault = Executors.defaultThreadFactory();

                            @Override
                            public Thread newThread(final Runnable r) {
                                return mDefault.newThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                        r.run();
                                    }
                                });
                            }
                        },
                        new ThreadPoolExecutor.AbortPolicy()); // 队列满时的异常捕获
            }
        }

        /**
         * @param r Runnable
         * 任务添加
         */
        public synchronized void execute(Runnable r) {
            // A null task is silently ignored here, while submit passes null to the executor,
            // which throws NullPointerException.
            if (r == null) {
                return;
            }
            // Called under the same lock as stop and shutdown, so a task is never handed to an
            // executor that another thread has just shut down.
            initPool();
            mPool.execute(r);
        }

        /**
         * @param runnable Runnable
         * 任务添加
         */
        public synchronized Future<?> submit(Runnable runnable) {
            initPool();
            // Exceptions thrown by the task are held in the returned Future instead of reaching
            // the worker thread.
            return mPool.submit(runnable);
        }

        /**
         * @param r Runnable
         * 从队列里删除任务
         */
        public synchronized void cancel(Runnable r) {
            // Only tasks still queued are removed. submit wraps tasks in a FutureTask, so only
            // tasks added through execute can be found by this method.
            if (mPool != null
                    && (!mPool.isShutdown() || mPool.isTerminating())) {
                mPool.getQueue().remove(r);
            }
        }

        /**
         * @param r Runnable
         * @return boolean
         */
        public synchronized boolean contains(Runnable r) {
            if (mPool != null
                    && (!mPool.isShutdown() || mPool.isTerminating())) {
                // As in cancel, only queued tasks added through execute are found; running tasks
                // are not in the queue.
                return mPool.getQueue().contains(r);
            }
            return false;
        }

        public synchronized void stop() {
            if (mPool != null
                    && (!mPool.isShutdown() || mPool.isTerminating())) {
                // shutdownNow interrupts running workers and drops queued tasks; the next execute
                // or submit builds a new executor. shutdown does the same.
                mPool.shutdownNow();
            }

        }

        /**
         * 立即关闭线程池
         */
        public synchronized void shutdown() {
            if (mPool != null
                    && (!mPool.isShutdown() || mPool.isTerminating())) {
                mPool.shutdownNow();
            }
        }

    }

}
