/*
 * Registration payload carrying only a byte Role, unlike the int Role stored in T_User.
 */
package my.teltevia.oneworks.services.response;

public class PhoneRegistrationResult {
	public byte Role;
}
