package app.client;

/**
* Settings record class: one row of tblClient (the columns are listed in Client).
*
*/
public class SettingsRecord {

	public int clientId;
	public String clientName;
	public String project;
	public String managerName;
	public String emailAddress;
	public String phone;
	public double hourlyRate;
	public double otRate;
	public double travelRate;
	public int defaultClient;
	public int active;
}
