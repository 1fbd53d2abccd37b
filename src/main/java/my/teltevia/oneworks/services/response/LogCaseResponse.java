/*
 * Serializable response wrapping one logged case result, returned with the inherited Code and
 * Message.
 */
package my.teltevia.oneworks.services.response;

import java.io.Serializable;

public class LogCaseResponse extends MobileAPIResponse implements Serializable {
	public LogCaseResult Result;
}
