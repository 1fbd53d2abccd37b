/*
 * Stored truck row pairing TruckNo and UserCode strings with an int Succeed value.
 */
package my.teltevia.oneworks.services.dbo;

public class T_Truck extends DBOBase<T_Truck> {
	public String TruckNo;
	public String UserCode;
	public int Succeed;
}
