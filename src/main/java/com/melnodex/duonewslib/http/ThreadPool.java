package com.melnodex.duonewslib.http;

import com.soldaren.base.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池
 */

public final class ThreadPool {

    private static final String TAG = "ThreadPool";

    private LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    private ExecutorService executor;

    private ThreadPool() {
        // 5 core threads, 8 max, 10 s keep-alive. The queue is unbounded, so it accepts every task
        // and no thread beyond the fifth is started.
        executor = new ThreadPoolExecutor(5, 8, 10, TimeUnit.SECONDS, taskQueue,
                new RejectedTaskHandler());
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
        // The size is read after submission and includes tasks still waiting.
        Logger.log(TAG, "addTask: 添加任务成功" + " === size: " + taskQueue.size());
    }

    public static ThreadPool getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private static ThreadPool instance = new ThreadPool();
    }

    /**
     * 被拒绝的任务重新放回任务队列
     */
    private class RejectedTaskHandler implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
            // With an unbounded queue this runs only after the executor stops accepting tasks. The
            // task goes back on the queue.
            if (taskQueue != null) {
                try {
                    taskQueue.put(runnable);
                    Logger.log(TAG, "rejectedExecution: thread -- " +
                            Thread.currentThread().getName());
                    Logger.log(TAG, "rejectedExecution: put runnable back --- " + runnable.toString());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Logger.log(TAG, "rejectedExecution: " + e.getMessage());
                }
            }
        }
    }
}
