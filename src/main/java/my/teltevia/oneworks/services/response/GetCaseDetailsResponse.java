package my.teltevia.oneworks.services.response;

/**
 * Get case details response
 * 
 */
public class GetCaseDetailsResponse extends MobileAPIResponse {
	/**
	 * Result holds a single object, not a list, unlike the case history response.
	 */
	public GetCaseDetailsResult Result;
}
