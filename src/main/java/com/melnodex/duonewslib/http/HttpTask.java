package com.melnodex.duonewslib.http;

/**
 * A Runnable queued on ThreadPool that can be cancelled before it runs.
 */
public interface HttpTask extends Runnable {

    void cancel();

}
