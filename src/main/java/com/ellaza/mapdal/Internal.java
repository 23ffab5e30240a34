package com.ellaza.mapdal;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks members meant for the SDK itself, not for applications.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Internal {
}
