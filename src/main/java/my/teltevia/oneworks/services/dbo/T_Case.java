/*
 * Stored case row holding a Key string and a Notification number that may be null.
 */
package my.teltevia.oneworks.services.dbo;

public class T_Case extends DBOBase<T_Case> {
	public String Key;
	public Integer Notification;
}
