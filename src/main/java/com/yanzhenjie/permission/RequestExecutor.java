package com.yanzhenjie.permission;

/**
 * Given to a rationale: execute goes on with the request, cancel stops it.
 */
public interface RequestExecutor {

    void execute();

    void cancel();
}
