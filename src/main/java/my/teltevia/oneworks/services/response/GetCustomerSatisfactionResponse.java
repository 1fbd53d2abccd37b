package my.teltevia.oneworks.services.response;

import java.util.List;

/**
 * Get Customer Satisfaction call response
 * 
 */
public class GetCustomerSatisfactionResponse extends MobileAPIResponse {
	/**
	 * Each entry in this list is a plain String, with no nested structure.
	 */
	public List<String> Statusfaction;
}
