/*
 * One case-history entry; its key field is lower-case, and ServiceNeeded is a byte here but an int
 * in LogCaseResult.
 */
package my.teltevia.oneworks.services.response;

import java.util.Date;

public class GetCaseHistoryResult {
	public String key;
	public Date CreatedDate;
	public String Address;
	public String VehReg;
	public String Passcode;
	public byte ServiceNeeded;
}
