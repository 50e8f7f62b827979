package com.dalvevik.accessibility.executor;

import com.dalvevik.accessibility.task.TaskStep;

/**
 * Runs the steps of a permission fix.
 */
public class ActionExecutor {

    public interface ExecutorListener {

        void onStep(int step);

        void onActionStart(TaskStep step);

        void onActionFinish(TaskStep step, boolean successful, int mode);

        void onResult(boolean isAllFixed);
    }
}
