/*
 * Annotation for types, kept at runtime so reflection can read its int value.
 */
package com.bribemex.kisslive.interfaces;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Layout {

    // -1 is what is read when the annotation gives no value.
    int value() default -1;
}
