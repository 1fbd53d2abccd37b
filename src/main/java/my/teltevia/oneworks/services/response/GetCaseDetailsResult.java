/*
 * Case-details payload with six string fields, ArrivedTime among them as text, plus a list of log
 * entries.
 */
package my.teltevia.oneworks.services.response;

import java.util.List;

public class GetCaseDetailsResult {
	public String TruckNo,
	ImageUrl,
	DriverName,
	Location,
	ArrivedTime,
	Passcode;
	public List<GetCaseDetailsLogData> data;
}
