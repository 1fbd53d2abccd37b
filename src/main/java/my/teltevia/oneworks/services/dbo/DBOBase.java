/*
 * Base row type; it gives every subclass an int ID that is marked as an auto-incremented, non-null
 * primary key.
 */
package my.teltevia.oneworks.services.dbo;

import my.teltevia.oneworks.services.interfaces.AutoIncrement;
import my.teltevia.oneworks.services.interfaces.NotNull;
import my.teltevia.oneworks.services.interfaces.PrimaryKey;

public class DBOBase<S> {
	@PrimaryKey
	@AutoIncrement
	@NotNull
	public int ID;
}
