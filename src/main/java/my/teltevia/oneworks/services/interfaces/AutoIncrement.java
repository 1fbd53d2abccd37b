/*
 * Field-only marker annotation, kept at runtime so reflection can see it; DBOBase puts it on ID.
 */
package my.teltevia.oneworks.services.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface AutoIncrement {

}
