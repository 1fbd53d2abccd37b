/*
 * Truck assignment payload that links a key, truck and case number to breakdown and destination
 * points, each given as latitude, longitude and address, plus service and vehicle fields.
 */
package my.teltevia.oneworks.services.response;

public class GetTruckAssignmentResult {
	public String Key;
	public String TruckNo;
	public String CaseNo;
	public String PhoneNo;
	public double BreakdownLatitude;
	public double BreakdownLongitude;
	public String BreakdownAddress;
	public double DestinationLatitude;
	public double DestinationLongitude;
	public String DestinationAddress;
	public int Service;
	public String VehRegNo;
	public String VehModel;
	public String UserCode;
}
