package com.drarorel.dossier.sync;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The app's shared background executors: a pool for parallel work such as attachment uploads, and
 * one serial queue for local file and database jobs.
 */
public class XslExecutors {

    public static final ExecutorService THREAD_POOL_EXECUTOR = Executors.newFixedThreadPool(
            Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors())));

    /**
     * shutdownNow (on logout) drops the queued jobs and interrupts the running one; jobs submitted
     * afterwards run on a fresh thread, so the queue serves the next session too.
     */
    public static final ExecutorService singleThreadExecutor = new RenewableSingleThreadExecutor();

    private static class RenewableSingleThreadExecutor extends AbstractExecutorService {
        private ExecutorService delegate = Executors.newSingleThreadExecutor();

        @Override
        public synchronized void execute(Runnable command) {
            delegate.execute(command);
        }

        @Override
        public synchronized List<Runnable> shutdownNow() {
            List<Runnable> dropped = delegate.shutdownNow();
            delegate = Executors.newSingleThreadExecutor();
            return dropped;
        }

        @Override
        public synchronized void shutdown() {
            delegate.shutdown();
            delegate = Executors.newSingleThreadExecutor();
        }

        @Override
        public boolean isShutdown() {
            return false;
        }

        @Override
        public boolean isTerminated() {
            return false;
        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
            ExecutorService current;
            synchronized (this) {
                current = delegate;
            }
            return current.awaitTermination(timeout, unit);
        }
    }
}
