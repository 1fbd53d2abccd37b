/*
 * One nearby entry: phone, name, a latitude and longitude pair as doubles, and a Marker string.
 */
package my.teltevia.oneworks.services.response;

public class GetNearByResult {
	public String PhoneNo;
	public String Name;
	public double Latitude;
	public double Longitude;
	public String Marker;
}
