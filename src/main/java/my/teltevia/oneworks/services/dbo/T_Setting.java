package my.teltevia.oneworks.services.dbo;

/**
 * Store all the Settings needed for the application.
 */
public class T_Setting extends DBOBase<T_Setting> {
	/**
	 * Verified and IsGuideReaded are stored as int flags, not as boolean fields.
	 */
	public String PhoneDeviceID;
	public String CountryCode;
	public int Verified;
	public int IsGuideReaded;
	public String GCMDevieID;
}
