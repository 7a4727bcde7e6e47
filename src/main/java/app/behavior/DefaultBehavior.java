/*
 * Runtime-retained annotation that names a Class through its value element.
 */
package app.behavior;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DefaultBehavior {
    Class value();
}
