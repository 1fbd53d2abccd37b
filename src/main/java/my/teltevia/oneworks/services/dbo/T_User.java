/*
 * Stored user row with name, phone and email strings and an int Role.
 */
package my.teltevia.oneworks.services.dbo;

public class T_User extends DBOBase<T_User> {
	public String Name;
	public String Phone;
	public String Email;
	public int Role;
}
