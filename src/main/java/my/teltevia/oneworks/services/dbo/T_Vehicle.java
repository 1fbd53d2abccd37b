/*
 * Stored vehicle row holding Model, VehReg and Pic as strings.
 */
package my.teltevia.oneworks.services.dbo;

public class T_Vehicle extends DBOBase<T_Vehicle> {
	public String Model;
	public String VehReg;
	public String Pic;
}
