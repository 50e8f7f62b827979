package com.soldaren.mod.ad;

/**
 * 一条已加载的广告
 */
public interface AdLifecycle {
}
