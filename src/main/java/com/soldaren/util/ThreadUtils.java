package com.soldaren.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background task pool and main-thread posting.
 */
public class ThreadUtils {
	private static ExecutorService sExecutor = Executors.newCachedThreadPool();
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	public static synchronized void execute(Runnable task) {
		if (sExecutor.isShutdown()) {
			sExecutor = Executors.newCachedThreadPool();
		}
		sExecutor.execute(task);
	}

	public static void runInBackground(Runnable task) {
		execute(task);
	}

	public static void runAsync(Runnable task) {
		execute(task);
	}

	public static void runInThread(Runnable task) {
		execute(task);
	}

	public static void runTask(Runnable task) {
		execute(task);
	}

	public static void post(Runnable task) {
		sMainHandler.post(task);
	}

	public static synchronized void quit() {
		sExecutor.shutdown();
	}
}
