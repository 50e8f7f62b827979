/*
 * Holds the shared preference key names.
 */
package com.soldaren.util;

/**
 * 保存配置项的key
 */

public class PreferenceKeys {
    public static final String KEY_WAIT_OPEN_CAILING = "waitOpenCailing"; // 等待开通彩铃
}
