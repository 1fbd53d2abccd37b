/*
 * Response wrapping a phone registration result, returned with the inherited Code and Message.
 */
package my.teltevia.oneworks.services.response;

public class PhoneRegistrationResponse extends MobileAPIResponse {
	public PhoneRegistrationResult Result;
}
