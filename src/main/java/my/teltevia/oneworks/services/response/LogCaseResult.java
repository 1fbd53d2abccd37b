/*
 * Serializable payload for a logged case, holding location, service and vehicle fields; PolicyID
 * may be null, and MatchedPolicies and GeneralHelps are both lists of LogCasePolicyItem.
 */
package my.teltevia.oneworks.services.response;

import java.io.Serializable;
import java.util.List;

public class LogCaseResult implements Serializable {
	public String Key;
	public String CaseNo;
	public String PhoneNo;
	public double Latitude;
	public double Longitude;
	public String Address;
	public int ServiceNeeded;
	public String VehReg;
	public String VehModel;
	public String Passcode;
	public Integer PolicyID;
	public List<LogCasePolicyItem> MatchedPolicies;
	public List<LogCasePolicyItem> GeneralHelps;
}
