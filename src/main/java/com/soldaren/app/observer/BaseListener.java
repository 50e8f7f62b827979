package com.soldaren.app.observer;

/**
 * Common base of the listeners registered on EventCenter.
 */
public interface BaseListener {
}
