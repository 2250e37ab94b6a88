package com.bribemex.kisslive.util.coroutines;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * builder 匹配规则检查
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DSLMarker {
}
