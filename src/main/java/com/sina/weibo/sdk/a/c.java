/*
 * Runs a subclass's n() inside a FutureTask and hands the result back on the main thread. The
 * callable N applies P as the running thread's priority and then calls n(). When O completes, its
 * done() wraps the result in an a_2 and posts message code 1 to the main-looper Handler y. The
 * handler calls onPostExecute and then sets M to b.X. M starts at b.V. O must be run by something
 * for any of this to happen.
 */
package com.sina.weibo.sdk.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public abstract class c<Params, Progress, Result> {
    volatile int M = b.V;
    int P = 5;
    /**
     * The handler is bound to the main looper, so onPostExecute runs on the UI thread whichever
     * thread finished O. It only acts on what == 1, the code that done() posts.
     */
    Handler y = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            a_2 taskResult = (a_2) msg.obj;
            if (msg.what == 1) {
                taskResult.T.onPostExecute(taskResult.U[0]);
                taskResult.T.M = b.X;
                // Clearing obj stops the Message, which the platform recycles after handling, from
                // still pointing at the task and its result.
                msg.obj = null;
            }
        }
    };
    final d<Params, Result> N = new d<Params, Result>() {
        @Override
        public final Result call() {
            android.os.Process.setThreadPriority(c.this.P);
            return c.this.n();
        }
    };
    final FutureTask<Result> O = new FutureTask<Result>(this.N) {
        @Override
        protected final void done() {
            // If get() throws because n() threw or the wait was interrupted, the exception is
            // dropped. No message is posted, onPostExecute never runs, and M keeps its value.
            try {
                Result result = get();
                Message message = c.this.y.obtainMessage(1, new a_2(c.this, new Object[]{result}));
                message.sendToTarget();
            } catch (InterruptedException e) {
            } catch (ExecutionException e2) {
            }
        }
    };

    Params[] Q;

    protected abstract Result n();

    protected void onPostExecute(Result result) {
    }

    /**
     * Pairs a task with its result array, so the handler knows whose onPostExecute to call.
     */
    static final class a_2<Data> {
        final c T;
        final Data[] U;

        a_2(c task, Data... dataArr) {
            this.T = task;
            this.U = dataArr;
        }
    }

    public static final class b {
        public static final int V = 1;
        public static final int W = 2;
        public static final int X = 3;
        private static final int[] Y = new int[]{V, W, X};

        /**
         * Returns a copy, so callers cannot alter the shared array Y.
         */
        public static int[] o() {
            return Y.clone();
        }

        protected b() {
        }
    }

    static abstract class d<Params, Result> implements Callable<Result> {
        int priority = 10;
        Params[] Z;

        private d() {
        }
    }

    abstract class c_2 extends FutureTask<Result> implements Comparable<Object> {
        int priority;

        @SuppressWarnings("unchecked")
        public c_2(d workerCallable) {
            super(workerCallable);
            this.priority = workerCallable.priority;
        }
    }
}
