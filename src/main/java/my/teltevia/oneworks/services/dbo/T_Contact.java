/*
 * Stored contact row; Username, Phone and CreatedDate are marked not-null, while IsValid is a
 * plain boolean.
 */
package my.teltevia.oneworks.services.dbo;

import java.util.Date;

import my.teltevia.oneworks.services.interfaces.NotNull;

/**
 * Class to save local contact
 *
 */
public class T_Contact extends DBOBase<T_Contact> {
	@NotNull
	public String Username;
	@NotNull
	public String Phone;
	public boolean IsValid;
	@NotNull
	public Date CreatedDate;
}
