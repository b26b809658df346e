/*
 * Runs Runnables on a thread pool that submit builds lazily from the constructor's sizes and
 * rebuilds once the old pool is shut down or terminated. Each task is wrapped in a QueuedTask, so
 * removeTask can find it in the pool's queue by the original Runnable, while clearQueue drops
 * every waiting task. Both of those read the pool that submit creates, so they expect an earlier
 * submit.
 */
package com.weldania.smsdk.manager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private int corePoolSize = 0;
    private int maxPoolSize = 0;
    private long keepAliveTime = 0;
    private ThreadPoolExecutor exe;

    public TaskExecutor(int corePoolSize, int maxPoolSize, long keepAliveTime) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.keepAliveTime = keepAliveTime;
    }

    public Future<?> submit(Runnable task){
        // A null task is ignored, and null is returned instead of a Future.
        if(task == null)return null;
        if(exe == null || exe.isShutdown() || exe.isTerminated()){
            TimeUnit unit = TimeUnit.SECONDS;
            // The queue is unbounded, so it never fills and the pool never grows past
            // corePoolSize. With corePoolSize 0, execute still starts one worker, so tasks run one
            // at a time.
            BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
            ThreadFactory threadFactory = Executors.defaultThreadFactory();
            // DiscardPolicy drops a rejected task silently, leaving the returned Future
            // incomplete.
            RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardPolicy();
            exe = new ThreadPoolExecutor(
                    corePoolSize,
                    maxPoolSize,
                    keepAliveTime,
                    unit, workQueue, threadFactory, handler);
        }
        // The task goes in as a QueuedTask, the Future that submit would make, so that removeTask
        // can find it.
        QueuedTask future = new QueuedTask(task);
        exe.execute(future);
        return future;
    }

    public boolean removeTask(Runnable task){
        for (Runnable queued : exe.getQueue()) {
            // Matches by identity on the original Runnable, so only the first queued copy is
            // removed. A task a worker has already taken is not found, and the method gives false.
            if (queued instanceof QueuedTask && ((QueuedTask) queued).task == task) {
                return exe.getQueue().remove(queued);
            }
        }
        return false;
    }

    public void clearQueue(){
        // Tasks cleared here never run and their Futures stay incomplete; a task that is already
        // running is not affected.
        exe.getQueue().clear();
    }

    /** A task's Future in the queue, keeping the task that was submitted. */
    private static class QueuedTask extends FutureTask<Object> {
        /**
         * Kept so that removeTask can compare queued entries with the Runnable the caller passed
         * in.
         */
        final Runnable task;

        QueuedTask(Runnable task) {
            super(task, null);
            this.task = task;
        }
    }

}
