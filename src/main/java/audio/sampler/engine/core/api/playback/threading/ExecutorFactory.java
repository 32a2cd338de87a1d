/*
 * Builds ThreadPoolExecutors over an unbounded FIFO queue, with daemon threads named after the
 * pool.
 */
package audio.sampler.engine.core.api.playback.threading;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread pools for note tasks. Tasks run in submission order when the pool has one thread.
 */
public final class ExecutorFactory {

    private ExecutorFactory() {
    }

    /**
     * maxThreads is raised to coreThreads when lower, since ThreadPoolExecutor rejects a maximum
     * below the core size; the 30 s keep-alive only affects threads beyond the core.
     */
    public static ThreadPoolExecutor newThreadPool(int coreThreads, int maxThreads, final String name) {
        // Shared by the thread factory of one pool, so its threads are numbered name-1, name-2 and
        // so on.
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            // Daemon threads do not keep the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        };
        // An unbounded queue never starts threads beyond the core ones.
        return new ThreadPoolExecutor(coreThreads, Math.max(coreThreads, maxThreads), 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), factory);
    }
}
