/*
 * Response whose Result is a list of nearby entries, returned with the inherited Code and Message.
 */
package my.teltevia.oneworks.services.response;

import java.util.List;

public class GetNearByResponse extends MobileAPIResponse {
	public List<GetNearByResult> Result;
}
