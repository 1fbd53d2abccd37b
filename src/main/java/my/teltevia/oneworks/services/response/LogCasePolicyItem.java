package my.teltevia.oneworks.services.response;

import java.io.Serializable;

/**
 * A policy (or a general help line) that a logged case can be filed under or called.
 */
public class LogCasePolicyItem implements Serializable {
	/**
	 * Field names are the JSON keys Gson maps, and Serializable lets the item ride in an Intent
	 * extra.
	 */
	public int PolicyID;
	public String SubscriberName;
	public String Hotline;
}
