package com.yanzhenjie.permission.special;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-level marker for special permission names.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SpecialPermission {}
