/*
 * One log entry in a case-details result: a timestamp and its message text.
 */
package my.teltevia.oneworks.services.response;

import java.util.Date;

public class GetCaseDetailsLogData {
	public Date LogDate;
	public String Message;
}
