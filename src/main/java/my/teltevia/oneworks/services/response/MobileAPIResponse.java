package my.teltevia.oneworks.services.response;

/**
 * Basic response structure from OneWorks
 * 
 */
public class MobileAPIResponse {
	/**
	 * Code is a signed byte, so it only holds values from -128 to 127.
	 */
	public byte Code;
	public String Message;
}
