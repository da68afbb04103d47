package com.brivatia.nohttp;

import android.os.Handler;
import android.os.Looper;

import com.brivatia.nohttp.listener.HttpListener;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Request queue of the app: queued requests run on a few background threads, higher priority
 * first, and their results go to the listener on the main thread.
 */
public class CallServer {
    private static final int THREAD_COUNT = 3;
    private static volatile CallServer instance;

    private final ThreadPoolExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Requests waiting or running that may be cancelled (queued with canCancel true). */
    private final CopyOnWriteArrayList<Request<?>> cancellable = new CopyOnWriteArrayList<>();
    private final AtomicLong sequence = new AtomicLong();

    private CallServer() {
        final AtomicInteger threadNumber = new AtomicInteger();
        executor = new ThreadPoolExecutor(THREAD_COUNT, THREAD_COUNT, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), runnable -> {
            Thread thread = new Thread(runnable, "CallServer-" + threadNumber.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        executor.allowCoreThreadTimeOut(true);
    }

    public static CallServer getRequestInstance() {
        if (instance == null) {
            synchronized (CallServer.class) {
                if (instance == null) {
                    instance = new CallServer();
                }
            }
        }
        return instance;
    }

    /**
     * Queues a request.
     *
     * @param what      number handed back to the listener
     * @param canCancel false: cancelBySign / cancelAll leave this request alone
     */
    public <T> void add(final int what, final Request<T> request, final HttpListener<T> listener, boolean canCancel) {
        if (request == null) {
            return;
        }
        if (canCancel) {
            cancellable.add(request);
        }
        executor.execute(new Task(request, sequence.incrementAndGet()) {
            @Override
            public void run() {
                final Response<T> response = NoHttp.startRequestSync(request);
                cancellable.remove(request);
                if (listener == null) {
                    return;
                }
                mainHandler.post(() -> {
                    if (response.isSucceed()) {
                        listener.onSucceed(what, response);
                    } else {
                        listener.onFailed(what, response);
                    }
                });
            }
        });
    }

    /**
     * Cancels every cancellable request whose cancel sign equals sign; the listener then gets
     * onFailed with a cancel exception.
     */
    public void cancelBySign(Object sign) {
        for (Iterator<Request<?>> it = cancellable.iterator(); it.hasNext(); ) {
            it.next().cancelBySign(sign);
        }
    }

    public void cancelAll() {
        for (Request<?> request : cancellable) {
            request.cancel();
        }
    }

    /** Orders the queue: higher request priority first, then first come first served. */
    private abstract static class Task implements Runnable, Comparable<Task> {
        private final int priority;
        private final long order;

        Task(Request<?> request, long order) {
            this.priority = request.getPriority().ordinal();
            this.order = order;
        }

        @Override
        public int compareTo(Task other) {
            if (priority != other.priority) {
                return other.priority - priority;
            }
            return Long.compare(order, other.order);
        }
    }
}
