/*
 * Response wrapping a single truck assignment, returned with the inherited Code and Message.
 */
package my.teltevia.oneworks.services.response;

public class GetTruckAssignmentResponse extends MobileAPIResponse {
	public GetTruckAssignmentResult Result;
}
