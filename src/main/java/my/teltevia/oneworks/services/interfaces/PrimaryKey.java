/*
 * Field-only marker kept at runtime; only DBOBase.ID carries it here, so every row type inherits
 * that one key.
 */
package my.teltevia.oneworks.services.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( { ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface PrimaryKey {

}
