/*
 * Field-only marker kept at runtime; it is applied to DBOBase.ID and to T_Contact's Username,
 * Phone and CreatedDate.
 */
package my.teltevia.oneworks.services.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( { ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface NotNull {

}
