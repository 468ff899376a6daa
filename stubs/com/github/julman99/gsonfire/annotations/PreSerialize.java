/*
 * Stand-in for the gson-fire annotation, whose package is not served here: marks a method that
 * GsonFireBuilder's hooks call before Gson writes the object.
 */
package com.github.julman99.gsonfire.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PreSerialize {
}
