/*
 * Response whose Result is a list of case-history entries, returned alongside the inherited Code
 * and Message.
 */
package my.teltevia.oneworks.services.response;

import java.util.List;

/**
 * Get Case History response
 * 
 */
public class GetCaseHistoryResponse extends MobileAPIResponse {
	public List<GetCaseHistoryResult> Result;
}
