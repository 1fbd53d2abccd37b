package my.teltevia.oneworks.services.dbo;

/**
 * Save key for Job ID
 * 
 */
public class T_Job extends DBOBase<T_Job> {
	public String Key;
	public int Status;
}
